/*
 * Serializable holder, extending CTSBXT, for four NewsItem image slots with one getter and setter
 * each; unlike NewsBox1 it has no plain item slots, and any slot not set stays null.
 */
package com.lanritro.smartpage.dataframework.model.box.news;

import com.lanritro.smartpage.dataframework.model.box.CTSBXT;

import java.io.Serializable;

public class NewsBox2 extends CTSBXT implements Serializable
{
	/**
	 * Slot numbers run from 1 to 4 as in the accessor names, so code that fills the box from a
	 * zero-based index must map index 0 to mImageItem1.
	 */
	private NewsItem mImageItem1;
	private NewsItem mImageItem2;
	private NewsItem mImageItem3;
	private NewsItem mImageItem4;

	public NewsItem getmImageItem1()
	{
		return mImageItem1;
	}

	public void setmImageItem1(NewsItem mImageItem1)
	{
		this.mImageItem1 = mImageItem1;
	}

	public NewsItem getmImageItem2()
	{
		return mImageItem2;
	}

	public void setmImageItem2(NewsItem mImageItem2)
	{
		this.mImageItem2 = mImageItem2;
	}

	public NewsItem getmImageItem3()
	{
		return mImageItem3;
	}

	public void setmImageItem3(NewsItem mImageItem3)
	{
		this.mImageItem3 = mImageItem3;
	}

	public NewsItem getmImageItem4()
	{
		return mImageItem4;
	}

	public void setmImageItem4(NewsItem mImageItem4)
	{
		this.mImageItem4 = mImageItem4;
	}

}
