package com.skt.prod.voice.ui.recycler.model;

/** One line of the debug log overlay: a tag, the message and its colour ("#RRGGBB"). */
public class LogData {
	public final String type;
	public final String msg;
	public final String color;

	public LogData(String type, String msg, String color) {
		this.type = type;
		this.msg = msg;
		this.color = color;
	}
}
