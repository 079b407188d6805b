/*
 * A Robolectric test that two views, registered with a null theme name and the same platform
 * drawable, each get a background once applyCurrentTheme runs. This confirms that the second
 * registration does not replace the first one's target.
 */
package com.prinedex.theme.sskin;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Themed backgrounds handed to the views that registered for them. */
@RunWith(RobolectricTestRunner.class)
public class ThemeResourceApplyManagerTest {

	@Test
	public void viewsRegisteredWithoutAThemeNameAllGetTheirDefaultBackground() {
		ThemeResourceApplyManager manager = new ThemeResourceApplyManager(RuntimeEnvironment.getApplication());
		View first = new View(RuntimeEnvironment.getApplication());
		View second = new View(RuntimeEnvironment.getApplication());
		// Both registrations share the null name and the drawable id, and differ only in the view
		// their callback sets.
		manager.registerThemeDrawableAndTarget(null, android.R.drawable.btn_default,
				new ThemeResourceApplyManager.SetBackground_ThemeDrawableApplyCallback(first));
		manager.registerThemeDrawableAndTarget(null, android.R.drawable.btn_default,
				new ThemeResourceApplyManager.SetBackground_ThemeDrawableApplyCallback(second));

		manager.applyCurrentTheme(false);
		assertNotNull(first.getBackground());
		assertNotNull(second.getBackground());
	}
}
