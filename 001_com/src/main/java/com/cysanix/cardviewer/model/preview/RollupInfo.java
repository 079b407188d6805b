package com.cysanix.cardviewer.model.preview;

/**
 * A roll-up pop-up shown over the home.
 */
public class RollupInfo extends PreviewInfo {
	private static final long serialVersionUID = 1L;
}
