package com.cysanix.cardviewer.custom;

/**
 * Told when a screen effect starts and ends (screens override the end under several names; each
 * end goes to all of them).
 */
public abstract class EffectCallback {
	public void onStart() {
	}

	public void onEnd() {
	}

	public void onEffectEnd() {
	}

	public void onEffectFinished() {
	}

	/** Calls every end hook. */
	public final void end() {
		onEnd();
		onEffectEnd();
		onEffectFinished();
	}
}
