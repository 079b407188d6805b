package com.cysanix.cardviewer.model.preview;

import com.cysanix.cardviewer.fragment.support.PreviewManager.PreviewType;

import java.io.Serializable;

/**
 * Saved preview state (PreviewManager keeps one per type in a file). The MASTER entry holds the
 * "server checked" flags that the daily alarms clear; a preview card or roll-up also has its
 * package name, image, link and closed flag.
 */
public class PreviewInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private PreviewType type = PreviewType.MASTER;
	private String name;
	private String imagePath;
	private String url;
	private String linkType;
	private String linkPath;
	private boolean closed;
	private boolean checkServer;
	private boolean checkRollup;

	public PreviewType getType() {
		return type;
	}

	public void setPreviewType(PreviewType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getUrl() {
		return url;
	}

	public String getLinkType() {
		return linkType;
	}

	public String getLinkPath() {
		return linkPath;
	}

	public boolean isPressClose() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isCheckedServerForPreviewCard() {
		return checkServer;
	}

	public void setCheckServer(boolean checkServer) {
		this.checkServer = checkServer;
	}

	public boolean isCheckedServerForRollup() {
		return checkRollup;
	}

	public void setCheckRollup(boolean checkRollup) {
		this.checkRollup = checkRollup;
	}
}
