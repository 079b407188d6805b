/*
 * Routes system broadcasts. Screen-on refreshes the keyguard flag held by ScreenState. Screen-off
 * clears that flag and then lets OneShotController decide whether to run. The other listed actions
 * are only logged.
 */
package com.cysanix.launcher.oneshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.launcher.oneshot.helper.Logger2;

public class OneShotEventReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
		String action = intent.getAction();
		Logger2.i("OneShotEventReceiver action : "+action);
		// A broadcast with no action is logged and then dropped.
		if( action == null )return;
		
		if(action.equals(Intent.ACTION_USER_PRESENT)){					
		}
		else if(action.equals(Intent.ACTION_SCREEN_ON)){
			ScreenState.getInstance().onResume(context);
		}
		else if(action.equals(Intent.ACTION_SCREEN_OFF)){
			// ScreenState is reset before the controller is called, so anything the controller
			// reads from it already reflects screen-off.
			ScreenState.getInstance().onPause(context);
			OneShotController.executeIfNecessaryOnActionScreenOff(context);
		}
		else if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){}
		else if(action.equals(Intent.ACTION_PACKAGE_ADDED)){}
		else if(action.equals(Intent.ACTION_PACKAGE_REPLACED)){}
		else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)){}
	}
}
