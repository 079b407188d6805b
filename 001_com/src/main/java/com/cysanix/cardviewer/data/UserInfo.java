package com.cysanix.cardviewer.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.cardviewer.network.data.response.ResponseUserInfoObject;
import com.cysanix.cfw.internal.CFWApplication;

/**
 * The member who is logged in to the viewer: the id and auth value the member server gave, the
 * profile it holds, and the Google account of the Drive backup. It is kept in the shared
 * preferences file "cardviewer_user", so it outlives the process.
 */
public class UserInfo {
	private static UserInfo sInstance;
	private final SharedPreferences mPrefs;

	private UserInfo(Context context) {
		mPrefs = context.getSharedPreferences("cardviewer_user", Context.MODE_PRIVATE);
	}

	public static synchronized UserInfo getInstance() {
		if (sInstance == null) {
			sInstance = new UserInfo(CFWApplication.getContext());
		}
		return sInstance;
	}

	private String str(String key) {
		return mPrefs.getString(key, null);
	}

	private void put(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean isLoggedIn() {
		return mPrefs.getBoolean("logged_in", false);
	}

	public void setLoggedIn(boolean loggedIn) {
		mPrefs.edit().putBoolean("logged_in", loggedIn).apply();
	}

	public void setLogin(boolean loggedIn) {
		setLoggedIn(loggedIn);
	}

	/** Takes the profile the member server sent. */
	public void setUserInfo(ResponseUserInfoObject info) {
		if (info == null) {
			return;
		}
		mPrefs.edit().putString("uid", info.mUid).putString("provider", info.mProvider).putString("email", info.mEmail)
				.putString("gender", info.mGender).putInt("birth_year", info.mBirthYear).putInt("birth_month", info.mBirthMonth)
				.putInt("birth_day", info.mBirthDay).putString("nickname", info.mNickname).putString("self_intro", info.mSelfIntro)
				.putString("agree_event", info.mAgreeEvent).putString("profile_image", info.mProfileImage).apply();
	}

	public String getUid() {
		return str("uid");
	}

	public String getAuthValue() {
		return str("auth_value");
	}

	public void setAuthValue(String authValue) {
		put("auth_value", authValue);
	}

	public String getProvider() {
		return str("provider");
	}

	public String getEmail() {
		return str("email");
	}

	public String getNickname() {
		return str("nickname");
	}

	public String getGender() {
		return str("gender");
	}

	public int getBirthYear() {
		return mPrefs.getInt("birth_year", 0);
	}

	public int getBirthMonth() {
		return mPrefs.getInt("birth_month", 0);
	}

	public int getBirthDay() {
		return mPrefs.getInt("birth_day", 0);
	}

	public String getProfileImageUrl() {
		return str("profile_image");
	}

	public String getIntroduction() {
		return str("self_intro");
	}

	/** The Google account the homes are backed up to, or null. */
	public String getAccount() {
		return str("backup_account");
	}

	public void setBackupAccount(String account) {
		put("backup_account", account);
	}

	/** Forgets the member (log-out, withdrawal). */
	public void clear() {
		String account = getAccount();
		mPrefs.edit().clear().putString("backup_account", account).apply();
	}
}
