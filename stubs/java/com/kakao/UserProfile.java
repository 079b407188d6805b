// Stand-in for the Kakao SDK's user profile (a sign-in service).
package com.kakao;

public class UserProfile {
	private final long mId;
	private final String mNickname;

	public UserProfile(long id, String nickname) {
		mId = id;
		mNickname = nickname;
	}

	public long getId() {
		return mId;
	}

	public String getNickname() {
		return mNickname;
	}

	public void saveUserToCache() {
	}
}
