package com.skt.prod.voice.ui.data;

import com.skt.prod.voice.ui.view.ClockView;

import java.util.Calendar;

/** The answer to a time or date question: the moment, the place and what to show. */
public class DateTimeData {
	public ClockView.Type clockType;
	public Calendar calendar;
	/** The city or country asked about; empty for here. */
	public String place = "";
	public boolean bError;
	public String sErrorMsg;

	public boolean isError() {
		return bError;
	}
}
