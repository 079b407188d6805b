/*
 * A horizontally scrolling row of tabs: each addTab inflates an item with a text view and a strip
 * into a weighted LinearLayout, and a click selects the tab by its index in that container and
 * then calls that tab's listener. Selection is visual only: the chosen tab's text is fully opaque
 * and its strip takes the selected color at low alpha, while the others dim their text and reset
 * their strip to the stored background color. The first tab added is selected automatically, and
 * the view scrolls when the selected strip lies off screen.
 */
package com.cysanix.cardviewer.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.listener.ClickListener;
import com.cysanix.cardviewer.util.StatusBarUtils;

public class HorizontalScrollTab extends HorizontalScrollView {
	private LinearLayout tabContainer;
	private Context context;
	/**
	 * Selected text is fully opaque, others are drawn at 45% opacity, and the selected strip is
	 * drawn at 20% alpha.
	 */
	private final float selectedAlpha = 1.0f;
	private final float unselectedAlpha = 0.45f;
	private final float stripAlpha = 0.2f;
	private final int selectedColor = R.color.color_black;
	/**
	 * Kept from setBackgroundColor so unselected strips can match the bar; until that call it is
	 * 0, so strips get color 0.
	 */
	private int backgroundColor;

	public interface TabSelectedListener {
		public void onTabSelected(int position);
	}

	public HorizontalScrollTab(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalScrollTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalScrollTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		tabContainer = new LinearLayout(this.context);
		addView(tabContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	public void addTab(String tabName, final TabSelectedListener listener) {
		final View tabView = LayoutInflater.from(this.context).inflate(R.layout.custom_tab_item, null);
		final TextView textView = (TextView) tabView.findViewById(R.id.custom_tab_item_text);
		final View strip = tabView.findViewById(R.id.custom_tab_item_strip);
		textView.setText(tabName);
		textView.setAlpha(unselectedAlpha);

		textView.setOnClickListener(new ClickListener() {

			@Override
			public void onViewClick(View v) {
				// Position is read from the container at click time, and selectTab runs before the
				// listener, so the listener sees the new selection already drawn.
				int position = tabContainer.indexOfChild(tabView);
				selectTab(position);
				listener.onTabSelected(position);
			}
		});
		try {
			strip.setBackgroundColor(backgroundColor);
		} catch (Resources.NotFoundException e) {
			e.getMessage();
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1.0f;
		tabView.setLayoutParams(layoutParams);
		tabContainer.addView(tabView);

		// Only the first tab is selected here, and its listener is not called for it.
		if (tabContainer.getChildCount() == 1) {
			selectTab(0);
		}
	}

	public void selectTab(int position) {
		int childCount = tabContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View childAt = tabContainer.getChildAt(i);
			TextView textView = (TextView) childAt.findViewById(R.id.custom_tab_item_text);
			View strip = childAt.findViewById(R.id.custom_tab_item_strip);
			if (i == position) {
				textView.setAlpha(selectedAlpha);
				// Alpha is set only on the selected strip, so a strip keeps 0.2 alpha after it is
				// deselected.
				strip.setBackgroundColor(context.getResources().getColor(selectedColor));
				strip.setAlpha(stripAlpha);
				scrollToView(strip);
			} else {
				textView.setAlpha(unselectedAlpha);
				strip.setBackgroundColor(backgroundColor);
			}
		}
	}

	private void scrollToView(View view) {
		int loc[] = new int[2];
		// Screen coordinates: a strip at x = -40 sets scrollX to 0, and one ending at x = 1200 on
		// a 1080 px screen sets scrollX to 1080, which the scroll view limits to its maximum; the
		// context must be an Activity for the width lookup.
		view.getLocationOnScreen(loc);
		int left = loc[0];
		int right = left + view.getWidth();

		int windowW = StatusBarUtils.getScreenWidth((Activity) context);
		if (left < 0) {
			setScrollX(0);
		} else if (right > windowW) {
			setScrollX(windowW);
		}
	}
}
