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
        // These fields are set before initView runs.
        screenDensity = LauncherApplication.getScreenDensity(context);
        contentIsRefreshable = false;
        centerPagesVertically = false;
        fadeInAdjacentScreens = getResources().getBoolean(R.bool.config_workspaceFadeAdjacentScreens);

        initView();
    }

	/**
	 * No action on page switch or when scrolling finishes.
	 */
	@Override
	public void onPageSwitched(int page, boolean immediate) {

	}

	@Override
	public void onPageScrollFinished() {

	}

	/** The bar's pages are its children in the layout; there is nothing to build. */
	@Override
	public void syncPages() {
	}

	@Override
	public void syncPageItems(int page, boolean immediate) {
	}
}
