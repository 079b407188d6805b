/*
 * One callback to adjust the full-card layout, with or without the register layout.
 */
package com.cysanix.cardviewer.fragment.listener;

public interface FullCardFragmentListener {
	void adjustFullCardLayout(boolean setRegisterLayout);
}
