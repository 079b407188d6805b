package com.cysanix.launcher.oneshot.helper;

import java.io.InputStream;
import java.io.OutputStream;

public class ProcessStreamCloser {

    /**
     * Explicitly closes the input, error and output streams of the given process.
     */
    public static void close(Process process) {
        // A null process is ignored. Each stream is closed in its own try so that one failure does
        // not stop the others, and exceptions are dropped. Closing the streams does not end the
        // process.
        if (process != null) {
            try {
                InputStream inputStream = process.getInputStream();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                // just close it!
            }

            try {
                InputStream errorstream = process.getErrorStream();
                if (errorstream != null) {
                    errorstream.close();
                }
            } catch (Exception e) {
                // just close it!
            }

            try {
                OutputStream outputStream = process.getOutputStream();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                // just close it!
            }
        }
    }

}
