/*
 * Records before-and-after snapshots of free memory, free storage and active app counts for one
 * cleaning run, and tracks whether each of the three clear types has started. It turns these
 * snapshots into percentages, gains and localized result messages. A caller resets with init,
 * marks each type with setStausStart and setStatusStop, fills the public previous and after
 * fields, and then reads the profit, rate or message methods. Every computation reads those public
 * fields directly.
 */
package com.cysanix.launcher.oneshot.process;

import android.content.Context;
import android.os.Build;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.helper.Logger2;

import java.util.ArrayList;
import java.util.List;

public class MemoryCleanStats {
    /**
     * Binary size units, each 1024 times the one before. A later constant can read an earlier
     * constant's mult because enum constants are built in declaration order.
     */
    public enum SizeUnit {
        B(1, "B"),
        KB(1024, "KB"),
        MB(MemoryCleanStats.SizeUnit.KB.mult * 1024, "MB"),
        GB(MemoryCleanStats.SizeUnit.MB.mult * 1024, "GB"),
        TB(MemoryCleanStats.SizeUnit.GB.mult * 1024, "TB"),
        ;

        public long mult;
        public String suffix;

        SizeUnit(long mult, String suffix) {
            this.mult = mult;
            this.suffix = suffix;
        }
    }

    public enum ClearType {
        ClearMemory,
        ClearCache,
        ClearProcess
    }

    public enum Status {
        IDLE,
        START,
        STOP,
    }

    /**
     * Keeps one status per clear type; init resets all three to IDLE.
     */
    private Status memoryStatus = Status.IDLE;
    private Status cacheStatus = Status.IDLE;
    private Status processStatus = Status.IDLE;

    /**
     * Snapshots taken before (previous) and after cleaning. The gains between them are passed to
     * getFormattedSize, which treats them as bytes.
     */
    public long previousFreeMemory;
    public long previousTotalMemory;
    public long afterFreeMemory;
    public long afterTotalMemory;

    public long previousFreeStorage;
    public long previousTotalStorage;
    public long afterFreeStorage;
    public long afterTotalStorage;

    public long previousActiveAppCount;
    public long afterActiveAppCount;
    public long totalAppCount;

    /**
     * Zeroes every snapshot and sets all three statuses back to IDLE, so the object can be reused
     * for a new run.
     */
    public void init() {
        this.previousFreeMemory = 0;
        this.previousTotalMemory = 0;
        this.afterFreeMemory = 0;
        this.afterTotalMemory = 0;
        this.memoryStatus = Status.IDLE;

        this.previousFreeStorage = 0;
        this.previousTotalStorage = 0;
        this.afterFreeStorage = 0;
        this.afterTotalStorage = 0;
        this.cacheStatus = Status.IDLE;

        this.previousActiveAppCount = 0;
        this.afterActiveAppCount = 0;
        this.totalAppCount = 0;
        this.processStatus = Status.IDLE;
    }

    public int getFinalUsageRate(ClearType _type) {
        int usage = 0;
        ClearType type = _type;

        if (ClearType.ClearMemory.equals(type)) {
            // Gives the used percentage after cleaning, truncated: 2 GB free of 8 GB gives 100 -
            // 25 = 75. With zero free and zero total, 0/0 is NaN and the int cast yields 0.
            usage = (int) (100 - ((double) this.afterFreeMemory / this.afterTotalMemory) * 100);
        } else if (ClearType.ClearCache.equals(type)) {
            usage = (int) (100 - ((double) this.afterFreeStorage / this.afterTotalStorage) * 100);
        } else if (ClearType.ClearProcess.equals(type)) {
            // For processes this is the share of all apps that are not active: 5 active out of 20
            // gives 75.
            usage = (int) (100 - ((double) this.afterActiveAppCount / this.totalAppCount) * 100);
        }
        return usage;

    }

    public long getProfitValue(ClearType _type) {
        long value = 0;
        ClearType type = _type;
        if (ClearType.ClearMemory.equals(type)) {
            value = this.afterFreeMemory - this.previousFreeMemory;
        } else if (ClearType.ClearCache.equals(type)) {
            value = this.afterFreeStorage - this.previousFreeStorage;
        } else if (ClearType.ClearProcess.equals(type)) {
            // Memory and storage gains are the increase in free space. The process gain is the
            // number of apps that stopped, so 10 active before and 4 after gives 6.
            value = this.previousActiveAppCount - this.afterActiveAppCount;
        }

        return value;
    }

    public int getCleardMemoryRate() {
        int restultMemoryReatRate = 0;
        int previousFreeMemoryRate = 0;
        int afterFreeMemoryRate = 0;
        // Each free percentage is truncated before the subtraction. 2 GB of 8 GB gives 25 and 3 GB
        // of 8 GB gives 37 (from 37.5), so the result is 12. Math.abs hides whether free memory
        // rose or fell.
        previousFreeMemoryRate = (int) (((double) this.previousFreeMemory / this.previousTotalMemory) * 100);
        afterFreeMemoryRate = (int) (((double) this.afterFreeMemory / this.afterTotalMemory) * 100);

        restultMemoryReatRate = Math.abs(afterFreeMemoryRate - previousFreeMemoryRate);

        return restultMemoryReatRate;
    }

    public int getProfitValueRate(ClearType _type) {
        int value = 0;
        ClearType type = _type;
        if (ClearType.ClearMemory.equals(type)) {
            value = (int) (((double) this.afterFreeMemory / this.afterTotalMemory) * 100);
        } else if (ClearType.ClearCache.equals(type)) {
            value = (int) (((double) this.afterFreeStorage / this.afterTotalStorage) * 100);
        } else if (ClearType.ClearProcess.equals(type)) {
            // Memory and cache give the free percentage after cleaning. Processes give the
            // percentage of previously active apps that stopped, so 10 before and 4 after gives
            // 60.
            value = (int) (((double) (this.previousActiveAppCount - this.afterActiveAppCount) / this.previousActiveAppCount) * 100);
        }

        return value;

    }

    public String[] getResultMessages(Context context) {
        List<String> result = new ArrayList<>();
        // Types are visited in declaration order, so the messages come out as memory, cache, then
        // process.
        for (ClearType type : ClearType.values()) {
            // Process results are left out on API level 24 (Android N) and later.
            if (type.equals(ClearType.ClearProcess) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) continue;
            if (hasBenefit(type)) {
                String message = buildResultMessage(context, type);
                result.add(message);
                Logger2.i("== completed - getResultMessages: " + message + " on " + type);
            } else {
                Logger2.i("== completed - getResultMessages: hasNoBenefit on " + type);
            }
        }

        // An empty result is replaced by a single empty string, so callers always get at least one
        // element.
        if (result.size() == 0) {
            result.add("");
        }

        return result.toArray(new String[result.size()]);
    }

    private boolean hasBenefit(ClearType type) {
        boolean result = true;

        // cache needs a strictly positive gain, the others only a non-negative one
        if (ClearType.ClearCache.equals(type)) {
            result = getProfitValue(type) > 0;
        } else {
            result = getProfitValue(type) < 0 ? false : true;
        }

        return result;
    }

    private String buildResultMessage(Context context, ClearType type) {
        String result = null;
        // Memory and cache messages show the formatted size gain, then the localized label and
        // "!". The process message joins the count directly to the app suffix string.
        if (ClearType.ClearMemory.equals(type)) {
            result = String.format("%s %s", getFormattedSize(getProfitValue(type)), context
                    .getString(R.string.oneshot_clear_func_clear_memory) + "!");
        } else if (ClearType.ClearCache.equals(type)) {
            result = String.format("%s %s", getFormattedSize(getProfitValue(type)), context
                    .getString(R.string.oneshot_clear_func_clear_cache) + "!");
        } else if (ClearType.ClearProcess.equals(type)) {
            result = String.format("%s%s", String.format("%d", getProfitValue(type)), context.getString(R.string.oneshot_mainview_arc_pg_app_suffix) + " "
                    + context.getString(R.string.oneshot_clear_func_quit_app) + "!");
        }

        return result;
    }

    public void setStausStart(ClearType _type) {

        ClearType type = _type;
        if (ClearType.ClearCache.equals(type)) {
            this.cacheStatus = Status.START;
        } else if (ClearType.ClearMemory.equals(type)) {
            this.memoryStatus = Status.START;
        } else if (ClearType.ClearProcess.equals(type)) {
            this.processStatus = Status.START;
        }
    }

    public void setStatusStop(ClearType _type) {

        ClearType type = _type;
        if (ClearType.ClearCache.equals(type)) {

            this.cacheStatus = Status.STOP;
        } else if (ClearType.ClearMemory.equals(type)) {

            this.memoryStatus = Status.STOP;
        } else if (ClearType.ClearProcess.equals(type)) {

            this.processStatus = Status.STOP;
        }
    }

    public boolean isStartedAny() {
        return isStarted(ClearType.ClearCache) ||
                isStarted(ClearType.ClearMemory) ||
                isStarted(ClearType.ClearProcess);
    }

    public boolean isStarted(ClearType _type) {
        // Only START counts as started; IDLE, STOP and a null type all give false.
        boolean result = true;

        ClearType type = _type;
        if (ClearType.ClearCache.equals(type)) {
            result = this.cacheStatus == Status.START ? true : false;

        } else if (ClearType.ClearMemory.equals(type)) {
            result = this.memoryStatus == Status.START ? true : false;

        } else if (ClearType.ClearProcess.equals(type)) {
            result = this.processStatus == Status.START ? true : false;
        } else
            result = false;

        return result;

    }

    public boolean isStopped(ClearType _type) {
        // Any status other than START counts as stopped, so a type that was never started (IDLE)
        // also reports true. A null type gives false.
        boolean result = true;

        ClearType type = _type;
        if (ClearType.ClearCache.equals(type)) {
            result = this.cacheStatus == Status.START ? false : true;

        } else if (ClearType.ClearMemory.equals(type)) {
            result = this.memoryStatus == Status.START ? false : true;

        } else if (ClearType.ClearProcess.equals(type)) {
            result = this.processStatus == Status.START ? false : true;
        } else
            result = false;

        return result;

    }

    public String getFormattedSize(long size) {
        // Works on the absolute value, so the sign of a loss is dropped.
        long absSize = Math.abs(size);
        String result = "N/A";
        Logger2.d("start on " + size + " > " + absSize);
        SizeUnit[] units = MemoryCleanStats.SizeUnit.values();

        // Picks the unit whose range strictly contains the size and divides with integer division,
        // so 1500 gives "1 KB". A size that fits no range, such as 0, 1, exactly 1024 or 1 TB and
        // above, reaches the last unit and is printed in plain bytes, for example "1024 B".
        for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
            MemoryCleanStats.SizeUnit unit = units[unitIndex];
            if (unitIndex >= units.length - 1) {
                unit = SizeUnit.B;
                result = String.valueOf(absSize / unit.mult) + " " + unit.suffix;
                break;
            }

            MemoryCleanStats.SizeUnit nextUnit = units[unitIndex + 1];
            if ((absSize > unit.mult) && (absSize < nextUnit.mult)) {
                result = String.valueOf(absSize / unit.mult) + " " + unit.suffix;
                break;
            }
        }

        Logger2.d("getFormattedSize - result: " + result + " / on " + size);
        return result;

    }
}
