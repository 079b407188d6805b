package com.cysanix.cardviewer.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The viewer's dialogs: a title, a content view and a confirm button (with cancel), shown as a
 * dialog fragment of the activity.
 */
public class DialogHelper {

	/** The confirm button: its label (OK by default) and what it does. */
	public static abstract class DialogButtonListener {
		private final String mLabel;

		public DialogButtonListener() {
			this(null);
		}

		public DialogButtonListener(String label) {
			mLabel = label;
		}

		public String getLabel() {
			return mLabel;
		}

		public abstract void onConfirm();
	}

	/** The dialog fragment; dismiss closes it. */
	public static class SimpleDialogFragment extends DialogFragment {
		private String mTitle;
		private View mContentView;
		private boolean mShowKeyboard;
		private DialogButtonListener mListener;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(mTitle);
			if (mContentView != null) {
				if (mContentView.getParent() != null) {
					((ViewGroup) mContentView.getParent()).removeView(mContentView);
				}
				builder.setView(mContentView);
			}
			if (mListener != null) {
				String label = mListener.getLabel() != null ? mListener.getLabel() : getString(android.R.string.ok);
				builder.setPositiveButton(label, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onConfirm();
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
			}
			Dialog dialog = builder.create();
			if (mShowKeyboard) {
				dialog.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
			return dialog;
		}
	}

	public static SimpleDialogFragment showDialog(Context context, String title, View view) {
		return showDialog(context, title, view, false, null);
	}

	public static SimpleDialogFragment showDialog(Context context, String title, View view, DialogButtonListener listener) {
		return showDialog(context, title, view, false, listener);
	}

	/** Shows the dialog on the activity; showKeyboard opens the keyboard for a text field in it. */
	public static SimpleDialogFragment showDialog(Context context, String title, View view, boolean showKeyboard, DialogButtonListener listener) {
		SimpleDialogFragment fragment = new SimpleDialogFragment();
		fragment.mTitle = title;
		fragment.mContentView = view;
		fragment.mShowKeyboard = showKeyboard;
		fragment.mListener = listener;
		fragment.show(((FragmentActivity) context).getSupportFragmentManager(), "cardviewer_dialog");
		return fragment;
	}
}
