/*
 * Carries the text shown on one card, from its date and message to its location and weather, as
 * plain Strings. Nothing is parsed or checked: every field stays null until its setter runs, and
 * each getter returns exactly what was set.
 */
package com.lanritro.smartpage.dataframework.model;

public class BasicCard {
	
	private String	mFullDate;
	private String	mMessage;
	private String	mLocation;
	private String	mWeatherIconCode;
	private String	mTemperature;
	
	/**
	 * The empty constructor leaves all five fields null.
	 */
	public BasicCard() {}

	public String getmFullDate() {
		return mFullDate;
	}

	public void setmFullDate(String mFullDate) {
		this.mFullDate = mFullDate;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmLocation() {
		return mLocation;
	}

	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public String getmWeatherIconCode() {
		return mWeatherIconCode;
	}

	public void setmWeatherIconCode(String mWeatherIconCode) {
		this.mWeatherIconCode = mWeatherIconCode;
	}

	public String getmTemperature() {
		return mTemperature;
	}

	public void setmTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
	}
}
