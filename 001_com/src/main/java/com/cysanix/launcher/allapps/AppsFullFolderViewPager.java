/*
 * ViewPager whose children never count as scrollable, so a horizontal drag is left to paging
 * rather than to a child view.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import android.support.v4.view.ViewPager;

public class AppsFullFolderViewPager extends ViewPager {
  public AppsFullFolderViewPager(Context context) {
    super(context);
  }

  public AppsFullFolderViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
    return false;
  }
}
