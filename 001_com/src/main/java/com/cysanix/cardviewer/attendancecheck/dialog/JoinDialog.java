/*
 * Builds a column of five buttons and sends each click to one listener method. Each call passes
 * the dialog, so the listener decides whether to dismiss it; no button closes it here.
 */
package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.R;

/**
 * Asks a member who is not logged in to join the check-in event: log in, or sign up by e-mail,
 * Kakao or Facebook.
 */
public class JoinDialog extends Dialog {

	/** Told which way the member chose. */
	public interface JoinDialogListener {
		void onLoginClick(Dialog dialog);

		void onCloseClick(Dialog dialog);

		void onKakaoClick(Dialog dialog);

		void onFacebookClick(Dialog dialog);

		void onEmailClick(Dialog dialog);
	}

	public JoinDialog(Context context, final JoinDialogListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// ids and labels are parallel arrays: entry i of one pairs with entry i of the other. Both
		// must keep the same length and order, or a button gets the wrong label or the loop
		// overruns labels.
		int[] ids = { R.id.cv_join_login, R.id.cv_join_email, R.id.cv_join_kakao, R.id.cv_join_facebook, R.id.cv_dialog_cancel };
		String[] labels = { "Log in", "E-mail", "Kakao", "Facebook", "Close" };
		for (int i = 0; i < ids.length; i++) {
			Button button = new Button(context);
			button.setId(ids[i]);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked button's id picks the listener method. Any id not matched falls
					// through to onCloseClick, which here is only the cv_dialog_cancel button.
					int id = v.getId();
					if (id == R.id.cv_join_login) {
						listener.onLoginClick(JoinDialog.this);
					} else if (id == R.id.cv_join_email) {
						listener.onEmailClick(JoinDialog.this);
					} else if (id == R.id.cv_join_kakao) {
						listener.onKakaoClick(JoinDialog.this);
					} else if (id == R.id.cv_join_facebook) {
						listener.onFacebookClick(JoinDialog.this);
					} else {
						listener.onCloseClick(JoinDialog.this);
					}
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
