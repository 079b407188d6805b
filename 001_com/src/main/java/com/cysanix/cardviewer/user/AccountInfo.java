package com.cysanix.cardviewer.user;

/**
 * A Google account on the device, as the Drive backup account list shows it.
 */
public class AccountInfo {
	private String name;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public AccountInfo(String name, String type) {
		this.name = name;
		this.type = type;
	}

}
