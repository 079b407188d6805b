/*
 * Keeps a process-wide singleton flag that records whether the keyguard was up when the screen
 * last came on. onResume sets the flag from KeyguardManager, onPause clears it, and
 * wasInScreenKeyguardLockMode reports the latest value. After a screen-off the flag therefore
 * reads false until the next screen-on.
 */
package com.cysanix.launcher.oneshot;

import android.app.KeyguardManager;
import android.content.Context;

import com.cysanix.launcher.oneshot.helper.Logger2;

public class ScreenState {
    private static ScreenState instance = new ScreenState();
    private boolean keyguardLocked;

    public static ScreenState getInstance() {
        return instance;
    }

    private ScreenState() {
    	
    }

    public void onResume(final Context context) {
        Logger2.i("onResume : "+context);
        updateKeyguardState(context);
    }

    public void onPause(final Context context)
    {
    	Logger2.i("onPause : "+context);            	    
    	this.keyguardLocked = false;       
    }	 


    private void updateKeyguardState(final Context context) {    	
    	final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the lock screen restricts input at the moment of this call.
        this.keyguardLocked = km.inKeyguardRestrictedInputMode();        
    	Logger2.d("setInScreenKeyguardLockMode : " + this.keyguardLocked);
    }

    
    
	public boolean wasInScreenKeyguardLockMode(){
		Logger2.d("wasInScreenKeyguardLockMode : " + this.keyguardLocked);
		return this.keyguardLocked;
	}

}
