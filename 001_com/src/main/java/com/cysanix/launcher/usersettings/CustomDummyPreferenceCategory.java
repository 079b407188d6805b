package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Category that keeps its place in the preference list but whose view is never shown.
 */
public class CustomDummyPreferenceCategory extends PreferenceCategory {

    public CustomDummyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // INVISIBLE rather than GONE, so the row still takes up space and acts as a blank spacer.
        view.setVisibility(View.INVISIBLE);
    }

}
