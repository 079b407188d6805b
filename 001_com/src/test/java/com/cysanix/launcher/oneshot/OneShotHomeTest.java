/*
 * Checks that two quick taps on the home workspace start a memory clean. Right after the taps, the
 * shared controller must be running and a OneShotView must sit in the launcher's window. The test
 * then drives the looper until the run ends and the overlay is gone, and checks that the shadow
 * activity manager's package was killed.
 */
package com.cysanix.launcher.oneshot;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.oneshot.view.OneShotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A double tap on home (its default gesture) cleans memory with the cleaner's overlay over home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearMemoryTaskTest.FreeingActivityManager.class)
public class OneShotHomeTest {

    /**
     * Depth-first search of the view tree for the first OneShotView; returns null when none is
     * attached.
     */
    private static OneShotView findOverlay(View view) {
        if (view instanceof OneShotView) return (OneShotView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                OneShotView found = findOverlay(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void doubleTapOnHomeCleansUnderTheOverlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ClearMemoryTaskTest.FreeingActivityManager.prepare(app, "com.example.player");

        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        View workspace = launcher.getWorkspace();
        long t = SystemClock.uptimeMillis();
        // Two taps 120 ms apart, each held 40 ms, the second 2 px off the first on each axis,
        // close enough in time and place to form one double tap.
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1000, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 540, 1000, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 542, 1002, 0));
        workspace.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 160, MotionEvent.ACTION_UP, 542, 1002, 0));

        View root = launcher.getWindow().getDecorView();
        // Checked right after the taps with no looper idle in between, so the gesture itself has
        // already started the run and attached the overlay.
        assertTrue(OneShotController.getInstance().isRunning());
        assertNotNull(findOverlay(root));
        // the overlay shows the result, then fades and leaves the cleaner ready for the next run
        for (int i = 0; i < 300 && (OneShotController.getInstance().isRunning() || findOverlay(root) != null); i++) {
            // Up to 300 rounds of a 10 ms sleep and 100 ms of looper time, ending once the run is
            // over and the overlay has been removed.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(ClearMemoryTaskTest.FreeingActivityManager.killed.contains("com.example.player"));
        assertFalse(OneShotController.getInstance().isRunning());
        assertNull(findOverlay(root));
    }
}
