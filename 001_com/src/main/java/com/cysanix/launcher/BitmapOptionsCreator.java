/*
 * ObjectCreator whose create() returns createOptions(), a new default BitmapFactory.Options each
 * call.
 */
package com.cysanix.launcher;

import android.graphics.BitmapFactory;

class BitmapOptionsCreator extends ObjectCreator {

	@Override
	protected Object create() {
		return createOptions();
	}

	protected BitmapFactory.Options createOptions() {
		return new BitmapFactory.Options();
	}

}
