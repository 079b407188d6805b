/*
 * Lists what can be done with an installed package given its name: launch it, open its system
 * details page, or start its uninstall. Each constant overrides execute, so a caller picks an
 * action and calls execute(context, packageName).
 */
package com.cysanix.launcher.oneshot.cleanup;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cysanix.launcher.oneshot.helper.AppLauncher;

public enum AppAction {

	EXECUTE{
		@Override
		public void execute(Context context, String packageName) {
			AppLauncher.getInstance().startIntent(context, packageName);			
		}
	},
	
	GO_SETTING{

		@Override
		public void execute(Context context, String packageName) {

			try{
				final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package: URI selects which app's details page opens.
				intent.setData(Uri.parse("package:" + packageName));
				context.startActivity(intent);				
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
				
				// When no activity handles the details screen, the general applications list opens
				// instead; an exception thrown here is not caught.
				Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
				context.startActivity(intent);				
			}
		}		
	},	
	
	UNINSTALL{
		
		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public void execute(Context context, String packageName) {
			
			// ACTION_UNINSTALL_PACKAGE exists from API 14; older releases use ACTION_DELETE with
			// the same package: URI.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	            Uri packageUri = Uri.parse("package:" + packageName);
	            Intent uninstallIntent =
	                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);            
	            context.startActivity(uninstallIntent);				
			}else{
	            Uri packageUri = Uri.parse("package:" + packageName);
	            Intent uninstallIntent =
	                new Intent(Intent.ACTION_DELETE, packageUri);            
	            context.startActivity(uninstallIntent);				
			}
		}		
	};	
	
	public abstract void execute(Context context, String packageName);
}
