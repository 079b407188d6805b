package com.cysanix.cardviewer.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.fragment.BaseFragment;

/**
 * An error of the viewer that is shown to the user as a dialog with a title and a message; it is
 * also thrown where an action cannot go on.
 */
public class ExceptionPopup extends Exception {

	/** The kinds of error and their default message. */
	public enum ErrorType {
		EXCEPTION_TYPE_DEFAULT(R.string.popup_dialog_error_title),
		EXCEPTION_TYPE_SERVER_ERROR(R.string.cv_exception_server_error);

		private final int messageResId;

		ErrorType(int messageResId) {
			this.messageResId = messageResId;
		}

		public int getMessageResId() {
			return messageResId;
		}
	}

	private final String mTitle;
	private final ErrorType mType;

	public ExceptionPopup(String message) {
		this(null, message, ErrorType.EXCEPTION_TYPE_DEFAULT);
	}

	public ExceptionPopup(String title, String message) {
		this(title, message, ErrorType.EXCEPTION_TYPE_DEFAULT);
	}

	public ExceptionPopup(String message, ErrorType type) {
		this(null, message, type);
	}

	private ExceptionPopup(String title, String message, ErrorType type) {
		super(message);
		mTitle = title;
		mType = type;
	}

	public ErrorType getType() {
		return mType;
	}

	public void show(Context context) {
		show(context, null);
	}

	/** Shows the dialog; the listener's action runs when it is closed. */
	public void show(Context context, final BaseFragment.BaseFragmentListener closeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(mTitle != null ? mTitle : context.getString(R.string.popup_dialog_error_title));
		builder.setMessage(getMessage());
		builder.setPositiveButton(R.string.popup_dialog_exit_ok, null);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closeListener != null) {
					closeListener.doAction();
				}
			}
		});
		builder.show();
	}
}
