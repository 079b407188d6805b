package com.cysanix.launcher;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that lets the lock-screen gesture turn the screen off (policy force-lock,
 * res/xml/launcher_device_admin.xml).
 */
public class LauncherDeviceAdminReceiver extends DeviceAdminReceiver {
}
