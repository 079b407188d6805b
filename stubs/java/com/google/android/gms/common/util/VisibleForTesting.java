// Stand-in for Google Play services' VisibleForTesting annotation: marks members that are wider than the code needs, for tests.
package com.google.android.gms.common.util;

public @interface VisibleForTesting {
}
