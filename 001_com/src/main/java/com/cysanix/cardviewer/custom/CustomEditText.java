/*
 * An EditText that reports the back key to a registered listener from dispatchKeyEventPreIme,
 * which runs before the input method sees the key, so the listener is called even while the soft
 * keyboard is showing.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public interface BackPressedListener {
		public void onBackPressed();
	}

	private Context context;
	private BackPressedListener backPressedListener;

	public CustomEditText(Context context) {
		super(context);
		this.context = context;
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Only one listener is held; a later call replaces it and null stops the callback.
	 */
	public void setCustomEditTextBackPressedListener(BackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Fires once per press, on the up event of the back key. The event still goes on to the
		// default handling afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& backPressedListener != null) {
			backPressedListener.onBackPressed();
		}
		return super.dispatchKeyEventPreIme(event);
	}

}
