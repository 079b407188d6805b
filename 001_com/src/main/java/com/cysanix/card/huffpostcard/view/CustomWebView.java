/*
 * Web view that adjusts touch handling whenever its content scrolls and otherwise behaves like a
 * plain WebView.
 */
package com.cysanix.card.huffpostcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Runs before the superclass handles the change, asking ancestors not to take over the
        // gesture while the page scrolls.
        this.requestDisallowInterceptTouchEvent(true);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
