package com.cysanix.launcher.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cysanix.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Held here until ColorPickerActivity joins with the core cycle (its HSV helpers are in
 * Utilities); then it moves to src/test/java.
 *
 * Picking a colour as the theme screen asks for it: the passed colour is shown, a touch on the
 * value strip darkens it, OK returns the colour, Cancel returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

	private static ColorPickerActivity start(int color) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickerActivity.class);
		intent.putExtra(ColorPickerActivity.EXTRA_COLOR, color);
		return Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
	}

	@Test
	public void touchedValueComesBackOnOk() {
		ColorPickerActivity activity = start(0xFFFF0000);
		HSVColorPicker value = (HSVColorPicker) activity.findViewById(R.id.colorpicker_v);
		assertEquals(0xFFFF0000, value.getColor());

		// The bottom of the value strip is black.
		long now = SystemClock.uptimeMillis();
		value.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, value.getWidth() / 2f, value.getHeight(), 0));
		activity.findViewById(R.id.btn_ok).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
		assertEquals(0xFF000000, Shadows.shadowOf(activity).getResultIntent().getIntExtra(ColorPickerActivity.EXTRA_COLOR, 0));
	}

	@Test
	public void cancelReturnsNoColour() {
		ColorPickerActivity activity = start(0);
		activity.findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
	}
}
