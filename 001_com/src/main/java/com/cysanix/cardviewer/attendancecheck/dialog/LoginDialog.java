package com.cysanix.cardviewer.attendancecheck.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysanix.cardviewer.R;

/**
 * The check-in event's log-in: e-mail and password, a link to reset the password, Kakao and
 * Facebook, and sign-up.
 */
public class LoginDialog extends Dialog {

	/**
	 * Told which way the member logs in. Two versions of the listener stand here: the full card's
	 * (onEmailLogin, onFindPassword, kakao, facebook, join) and another version's (emailLogin,
	 * showPasswordReset, kakaoLogin, facebookLogin, showJoinDialog, in FullCardFragment$20); each
	 * choice goes to both, and a listener implements one set.
	 */
	public interface LoginActionListener {
		default void onEmailLogin(String email, String password) {
		}

		default void onFindPassword(String email, String password) {
		}

		default void kakao() {
		}

		default void facebook() {
		}

		default void join() {
		}

		default void emailLogin(Dialog dialog, String email, String password) {
		}

		default void showPasswordReset(Dialog dialog) {
		}

		default void kakaoLogin(Dialog dialog) {
		}

		default void facebookLogin(Dialog dialog) {
		}

		default void showJoinDialog(Dialog dialog) {
		}
	}

	public LoginDialog(Context context, final LoginActionListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText email = new EditText(context);
		email.setId(R.id.cv_login_email);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText password = new EditText(context);
		password.setId(R.id.cv_login_password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(email);
		layout.addView(password);
		int[] ids = { R.id.cv_dialog_ok, R.id.cv_login_find_password, R.id.cv_join_kakao, R.id.cv_join_facebook, R.id.cv_join_email };
		String[] labels = { "Log in", "Forgot password", "Kakao", "Facebook", "Join" };
		for (int i = 0; i < ids.length; i++) {
			Button button = new Button(context);
			button.setId(ids[i]);
			button.setText(labels[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					String e = email.getText().toString();
					String p = password.getText().toString();
					if (id == R.id.cv_dialog_ok) {
						listener.onEmailLogin(e, p);
						listener.emailLogin(LoginDialog.this, e, p);
					} else if (id == R.id.cv_login_find_password) {
						listener.onFindPassword(e, p);
						listener.showPasswordReset(LoginDialog.this);
					} else if (id == R.id.cv_join_kakao) {
						listener.kakao();
						listener.kakaoLogin(LoginDialog.this);
					} else if (id == R.id.cv_join_facebook) {
						listener.facebook();
						listener.facebookLogin(LoginDialog.this);
					} else {
						listener.join();
						listener.showJoinDialog(LoginDialog.this);
					}
				}
			});
			layout.addView(button);
		}
		setContentView(layout);
	}
}
