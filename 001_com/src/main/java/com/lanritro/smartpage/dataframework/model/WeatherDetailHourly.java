/*
 * Serializable holder of one hourly forecast slot: an icon code, a temperature and a time, kept as
 * strings exactly as set, with no parsing or checks.
 */
package com.lanritro.smartpage.dataframework.model;

import java.io.Serializable;

public class WeatherDetailHourly implements Serializable
{
	private String mIconCode;
	private String mTemperature;
	private String mTime;

	public String getmIconCode() {
		return mIconCode;
	}

	public void setmIconCode(String mIconCode) {
		this.mIconCode = mIconCode;
	}

	public String getmTemperature() {
		return mTemperature;
	}

	public void setmTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
}
