// Stand-in for the Kakao SDK's session (a sign-in service): no Kakao sign-in here, so a session never opens.
package com.kakao;

import android.content.Context;

import com.kakao.exception.KakaoException;

public class Session {
	private static Session sCurrent = new Session(null);
	private final SessionCallback mCallback;

	private Session(SessionCallback callback) {
		mCallback = callback;
	}

	public static boolean initializeSession(Context context, SessionCallback callback) {
		sCurrent = new Session(callback);
		return true;
	}

	public static boolean initializeSession(Context context, SessionCallback callback, AuthType authType) {
		return initializeSession(context, callback);
	}

	public static Session getCurrentSession() {
		return sCurrent;
	}

	public boolean isOpened() {
		return false;
	}

	public String getAccessToken() {
		return null;
	}

	/** Tries to sign in: the callback hears that the session closed. */
	public void open(AuthType authType) {
		if (mCallback != null) {
			mCallback.onSessionClosed(new KakaoException("Kakao sign-in is not available"));
		}
	}
}
