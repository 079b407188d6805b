/*
 * Holds one weather alert as nine Strings covering location, conditions, a message and an icon.
 * Nothing is parsed or validated, so numbers such as the temperature stay text, and every field is
 * null until its setter runs.
 */
package com.lanritro.smartpage.dataframework.model;

public class WeatherAlert {
	
	/**
	 * A short location form kept beside the full mLocation; the two are set separately.
	 */
	private String	mSimpleLocation;
	private String	mLocation; 
	/**
	 * mValue is a separate String from mDust and mTemperature, and no code here links them.
	 */
	private String	mValue; 
	private String	mTemperature; 
	private String	mRainfallProb;
	private String	mDust; 
	private String	mMessage;
	/**
	 * The message and its code are set independently, so nothing keeps them consistent.
	 */
	private String	mMessageCode;
	private String	mCurrentIconCode;
	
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
	public String getmValue() {
		return mValue;
	}
	public void setmValue(String mValue) {
		this.mValue = mValue;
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
