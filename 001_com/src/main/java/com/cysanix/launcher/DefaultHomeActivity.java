/*
 * Starts Launcher and finishes at once, so this activity never stays open itself.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DefaultHomeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Launcher.class));
		finish();
	}
}
