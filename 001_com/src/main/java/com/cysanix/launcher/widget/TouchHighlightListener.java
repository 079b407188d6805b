/*
 * Touch listener that gives a TextView a pressed look on ACTION_DOWN and restores its normal text
 * colour and background on ACTION_UP or ACTION_CANCEL.
 */
package com.cysanix.launcher.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cysanix.launcher.R;

class TouchHighlightListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// The view must be a TextView, or the casts below throw.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setTextColor(0xFFFFFFFF);
			v.setBackgroundResource(R.drawable.battery_sett_go_btn_p);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setTextColor(0xFFA0A0A0);
			v.setBackgroundResource(R.drawable.battery_sett_go_btn_n);
			break;
		default:
			break;
		}

		// Returning false leaves the event unconsumed, so the view's own click handling still
		// runs.
		return false;
	}

}
