/*
 * Declares an Activity subclass with no members, relying entirely on inherited behavior.
 */
package com.cysanix.launcher;

import android.app.Activity;

public class WidgetAdder extends Activity {
}
