package com.skt.prod.voice.ui.data;

/** The date of a holiday asked about. */
public class HolidayData {
	public String name;
	public String date;
	public String weekDay;
	public boolean bError;
	public String sErrorMsg;

	public boolean isError() {
		return bError;
	}
}
