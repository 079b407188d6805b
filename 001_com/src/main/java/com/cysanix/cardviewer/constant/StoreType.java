package com.cysanix.cardviewer.constant;

/**
 * The app market that links of the viewer open: Google Play or T store.
 */
public enum StoreType {
	GOOGLE, TSTORE
}
