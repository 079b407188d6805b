/*
 * Sends a back press only to the first child, not through normal dispatch, so that child decides
 * whether back is consumed; back releases and all other keys take the usual RelativeLayout path.
 */
package com.cysanix.launcher.hidden.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class HiddenLayout extends RelativeLayout {

	public HiddenLayout(Context context) {
	    super(context);
	}

	public HiddenLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public HiddenLayout(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	/*
	 * back button 눌렀을경우 처리하는 부분
	 * 
	 */
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
    	// With no child, a back press returns false.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN )
    	{
    		View child = getChildAt(0);
    		if(child != null)
    		{
    			ret = child.dispatchKeyEvent(event);
    		}
    	}
    	else
    	{
    		ret = super.dispatchKeyEvent(event);
    	}
	    return ret;
    }
}
