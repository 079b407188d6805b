/*
 * Declares an activity with no behavior of its own beyond the Activity base.
 */
package com.cysanix.launcher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity {}
