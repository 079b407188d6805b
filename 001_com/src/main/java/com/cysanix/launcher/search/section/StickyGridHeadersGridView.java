package com.cysanix.launcher.search.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The result grid of the full search view. Its adapter (a HeaderIdAdapter) groups the rows by
 * section; this plain form shows the rows and keeps the sticky-header setting.
 */
public class StickyGridHeadersGridView extends GridView {

	private boolean areHeadersSticky = true;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAreHeadersSticky(boolean useStickyHeaders) {
		areHeadersSticky = useStickyHeaders;
	}

	public boolean areHeadersSticky() {
		return areHeadersSticky;
	}
}
