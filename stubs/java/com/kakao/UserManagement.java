// Stand-in for the Kakao SDK's user API (a sign-in service): without an open session the request fails as closed.
package com.kakao;

public class UserManagement {
	public static void requestMe(MeResponseCallback callback) {
		callback.sessionClosed(new APIErrorResult("no open Kakao session"));
	}
}
