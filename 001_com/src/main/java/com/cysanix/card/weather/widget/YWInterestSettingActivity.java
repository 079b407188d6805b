/*
 * Lets the user pick which weather items to show, using nine checkboxes: humidity, wind, pressure,
 * visibility, sunrise, sunset, maximum temperature, weekly forecast and yesterday's weather.
 * onCreate seeds each box from a boolean extra of the launching intent. Both the close image and
 * the back key read all nine boxes back into a result intent with code 1. The keys written on the
 * way out are the same ones read on the way in, so a caller can pass the returned extras straight
 * back on the next launch.
 */
package com.cysanix.card.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.cysanix.card.R;

/**
 * <pre>
 * 보여줄 날씨 항목을 고르는 관심 항목 설정 화면
 * </pre>
 */
public class YWInterestSettingActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.yw_interest_setting_activity);

		// Requires extras on the launching intent; any missing key reads as false, which leaves
		// that box unchecked.
		Bundle data = getIntent().getExtras();
		// One CheckBox variable is reused for each box in turn; only the checked state set through
		// it matters after this method.
		CheckBox cb = (CheckBox) findViewById(R.id.cb_interest_setting_humidity);
		cb.setChecked(data.getBoolean("showHumidity"));

		cb = (CheckBox) findViewById(R.id.cb_interest_setting_wind);
		cb.setChecked(data.getBoolean("showWind"));

		cb = (CheckBox) findViewById(R.id.cb_interest_setting_pressure);
		cb.setChecked(data.getBoolean("showPressure"));

		cb = (CheckBox) findViewById(R.id.cb_interest_setting_visibilty);
		cb.setChecked(data.getBoolean("showVisibility"));
		
		cb = (CheckBox) findViewById(R.id.cb_interest_setting_sunrise);
		cb.setChecked(data.getBoolean("showSunrise"));
		
		cb = (CheckBox) findViewById(R.id.cb_interest_setting_sunset);
		cb.setChecked(data.getBoolean("showSunset"));
		
		cb = (CheckBox) findViewById(R.id.cb_interest_setting_temperature);
		// The temperature box maps to the showMaxTemperature key, not a plain temperature key.
		cb.setChecked(data.getBoolean("showMaxTemperature"));
		
		cb = (CheckBox) findViewById(R.id.cb_interest_setting_weekly);
		cb.setChecked(data.getBoolean("showWeekly"));
		
		cb = (CheckBox) findViewById(R.id.cb_interest_setting_yesterday);
		cb.setChecked(data.getBoolean("showYesterday"));

		final ImageView btnPopupSettingClose = (ImageView) findViewById(R.id.btn_popup_interest_setting_close);
		btnPopupSettingClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the result from the boxes' current state, so any toggles made on this
				// screen are returned rather than the original extras.
				Intent intent = new Intent();
				intent.putExtra("showHumidity", ((CheckBox) findViewById(R.id.cb_interest_setting_humidity)).isChecked());
				intent.putExtra("showWind", ((CheckBox) findViewById(R.id.cb_interest_setting_wind)).isChecked());
				intent.putExtra("showPressure", ((CheckBox) findViewById(R.id.cb_interest_setting_pressure)).isChecked());
				intent.putExtra("showVisibility", ((CheckBox) findViewById(R.id.cb_interest_setting_visibilty)).isChecked());
				intent.putExtra("showSunrise", ((CheckBox) findViewById(R.id.cb_interest_setting_sunrise)).isChecked());
				intent.putExtra("showSunset", ((CheckBox) findViewById(R.id.cb_interest_setting_sunset)).isChecked());
				intent.putExtra("showMaxTemperature", ((CheckBox) findViewById(R.id.cb_interest_setting_temperature)).isChecked());
				intent.putExtra("showWeekly", ((CheckBox) findViewById(R.id.cb_interest_setting_weekly)).isChecked());
				intent.putExtra("showYesterday", ((CheckBox) findViewById(R.id.cb_interest_setting_yesterday)).isChecked());
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("showHumidity", ((CheckBox) findViewById(R.id.cb_interest_setting_humidity)).isChecked());
		intent.putExtra("showWind", ((CheckBox) findViewById(R.id.cb_interest_setting_wind)).isChecked());
		intent.putExtra("showPressure", ((CheckBox) findViewById(R.id.cb_interest_setting_pressure)).isChecked());
		intent.putExtra("showVisibility", ((CheckBox) findViewById(R.id.cb_interest_setting_visibilty)).isChecked());
		intent.putExtra("showSunrise", ((CheckBox) findViewById(R.id.cb_interest_setting_sunrise)).isChecked());
		intent.putExtra("showSunset", ((CheckBox) findViewById(R.id.cb_interest_setting_sunset)).isChecked());
		intent.putExtra("showMaxTemperature", ((CheckBox) findViewById(R.id.cb_interest_setting_temperature)).isChecked());
		intent.putExtra("showWeekly", ((CheckBox) findViewById(R.id.cb_interest_setting_weekly)).isChecked());
		intent.putExtra("showYesterday", ((CheckBox) findViewById(R.id.cb_interest_setting_yesterday)).isChecked());
		// Set before super.onBackPressed finishes the activity, so the back key delivers the same
		// nine values as the close image.
		setResult(1, intent);
		super.onBackPressed();
	}
}
