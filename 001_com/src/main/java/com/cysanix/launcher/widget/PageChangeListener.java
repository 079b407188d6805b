/*
 * Declares the support-library ViewPager page-change callback under a launcher type name, adding
 * no methods.
 */
package com.cysanix.launcher.widget;

public interface PageChangeListener extends
		android.support.v4.view.ViewPager.OnPageChangeListener {
}
