/*
 * Horizontal scroll view that makes the same touch request from every constructor, so it behaves
 * the same whether built in code or inflated from a layout.
 */
package com.cysanix.card.huffpostcard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CHorizontalScrollView extends HorizontalScrollView {

	public CHorizontalScrollView(Context context) {
		super(context);
		disallowParentIntercept();
	}
	public CHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disallowParentIntercept();
    }

    public CHorizontalScrollView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	disallowParentIntercept();
    }
    
    /**
     * Passing true requests that ancestor views stop intercepting touch events meant for this
     * view.
     */
    private void disallowParentIntercept(){
    	this.requestDisallowInterceptTouchEvent(true);
    }

}
