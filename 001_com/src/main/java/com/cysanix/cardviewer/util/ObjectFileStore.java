package com.cysanix.cardviewer.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps one serializable object in a file by path.
 */
public class ObjectFileStore {

	/** Writes the object; false when it can't be written. */
	public static boolean save(Object object, String path) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The stored object, or null when the file is missing or unreadable. */
	public static Object load(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Deletes the file at the path; whether it is gone. */
	public static boolean deleteFile(String path) {
		java.io.File file = new java.io.File(path);
		return !file.exists() || file.delete();
	}
}
