package com.skt.prod.voice.ui.widget.item;

import android.content.Intent;

/**
 * One device setting in the control view: LINK opens its settings screen, STATE shows a value
 * that was changed.
 */
public class ControlItem {
	public enum Type { LINK, STATE }

	public enum ControlAction { FLASH, VOLUME, BRIGHTNESS, WIFI, BLUETOOTH, GPS, NFC, ROTATION, TETHERING, DATA, MUTE, VIBRATION, RINGING, ROAMING, FLIGHT, SETTING }

	private final Type controlType;
	private final ControlAction controlAction;
	private final String title;
	private final Intent intent;

	public ControlItem(Type controlType, ControlAction controlAction, String title, Intent intent) {
		this.controlType = controlType;
		this.controlAction = controlAction;
		this.title = title;
		this.intent = intent;
	}

	public Type getControlType() {
		return controlType;
	}

	public ControlAction getControlAction() {
		return controlAction;
	}

	public String getTitle() {
		return title;
	}

	public Intent getIntent() {
		return intent;
	}
}
