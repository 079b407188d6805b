/*
 * Places a phone call to a number passed as an extra and turns on the speakerphone for that call.
 * startService packs the number, and onStartCommand sends ACTION_CALL and sets callFromApp. The
 * listener registered in onCreate then handles the next OFFHOOK: it swaps that flag for
 * callFromOffHook and switches to in-call speaker mode. On the following IDLE it restores normal
 * mode, unregisters itself and stops the service. The two flags keep calls that this service did
 * not start from changing the audio mode.
 */
package com.skt.prod.voice.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.skt.prod.voice.ui.util.Logger2;

public class CallService extends Service {
	private final static String TAG = CallService.class.getSimpleName();
	private AudioManager mAudioManager;
	private StatePhoneReceiver mPhoneStateListener;
	private TelephonyManager mTelManager;
	/**
	 * Set once the call intent is sent and consumed by the next OFFHOOK, so only that transition
	 * enables the speaker.
	 */
	private boolean callFromApp = false;
	/**
	 * Marks that speaker mode was switched on, so IDLE restores normal mode only after a call this
	 * service changed.
	 */
	private boolean callFromOffHook = false;

	public static void startService(Context context, String number) {
		Intent intent = new Intent(context, CallService.class);
		intent.setPackage("com.skt.prod.voice.ui.service");
		intent.putExtra("phone_number", number);
		context.startService(intent);
	}

	public CallService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.d(TAG, "onCreate()");

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mPhoneStateListener = new StatePhoneReceiver(getBaseContext());
		mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Listening starts at creation, before onStartCommand sends the call intent, so the
		// OFFHOOK from that call arrives at this listener.
		mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		Logger2.d(TAG, "onDestroy()");
		mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String phoneNumber = intent.getStringExtra("phone_number");

		if (TextUtils.isEmpty(phoneNumber)) {
		}

		Logger2.d(TAG, "phone number : " + phoneNumber);
		String uri = "tel:" + phoneNumber;
		Intent i = new Intent(Intent.ACTION_CALL,
				Uri.parse(uri)
		);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);
		callFromApp = true;
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	public class StatePhoneReceiver extends PhoneStateListener {
		Context context;

		public StatePhoneReceiver(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);

			switch (state) {
				case TelephonyManager.CALL_STATE_OFFHOOK: { //전화를 걸고 있거나 수신중인 상태
					Logger2.d(TAG, "CALL_STATE_OFFHOOK");

					if (callFromApp) {
						callFromApp = false;
						callFromOffHook = true;

						try {
							// Pauses the listener's thread for one second before the audio mode is
							// changed.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}

						mAudioManager.setMode(AudioManager.MODE_IN_CALL);
						mAudioManager.setSpeakerphoneOn(true);
						Logger2.d(TAG, "mode speaker");
					}
					break;
				}
				case TelephonyManager.CALL_STATE_IDLE: {//켈 종료
					Logger2.d(TAG, "CALL_STATE_IDLE");

					if (callFromOffHook) {
						callFromOffHook = false;
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
						mTelManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);    //state listener remove
						Logger2.d(TAG, "mode normal");

						// Stopping also runs onDestroy, which calls listen with LISTEN_NONE a
						// second time.
						stopSelf();
					}
					break;
				}
				case TelephonyManager.CALL_STATE_RINGING: {
					break;
				}
			}
		}
	}
}
