/*
 * Callback receiving a count together with a total count.
 */
package com.cysanix.launcher.usersettings;

public interface UpdateCounterListener {

	public abstract void onUpdateCounter(int count, int total);

}
