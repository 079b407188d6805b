/*
 * Lets a card viewer get the view that hosts its cards and report when a page closes.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.view.ViewGroup;

public interface CardContainerCallback {
    public ViewGroup getCardContainerView();
    public void onPageClose(int currentItem, Activity activity);
}
