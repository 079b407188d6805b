/*
 * Serves a fixed list of guide texts to a view pager, building one centred text view per page on
 * demand and removing it when the pager discards that page.
 */
package com.cysanix.card.call.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.card.R;

/**
 * The two pages of the call card's guide.
 */
public class GuidePagerAdapter extends PagerAdapter {
	private static final int[] PAGES = { R.string.cv10_call_guide_page_1, R.string.cv10_call_guide_page_2 };
	private final Context mContext;

	public GuidePagerAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is a fresh TextView added to the container and returned as the page key, so
		// isViewFromObject compares by identity.
		TextView page = new TextView(mContext);
		page.setText(PAGES[position]);
		page.setGravity(Gravity.CENTER);
		page.setPadding(32, 32, 32, 32);
		page.setTextColor(0xFF212121);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
