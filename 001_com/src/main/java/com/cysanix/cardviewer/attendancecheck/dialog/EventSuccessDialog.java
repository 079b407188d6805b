package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;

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
		Button cancel = new Button(context);
		cancel.setId(R.id.cv_dialog_cancel);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onCancel();
			}
		});
		Button submit = new Button(context);
		submit.setId(R.id.cv_dialog_ok);
		submit.setText(android.R.string.ok);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.onSubmit(number.getText().toString());
			}
		});
		layout.addView(cancel);
		layout.addView(submit);
		setContentView(layout);
	}
}
