package com.cysanix.launcher.batteryheadset;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cysanix.launcher.permission.RequestPermissionReceiver;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

public class HeadsetConnectionReceiver extends BroadcastReceiver {

	/**
	 * 리시버가 생성된 후 6초간은 연결 브로드캐스트를 무시한다.
	 */
	private static long lastConnectionTime;

	public HeadsetConnectionReceiver() {
		lastConnectionTime = System.currentTimeMillis();
	}

	private boolean isEarphoneNotificationEnabled(Context context) {
		return Settings2.getSettingPreferences(context).getBoolean("earphone.notification", true);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		int state;
		
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) { // 일반 이어폰 연결
			// ACTION_HEADSET_PLUG is sticky, so registering delivers the current state at once.
			// Events within 6000 ms of the latest construction are only logged.
			if (System.currentTimeMillis() - lastConnectionTime > 6000) {
				// 0 is unplugged and 1 is plugged. A missing extra gives -1, which matches
				// neither.
				state = intent.getIntExtra("state", -1); 
				if (state == 0) { // 해제
					context.stopService(new Intent(context, HeadsetPluginService.class)); // 연결 해제된 이어폰 지원 UI 종료시킴
					com.cysanix.launcher.util.AirLogReporter.sendEarphone(false, null);
					AppIconUtils.LOGI("HeadsetConnectionReceiver", "헤드셋 연결해제됨");
				} else if (state == 1) { // 연결
					
					if (isEarphoneNotificationEnabled(context)) {
						// From M on, without overlay permission, a permission request is started
						// instead of the service.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !CompatibilitySupport.canDrawOverlays(context)) {
							// 다른 앱 위에 그리기 권한이 없으면 권한 요청을 시작한다.
							RequestPermissionReceiver.requestDrawoverlaysHeadsetConnection(context);
						} else {
							context.startService(new Intent(context, HeadsetPluginService.class)); // 이어폰 연결 알림을 시작한다.
						}
					}
					AppIconUtils.LOGI("HeadsetConnectionReceiver", "헤드셋 연결됨");
				}
			} else {
				AppIconUtils.LOGI("HeadsetConnectionReceiver", "헤드셋 연결 처리 안함");
			}
		} else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
			if (System.currentTimeMillis() - lastConnectionTime > 6000) {
				state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				// Intermediate states, such as connecting and disconnecting, are ignored. This
				// path reads earphone.notification before starting the service.
				if (state == BluetoothProfile.STATE_CONNECTED) {
					if (isEarphoneNotificationEnabled(context)) {
						context.startService(new Intent(context, HeadsetPluginService.class)); // 블루투스 연결이 잡혔다면 이어폰 연결 알림을 시작한다.
					}
					AppIconUtils.LOGI("HeadsetConnectionReceiver", "블루투스 연결됨");
				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {
					context.stopService(new Intent(context, HeadsetPluginService.class));
					AppIconUtils.LOGI("HeadsetConnectionReceiver", "블루투스 연결해제됨");
				}
			} else {
				AppIconUtils.LOGI("HeadsetConnectionReceiver", "블루투스 연결 처리 안함");
			}
		}
		
	}
}
