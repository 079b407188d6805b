/*
 * Builds a vertical column with one text row per account, showing its name, and no title. A row's
 * click passes that row's index and account to the listener, and cancelling the dialog calls the
 * listener's onCancel.
 */
package com.cysanix.cardviewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.user.AccountInfo;

import java.util.ArrayList;

/**
 * Lists the Google accounts of the device for the Drive backup; a tap picks one, back cancels.
 */
public class SelectAccountDialog extends Dialog {

	/** Told of the pick. */
	public interface OnSelectAccountListener {
		void onCancel();

		void onAccountSelected(int position, AccountInfo accountInfo);
	}

	public SelectAccountDialog(Context context, final ArrayList<AccountInfo> accounts, final OnSelectAccountListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < accounts.size(); i++) {
			// Copied to a final local so each row's click handler keeps its own index instead of
			// the loop variable.
			final int position = i;
			TextView row = new TextView(context);
			row.setText(accounts.get(i).getName());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the list when the row is tapped, so the list must still hold this
					// position then.
					listener.onAccountSelected(position, accounts.get(position));
				}
			});
			layout.addView(row);
		}
		setContentView(layout);
		// Runs only when the dialog is cancelled; a plain dismiss() does not reach onCancel.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}
}
