package com.cysanix.cardviewer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;

/**
 * The viewer's dialog: a title, a content view and, with a listener, cancel and OK buttons.
 */
public class CustomDialog extends Dialog {

	/** The buttons (screens override onConfirm/onCancel). */
	public static abstract class ECustomDialogListener {
		public void onConfirm() {
		}

		public void onCancel() {
		}
	}

	private final ECustomDialogListener mListener;

	public CustomDialog(Context context, String title, View content, ECustomDialogListener listener) {
		super(context);
		mListener = listener;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		if (content != null) {
			if (content.getParent() != null) {
				((ViewGroup) content.getParent()).removeView(content);
			}
			layout.addView(content);
		}
		if (listener != null) {
			LinearLayout buttons = new LinearLayout(context);
			addButtons(buttons, v -> {
				mListener.onCancel();
			}, v -> {
				mListener.onConfirm();
			});
			layout.addView(buttons);
		}
		setContentView(layout);
	}

	/** Adds the cancel and OK buttons (cv_dialog_cancel, cv_dialog_ok) of the viewer's dialogs to parent. */
	public static void addButtons(ViewGroup parent, View.OnClickListener onCancel, View.OnClickListener onOk) {
		Button cancel = new Button(parent.getContext());
		cancel.setId(R.id.cv_dialog_cancel);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(onCancel);
		parent.addView(cancel);
		Button ok = new Button(parent.getContext());
		ok.setId(R.id.cv_dialog_ok);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(onOk);
		parent.addView(ok);
	}

	/** With a text field: the keyboard opens with the dialog. */
	public void setInputMode(boolean inputMode) {
		if (inputMode && getWindow() != null) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
	}

	public void setOutsideCancelable(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	/** Shows the dialog on the activity (the second argument is not used). */
	public void showDialog(Activity activity, Object unused) {
		if (!activity.isFinishing()) {
			show();
		}
	}
}
