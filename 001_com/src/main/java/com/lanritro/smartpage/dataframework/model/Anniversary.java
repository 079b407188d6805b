/*
 * Serializable holder of one anniversary entry's strings: an id, an icon, a title, a subtitle and
 * a phone number. Each is set and read through plain accessors with no checks, so any field may be
 * null.
 */
package com.lanritro.smartpage.dataframework.model;

import java.io.Serializable;

public class Anniversary implements Serializable
{
	private String _id;
	private String mIcon;
	private String mTitle;
	private String mSubTitle;
	private String mPhoneNum;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getmIcon() {
		return mIcon;
	}

	public void setmIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmSubTitle() {
		return mSubTitle;
	}

	public void setmSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	public String getmPhoneNum() {
		return mPhoneNum;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.mPhoneNum = mPhoneNum;
	}
}
