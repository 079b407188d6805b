/*
 * Relays two debug broadcasts to LogService. For LogShow it copies tag, message and colour into a
 * service intent with the same action. For LogNLU it copies the action string and the paired
 * entity type and text lists. Any other action is ignored. LogService reads these same extra keys,
 * so the names on both sides must match.
 */
package com.skt.prod.voice.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.skt.prod.voice.ui.util.Logger2;
import com.skt.prod.voice.ui.service.LogService;

import java.util.ArrayList;

public class LogReceiver extends BroadcastReceiver {
	public static final String TAG = LogReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.d(TAG, "onReceive()");

		if (intent.getAction().equals("android.action.LogShow")) {
			String tag = intent.getStringExtra("tag");
			String msg = intent.getStringExtra("msg");
			String color = intent.getStringExtra("color");

			Intent serviceintent = new Intent(context, LogService.class);
			serviceintent.setAction("android.action.LogShow");
			serviceintent.putExtra("tag", tag);
			serviceintent.putExtra("msg", msg);
			serviceintent.putExtra("color", color);
			// Every broadcast starts the service. The service builds its overlay only when it is
			// first created, and each later intent arrives in its onStartCommand.
			context.startService(serviceintent);

		} else if (intent.getAction().equals("android.action.LogNLU")) {
			String action = intent.getStringExtra("action");
			ArrayList<String> entityType = intent.getStringArrayListExtra("entity_type");
			ArrayList<String> entityText = intent.getStringArrayListExtra("entity_text");

			Intent serviceintent = new Intent(context, LogService.class);
			serviceintent.setAction("android.action.LogNLU");
			serviceintent.putExtra("action", action);
			serviceintent.putStringArrayListExtra("entity_type", entityType);
			serviceintent.putStringArrayListExtra("entity_text", entityText);
			context.startService(serviceintent);
		}
	}
}
