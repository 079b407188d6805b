// Stand-in for the Facebook SDK's Graph request (a sign-in service): without an open session there is no user.
package com.facebook;

import com.facebook.model.GraphUser;

public class Request {
	/** Told of the signed-in user (null without one). */
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final GraphUserCallback mCallback;

	private Request(Session session, GraphUserCallback callback) {
		mSession = session;
		mCallback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		if (mCallback != null) {
			mCallback.onCompleted(null, new Response("no open Facebook session"));
		}
	}
}
