/*
 * Adds to Nlog a log-and-toast call and sendNLU, which sends one NLU result as a broadcast with
 * its action and entities.
 */
package com.skt.prod.voice.ui.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.engine.util.Nlog;

import java.util.ArrayList;

/**
 * The UI side of Nlog: the same levels and switch, plus a toast and the NLU log broadcast that
 * LogReceiver hands to LogService.
 */
public class Logger2 extends Nlog {

	public static void show(Context context, String msg) {
		d("Logger2", msg);
		// The message is logged even when the context is null, and only the toast is skipped.
		if (context != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	public static void sendNLU(Context context, ResultNLU resultNLU) {
		// Nothing is sent while isActive() is false, so the broadcast only goes out while logging
		// is on.
		if (context == null || resultNLU == null || !isActive()) return;

		// The two lists are filled in step, so the type at each index belongs to the text at the
		// same index. With no entity list, both are sent empty.
		ArrayList<String> entityType = new ArrayList<String>();
		ArrayList<String> entityText = new ArrayList<String>();
		if (resultNLU.getEntityList() != null) {
			for (ResultNLU.Entities entities : resultNLU.getEntityList()) {
				entityType.add(entities.type);
				entityText.add(entities.text);
			}
		}

		Intent intent = new Intent("android.action.LogNLU");
		intent.putExtra("action", resultNLU.getAction());
		intent.putStringArrayListExtra("entity_type", entityType);
		intent.putStringArrayListExtra("entity_text", entityText);
		context.sendBroadcast(intent);
	}
}
