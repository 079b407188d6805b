/*
 * Watches touches passing to its children in order to scroll a WebViewFullCard's header and to
 * claim vertical drags from the card's container. onInterceptTouchEvent records the last point and
 * the down y, and moves the header by each vertical step. It turns off WebView clicks once the
 * finger has moved more than touchSlop from the down point, and resets on up or cancel.
 * setFullCard must be called before any touch, since every event calls into fullCard.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout {

	WebViewFullCard fullCard;
	private int lastY = -1;
	private int lastX = -1;
	private int downY = -1;
	public boolean scrolling = false;
	private int touchSlop = -1;
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
		
		Display d = ((android.view.WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);
		// The slop is one 25th of the display height, e.g. 1920 px gives 76 px.
		touchSlop = size.y / 25;
	}
	
	public void setFullCard(WebViewFullCard fullCard){
		this.fullCard = fullCard;
	}
	
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	int dX=0;
  		int dY=0;

    	dX = (int) Math.abs(event.getX() - lastX);
		dY = (int) Math.abs(event.getY() - lastY);

		fullCard.cancelAnimations();

		switch (event.getActionMasked()) {
    	
    	case MotionEvent.ACTION_DOWN:
    		lastX = (int) event.getX();
            downY = lastY = (int) event.getY();
            fullCard.setWebViewClickable(true);
            break;
        case MotionEvent.ACTION_UP:
        	if(Math.abs(event.getY() - downY) > touchSlop) fullCard.setWebViewClickable(false);
        	
        // ACTION_UP falls through into this case so that both share the parent update and the
        // reset of the tracked points.
        case MotionEvent.ACTION_CANCEL:
        	
        	updateParentIntercept(event);

        	lastY = lastX = -1;
        	scrolling = false;
        	break;
        	
		case MotionEvent.ACTION_MOVE:
			if(Math.abs(event.getY() - downY) > touchSlop) fullCard.setWebViewClickable(false);
			
			updateParentIntercept(event);

			// A value of -1 means no earlier point in this gesture, so the first move only records
			// the position.
			if (lastY != -1){
				int deltaY = (int) (lastY - event.getY());
				// A finger moving up gives a positive delta, e.g. lastY 300 and now 290 give
				// moveHeader(false, 10); moving down gives moveHeader(true, ...) with the positive
				// distance.
				if (deltaY > 0){
					fullCard.moveHeader(false, deltaY);
				} else if (deltaY < 0){
					fullCard.moveHeader(true, -deltaY);
				}

				 lastX = (int) event.getX();
			     lastY = (int) event.getY();
				
				// Returning false here keeps the move events flowing to the children rather than
				// to this layout.
				return false;
			} else {
	            lastX = (int) event.getX();
	            lastY = (int) event.getY();
			}

			break;
			
		default :
			lastX = (int) event.getX();
            lastY = (int) event.getY();
		}
    	
        return super.onInterceptTouchEvent(event);
    }
    
    /**
     * The direction is decided once per gesture: a step more vertical than horizontal sets
     * scrolling, which stays true until up or cancel, and stops the container from intercepting.
     */
    private void updateParentIntercept(MotionEvent event){
    	if (scrolling){
    		fullCard.getContainer().requestDisallowInterceptTouchEvent(true);
    	} else {
    		int deltaX = (int) (lastX - event.getX());
            int deltaY = (int) (lastY - event.getY());
            scrolling = Math.abs(deltaY) > Math.abs(deltaX);
            if (scrolling)
            	fullCard.getContainer().requestDisallowInterceptTouchEvent(true);
    	}
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
    }
    
    @Override
    public void computeScroll()
    {
        super.computeScroll();
    }
}
