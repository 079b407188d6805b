/*
 * Holds a weather change as ten Strings: the usual location, conditions and message values plus
 * three icon codes. All values are stored as given and stay null until set, and no method compares
 * or derives one field from another.
 */
package com.lanritro.smartpage.dataframework.model;

public class WeatherChanged {
	
	private String	mSimpleLocation;
	private String	mLocation; 
	private String	mTemperature; 
	private String	mRainfallProb;
	private String	mDust; 
	/**
	 * The message and the message code are independent Strings; setting one leaves the other
	 * unchanged.
	 */
	private String	mMessage;
	private String	mMessageCode;
	/**
	 * Three icon codes live here: the current one, a plain one and a changed one. Each has its own
	 * setter, and none is filled from the others.
	 */
	private String	mCurrentIconCode;
	private String	mIconCode;
	private String	mChangedIconCode;
	
	public String getmIconCode() {
		return mIconCode;
	}
	public void setmIconCode(String mIconCode) {
		this.mIconCode = mIconCode;
	}
	
	public String getmChangedIconCode() {
		return mChangedIconCode;
	}
	public void setmChangedIconCode(String mChangedIconCode) {
		this.mChangedIconCode = mChangedIconCode;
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
