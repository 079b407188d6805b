/*
 * Shows the fixed open-source notice screen from the opensource_activity layout; it has no other
 * logic.
 */
package com.cysanix.launcher.usersettings;

import android.os.Bundle;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

public class PreferenceOpenSourceActivity extends TrackedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opensource_activity);
	}
}
