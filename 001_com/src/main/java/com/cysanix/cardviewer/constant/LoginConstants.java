package com.cysanix.cardviewer.constant;

import com.cysanix.cardviewer.R;

/**
 * Constants of the member account screens, the main menu and the card homes.
 */
public class LoginConstants {
	/** The home colour used when a home's colour resource is missing (a colour resource id). */
	public static final int DEFAULT_COLOR = R.color.cv_home_color_01;
	/** The colour value the default homes are made with (the first theme). */
	public static final int LOGIN_KEY = 0;
	/** Height of a mini card that gives none, in dp and as a dimension resource. */
	public static final int DEFAULT_CARD_HEIGHT = 150;
	public static final int CARD_HEIGHT_RES = R.dimen.cv_default_card_height;
	/** Activity names of the gallery apps the photo picker prefers. */
	public static final String[] galleryAppNames = { "com.android.gallery3d", "com.google.android.apps.photos", "com.sec.android.gallery3d", "Gallery" };

	/** The tabs of the profile screen, in the order of their rows. */
	public enum CardInfoTab {
		CardHome(0), HaveCard(1), NewCard(2);

		private final int index;

		CardInfoTab(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/** Errors of the client itself; CommonUtils.getErrorMessages gives their title and message. */
	public enum ErrorCode {
		NOT_CONNECT_TO_SERVER(-1), UNEXPECTED_ERROR(-2);

		private final int code;

		ErrorCode(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}

	/** The screens of LoginActivity. */
	public enum LoginFragmentId {
		ID_LOGIN_FRAGMENT_MAIN, ID_LOGIN_FRAGMENT_SELECTION, ID_LOGIN_FRAGMENT_ADDITIONAL_INFO, ID_LOGIN_FRAGMENT_PROFILE,
		ID_LOGIN_FRAGMENT_EDIT_PROFILE, ID_LOGIN_FRAGMENT_CHANGE_PASSWORD, ID_LOGIN_FRAGMENT_FIND_PASSWORD, ID_LOGIN_FRAGMENT_WEBVIEW;

		public String getTag() {
			return name();
		}
	}

	/** How a member signs in; the provider is the name the member server keeps. */
	public enum LoginType {
		EMAIL("email"), FACEBOOK("facebook"), KAKAO("kakao");

		private final String provider;

		LoginType(String provider) {
			this.provider = provider;
		}

		public String getProvider() {
			return provider;
		}
	}

	/** The screens of MainMenuActivity. */
	public enum MainMenuFragmentId {
		ID_MAIN_MENU_FRAGMENT_RECOVERY, ID_MAIN_MENU_FRAGMENT_SETTING, ID_MAIN_MENU_FRAGMENT_NOTICE, ID_MAIN_MENU_FRAGMENT_OPERATION_GUIDE,
		ID_MAIN_MENU_FRAGMENT_CARDPLUS_INFO, ID_MAIN_MENU_FRAGMENT_VERSION_INFO, ID_MAIN_MENU_FRAGMENT_WEBVIEW;

		public String getTag() {
			return name();
		}
	}

	/** The outcome of restoring the homes from a backup file. */
	public enum RecoveryResult {
		SUCCESS(0), FAIL(1), REPRISTINATE(2), REPRISTINATE_SUCCESS(3), REPRISTINATE_FAIL(4);

		private final int code;

		RecoveryResult(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
