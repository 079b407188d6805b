/*
 * Horizontal container that holds the action menu item views and serves as their click callback,
 * passing taps and long presses to the menu set through setMenu with flag 0. setMenu must be
 * called before any item is invoked. Children default to wrap-content size, centered vertically.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SnowActionMenuView extends LinearLayout implements MenuBuilder.Callback {
	
	private MenuBuilder menu;
	private ActionMenuPresenter presenter;

	public SnowActionMenuView(Context context) {
		super(context);
	}
	
	public SnowActionMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    public SnowActionMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    void setMenu(MenuBuilder menu) {
    	this.menu = menu;
    	// Stops a multi-touch gesture from being split across several item views at once.
    	setMotionEventSplittingEnabled(false);
    }
	
	@Override
	public boolean invokeItem(MenuItemImpl item) {
		return menu.performItemAction(item, 0);
	}

	@Override
	public boolean invokeItemLongClick(MenuItemImpl item) {
		return menu.performItemLongClick(item, 0);
	}

	public void setPresenter(ActionMenuPresenter actionMenuPresenter) {
		this.presenter = actionMenuPresenter;
	}
	
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        return params;
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LinearLayout.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        LinearLayout.LayoutParams result = null;
        // Params from another LinearLayout keep their margins and are centered vertically when no
        // positive gravity was set; any other params type is replaced by the default.
        if (p instanceof LinearLayout.LayoutParams) {
            result = new LayoutParams((ViewGroup.MarginLayoutParams) p);
            if (result.gravity <= 0) {
                result.gravity = Gravity.CENTER_VERTICAL;
            }
        } else {
            result = generateDefaultLayoutParams();
        }
        return result;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only LinearLayout params pass this check; the framework converts anything else through
        // generateLayoutParams.
        return p != null && p instanceof LinearLayout.LayoutParams;
    }
}
