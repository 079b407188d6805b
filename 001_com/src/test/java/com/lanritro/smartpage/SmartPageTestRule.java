package com.lanritro.smartpage;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.server.SmartPageServer;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the smart page's local server for a test and drops the smart page singletons after it. */
public class SmartPageTestRule extends ExternalResource {
	public SmartPageServer server;

	@Override
	protected void before() throws Throwable {
		// frames run only as the clock is moved, so the endless weather animations cannot hold idle()
		ShadowChoreographer.setPaused(true);
		InstantSingletonManager.getInstane().clearAll();
		server = SmartPageServer.start();
	}

	@Override
	protected void after() {
		InstantSingletonManager.getInstane().clearAll();
		server.stop();
	}

	/** Runs the main looper until condition holds (network answers arrive on worker threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * A finger dragged down the list from its top: the layout starts refreshing, and its listener
	 * is told once the spinner has settled, which needs a renderer, so the test tells it then.
	 */
	public static void pullDown(SwipeRefreshLayout layout) throws Exception {
		long time = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int i = 1; i <= 30; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, 1210, 0));
		assertTrue(layout.isRefreshing());
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	/**
	 * Moves the clock a second at a time (past the 8 s location timeout, whose fallback position
	 * is then used) until the server has had the request.
	 */
	public static void waitForRequest(final SmartPageServer server, final String request) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (server) {
					if (server.requests.contains(request)) {
						return true;
					}
				}
				advance(Duration.ofSeconds(1));
				return false;
			}
		});
	}

	/** The smart page's list rows as its adapter builds them, searched for a text view showing text. */
	public static android.widget.TextView findText(android.widget.ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			android.widget.TextView found = findText(list.getAdapter().getView(i, null, list), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static android.widget.TextView findText(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return (android.widget.TextView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.widget.TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Moves the main looper's clock, e.g. past the location timeout. */
	public static void advance(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
