/*
 * Gathers the forecast, change, dust and detail weather views and a list of alerts into one
 * object. No field is created here, so each getter returns null until the matching setter runs.
 * The list getter hands back the stored ArrayList itself, which lets callers change it in place.
 */
package com.lanritro.smartpage.dataframework.model;

import java.util.ArrayList;

public class Weather {
	
	private WeatherForecast	mWeatherForecast;
	private WeatherChanged	mWeatherChanged;
	private WeatherDust		mWeatherDust;
	private WeatherDetail	mWeatherDetail;
	
	/**
	 * May be null or empty, and callers should handle both before iterating.
	 */
	private ArrayList<WeatherAlert> mWeatherAlertList;

	public WeatherForecast getmWeatherForecast() {
		return mWeatherForecast;
	}

	public void setmWeatherForecast(WeatherForecast mWeatherForecast) {
		this.mWeatherForecast = mWeatherForecast;
	}

	public WeatherDust getmWeatherDust() {
		return mWeatherDust;
	}

	public void setmWeatherDust(WeatherDust mWeatherDust) {
		this.mWeatherDust = mWeatherDust;
	}

	public WeatherChanged getmWeatherChanged() {
		return mWeatherChanged;
	}

	public void setmWeatherChanged(WeatherChanged mWeatherChanged) {
		this.mWeatherChanged = mWeatherChanged;
	}

	public ArrayList<WeatherAlert> getmWeatherAlertList() {
		return mWeatherAlertList;
	}

	public void setmWeatherAlertList(ArrayList<WeatherAlert> mWeatherAlertList) {
		this.mWeatherAlertList = mWeatherAlertList;
	}

	public WeatherDetail getmWeatherDetail() {
		return mWeatherDetail;
	}

	public void setmWeatherDetail(WeatherDetail mWeatherDetail) {
		this.mWeatherDetail = mWeatherDetail;
	}

}
