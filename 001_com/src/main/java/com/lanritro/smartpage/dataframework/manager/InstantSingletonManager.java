package com.lanritro.smartpage.dataframework.manager;

import java.util.ArrayList;

/**
 * Registry of the process-wide singletons of the smart page; clearAll() kills each of them so the
 * next getInstance builds a fresh one.
 */
public class InstantSingletonManager
{
	public interface SingleTon
	{
		void kill();
	}

	private static InstantSingletonManager sInstance;
	private final ArrayList<SingleTon> mSingletons = new ArrayList<SingleTon>();

	public static synchronized InstantSingletonManager getInstane()
	{
		if (sInstance == null)
		{
			sInstance = new InstantSingletonManager();
		}
		return sInstance;
	}

	public static boolean isInstanceExist()
	{
		return sInstance != null;
	}

	public static synchronized void clear()
	{
		sInstance = null;
	}

	public synchronized void add(SingleTon singleTon)
	{
		if (singleTon != null && !mSingletons.contains(singleTon))
		{
			mSingletons.add(singleTon);
		}
	}

	public synchronized void clearAll()
	{
		ArrayList<SingleTon> singletons = new ArrayList<SingleTon>(mSingletons);
		mSingletons.clear();
		for (SingleTon singleTon : singletons)
		{
			singleTon.kill();
		}
	}

	public synchronized int getCount()
	{
		return mSingletons.size();
	}
}
