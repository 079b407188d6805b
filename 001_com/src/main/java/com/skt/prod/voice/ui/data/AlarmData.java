package com.skt.prod.voice.ui.data;

/** The alarm intent made from a command. */
public class AlarmData extends IntentData {
	public int hour = -1;
	public int minute;
}
