/*
 * Saves and loads one object per file with Java serialization. Failures are logged and turned into
 * false or null rather than thrown, and the streams are closed quietly in finally. The stored
 * object and everything it references must be Serializable, or saving fails and returns false.
 */
package com.lanritro.smartpage.dataframework.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cache file access: objects are written with Java serialization.
 */
public class FileUtil
{
	public static boolean saveObjectToFile(Object object, String path)
	{
		ObjectOutputStream out = null;
		try
		{
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			return true;
		}
		catch (Exception e)
		{
			Logger.e("[FileUtil] saveObjectToFile : " + e);
			return false;
		}
		finally
		{
			closeSilently(out);
		}
	}

	/** null when the file is missing or unreadable. */
	public static Object loadObjectFromFile(String path)
	{
		FileInputStream fileIn = null;
		ObjectInputStream in = null;
		try
		{
			fileIn = new FileInputStream(path);
			in = new ObjectInputStream(fileIn);
			// The caller must cast the result. A class that has changed since the file was written
			// fails here, and the method returns null.
			return in.readObject();
		}
		catch (Exception e)
		{
			Logger.e("[FileUtil] loadObjectFromFile : " + e);
			return null;
		}
		finally
		{
			closeSilently(in);
			closeSilently(fileIn);
		}
	}

	public static void closeSilently(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
