package com.cysanix.cfw.old.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NetUtils {
	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is == null) return "";
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) bos.write(buf, 0, n);
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}
}
