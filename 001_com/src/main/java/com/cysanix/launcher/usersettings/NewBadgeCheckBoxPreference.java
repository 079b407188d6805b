/*
 * Adds a "new" badge to a checkbox preference's title and keeps whether the badge shows in the
 * setting preferences under "firstClick_newBadge" plus the preference key. The stored value
 * defaults to true, so a key never written shows the badge. Each bind reads that flag and applies
 * it; updateBadgeStatus(false) clears it, and isNewBadge reports it.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;

public class NewBadgeCheckBoxPreference extends CheckBoxPreference {
    private View itemView;

    public NewBadgeCheckBoxPreference(Context context) {
            super(context);
            init();
    }

    public NewBadgeCheckBoxPreference(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
    }

    private void init() {
    }

    public void updateView() {
            notifyHierarchyChanged();
    }

    /**
     * Relies on itemView, which is only assigned in onBindView, so it must run after the row has
     * been bound. The badge goes in the title's right compound drawable slot, and passing 0
     * removes it.
     */
    public void updateBadgeStatus(boolean isNew) {
            TextView titleView = (TextView) itemView.findViewById(android.R.id.title);
            if (titleView != null) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isNew ? R.drawable.new_badge : 0, 0);
                    titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.preference_list_item_new_badge_padding));
            }

            SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
            boolean lastStatus = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
            // Writes only when the value differs, so rebinding with the stored value causes no
            // write.
            if (isNew != lastStatus) {
                    prefs.edit().putBoolean("firstClick_newBadge" + getKey(), isNew).apply();
            }
    }

    @Override
    protected void onBindView(View view) {
            super.onBindView(view);
            itemView = view;
            SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
            boolean first = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
            updateBadgeStatus(first);
    }

    public boolean isNewBadge() {
            SharedPreferences prefs = Gestures.Settings2.getSettingPreferences(getContext());
            boolean lastStatus = prefs.getBoolean("firstClick_newBadge" + getKey(), true);
            return lastStatus;
    }
}
