/*
 * Logs each broadcast it receives and asks the shared PreviewManager to check the server for the
 * roll-up, passing false as the second argument.
 */
package com.cysanix.cardviewer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysanix.cardviewer.fragment.support.PreviewManager;
import com.cysanix.cfw.L;

public class RollUpAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		L.d("rollup start rollup alarm");
		
		PreviewManager.getInstance().setCheckServerForRollup( context , false );
		
	}
}
