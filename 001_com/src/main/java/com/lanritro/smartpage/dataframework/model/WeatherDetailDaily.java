/*
 * Serializable holder of one day in a weather forecast: the day, an icon code, a title and the
 * maximum and minimum temperatures. All are stored as strings exactly as given, with no number
 * parsing or unit handling here.
 */
package com.lanritro.smartpage.dataframework.model;

import java.io.Serializable;

public class WeatherDetailDaily implements Serializable
{
	private String mDay;
	private String mIconCode;
	private String mTitle;
	private String mMaxTemp;
	private String mMinTemp;

	public String getmDay() {
		return mDay;
	}

	public void setmDay(String mDay) {
		this.mDay = mDay;
	}

	public String getmIconCode() {
		return mIconCode;
	}

	public void setmIconCode(String mIconCode) {
		this.mIconCode = mIconCode;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmMaxTemp() {
		return mMaxTemp;
	}

	public void setmMaxTemp(String mMaxTemp) {
		this.mMaxTemp = mMaxTemp;
	}

	public String getmMinTemp() {
		return mMinTemp;
	}

	public void setmMinTemp(String mMinTemp) {
		this.mMinTemp = mMinTemp;
	}
}
