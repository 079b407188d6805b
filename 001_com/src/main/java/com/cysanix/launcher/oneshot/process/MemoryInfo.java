/*
 * Wraps available and total RAM and derives the used amount, percentages and a display color from
 * them. Static helpers do the same math from raw values.
 */
package com.cysanix.launcher.oneshot.process;

public class MemoryInfo {
    public static final int COLOR_LOW = 0xffffffff;
    public static final int COLOR_MIDDLE = 0xff5fe2c3;
    public static final int COLOR_HIGH = 0xffeb9b4c;
    public static final int COLOR_TOP = 0xffeb4c4c;
    public static final int NULL = 0x80000000;

    public long ramAvail;
    public long ramTotal;

    public MemoryInfo(long ramAvail, long ramTotal) {
        this.ramAvail = ramAvail;
        this.ramTotal = ramTotal;
    }

    public long getUsageMemory() {
        return ramTotal - ramAvail;
    }

    public double getAvailRate() {
        return getAvailRate(ramAvail, ramTotal);
    }

    public double getUsedRate() {
        return 100 - getAvailRate();
    }

    public static long compare(MemoryInfo lhs, MemoryInfo rhs) {
        // The result is positive when lhs has more available RAM than rhs and negative when it has
        // less.
        return lhs.ramAvail - rhs.ramAvail;
    }

    public static double getAvailRate(long ramAvail, long ramTotal) {
        // The ratio is capped at 1, so available memory above the total still reports 100.
        return Math.min((double) ramAvail / ramTotal, 1) * 100;
    }

    public static int getCommonwayMemoryUsageRate(long followFreeMemory, long followTotalMemory) {
        // Returns the used percentage, with the free ratio clamped to 0..1 and the result
        // truncated: 3 free of 4 total gives 25.
        return (int) (100 - Math.max(Math.min((float) followFreeMemory / followTotalMemory, 1), 0) * 100);
    }

    /**
     * @param followFreeMemoryUsageRate : rate in percent
     * @return Normal:0xffffffff / Caution:0xff5fe2c3 / Warning:0xffeb9b4c / Danger:0xffeb4c4c
     */
    public static int getColorMemorySize(int followFreeMemoryUsageRate) {
        // The bands are 0 to 60, 61 to 85, 86 to 90 and 91 to 100. Rates outside 0 to 100 fall
        // back to COLOR_LOW.
        int color = COLOR_LOW;
        if (followFreeMemoryUsageRate <= 60 && followFreeMemoryUsageRate >= 0) {
            color = COLOR_LOW;
        } else if (followFreeMemoryUsageRate <= 85 && followFreeMemoryUsageRate >= 61) {
            color = COLOR_MIDDLE;
        } else if (followFreeMemoryUsageRate <= 90 && followFreeMemoryUsageRate >= 86) {
            color = COLOR_HIGH;
        } else if (followFreeMemoryUsageRate <= 100 && followFreeMemoryUsageRate >= 91) {
            color = COLOR_TOP;
        }

        return color;

    }

}
