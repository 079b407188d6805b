package com.cysanix.cardviewer.model.preview;

import android.net.Uri;

/**
 * A roll-up pop-up shown over the home: its number, texts (Korean and English) and link.
 */
public class RollupInfo extends PreviewInfo {
	private static final long serialVersionUID = 1L;
	/** -99 and below: no roll-up (HomeHelper shows one only above -99). */
	private int idx = -99;
	private String description;
	private String descriptionEn;
	private String okButton;
	private String okButtonEn;
	private String cancelButton;
	private String cancelButtonEn;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	/** The app the pop-up links to in Google Play: the id of its Google url. */
	public String getId() {
		String googleUrl = getGoogleUrl();
		return googleUrl == null ? null : Uri.parse(googleUrl).getQueryParameter("id");
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}

	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}

	public String getOkButtonDescription() {
		return okButton;
	}

	public void setOkButton(String okButton) {
		this.okButton = okButton;
	}

	public String getOkButtonDescriptionEn() {
		return okButtonEn;
	}

	public void setOkButtonEn(String okButtonEn) {
		this.okButtonEn = okButtonEn;
	}

	public String getCancelButtonDescription() {
		return cancelButton;
	}

	public void setCancelButton(String cancelButton) {
		this.cancelButton = cancelButton;
	}

	public String getCancelButtonDescriptionEn() {
		return cancelButtonEn;
	}

	public void setCancelButtonEn(String cancelButtonEn) {
		this.cancelButtonEn = cancelButtonEn;
	}

	@Override
	public void reset(android.content.Context context) {
		super.reset(context);
		idx = -99;
	}
}
