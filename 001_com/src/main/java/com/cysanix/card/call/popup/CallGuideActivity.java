/*
 * Shows a two-page swipeable guide with two page indicator images and an exit action. The pager's
 * page-change listener swaps the indicator backgrounds, so the current page's indicator shows its
 * numbered "on" image and the other shows the "off" image.
 */
package com.cysanix.card.call.popup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.cysanix.card.R;
import com.cysanix.card.call.adapter.GuidePagerAdapter;

public class CallGuideActivity extends Activity {

	private ViewPager pager = null;
	private GuidePagerAdapter adapter = null;
	private ImageView firstIndicator = null;
	private ImageView secondIndicator = null;

	/**
	 * Takes the clicked View, the form the framework requires for a handler named in a layout's
	 * onClick attribute, and just closes the guide.
	 */
	public void onClickExitButton(final View v) {
		this.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.home_card_guide);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new GuidePagerAdapter(this);
		pager.setAdapter(adapter);
		firstIndicator = (ImageView)findViewById(R.id.firstImage);
		secondIndicator = (ImageView)findViewById(R.id.secondImage);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				super.onPageScrollStateChanged(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				super.onPageScrolled(arg0, arg1, arg2);
			}

			@Override
			public void onPageSelected(int arg0) {
				// Only pages 0 and 1 are handled; any further page leaves the indicators as they
				// are.
				if(arg0 == 0) {
					firstIndicator.setBackgroundResource(R.drawable.card_workthrough_num01_on_icon);
					secondIndicator.setBackgroundResource(R.drawable.card_workthrough_num_off_icon);
				} else if(arg0 == 1) {
					firstIndicator.setBackgroundResource(R.drawable.card_workthrough_num_off_icon);
					secondIndicator.setBackgroundResource(R.drawable.card_workthrough_num02_on_icon);
				}
				super.onPageSelected(arg0);
			}
		});
		// The listener is not called for the page shown first, so page 0's indicator state is set
		// here.
		firstIndicator.setBackgroundResource(R.drawable.card_workthrough_num01_on_icon);
		secondIndicator.setBackgroundResource(R.drawable.card_workthrough_num_off_icon);
	}

	@Override
	protected void onDestroy() {
		pager         = null;
		adapter       = null;
		firstIndicator = null;
		secondIndicator = null;
		super.onDestroy();
	}

}
