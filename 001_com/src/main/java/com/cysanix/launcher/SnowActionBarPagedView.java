package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Paged view for action bar pages. Content is not refreshable, pages are not centered vertically,
 * and fading of adjacent screens follows config.
 */
public class SnowActionBarPagedView extends PagedView {

    public SnowActionBarPagedView(Context context) {
        this(context, null);
    }

    public SnowActionBarPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowActionBarPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // PagedView's constructor already read the screen density and ran init; the bar's pages
        // come from its layout, so nothing builds them anew.
        centerPagesVertically = false;
        fadeInAdjacentScreens = getResources().getBoolean(R.bool.config_workspaceFadeAdjacentScreens);
    }

	/**
	 * No action on page switch or when scrolling finishes.
	 */
	@Override
	protected void onPageSnapped(int oldPage, boolean immediate) {

	}

	@Override
	protected void onPageEndMoving() {

	}

	/** The bar's pages are its children in the layout; there is nothing to build. */
	@Override
	public void syncPages() {
	}

	@Override
	public void syncPageItems(int page, boolean immediate) {
	}
}
