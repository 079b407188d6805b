// Stand-in for Fabric's Kit (a crash reporting service's plug-in): what Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}
