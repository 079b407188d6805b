/*
 * Shows a swipeable series of tip pages with a row of dot indicators that tracks the current page.
 * onCreate builds a SmartTipPageAdapter and creates one indicator ImageView per page, using the
 * adapter's getCount. A page-change listener then moves the "on" drawable to the dot of whichever
 * page is selected. Each page's own launch text decides whether a tap opens another screen or
 * finishes this activity with a result intent.
 */
package com.cysanix.launcher.smarttip;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.launcher.R;

public class SmartTipActivity extends Activity {
	public static final String TAG = "TestActivity";
	private ViewPager pager = null;
	private SmartTipPageAdapter pageAdapter = null;
    /**
     * One dot per adapter page, indexed by page position. The page-change listener reads this
     * array, so it must be filled before any paging happens.
     */
    ImageView[] indicators;
	private int indicatorMargin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Converts 5 dp to whole pixels for the current screen density, truncating. For example,
		// at density 2.0 this gives 10 px, used as each dot's left and right margin.
		indicatorMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics());
        setContentView(R.layout.activity_smart_tip);

        ViewGroup indicator = (ViewGroup)findViewById(R.id.smart_tip_indicator);

		//set up a pager
		pager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new SmartTipPageAdapter(this);
		pager.setAdapter(pageAdapter);

        // The page count depends on locale inside the adapter (five pages or three), so the dot
        // row is sized from it here at runtime.
        int pageCount = pageAdapter.getCount();
        indicators = new ImageView[pageCount];

        for(int i = 0; i <pageCount; i++){
            indicators[i] = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
	    	params.setMargins(indicatorMargin, 0 , indicatorMargin, 0);
            // Page 0 is shown first, so only its dot starts in the "on" state.
            if (i == 0) {
                indicators[i].setImageResource(R.drawable.smart_tip_indicator_on);
            } else {
                indicators[i].setImageResource(R.drawable.smart_tip_indicator_off);
            }
	    	indicator.addView(indicators[i], params);
        }

		//set up pager view
	    pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i(TAG, "onPageScrollStateChanged("+state+")");
                super.onPageScrollStateChanged(state);
            }
	    	
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageSelected(int position) {
                Log.i(TAG, "onPageSelected("+position+")");
                // Repaints every dot so that exactly the dot at the selected position is on; this
                // keeps the row consistent however many pages were skipped.
                for (int i = 0; i < indicators.length; i++) {
                    if(i == position){
                        indicators[i].setImageResource(R.drawable.smart_tip_indicator_on);
                    }else{
                        indicators[i].setImageResource(R.drawable.smart_tip_indicator_off);
                    }

                }
	            super.onPageSelected(position);
            }
	    });
	}

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
    }

	/**
	 * Finishes without calling setResult, so the caller receives RESULT_CANCELED with no intent.
	 * The adapter's finishing paths, by contrast, attach an action intent.
	 */
	public void onClickExitButton(View view){
        finish();
	}

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
		// Drops the references to the pager and adapter; the adapter itself holds a reference to
		// this activity.
		pager = null;
        pageAdapter = null;
        super.onDestroy();
    }


}
