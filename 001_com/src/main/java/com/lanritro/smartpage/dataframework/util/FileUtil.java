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
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new FileInputStream(path));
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
