// Stand-in for the Facebook SDK's session states (a sign-in service).
package com.facebook;

public enum SessionState {
	OPENED, CLOSED, CLOSED_LOGIN_FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this != OPENED;
	}
}
