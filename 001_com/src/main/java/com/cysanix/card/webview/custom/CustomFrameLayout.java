/*
 * Watches vertical drags over its children and tells the attached WebViewFullCard to hide its
 * header and footer when the finger moves up, or show them when it moves down. Each step passes
 * the drag distance divided by scrollDivider. The last touch point is kept between events so each
 * move is measured against the one before. setFullCard must be called before any drag, because
 * moves call fullCard directly. Interception is always left to FrameLayout, so the gesture is only
 * observed.
 */
package com.cysanix.card.webview.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cysanix.card.webview.WebViewFullCard;

public class CustomFrameLayout extends FrameLayout {

	WebViewFullCard fullCard;
	
	/**
	 * Damping factor: the raw finger movement is divided by this before it reaches the card.
	 */
	private final float scrollDivider = 1.5f;
	
	private boolean skipScroll = false;
	
	/**
	 * -1 means no baseline point yet; it is set on down and cleared on up or cancel.
	 */
	private int lastTouchY = -1;
	
	private int lastTouchX = -1;
	
	public CustomFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setFullCard(WebViewFullCard fullCard) {
		this.fullCard = fullCard;
	}
	
	public void setSkipScroll(boolean skip) {
		this.skipScroll = skip;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		int distantX = (int)Math.abs(ev.getX() - lastTouchX);
		int distantY = (int)Math.abs(ev.getY() - lastTouchY);
				
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = (int)ev.getX();
			lastTouchY = (int)ev.getY();
			
			break;
			
		case MotionEvent.ACTION_UP:
			// flow through
		case MotionEvent.ACTION_CANCEL:
			lastTouchX = lastTouchY = -1;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded baseline only stores the point, so the first delta is never
			// measured from -1.
			if (lastTouchY == -1) {
				lastTouchX = (int)ev.getX();
				lastTouchY = (int)ev.getY();
				break;
			} else {
				// minus (-) -> user scroll up down
				// plus (+) -> user scroll down to up
				int moved = (int)(lastTouchY - ev.getY());
				// Example: finger goes from y=300 to y=270, moved=30, updatingY=20, so the bars
				// hide by 20. A 1px move gives 0 after truncation and triggers no update.
				int updatingY = (int)(moved / scrollDivider);
				if (updatingY > 0) {
					// user scroll down to up
					// hide header and footer
					fullCard.updateHeaderFooterVisibility(false, updatingY);
				} else if (updatingY < 0) {
					// user scroll up to down
					fullCard.updateHeaderFooterVisibility(true, -updatingY);
				}
				
				lastTouchX = (int)ev.getX();
				lastTouchY = (int)ev.getY();
				
				return super.onInterceptTouchEvent(ev);
			}
			
		// Any other action, such as a second pointer going down, resets the baseline to the
		// current point.
		default:
			lastTouchX = (int)ev.getX();
			lastTouchY = (int)ev.getY();
			break;
		}
		
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		
	}
	
}
