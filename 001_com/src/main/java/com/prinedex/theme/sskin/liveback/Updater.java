/*
 * A frame target that UpdateProxy calls with preUpdate, update and postUpdate, in that order.
 */
package com.prinedex.theme.sskin.liveback;

import android.content.Context;

public interface Updater {
	Context getContext();
	void preUpdate();
	void update();
	void postUpdate(); 
}
