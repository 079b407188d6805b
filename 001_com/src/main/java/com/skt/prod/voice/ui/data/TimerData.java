package com.skt.prod.voice.ui.data;

/** The timer intent made from a command. */
public class TimerData extends IntentData {
	public int seconds;
}
