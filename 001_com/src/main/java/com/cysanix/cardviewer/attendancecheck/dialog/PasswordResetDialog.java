package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.dialog.CustomDialog;

/**
 * Asks for the e-mail address whose password is reset.
 */
public class PasswordResetDialog extends Dialog {

	/**
	 * Told of the address to send to, or the cancel. The other version's listener (FullCardFragment$21)
	 * takes the request as requestPasswordReset and reports a failed one to showResetFailure; each
	 * send goes to both names.
	 */
	public interface PasswordResetListener {
		default void onSent(String email) {
		}

		default void cancel() {
		}

		default void requestPasswordReset(Dialog dialog, String email, String birthday) {
		}

		default void showResetFailure(Dialog dialog, int result) {
		}
	}

	public PasswordResetDialog(Context context, final PasswordResetListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText email = new EditText(context);
		email.setId(R.id.cv_login_email);
		layout.addView(email);
		CustomDialog.addButtons(layout, v -> {
			dismiss();
			listener.cancel();
		}, v -> {
			dismiss();
			listener.onSent(email.getText().toString());
			listener.requestPasswordReset(PasswordResetDialog.this, email.getText().toString(), "");
		});
		setContentView(layout);
	}
}
