/*
 * Wraps AlertDialog.Builder with chained setters that each return this. show() builds and shows
 * the dialog, and dismiss() closes the one it last showed. With the second constructor the
 * dialog's window is given a system overlay type, so it can appear without an activity.
 */
package com.skt.prod.voice.ui.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * A chained alert dialog. Built with a WindowManager it is an overlay window, for services.
 */
public class AlertDialogBuilder {
	private final AlertDialog.Builder builder;
	private final boolean overlay;
	/**
	 * Builder has no setter for this, so the value is kept here and applied to the dialog in
	 * show().
	 */
	private boolean canceledOnTouchOutside = true;
	private AlertDialog dialog;

	public AlertDialogBuilder(Context context) {
		this.builder = new AlertDialog.Builder(context);
		this.overlay = false;
	}

	public AlertDialogBuilder(Context context, WindowManager windowManager) {
		this.builder = new AlertDialog.Builder(context);
		this.overlay = true;
	}

	public AlertDialogBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public AlertDialogBuilder setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	public AlertDialogBuilder setIcon(int iconId) {
		builder.setIcon(iconId);
		return this;
	}

	public AlertDialogBuilder setCancelable(boolean cancelable) {
		builder.setCancelable(cancelable);
		return this;
	}

	public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
		canceledOnTouchOutside = cancel;
		return this;
	}

	/**
	 * These take the platform's dialog listeners as they are, while the setPositiveButton and
	 * setNegativeButton pair below take view click listeners.
	 */
	public AlertDialogBuilder setDlgPositiveButton(String text, DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
		return this;
	}

	public AlertDialogBuilder setDlgNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener) {
		builder.setPositiveButton(text, wrap(listener));
		return this;
	}

	public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener) {
		builder.setNegativeButton(text, wrap(listener));
		return this;
	}

	/**
	 * Adapts a view click listener to a dialog button. The listener gets a null View, so it must
	 * not use its argument, and a null listener makes the button only close the dialog.
	 */
	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) listener.onClick(null);
			}
		};
	}

	public AlertDialog show() {
		// Each call creates a new dialog and replaces the field, so dismiss() closes only the most
		// recent one.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		if (overlay && dialog.getWindow() != null) {
			// TYPE_APPLICATION_OVERLAY is the overlay type from Android O on, and TYPE_PHONE is
			// used before it. Either one needs the draw-over-apps permission to be granted.
			dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
					? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
		}
		dialog.show();
		return dialog;
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			// Clearing the field makes a second dismiss() do nothing.
			dialog = null;
		}
	}
}
