package com.cysanix.launcher;

import android.os.Bundle;

/**
 * An activity that is told the answer of a dialog fragment it shows, by the dialog's tag (the
 * launcher for the drawer folder's delete dialog).
 */
public interface DialogResultListener {
	void onDialogResult(String tag, Bundle args);
}
