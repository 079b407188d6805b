/*
 * Uses the same badge scheme as the checkbox variant, on a plain preference with its own newbadge
 * row layout. The flag stored under "firstClick_newBadge" plus the key, true by default, decides
 * on each bind whether the title shows the badge icon.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;

public class NewBadgePreference extends Preference {
	private View itemView;

	public NewBadgePreference(Context context) {
		super(context);
		init();
	}

	public NewBadgePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The title lookup in updateBadgeStatus has no null check, so this layout has to contain
		// android.R.id.title.
		setLayoutResource(R.layout.preference_list_item_newbadge);
	}

	public void updateView() {
		notifyHierarchyChanged();
	}

	public void updateBadgeStatus(boolean isNew) {
		TextView titleView = (TextView) itemView.findViewById(android.R.id.title);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isNew ? R.drawable.new_badge : 0, 0);
		titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(
				R.dimen.preference_list_item_new_badge_padding));

		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
		boolean lastStatus = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
		// Saved with apply, which writes asynchronously, and only when the value changed; itemView
		// must already have been set by onBindView.
		if (isNew != lastStatus) {
			prefs.edit().putBoolean("firstClick_newBadge" + getKey(), isNew).apply();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.itemView = view;
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
		boolean first = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
		updateBadgeStatus(first);
	}

	/**
	 * Reads the stored flag directly, so it gives the right answer even before the row is bound.
	 */
	public boolean isNewBadge() {
		SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
		boolean lastStatus = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
		return lastStatus;
	}
}
