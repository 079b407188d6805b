package com.cysanix.launcher;

import android.view.View;

/**
 * A page of a paged view whose item views sit in an inner container: they are counted, found and
 * removed through the page.
 */
public interface PageChildrenHost {

	int getPageChildCount();

	View getChildOnPageAt(int i);

	int indexOfChildOnPage(View v);

	void removeAllViewsOnPage();

	void removeViewOnPageAt(int index);
}
