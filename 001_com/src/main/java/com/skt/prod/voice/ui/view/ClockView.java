/*
 * Shows a DateTimeData as one large line of text, the time or the date with its weekday, under a
 * title holding the place asked about. The data must be set before onInit runs, because onInit
 * reads it to build the text view. getText reads that view back, so it works only after onInit.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.nineoldandroids.animation.ArgbEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skt.prod.voice.ui.data.DateTimeData;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The time (in a place) or the date with its weekday. */
public class ClockView extends SubView {
	public enum Type { clock, date }

	private DateTimeData data;
	private TextView value;

	public ClockView(Context context) {
		super(context);
	}

	public void setDateTimeData(DateTimeData data) {
		this.data = data;
	}

	/** "오후 3:05" for the clock, "5월 1일 금요일" for a date. */
	public static String format(DateTimeData data) {
		// The formatter takes the calendar's own time zone, so a time asked for another city shows
		// that city's clock and not the device's.
		SimpleDateFormat f = new SimpleDateFormat(data.clockType == Type.clock ? "a h:mm" : "M월 d일 EEEE", Locale.KOREAN);
		f.setTimeZone(data.calendar.getTimeZone());
		return f.format(data.calendar.getTime());
	}

	@Override
	protected void onInit() {
		// A null or empty place both give an empty title.
		title.setText(TextUtils.isEmpty(data.place) ? "" : data.place);
		value = text(32, Color.WHITE);
		value.setText(format(data));
		content.addView(value);
	}

	public String getText() {
		return value.getText().toString();
	}

	public void showBackgroundColorAnimation() {
		// ArgbEvaluator is needed because ofInt alone would step the packed colour int as a plain
		// number, passing through unrelated colours between the two translucent ends.
		ObjectAnimator animator = ObjectAnimator.ofInt(root, "backgroundColor", 0xCC1B1740, 0xCC3C2A7A);
		animator.setEvaluator(new ArgbEvaluator());
		animator.setDuration(600);
		animator.start();
	}
}
