/*
 * Serializable holder, extending CTSBXT, for ten NewsItem slots: eight plain item slots and two
 * image slots, each with its own getter and setter. The fields carry no Gson annotations and there
 * is no list, so code that fills a box sets each slot by its number. Slots never set stay null.
 * Nothing here checks that the items differ from one another or that every slot is filled.
 */
package com.lanritro.smartpage.dataframework.model.box.news;

import com.lanritro.smartpage.dataframework.model.box.CTSBXT;

import java.io.Serializable;

public class NewsBox1 extends CTSBXT implements Serializable
{

	private NewsItem mItem1;
	private NewsItem mItem2;
	private NewsItem mItem3;
	private NewsItem mItem4;

	private NewsItem mItem5;
	private NewsItem mItem6;
	private NewsItem mItem7;
	private NewsItem mItem8;
	
	/**
	 * Image slots are numbered apart from the item slots, so mImageItem1 is a separate slot from
	 * mItem1 and both can hold different items.
	 */
	private NewsItem mImageItem1;
	private NewsItem mImageItem2;
	
	public NewsItem getmItem1()
	{
		return mItem1;
	}

	public void setmItem1(NewsItem mItem1)
	{
		this.mItem1 = mItem1;
	}

	public NewsItem getmItem2()
	{
		return mItem2;
	}

	public void setmItem2(NewsItem mItem2)
	{
		this.mItem2 = mItem2;
	}

	public NewsItem getmItem3()
	{
		return mItem3;
	}

	public void setmItem3(NewsItem mItem3)
	{
		this.mItem3 = mItem3;
	}

	public NewsItem getmItem4()
	{
		return mItem4;
	}

	public void setmItem4(NewsItem mItem4)
	{
		this.mItem4 = mItem4;
	}

	public NewsItem getmItem5()
	{
		return mItem5;
	}

	public void setmItem5(NewsItem mItem5)
	{
		this.mItem5 = mItem5;
	}

	public NewsItem getmItem6()
	{
		return mItem6;
	}

	public void setmItem6(NewsItem mItem6)
	{
		this.mItem6 = mItem6;
	}

	public NewsItem getmItem7()
	{
		return mItem7;
	}

	public void setmItem7(NewsItem mItem7)
	{
		this.mItem7 = mItem7;
	}

	public NewsItem getmItem8()
	{
		return mItem8;
	}

	public void setmItem8(NewsItem mItem8)
	{
		this.mItem8 = mItem8;
	}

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
}
