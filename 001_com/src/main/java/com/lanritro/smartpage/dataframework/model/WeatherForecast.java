/*
 * Holds a forecast as nine Strings covering location, conditions, a message and two icon codes.
 * Values are stored as given with no parsing or checks, and each field is null until set.
 */
package com.lanritro.smartpage.dataframework.model;

public class WeatherForecast {
	
	private String	mSimpleLocation;
	private String	mLocation; 
	private String	mTemperature; 
	private String	mRainfallProb;
	/**
	 * Dust is text like the other values, so any number in it must be parsed by the reader.
	 */
	private String	mDust; 
	private String	mMessage;
	/**
	 * The message code is independent of mMessage; setting one leaves the other as it was.
	 */
	private String	mMessageCode;
	private String	mCurrentIconCode;
	/**
	 * A second icon code kept apart from mCurrentIconCode. No method sets one from the other, so
	 * callers fill both.
	 */
	private String	mIconCode;
	
	public String getmIconCode() {
		return mIconCode;
	}
	public void setmIconCode(String mIconCode) {
		this.mIconCode = mIconCode;
	}
	
	public String getmSimpleLocation() {
		return mSimpleLocation;
	}
	public void setmSimpleLocation(String mSimpleLocation) {
		this.mSimpleLocation = mSimpleLocation;
	}
	public String getmLocation() {
		return mLocation;
	}
	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public String getmTemperature() {
		return mTemperature;
	}
	public void setmTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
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
	public String getmMessage() {
		return mMessage;
	}
	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}
	public String getmMessageCode() {
		return mMessageCode;
	}
	public void setmMessageCode(String mMessageCode) {
		this.mMessageCode = mMessageCode;
	}
	public String getmCurrentIconCode() {
		return mCurrentIconCode;
	}
	public void setmCurrentIconCode(String mCurrentIconCode) {
		this.mCurrentIconCode = mCurrentIconCode;
	}
}
