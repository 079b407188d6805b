package com.cysanix.launcher.batteryheadset;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

import java.net.URISyntaxException;

/**
 * The earphone settings row that shows the apps picked for the earphone popup; a tap opens the
 * picker. HeadsetAppPickerFragment saves the picks as "|"-separated intent URIs under
 * "headset_app" in the "pref_headset" preferences.
 */
public class AppPickPreference extends Preference {

	public AppPickPreference(Context context) {
		super(context);
		setTitle(R.string.earphone_settings_app_pick);
	}

	public static String[] getSelectedApps(Context context) {
		String saved = context.getSharedPreferences("pref_headset", Context.MODE_PRIVATE).getString("headset_app", "");
		if (saved.length() == 0) {
			return new String[0];
		}
		return saved.split("\\|");
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView title = (TextView) view.findViewById(android.R.id.title);
		if (title != null) title.setText(getTitle());
		LinearLayout icons = (LinearLayout) view.findViewById(R.id.app_picker_icons);
		if (icons == null) return;
		icons.removeAllViews();
		PackageManager pm = getContext().getPackageManager();
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.app_icon_size);
		for (String uri : getSelectedApps(getContext())) {
			try {
				ComponentName cn = Intent.parseUri(uri, 0).getComponent();
				if (cn == null) continue;
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(pm.getActivityIcon(cn));
				icons.addView(icon, new LinearLayout.LayoutParams(size, size));
			} catch (URISyntaxException | PackageManager.NameNotFoundException e) {
				// an app that is gone is left out
			}
		}
	}
}
