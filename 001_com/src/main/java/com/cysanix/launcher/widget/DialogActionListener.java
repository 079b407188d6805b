/*
 * Callbacks a dialog sends, keyed by a tag and bundle, for positive, negative and destroy events.
 */
package com.cysanix.launcher.widget;

import android.os.Bundle;

public interface DialogActionListener {

	void doPositiveClick(String tag, Bundle bundle);
	void doNegativeClick(String tag, Bundle bundle);
	void onDialogFragmentDestroy(String tag, Bundle bundle, boolean isPositiveClick);
}
