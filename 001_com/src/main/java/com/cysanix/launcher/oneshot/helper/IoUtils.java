package com.cysanix.launcher.oneshot.helper;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes the stream or reader if there is one; a failure to close is dropped.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // just close it!
            }
        }
    }
}
