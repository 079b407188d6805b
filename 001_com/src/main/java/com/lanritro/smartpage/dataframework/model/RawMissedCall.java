/*
 * Describes missed calls from one caller by name, number, time and a running count.
 */
package com.lanritro.smartpage.dataframework.model;

public class RawMissedCall {
	private String mName;
	private String mNumber;
	private long mTime;
	
	private int mCallCount;
	
	public RawMissedCall() {
		// Starts at 1, so a new record counts one call and isMultipleCall is false. One
		// increseCallCount gives 2 and makes it true.
		mCallCount = 1;
	}
	
	public void setName(String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setNumber(String number) {
		mNumber = number;
	}
	
	public String getNumber() {
		return mNumber;
	}

	public void setTime(long time) {
		mTime = time;
	}
	
	public long getTime() {
		return mTime;
	}
	
	public void increseCallCount() {	
		++mCallCount;
	}
	
	public int getCallCount() {
		return mCallCount;
	}
	
	public boolean isMultipleCall() {
		if (mCallCount > 1) {
			return true;
		}
		return false;
	}
}
