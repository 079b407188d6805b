/*
 * Turns system broadcasts into launches of VoiceLauncher. The start action opens it with the
 * incoming action and extras. Remove-private-info and check-agreement open it the same way and add
 * a run_type extra naming the retract or agree flow. Stop and unknown actions only log. An intent
 * with no action is dropped early.
 */
package com.skt.prod.voice.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.skt.prod.voice.ui.VoiceLauncher;
import com.skt.prod.voice.ui.launch.RunType;
import com.skt.prod.voice.ui.util.Logger2;

public class SmartVoiceReceiver extends BroadcastReceiver {
	public static final String TAG = SmartVoiceReceiver.class.getSimpleName();

	public SmartVoiceReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		// A null intent or an empty action returns before any equals call, so the comparisons
		// below never see a null action.
		if (intent == null || TextUtils.isEmpty(intent.getAction())) {
			Logger2.d(TAG, "received b.r > has no extra data to handle");
			return;
		}

		action = intent.getAction();
		Logger2.d(TAG, "received b.r > handle on" + action);

		if (intent.getAction().equals("android.action.AICLOUD_START")) {
			Intent intent_in = new Intent(context, VoiceLauncher.class);
			intent_in.setPackage("com.skt.prod.voice.ui");
			// NEW_TASK is required because a receiver's context has no activity task to start
			// into.
			intent_in.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
			);
			intent_in.setAction(action);
			intent_in.putExtras(intent);
			context.startActivity(intent_in);
		} else if (intent.getAction().equals("android.action.AICLOUD_STOP")) {
			// stop needs no handling
		} else if (action.equals("android.action.AICLOUD_REMOVE_PRIVATE_INFO")) {
			Intent intentIn = new Intent(context, VoiceLauncher.class);
			intentIn.setPackage("com.skt.prod.voice.ui");
			// Unlike the start case, SINGLE_TOP with CLEAR_TOP brings a running VoiceLauncher to
			// the front instead of stacking a new copy on top.
			intentIn.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
			);
			intentIn.setAction(action);
			intentIn.putExtras(intent);
			// run_type is set after putExtras, so it overrides any run_type the broadcast itself
			// carried.
			intentIn.putExtra("run_type", RunType.RETRACT.tag);
			context.startActivity(intentIn);
		} else if (action.equals("android.action.AICLOUD_CHECK_AGREEMENT")) {
			Intent intentIn = new Intent(context, VoiceLauncher.class);
			intentIn.setPackage("com.skt.prod.voice.ui");
			intentIn.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
			);
			intentIn.setAction(action);
			intentIn.putExtras(intent);
			intentIn.putExtra("run_type", RunType.AGREE.tag);
			context.startActivity(intentIn);
		} else {
			Logger2.d(TAG, "received b.r > has no case for the action");

		}
	}
}
