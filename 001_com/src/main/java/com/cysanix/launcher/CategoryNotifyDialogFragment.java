package com.cysanix.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.preferences.Gestures;

/**
 * Tells that a drawer folder's rename changes its category: type 0 renames a category folder
 * away from its category's name, type 1 gives a folder a category's name. OK hands the rename
 * (the folder "id" and its new "title") back to the activity as "CategoryNotifyDialog"; the box
 * turns the notice of that type off.
 */
public class CategoryNotifyDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int type = getArguments().getInt("type");
		Dialog dialog = new Dialog(getActivity());
		ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
		dialog.setContentView(dialogView);
		((TextView) dialogView.findViewById(R.id.title)).setText(R.string.category_notify_title);
		FrameLayout contentView = (FrameLayout) dialogView.findViewById(R.id.content);
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, content, false);
		text.setText(type == 0 ? R.string.category_notify_from_category : R.string.category_notify_to_category);
		content.addView(text);
		final CheckBox doNotShow = new CheckBox(getActivity());
		doNotShow.setText(R.string.tshuffle_do_not_show);
		content.addView(doNotShow);
		contentView.addView(content);

		dialogView.findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (doNotShow.isChecked()) {
					Gestures.Settings2.getSettingPreferences(getActivity()).edit()
							.putBoolean(type == 0 ? Gestures.Settings2.PREF_DIALOG_CATEGORY_CHANGED_CATEGORYFOLDER
									: Gestures.Settings2.PREF_DIALOG_CATEGORY_CHANGED_TOCATEGORYFOLDER, false)
							.apply();
				}
				dismiss();
				if (getActivity() instanceof DialogResultListener) {
					((DialogResultListener) getActivity()).onDialogResult("CategoryNotifyDialog", getArguments());
				}
			}
		});
		dialogView.findViewById(R.id.btn_preference_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return dialog;
	}
}
