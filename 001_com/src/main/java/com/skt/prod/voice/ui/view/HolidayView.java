/*
 * Shows a holiday's name as the title and its date, with the weekday when known, as one line that
 * getText reads back after onInit.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.skt.prod.voice.ui.data.HolidayData;

/** A holiday's name, date and weekday. */
public class HolidayView extends SubView {
	private HolidayData data;
	private TextView value;

	public HolidayView(Context context) {
		super(context);
	}

	public void setHolidayData(HolidayData data) {
		this.data = data;
	}

	@Override
	protected void onInit() {
		title.setText(data.name);
		value = text(28, Color.WHITE);
		// A null weekDay adds nothing, so neither a stray space nor "null" follows the date.
		value.setText(data.date + (data.weekDay == null ? "" : " " + data.weekDay));
		content.addView(value);
	}

	public String getText() {
		return value.getText().toString();
	}
}
