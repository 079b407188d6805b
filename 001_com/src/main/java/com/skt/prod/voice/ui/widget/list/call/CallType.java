package com.skt.prod.voice.ui.widget.list.call;

/** What a tap on a contact in the call list does. */
public enum CallType { DIAL, SMS }
