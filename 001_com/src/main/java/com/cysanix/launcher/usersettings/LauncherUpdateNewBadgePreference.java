/*
 * Preference whose title shows a "new" badge drawable at its end while VersionChecker reports that
 * a newer version is available. It registers a listener with VersionChecker when attached to the
 * hierarchy and removes it before removal. A completed check calls notifyChanged, which rebinds
 * the view so onBindView reads the latest result.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class LauncherUpdateNewBadgePreference extends Preference {
    public LauncherUpdateNewBadgePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateNewBadge(View v, boolean isNewVersion) {
        TextView titleView = (TextView) v.findViewById(android.R.id.title);
        // Wrapping the title's width places the end drawable right after the text instead of at
        // the far edge of the row.
        titleView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Passing 0 when there is no new version removes any badge set on this view earlier.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isNewVersion ? R.drawable.new_badge : 0, 0);
        titleView.setCompoundDrawablePadding(getContext().getResources().getDimensionPixelSize(R.dimen.preference_new_badge_padding));
    }

    /**
     * Held in a field so the same instance can be both added and removed from VersionChecker.
     */
    private VersionChecker.OnVersionCheckCompleteListener versionCheckListener = new VersionChecker.OnVersionCheckCompleteListener() {
        @Override
        public void onVersionCheckComplete() {
            notifyChanged();
        }
    };

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        updateNewBadge(view, VersionChecker.getInstance().isNewVersionAvailable());
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        VersionChecker.getInstance().addOnVersionCheckCompleteListener(versionCheckListener);
    }

    @Override
    protected void onPrepareForRemoval() {
        super.onPrepareForRemoval();
        VersionChecker.getInstance().removeOnVersionCheckCompleteListener(versionCheckListener);
    }
}
