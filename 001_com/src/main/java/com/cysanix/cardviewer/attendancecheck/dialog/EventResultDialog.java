package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.dialog.CustomDialog;

/**
 * The result of a check-in step: a title and a message with OK and cancel; type 2 also asks for a
 * text (the phone number the event's gift goes to), which the buttons pass on.
 */
public class EventResultDialog extends Dialog {
	public static final int TYPE_MESSAGE = 0;
	public static final int TYPE_INPUT = 2;

	/** The buttons (screens override the ones they use). */
	public static abstract class DialogListener {
		public void onConfirm() {
		}

		public void onCancel() {
		}

		public void onConfirm(String text) {
		}

		public void onCancel(String text) {
		}

		public void onConfirmWithText(String text) {
		}

		public void onCancelWithText(String text) {
		}

		public void onClose() {
		}

		public void onBack() {
		}
	}

	private final DialogListener mListener;

	public EventResultDialog(Context context, int type, String title, String message, DialogListener listener) {
		super(context);
		mListener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		final EditText input = new EditText(context);
		input.setId(R.id.cv_event_input);
		if (type == TYPE_INPUT) {
			layout.addView(input);
		}
		CustomDialog.addButtons(layout, v -> {
			dismiss();
			if (mListener != null) {
				String text = input.getText().toString();
				mListener.onCancel();
				mListener.onCancel(text);
				mListener.onCancelWithText(text);
			}
		}, v -> {
			dismiss();
			if (mListener != null) {
				String text = input.getText().toString();
				mListener.onConfirm();
				mListener.onConfirm(text);
				mListener.onConfirmWithText(text);
			}
		});
		setContentView(layout);
	}

	@Override
	public void onBackPressed() {
		if (mListener != null) {
			mListener.onBack();
		} else {
			super.onBackPressed();
		}
	}
}
