package com.skt.prod.voice.ui.data;

/** One contact number found for a spoken name. */
public class CallItem {
	private final String name;
	private final String phoneNumber;

	public CallItem(String name, String phoneNumber) {
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
