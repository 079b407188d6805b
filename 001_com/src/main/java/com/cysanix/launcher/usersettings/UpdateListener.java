package com.cysanix.launcher.usersettings;

/**
 * Interface used to notify the changes of a setting
 */
interface UpdateListener {
    /**
     * Receives the setting's new value first, then the value before the change.
     */
    public void onUpdate(int newValue, int originalValue);
	
}
