/*
 * Exposes a static install hook that takes the launcher application; its body performs no work.
 */
package com.cysanix.launcher.util;

import com.cysanix.launcher.LauncherApplication;

public class LauncherSetup {

    public static void install(LauncherApplication app) {
    }

}
