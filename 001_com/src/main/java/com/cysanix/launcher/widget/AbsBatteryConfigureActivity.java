/*
 * Configuration screen for a battery widget built on the style-and-theme tab base. It supplies its
 * own content layout and, on confirm, saves the chosen theme or style and broadcasts a widget
 * refresh. Its other overrides only call the base class.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;

public abstract class AbsBatteryConfigureActivity extends AbsStyleAndThemeTabConfigureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentLayoutId() {
		return R.layout.widget_configure_battery_top;
	}
	
	@Override
	public void initStyle() {
		super.initStyle();
	}
	
	@Override
	public void initTheme() {
		super.initTheme();
	}

	@Override
	public void buttonClick(View view) {
		// A selected theme takes precedence over a selected style.
		HomeWidgetManager.HomeWidgetStyle ret = selectedTheme != null ? selectedTheme : selectedStyle;

		// Saving and the refresh broadcast are skipped when nothing is chosen or the choice equals
		// the saved style, but the activity still finishes with RESULT_OK.
		if (ret != null && (savedStyle == null || !savedStyle.equals(ret))) {
			LauncherHomeWidgetConfigureActivity.savePref(getSharedPreferences(), ret.packageName, ret.styleName, 0, ret.flag);
			//Send RefreshWidget
			Intent i = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
			i.putExtra("homeWidgetId", widgetId);
			sendBroadcast(i);
		}
		finishWithResult(Activity.RESULT_OK);
	}

	@Override
	public void setPreviewWidget() {
		super.setPreviewWidget();
	}
}
