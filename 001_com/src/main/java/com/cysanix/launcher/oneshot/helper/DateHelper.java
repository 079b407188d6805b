/*
 * Formats epoch millis, compares elapsed time and reads the clock through Joda-Time, falling back
 * to java.text and System calls when the Joda classes fail to load or initialise. Each
 * DateFormatPattern constant prepares its formatter once when the enum initialises. getFormString
 * then picks the Joda or the fallback formatter at call time.
 */
package com.cysanix.launcher.oneshot.helper;

import com.cysanix.launcher.util.LauncherLog;

import java.text.SimpleDateFormat;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateHelper {

    public static String getFormString(long millis) {
        return getFormString(millis, DateFormatPattern.yyyyMdd_a_hmmss);
    }

    public static String getFormString(long millis, DateFormatPattern pattern) {
        String result;
        try {
            result = new DateTime(millis).toString(pattern.formatter);
        } catch (NoClassDefFoundError | ExceptionInInitializerError e) {
            LauncherLog.w("JodaTimeHelper", "Failed to new date time", e);
            result = pattern.fallbackFormat.format(millis);
        }
        return result;
    }

    /**
     * is time within duration
     * @param beginTime start
     * @param endTime debuff end
     * @param duration duration time millisecond
     * @return is within time
     */
    public static boolean isTimeWithinDuration(long beginTime, long endTime, long duration) {
        boolean isWithinDuration;

        try {
            Duration debuffDuration = Duration.millis(duration);
            Duration now = new Duration(beginTime, endTime);

            // The check is strict and measures endTime minus beginTime. Begin 1000, end 4000 and
            // duration 5000 give 3000 < 5000, so true; an elapsed time equal to duration gives
            // false.
            isWithinDuration = now.isShorterThan(debuffDuration);
        } catch (NoClassDefFoundError | ExceptionInInitializerError e) {
            LauncherLog.w("JodaTimeHelper", "Failed get time differ", e);

            // Same strict comparison, done with plain arithmetic when Joda is unavailable.
            isWithinDuration = (endTime - beginTime) < duration;
        }

        return isWithinDuration;
    }

    public enum DateFormatPattern {
        yyyyMdd_a_hmmss("yyyy.M.dd a h:mm:ss"),
        yyyyMdd_a_hmm("yyyy.M.dd a h:mm"),
        yyMdd_a_hmmss("yy.M.dd a h:mm:ss"),
        yyMdd_a_hmm("yy.M.dd a h:mm"),
        yyMdd_a("yy.M.dd a"),
        MMdd_ahhmm("MM/dd ahh:mm")
        ;

        DateTimeFormatter formatter;
        SimpleDateFormat fallbackFormat;

        /**
         * Each constant ends up with exactly one of formatter or fallbackFormat set. It gets the
         * Joda formatter normally, and the SimpleDateFormat only if loading Joda threw one of the
         * caught errors.
         */
        DateFormatPattern(String pattern) {
            try {
                formatter = DateTimeFormat.forPattern(pattern);
            } catch (NoClassDefFoundError | ExceptionInInitializerError e) {
                LauncherLog.w("JodaTimeHelper", "Failed to get Date Time Format");
                fallbackFormat = new SimpleDateFormat(pattern);
            }
        }
    }

    public static long getMillis() {
        long millis;
        try {
            millis = DateTime.now().getMillis();
        } catch (NoClassDefFoundError | ExceptionInInitializerError | OutOfMemoryError e) {
            LauncherLog.w("JodaTimeHelper", "Failed to get data time", e);
            millis = System.currentTimeMillis();
        }

        return millis;
    }

}
