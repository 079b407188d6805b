package com.cysanix.card.call.util;

/**
 * One entry of the call, message or MMS logs; records sort newest first.
 */
public class CallRecord implements Comparable<CallRecord> {
	private final String mNumber;
	private final int mType;
	private final long mTime;

	public CallRecord(String number, int type, long time) {
		mNumber = number;
		mType = type;
		mTime = time;
	}

	/** "" when the log has no number. */
	public String getNumber() {
		return mNumber == null ? "" : mNumber;
	}

	public int getType() {
		return mType;
	}

	public long getTime() {
		return mTime;
	}

	@Override
	public int compareTo(CallRecord other) {
		if (mTime != other.mTime) return mTime > other.mTime ? -1 : 1;
		return getNumber().compareTo(other.getNumber());
	}
}
