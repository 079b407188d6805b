// Stand-in for the Kakao SDK's API error (a sign-in service).
package com.kakao;

public class APIErrorResult {
	private final String mMessage;

	public APIErrorResult(String message) {
		mMessage = message;
	}

	public String getErrorMessage() {
		return mMessage;
	}
}
