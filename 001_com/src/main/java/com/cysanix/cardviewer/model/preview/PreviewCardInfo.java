package com.cysanix.cardviewer.model.preview;

/**
 * A promotional preview card shown at the head or tail of a home.
 */
public class PreviewCardInfo extends PreviewInfo {
	private static final long serialVersionUID = 1L;
}
