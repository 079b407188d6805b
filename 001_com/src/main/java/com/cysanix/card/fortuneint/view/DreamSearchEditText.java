/*
 * An EditText that catches Back before the input method sees it, hides the cursor and clears
 * focus, then lets the default pre-IME handling run.
 */
package com.cysanix.card.fortuneint.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class DreamSearchEditText extends EditText 
{			
	Activity	activity;
	
	public DreamSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public void setActivity(Activity act) {
		this.activity = act;
		
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			setCursorVisible(false);
			clearFocus();
		}

		// The event is not consumed, so the keyboard still closes as usual.
		return super.onKeyPreIme(keyCode, event);
	}
	
}
