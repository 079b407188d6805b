/*
 * Package-private callback with a single argument-free onUpdate notification.
 */
package com.cysanix.launcher.usersettings;

interface UpdateListener2 {
	void onUpdate();
}
