/*
 * Builds a two-button confirm dialog from values set through setters before it is shown.
 * onCreateDialog inflates the default dialog layout, fills in the title and message, and puts the
 * custom button labels in place only when they are non-empty. Either button first dismisses the
 * dialog and then calls its matching listener, if one is set.
 */
package com.cysanix.launcher.cardui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.launcher.R;

public class CardCommonDialog extends DialogFragment {

	public static CardCommonDialog newInstance() {
		CardCommonDialog f = new CardCommonDialog();
		return f;
	}

	private String title;
	private String message;
	private OnActionListener okListener;
	private OnActionListener cancelListener;
	private String okText;
	private String cancelText;

	public CardCommonDialog() {
	}

	public void setTitle(String title) {
		// A null or empty title is stored as "", so the title view is always given a string.
		this.title = CommonUtils.isEmpty(title) ? "" : title;
	}

	public void setMessage(String message) {
		this.message = CommonUtils.isEmpty(message) ? "" : message;
	}

	public void setOkText(String okText) {
		// A null or empty label leaves the layout's default button text in place.
		this.okText = okText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public void setOkListener(OnActionListener okListener) {
		this.okListener = okListener;
	}

	public void setCancelListener(OnActionListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity());
		ViewGroup content = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
		dialog.setContentView(content);

		TextView title = (TextView) content.findViewById(R.id.title);
		title.setText(this.title);

		// add message
		FrameLayout contentLayout = (FrameLayout) content.findViewById(R.id.content);
		// The message view is inflated with the content frame as parent only for its layout
		// params, and is then added by hand.
		TextView messageView = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentLayout, false);
		messageView.setText(message);
		contentLayout.addView(messageView);

		View ok = content.findViewById(R.id.btn_preference_ok);
		View cancel = content.findViewById(R.id.btn_preference_cancel);
		if (!CommonUtils.isEmpty(okText)) {
			TextView actionText = (TextView) ok.findViewById(R.id.btn_preference_ok_text);
			actionText.setText(okText);
		}
		if (!CommonUtils.isEmpty(cancelText)) {
			TextView actionText = (TextView) cancel.findViewById(R.id.btn_preference_cancel_text);
			actionText.setText(cancelText);
		}

		final View okButton = ok;
		final View cancelButton = cancel;

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the listener runs, so a listener that opens a new
				// dialog does not stack it on this one.
				dialog.dismiss();

				if (v == okButton) {
					if (okListener != null) {
						okListener.onAction();
					}
				} else if (v == cancelButton) {
					if (cancelListener != null) {
						cancelListener.onAction();
					}
				}
			}
		};

		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public interface OnActionListener {
		void onAction();
	}

}
