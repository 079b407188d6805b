/*
 * Holds one app-usage observation as a serializable bean, with one field per data column of the
 * usage table apart from _id and seq. UsageDatabaseHelper fills it when seeding the table from
 * installed launcher apps, setting every field except the five extras. It has no constructor logic
 * or validation. Unset strings stay null, numbers stay 0 and the headset flag stays false.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import java.io.Serializable;

public class UsageRecord implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized records readable after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 0x2aL;

    private String name;
    private String packageName;
    private String className;
    private long date;
    private int dayOfWeek;
    private long time;
    private String latitude;
    private String longitude;
    /**
     * Stored as headsetPlug but exposed through setIsHeadsetPlug and isHeadsetPlug, which bean
     * tools reading getter names will see as the headsetPlug property.
     */
    private boolean headsetPlug;
    private String inflowChannel;
    /**
     * extra1 to extra5 line up with column_extra1 to column_extra5 in CREATE_TABLE. The add path
     * in DatabaseManagerService copies none of them into the row.
     */
    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return this.name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
    public String getPackageName() {
        return this.packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    public String getClassName() {
        return this.className;
    }

    public void setDate(long date) {
        this.date = date;
    }
    public long getDate() {
        return this.date;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }
    public int getDayOfWeek() {
        return this.dayOfWeek;
    }

    public void setTime(long time) {
        this.time = time;
    }
    public long getTime() {
        return this.time;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLatitude() {
        return this.latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getLongitude() {
        return this.longitude;
    }

    public void setIsHeadsetPlug(boolean isHeadsetPlug) {
        this.headsetPlug = isHeadsetPlug;
    }
    public boolean isHeadsetPlug() {
        return this.headsetPlug;
    }

    /**
     * The seeding code sets this to INIT for rows created from the installed-app scan.
     */
    public void setInflowChannel(String inflowChannel) {
        this.inflowChannel = inflowChannel;
    }
    public String getInflowChannel() {
        return this.inflowChannel;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }
    public String getExtra1() {
        return this.extra1;
    }


    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }
    public String getExtra2() {
        return this.extra2;
    }


    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }
    public String getExtra3() {
        return this.extra3;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }
    public String getExtra4() {
        return this.extra4;
    }

    public void setExtra5(String extra5) {
        this.extra5 = extra5;
    }
    public String getExtra5() {
        return this.extra5;
    }
}
