/*
 * Holds one event with an id, some texts and a time span, filled field by field through setters.
 * The start and end are raw longs that default to 0, and nothing checks that the end comes after
 * the start.
 */
package com.lanritro.smartpage.dataframework.model;

public class NextEvent {
	
	private String _id;
	private String mTitle;
	private String mDescroption;
	private String mLocation;
	private long mStartDate;
	private long mEndDate;
	/**
	 * Defaults to false until setmIsAllday is called.
	 */
	private boolean mIsAllday;
	
	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public NextEvent() {}

	public void setStartDate(long dateTime){
		mStartDate = dateTime;
	}
	
	public long getStartDate(){
		return mStartDate;
	}
	
	public void setEndDate(long dateTime) {
		mEndDate = dateTime;
	}
	
	public long getEndDate() {
		return mEndDate;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}

	/**
	 * The getter and setter keep the spelling Descroption and must be called by that name.
	 */
	public String getDescroption() {
		return mDescroption;
	}

	public void setDescroption(String descroption) {
		this.mDescroption = descroption;
	}

	public void setLocation(String location) {
		this.mLocation = location;
	}
	
	public String getLocation() {
		return mLocation;
	}
	
	public boolean getmIsAllday() {
		return mIsAllday;
	}

	public void setmIsAllday(boolean mIsAllday) {
		this.mIsAllday = mIsAllday;
	}

}
