/*
 * Settings screen for the weather card with three radio-button choices: Celsius or Fahrenheit,
 * city photo background on or off, and current location on or off. onCreate seeds the buttons from
 * three boolean extras of the launching intent. Both the back image and the system back key send
 * the same three booleans back with result code 1 before closing.
 */
package com.cysanix.card.weather.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.cysanix.card.R;
import com.cysanix.card.weather.util.CardUtil;

/**
 * <pre>
 * 날씨 카드 설정 
 * </pre>
 */
	 
public class YWDefaultSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yw_default_setting_activity);

		CardUtil.applyTitleColor(YWDefaultSettingActivity.this, getResources().getColor(R.color.yw_color_title));
		// Requires the launching intent to carry extras; a key that is absent reads as false,
		// which selects the Fahrenheit, no-background and no-location buttons.
		final Bundle data = getIntent().getExtras();
		

		if (data.getBoolean("degreeMode")) {
			RadioButton rbCircle = (RadioButton) findViewById(R.id.rb_temperature_c);
			rbCircle.setChecked(true);
		} else {
			RadioButton rbFahrenheit = (RadioButton) findViewById(R.id.rb_temperature_f);
			rbFahrenheit.setChecked(true);
		}
		
		if (data.getBoolean("usePhotoImage")) {
			RadioButton rbUse = (RadioButton) findViewById(R.id.rb_city_background_use);
			rbUse.setChecked(true);
		} else {
			RadioButton rbUseless = (RadioButton) findViewById(R.id.rb_city_background_useless);
			rbUseless.setChecked(true);
		}

		if (data.getBoolean("isAgreeLocation")) {
			RadioButton rbUse = (RadioButton) findViewById(R.id.rb_now_location_use);
			rbUse.setChecked(true);
		} else {
			RadioButton rbUseless = (RadioButton) findViewById(R.id.rb_now_location_useless);
			rbUseless.setChecked(true);
		}
		
		// 백버튼 이미지뷰(back button image view)
		final ImageView iviewBack = (ImageView) findViewById(R.id.btn_setting_back);
		iviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Only the first button of each pair is read, so each result value is true exactly
				// when that option is checked; the keys match those read in onCreate.
				intent.putExtra("degreeMode", ((RadioButton) findViewById(R.id.rb_temperature_c)).isChecked());
				intent.putExtra("usePhotoImage", ((RadioButton) findViewById(R.id.rb_city_background_use)).isChecked());
				intent.putExtra("isAgreeLocation", ((RadioButton) findViewById(R.id.rb_now_location_use)).isChecked());
				setResult(1, intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent();
		intent.putExtra("degreeMode", ((RadioButton) findViewById(R.id.rb_temperature_c)).isChecked());
		intent.putExtra("usePhotoImage", ((RadioButton) findViewById(R.id.rb_city_background_use)).isChecked());
		intent.putExtra("isAgreeLocation", ((RadioButton) findViewById(R.id.rb_now_location_use)).isChecked());
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives the same data as from the back image.
		setResult(1, intent);
		
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
}
