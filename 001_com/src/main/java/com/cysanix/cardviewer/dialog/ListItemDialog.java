package com.cysanix.cardviewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog that lists choices under a title; a tap gives the listener the choice and its index,
 * back tells it the dialog was cancelled.
 */
public class ListItemDialog extends Dialog {

	/** Told of the choice (onItemSelected(item, index)) or the cancel (onCancel()). */
	public static abstract class ListItemDialogListener {
		public abstract void onItemSelected(String item, int index);

		public void onCancel() {
		}
	}

	public ListItemDialog(Context context, String title, final List<String> items, final ListItemDialogListener listener) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setText(title);
		layout.addView(titleView);
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			TextView row = new TextView(context);
			row.setText(items.get(i));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemSelected(items.get(index), index);
				}
			});
			layout.addView(row);
		}
		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}
}
