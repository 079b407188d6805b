package com.cysanix.launcher.oneshot.helper;

public class NumberUtil {

    /**
     * Parses a decimal field of the ps output; a field that is not a number gives -1, the value
     * ProcessInfo holds for an unknown id.
     */
    public static int getInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
