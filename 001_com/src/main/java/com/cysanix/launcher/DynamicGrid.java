package com.cysanix.launcher;

import android.content.Context;

/**
 * Holds the DeviceProfile; a grid or icon setting change makes a new one (updateProfile).
 */
public class DynamicGrid {
	private final Context context;
	private DeviceProfile profile;

	public DynamicGrid(Context context) {
		this.context = context;
		profile = new DeviceProfile(context);
	}

	public DeviceProfile getDeviceProfile() {
		return profile;
	}

	public void updateProfile() {
		profile = new DeviceProfile(context);
	}
}
