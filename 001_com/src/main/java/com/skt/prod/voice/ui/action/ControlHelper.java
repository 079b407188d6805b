/*
 * Carries out phone-control commands and reports each as an ActionResult holding one ControlItem.
 * The torch goes through controlFlash, which answers a listener. Control returns its result
 * directly: volume and ringer-mode changes act on the device and report a STATE item with a spoken
 * reply. The other settings only yield a LINK item carrying an intent for the matching system
 * settings screen. Control returns null when the action matches none of its checks, so callers can
 * tell a control command from anything else.
 */
package com.skt.prod.voice.ui.action;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.provider.Settings;

import com.skt.prod.voice.engine.Constants;
import com.skt.prod.voice.engine.data.ResultNLU;
import com.skt.prod.voice.ui.widget.item.ControlItem;
import com.skt.prod.voice.ui.widget.item.ControlItem.ControlAction;

import java.util.ArrayList;

/**
 * Device control commands. The flash light, media volume and ringer mode are changed here; the
 * other settings (wifi, bluetooth, location ...) can only be changed by the user, so their
 * settings screen is opened.
 */
public class ControlHelper {

	public interface Listener {
		void getActionResult(ActionResult result);
	}

	public static boolean isFlashOnOff(Context context, ResultNLU resultNLU) {
		String action = resultNLU.getAction();
		// Lets a caller send the two light actions to controlFlash, since Control has no torch
		// branch.
		return Constants.PHONE_TURNON_LIGHT.equals(action) || Constants.PHONE_TURNOFF_LIGHT.equals(action);
	}

	public static void controlFlash(Context context, ResultNLU resultNLU, Listener listener) {
		// Any action other than the turn-on light action switches the torch off.
		boolean on = Constants.PHONE_TURNON_LIGHT.equals(resultNLU.getAction());
		ActionResult result = new ActionResult();
		try {
			CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
			// Only the first camera reporting a flash unit is switched, and then the loop breaks.
			// With no such camera, the listener gets the result untouched, with no control item or
			// spoken reply.
			for (String id : cm.getCameraIdList()) {
				Boolean flash = cm.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (flash != null && flash) {
					cm.setTorchMode(id, on);
					result.setSuccess(true);
					result.setControlList(single(ControlItem.Type.STATE, ControlAction.FLASH, on ? "손전등 켜짐" : "손전등 꺼짐", null));
					result.setTTSMsg(on ? "손전등을 켰습니다." : "손전등을 껐습니다.");
					break;
				}
			}
		} catch (CameraAccessException | RuntimeException e) {
			// Access failures and runtime errors both become a failed result, and the listener is
			// still called once below.
			result.setSuccess(false);
		}
		listener.getActionResult(result);
	}

	/**
	 * Wraps one ControlItem in a list, the form ActionResult takes for its control list.
	 */
	private static ArrayList<ControlItem> single(ControlItem.Type type, ControlAction action, String title, Intent intent) {
		ArrayList<ControlItem> list = new ArrayList<ControlItem>();
		list.add(new ControlItem(type, action, title, intent));
		return list;
	}

	/**
	 * Builds a successful result whose item carries an intent for the given settings screen. The
	 * title doubles as the display message.
	 */
	private static ActionResult link(ControlAction action, String title, String settingsAction) {
		ActionResult result = new ActionResult();
		result.setSuccess(true);
		result.setMsg(title);
		result.setControlList(single(ControlItem.Type.LINK, action, title, new Intent(settingsAction)));
		return result;
	}

	/**
	 * Builds a successful result for a change already applied, with no intent and with a spoken
	 * reply.
	 */
	private static ActionResult state(ControlAction action, String title, String tts) {
		ActionResult result = new ActionResult();
		result.setSuccess(true);
		result.setMsg(title);
		result.setTTSMsg(tts);
		result.setControlList(single(ControlItem.Type.STATE, action, title, null));
		return result;
	}

	/** Null for a command that is not a device control. */
	public static ActionResult Control(Context context, ResultNLU resultNLU) {
		// A null action can match nothing below, so it is reported as not a control command.
		String action = resultNLU.getAction();
		if (action == null) return null;
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (resultNLU.isVolumeAction()) {
			// Volume commands act on the media stream only, and the new level stays within 0..max.
			// With max 15 and current 15, volume up stays 15. A spoken level of 20 becomes 15. A
			// negative level keeps the current volume.
			int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			int volume = current;
			if (Constants.PHONE_VOLUME_UP.equals(action)) volume = Math.min(max, current + 1);
			else if (Constants.PHONE_VOLUME_DOWN.equals(action)) volume = Math.max(0, current - 1);
			else if (Constants.PHONE_VOLUME_MAX.equals(action) || Constants.PHONE_VOLUME_LEVEL_MAX.equals(action)) volume = max;
			else if (Constants.PHONE_VOLUME_MUTE.equals(action)) volume = 0;
			else if (resultNLU.getEntityLevelValue() >= 0) volume = Math.min(max, resultNLU.getEntityLevelValue());
			// Flag 0 asks for no volume panel and no feedback sound.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			return state(ControlAction.VOLUME, "음량 " + volume + "/" + max, "음량을 " + volume + "으로 맞췄습니다.");
		}

		// Brightness is not set here, so the display settings screen is offered instead.
		if (action.startsWith("set.brightness") || Constants.PHONE_DIM_SCREEN.equals(action) || Constants.PHONE_BRIGHTEN_SCREEN.equals(action)) {
			return link(ControlAction.BRIGHTNESS, "화면 밝기", Settings.ACTION_DISPLAY_SETTINGS);
		}

		// Used only to pick the Wi-Fi title below.
		boolean on = action.startsWith("turn_on.");
		// Mute-on and ringing-off both mean silent mode. Mute-off, vibration-off and ringing-on
		// all mean normal mode.
		if (Constants.PHONE_TURNON_MUTE.equals(action) || Constants.PHONE_TURNOFF_RINGING.equals(action)) {
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			return state(ControlAction.MUTE, "무음", "무음으로 바꿨습니다.");
		} else if (Constants.PHONE_TURNON_VIBRATION.equals(action)) {
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			return state(ControlAction.VIBRATION, "진동", "진동으로 바꿨습니다.");
		} else if (Constants.PHONE_TURNOFF_MUTE.equals(action) || Constants.PHONE_TURNOFF_VIBRATION.equals(action)
				|| Constants.PHONE_TURNON_RINGING.equals(action)) {
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			return state(ControlAction.RINGING, "소리", "소리로 바꿨습니다.");
		}

		String target = action;
		// A set-mode command names its target in an entity, so the action string is replaced by
		// that target. The roaming variant needs no entity.
		if (Constants.PHONE_SETMODE.equals(action) || Constants.PHONE_SETMODE_ROAMING.equals(action)) {
			target = Constants.PHONE_SETMODE_ROAMING.equals(action) ? "roaming" : modeTarget(resultNLU);
		}
		// Suffix checks run in this order and the first match wins. Tethering goes to the wireless
		// settings, while data network and roaming share the data roaming screen.
		if (target.endsWith("wifi")) return link(ControlAction.WIFI, on ? "Wi-Fi 켜기" : "Wi-Fi", Settings.ACTION_WIFI_SETTINGS);
		if (target.endsWith("bluetooth")) return link(ControlAction.BLUETOOTH, "블루투스", Settings.ACTION_BLUETOOTH_SETTINGS);
		if (target.endsWith("gps")) return link(ControlAction.GPS, "위치", Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (target.endsWith("nfc")) return link(ControlAction.NFC, "NFC", Settings.ACTION_NFC_SETTINGS);
		if (target.endsWith("auto_screen_rotation")) return link(ControlAction.ROTATION, "화면 회전", Settings.ACTION_DISPLAY_SETTINGS);
		if (target.endsWith("tethering")) return link(ControlAction.TETHERING, "테더링", Settings.ACTION_WIRELESS_SETTINGS);
		if (target.endsWith("data_network")) return link(ControlAction.DATA, "모바일 데이터", Settings.ACTION_DATA_ROAMING_SETTINGS);
		if (target.endsWith("roaming")) return link(ControlAction.ROAMING, "로밍", Settings.ACTION_DATA_ROAMING_SETTINGS);
		if (target.endsWith("flight")) return link(ControlAction.FLIGHT, "비행기 모드", Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		if (target.endsWith("screen_saver")) return link(ControlAction.SETTING, "화면 보호기", Settings.ACTION_DREAM_SETTINGS);
		// Voice and motion control have no screen of their own here, so the main settings screen
		// is opened.
		if (target.endsWith("setting") || target.endsWith("voice_control") || target.endsWith("motion_control")) {
			return link(ControlAction.SETTING, "설정", Settings.ACTION_SETTINGS);
		}
		return null;
	}

	/** "set.mode" names its target in an OP_MODE entity, e.g. OP_MODE.WIFI. */
	private static String modeTarget(ResultNLU resultNLU) {
		// The first entity whose type starts with the mode prefix and a dot decides. A type ending
		// in "WIFI" gives "wifi", which the wifi suffix check matches. "screen_rotation" is
		// rewritten because it would not end with "auto_screen_rotation". With no mode entity,
		// "setting" opens the main settings screen.
		if (resultNLU.getEntityList() != null) {
			for (ResultNLU.Entities entities : resultNLU.getEntityList()) {
				if (entities != null && entities.type != null && entities.type.startsWith(Constants.ENTITY_PHONE_MODE + ".")) {
					String t = entities.type.substring(Constants.ENTITY_PHONE_MODE.length() + 1).toLowerCase();
					return "screen_rotation".equals(t) ? "auto_screen_rotation" : t;
				}
			}
		}
		return "setting";
	}
}
