/*
 * Checked exception for backup manager failures that carries either an integer error code or a
 * wrapped exception, and maps either one to a user-facing message.
 */
package com.cysanix.launcher.usersettings;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class LauncherBackupManagerException extends Exception {
	private static final long serialVersionUID = -8899209687265408001L;
	/**
	 * -1 means no code; the constructor that wraps an exception leaves it at -1.
	 */
	private int errorCode = -1;
    private Exception cause = null;
    public LauncherBackupManagerException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public LauncherBackupManagerException(Exception e) {
        this.cause = e;
    }

    /**
     * Checks in order: a set error code gives a fixed text, and parser or SAX errors give an empty
     * string. FileNotFoundException and other IOExceptions get two distinct messages. Anything
     * else, including a null cause, yields null.
     */
    public String getMeaningfulExceptionDescription() {
        String returnMsg = null;
        if (errorCode != -1) {
        	returnMsg = "something";
        } else if (cause instanceof ParserConfigurationException) {
        	returnMsg = "";
        } else if (cause instanceof SAXException) {
        	returnMsg = "";
        } else if (cause instanceof IOException) {
        	// FileNotFoundException is a subclass of IOException, so it has to be tested inside
        	// the IOException branch to get its own message.
        	if (cause instanceof FileNotFoundException) {
        		returnMsg = "파일을 찾지 못함";
        	} else {
        		returnMsg = "파일처리 중 에러";
        	}
        }
        return returnMsg;
    }
}
