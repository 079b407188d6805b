// Stand-in for Google Play services' call status (part of the local Google Drive replacement).
package com.google.android.gms.common.api;

/** Code 0 is success; 4 means the client is not signed in; 8 an internal (I/O) failure. */
public final class Status implements Result {
	public static final Status SUCCESS = new Status(0, null);

	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public boolean isSuccess() {
		return statusCode == 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + statusCode + ", statusMessage=" + statusMessage + "}";
	}
}
