/*
 * Mutable outcome of an action, filled in by code such as ActionRunner and read by its caller.
 * Each field has a plain getter, and all fields except those of the direct call also have a plain
 * setter. The four direct-call fields are set together, and only through setDirectCall.
 */
package com.skt.prod.voice.ui.action;

import android.content.Intent;

import com.skt.prod.voice.ui.data.CallItem;
import com.skt.prod.voice.ui.data.NbestItem;
import com.skt.prod.voice.ui.widget.item.ControlItem;

import java.util.ArrayList;

/** What an action found: an intent to run, lists to choose from, a direct call, a reply. */
public class ActionResult {
	/**
	 * True when something usable was found; ActionRunner sets it for a single intent or a
	 * non-empty choice list.
	 */
	private boolean success;
	private Intent appIntent;
	private ArrayList<NbestItem> nbestList;
	private ArrayList<CallItem> callList;
	private ArrayList<ControlItem> controlList;
	private String msg;
	private String ttsMsg;
	private boolean directCall;
	private String directCallName;
	private String directCallNumber;
	private boolean speakerCall;

	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public Intent getAppIntent() { return appIntent; }
	public void setAppIntent(Intent appIntent) { this.appIntent = appIntent; }
	public ArrayList<NbestItem> getNbestList() { return nbestList; }
	public void setNbestList(ArrayList<NbestItem> nbestList) { this.nbestList = nbestList; }
	public ArrayList<CallItem> getCallList() { return callList; }
	public void setCallList(ArrayList<CallItem> callList) { this.callList = callList; }
	public ArrayList<ControlItem> getControlList() { return controlList; }
	public void setControlList(ArrayList<ControlItem> controlList) { this.controlList = controlList; }
	public String getMsg() { return msg; }
	public void setMsg(String msg) { this.msg = msg; }
	public String getTTSMsg() { return ttsMsg; }
	public void setTTSMsg(String ttsMsg) { this.ttsMsg = ttsMsg; }
	public boolean isDirectCall() { return directCall; }
	public String getDirectCallName() { return directCallName; }
	public String getDirectCallNumber() { return directCallNumber; }
	public boolean isSpeakerCall() { return speakerCall; }

	/**
	 * Sets the flag together with the name, number and speaker choice; nothing in this class
	 * clears the flag again.
	 */
	public void setDirectCall(String name, String number, boolean speaker) {
		this.directCall = true;
		this.directCallName = name;
		this.directCallNumber = number;
		this.speakerCall = speaker;
	}
}
