// Stand-in for the Facebook SDK's Graph response (a sign-in service).
package com.facebook;

public class Response {
	private final String mError;

	public Response(String error) {
		mError = error;
	}

	public String getError() {
		return mError;
	}
}
