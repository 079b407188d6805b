package com.cysanix.cardviewer.custom.effect;

/**
 * Effects played on a page's views.
 */
public class ViewEffect {
	/** Told when an effect has ended. */
	public interface AnimationEndCallback {
		void onEnd();
	}
}
