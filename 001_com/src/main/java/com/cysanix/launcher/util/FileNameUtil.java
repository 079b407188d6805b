package com.cysanix.launcher.util;

import java.io.File;

/**
 * File name parts of a path: the last segment, and that segment without its extension.
 */
public class FileNameUtil {

	/** The part after the last separator, e.g. "/a/b/1500000000000.xml" gives "1500000000000.xml". */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		return path.substring(slash + 1);
	}

	/** The path without the extension of its last segment, e.g. "1500000000000.xml" gives "1500000000000". */
	public static String removeExtension(String path) {
		if (path == null) {
			return null;
		}
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
		int dot = path.lastIndexOf('.');
		return dot > slash ? path.substring(0, dot) : path;
	}

	/** The last segment without its extension, e.g. "/a/b/homewidget_12.xml" gives "homewidget_12". */
	public static String getBaseName(String path) {
		return removeExtension(getFileName(path));
	}
}
