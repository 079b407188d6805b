// Stand-in for the Facebook SDK's session (a sign-in service): no Facebook sign-in here, so a session never opens.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class Session {
	/** Told of the session's state after an open. */
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActive = new Session();
	private SessionState mState = SessionState.CLOSED;

	public static Session getActiveSession() {
		return sActive;
	}

	/** Tries to sign in: the callback hears that sign-in failed. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		sActive.mState = SessionState.CLOSED_LOGIN_FAILED;
		if (callback != null) {
			callback.call(sActive, sActive.mState, new Exception("Facebook sign-in is not available"));
		}
		return sActive;
	}

	public static void saveSession(Session session, Bundle bundle) {
		sActive = session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public String getAccessToken() {
		return null;
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
	}
}
