/*
 * Holds a detailed weather view as eight current-value Strings plus an hourly list and a daily
 * list. Nothing is parsed, and every field, the lists included, is null until its setter runs.
 */
package com.lanritro.smartpage.dataframework.model;

import java.util.ArrayList;

public class WeatherDetail {
	
	private String	mTitle;
	private String	mLocation;
	private String	mTime;
	private String	mCurrentIconCode;
	private String	mTemperature; 
	/**
	 * Rainfall and rainfall chance are two separate Strings, and neither is computed from the
	 * other.
	 */
	private String	mRainfall;
	private String	mRainfallProb;
	private String	mDust;
	
	public String getmLocation() {
		return mLocation;
	}
	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public String getmTime() {
		return mTime;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
	public String getmCurrentIconCode() {
		return mCurrentIconCode;
	}
	public void setmCurrentIconCode(String mCurrentIconCode) {
		this.mCurrentIconCode = mCurrentIconCode;
	}
	public String getmTemperature() {
		return mTemperature;
	}
	public void setmTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmRainfall() {
		return mRainfall;
	}
	public void setmRainfall(String mRainfall) {
		this.mRainfall = mRainfall;
	}
	public String getmRainfallProb() {
		return mRainfallProb;
	}
	public void setmRainfallProb(String mRainfallProb) {
		this.mRainfallProb = mRainfallProb;
	}
	public String getmDust() {
		return mDust;
	}
	public void setmDust(String mDust) {
		this.mDust = mDust;
	}
	
	/**
	 * These list fields are declared after the other accessors but are ordinary fields. They are
	 * not created here, so their getters return null until set.
	 */
	private ArrayList<WeatherDetailHourly>	mHourlyList;
	private ArrayList<WeatherDetailDaily>	mDailyList;
	
	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public ArrayList<WeatherDetailHourly> getmHourlyList() {
		return mHourlyList;
	}

	public void setmHourlyList(ArrayList<WeatherDetailHourly> mHourlyList) {
		this.mHourlyList = mHourlyList;
	}
	
	public ArrayList<WeatherDetailDaily> getmDailyList() {
		return mDailyList;
	}

	public void setmDailyList(ArrayList<WeatherDetailDaily> mDailyList) {
		this.mDailyList = mDailyList;
	}	
	
}
