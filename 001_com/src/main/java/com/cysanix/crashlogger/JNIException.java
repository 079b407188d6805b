package com.cysanix.crashlogger;

/**
 * Stands for a crash in native code, reported through the error reporter like a Java crash.
 */
public class JNIException extends RuntimeException {

    public JNIException() {
        super("Native crash");
    }
}
