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
	private String googleUrl;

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

	// ---- as the servers name them: the package is the name, the image url the image path, the link
	// the url, the url type the link type ("w" a web page), the T store url the link path

	public String getPackageName() {
		return name;
	}

	public void setPackageName(String packageName) {
		this.name = packageName;
	}

	public void setImageUrl(String imageUrl) {
		this.imagePath = imageUrl;
	}

	public void setLink(String link) {
		this.url = link;
	}

	public void setUrlType(String urlType) {
		this.linkType = urlType;
	}

	public void setTstoreUrl(String tstoreUrl) {
		this.linkPath = tstoreUrl;
	}

	public String getGoogleUrl() {
		return googleUrl;
	}

	public void setGoogleUrl(String googleUrl) {
		this.googleUrl = googleUrl;
	}

	public void setPressClose(boolean pressClose) {
		this.closed = pressClose;
	}

	/** Forgets what the server sent (the server-check flags stay). */
	public void reset(android.content.Context context) {
		name = null;
		imagePath = null;
		url = null;
		linkType = null;
		linkPath = null;
		googleUrl = null;
		closed = false;
	}
}
