package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.dialog.CustomDialog;

/**
 * The check-in event is complete: the member enters the phone number the gift goes to and applies.
 */
public class EventSuccessDialog extends Dialog {

	/** Told of the application (with the number) or the cancel. */
	public interface EventSuccessListener {
		void onCancel();

		void onSubmit(String number);
	}

	public EventSuccessDialog(Context context, String message, final EventSuccessListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView messageView = new TextView(context);
		messageView.setText(message);
		layout.addView(messageView);
		final EditText number = new EditText(context);
		number.setId(R.id.cv_event_input);
		number.setText(message);
		layout.addView(number);
		CustomDialog.addButtons(layout, v -> {
			dismiss();
			listener.onCancel();
		}, v -> {
			dismiss();
			listener.onSubmit(number.getText().toString());
		});
		setContentView(layout);
	}
}
