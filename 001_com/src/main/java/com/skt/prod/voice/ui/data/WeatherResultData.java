/*
 * Holds the weather server's answer together with how many days to show and the view type to use.
 * setError sets the flag and the message together, so a caller that finds isError() true can read
 * the text from getMsg().
 */
package com.skt.prod.voice.ui.data;

import com.skt.prod.voice.ui.network.WeatherDataResponse;
import com.skt.prod.voice.ui.view.WeatherView;

/** The weather server's answer with the number of days asked for. */
public class WeatherResultData {
	private WeatherDataResponse weatherDataResponse;
	private int count;
	private WeatherView.Type type;
	private boolean error;
	private String msg;

	public WeatherDataResponse getWeatherDataResponse() {
		return weatherDataResponse;
	}

	public void setWeatherDataResponse(WeatherDataResponse response) {
		this.weatherDataResponse = response;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public WeatherView.Type getType() {
		return type;
	}

	public void setType(WeatherView.Type type) {
		this.type = type;
	}

	public boolean isError() {
		return error;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * There is no way to clear the error, so a failed result stays failed.
	 */
	public void setError(String msg) {
		this.error = true;
		this.msg = msg;
	}
}
