package com.weldano.tyche;

/** Told of the wake word, and asked for the options of the listening that follows it. */
public interface TriggerListener {
	void onWakeUp();
	String setStartListeningUxID();
	String setStartListeningOptions();
	String setStartListeningExtOptions();
}
