/*
 * Serializable holder of a missed call's phone number, title and time, all kept as strings exactly
 * as set, with no parsing or checks.
 */
package com.lanritro.smartpage.dataframework.model;

import java.io.Serializable;

public class MissedCall implements Serializable
{
	private String mPhoneNum;
	private String mTitle;
	private String mTime;

	public String getmPhoneNum() {
		return mPhoneNum;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
}
