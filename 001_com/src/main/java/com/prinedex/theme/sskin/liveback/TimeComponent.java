/*
 * Supplies clock values to subclasses. currentTime() copies the system time into one Calendar, and
 * the getters read fields from that snapshot, so all readings after one currentTime() call agree.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

import java.util.Calendar;

public abstract class TimeComponent extends Component {
	
	private Calendar mCalendar;
	
	public TimeComponent(Context context, ComponentManager cm, Component parent) {
		super(context, cm, parent);
		mCalendar = Calendar.getInstance();
	}
	
	protected void currentTime() {
		mCalendar.setTimeInMillis(System.currentTimeMillis());
	}
	
	protected Calendar getCalendar() {
		return mCalendar;
	}
	
	protected int getHour() {
		int hour = mCalendar.get(Calendar.HOUR);
		// Calendar.HOUR runs 0 to 11; 0 maps to 12 for 12-hour display, so 12:30 AM gives 12.
		hour = (hour == 0) ? 12 : hour;
		return hour;
	}
	
	protected int getHourOfDay() {
		return mCalendar.get(Calendar.HOUR_OF_DAY);
	}
	
	protected int getMinute() {
		return mCalendar.get(Calendar.MINUTE);
	}
	
	protected int getSecond() {
		return mCalendar.get(Calendar.SECOND);
	}
	
	/**
	 * Returns Calendar.AM (0) or Calendar.PM (1).
	 */
	protected int getAmpm() {
		return mCalendar.get(Calendar.AM_PM);
	}
}
