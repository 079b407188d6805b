/*
 * Callback taking a context and a layout resource id, returning a boolean to its caller.
 */
package com.cysanix.launcher.widget;

import android.content.Context;

public interface ThemeListener {
	public boolean onApplyThemeResource(Context context, int layoutId);
}
