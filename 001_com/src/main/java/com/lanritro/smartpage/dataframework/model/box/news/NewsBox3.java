/*
 * Serializable holder, extending CTSBXT, for a single NewsItem image slot that stays null until
 * setmImageItem1 is called.
 */
package com.lanritro.smartpage.dataframework.model.box.news;

import com.lanritro.smartpage.dataframework.model.box.CTSBXT;

import java.io.Serializable;

public class NewsBox3 extends CTSBXT implements Serializable
{
	private NewsItem mImageItem1;

	public NewsItem getmImageItem1()
	{
		return mImageItem1;
	}

	public void setmImageItem1(NewsItem mImageItem1)
	{
		this.mImageItem1 = mImageItem1;
	}
}
