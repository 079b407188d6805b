/*
 * Holds one integer UID, set at construction and read through getUid.
 */
package com.cysanix.launcher.batteryheadset;

public class AppUid {
    private int uid;

    public AppUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return this.uid;
    }
}
