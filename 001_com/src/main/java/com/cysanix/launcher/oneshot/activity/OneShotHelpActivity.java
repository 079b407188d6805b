/*
 * Help screen: it loads the help layout, then sets up the shared popup menu, which leaves this
 * screen out.
 */
package com.cysanix.launcher.oneshot.activity;

import android.os.Bundle;

import com.cysanix.launcher.R;

public class OneShotHelpActivity extends BaseOneShotActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_oneshot_help);

		super.initPopupMenu();
	}

	@Override
	protected Class<?> getCurrentClass() {
		return OneShotHelpActivity.class;
	}
}
