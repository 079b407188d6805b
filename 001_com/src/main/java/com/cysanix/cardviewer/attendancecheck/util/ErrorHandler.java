package com.cysanix.cardviewer.attendancecheck.util;

import android.content.Context;
import android.text.Editable;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Input checks of the check-in join form and the display of the event server's errors.
 */
public class ErrorHandler {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static String asString(Editable text) {
		return text == null ? "" : text.toString().trim();
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** Six to sixteen characters. */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 16;
	}

	/** Shows the server's message with its result code. */
	public static void showError(Context context, int resultCode, String message) {
		Toast.makeText(context, (message == null || message.length() == 0 ? "Error" : message) + " (" + resultCode + ")", Toast.LENGTH_SHORT).show();
	}
}
