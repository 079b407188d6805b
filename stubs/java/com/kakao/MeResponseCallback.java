// Stand-in for the Kakao SDK's user request callback (a sign-in service).
package com.kakao;

public abstract class MeResponseCallback {
	protected abstract void onSuccess(UserProfile userProfile);

	protected abstract void onNotSignedUp();

	protected abstract void onSessionClosedFailure(APIErrorResult errorResult);

	protected abstract void onFailure(APIErrorResult errorResult);

	void sessionClosed(APIErrorResult errorResult) {
		onSessionClosedFailure(errorResult);
	}
}
