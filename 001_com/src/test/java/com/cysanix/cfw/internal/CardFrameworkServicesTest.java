/*
 * Tests the card framework's internal services: the developer screen's settings and card-context
 * buttons, the manager factory, the update scheduler, and crash reporting for cards. setUp resets
 * the framework singletons so each test starts with fresh managers. The crash test registers two
 * card contexts with CardManagerProxy and hands it a wrapped exception whose cause holds a frame
 * from a card class. It then checks which context ids the registered listener receives.
 */
package com.cysanix.cfw.internal;

import android.os.Looper;
import android.widget.Button;

import com.cysanix.cfw.CFWManagerFactory;
import com.cysanix.cfw.IUpdateManager;
import com.cysanix.cfw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardFrameworkServicesTest {
	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
	}

	@Test
	public void developerScreenExercisesSettingsAndCardContextStore() {
		// The assertions read the managers right after each click with no wait, so the button
		// actions must finish synchronously.
		TestMainActivity screen = Robolectric.buildActivity(TestMainActivity.class).setup().get();
		((Button) screen.findViewById(R.id.test3)).performClick();
		// the settings round trip leaves no key behind
		assertFalse(java.util.Arrays.asList(GlobalSettingManager.getInstance().getAllKeys()).contains("key1"));
		((Button) screen.findViewById(R.id.test5)).performClick();
		// The stored key joins the package, the context class and an id with colons, the same form
		// passed to addCardContext below.
		assertEquals(1, CardSettingManager.getInstance().getCardContextSettings().size());
		assertTrue(CardSettingManager.getInstance().getCardContextSettings()
				.get("com.cysanix.cfw:com.cysanix.card.sample2.SampleCardContext:1").removedDate > 0);
	}

	@Test
	public void factoryGivesTheManagerOfEachExactFlag() {
		assertSame(GlobalSettingManager.getInstance(), CFWManagerFactory.getManager(CFWManagerFactory.GLOBAL_SETTING_MANAGER));
		assertSame(NetworkManager.getInstance(), CFWManagerFactory.getManager(CFWManagerFactory.NETWORK_MANAGER));
		// OR-ing two flags matches no single manager, so the factory returns null; it resolves
		// only exact flag values.
		assertNull(CFWManagerFactory.getManager(CFWManagerFactory.CARD_PACKAGE_MANAGER | CFWManagerFactory.TASK_MANAGER));
	}

	@Test
	public void listenerAddedTwiceIsUpdatedOncePerPeriod() throws Exception {
		final int[] updates = { 0 };
		IUpdateManager.UpdateListener listener = new IUpdateManager.UpdateListener() {
			@Override
			public void onUpdate() {
				updates[0]++;
			}
		};
		// The same listener is added twice with delay 0 and a period of 3600000 ms (one hour). The
		// 300 ms sleep and the looper idle let the first run fire while the next period is still
		// far off. A count of 1 therefore means the duplicate add scheduled no second run.
		UpdateManager.getInstance().addUpdateListener(listener, 0L, 3600000L);
		UpdateManager.getInstance().addUpdateListener(listener, 0L, 3600000L);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		UpdateManager.getInstance().removeUpdateListener(listener);
		assertEquals(1, updates[0]);
	}

	@Test
	public void crashInsideACardReportsTheContextsOfThatCard() {
		final ArrayList<String> crashed = new ArrayList<String>();
		String pkg = CFWApplication.getContext().getPackageName();
		CardManagerProxy proxy = CardManagerProxy.getInstance();
		// The app card is added with its pkg, activity and icon metas, and the image card with an
		// empty map; both ids use this package as their first part.
		assertTrue(proxy.addCardContext(pkg + ":com.cysanix.card.app.AppCardContext:1", appMetas()));
		assertTrue(proxy.addCardContext(pkg + ":com.cysanix.card.image.ImageCardContext:2", new HashMap<String, Object>()));
		proxy.addUncaughtExceptionListeners(new CardManagerProxy.UncaughtExceptionListener() {
			@Override
			public void onCardsCrashed(ArrayList<String> ids) {
				crashed.addAll(ids);
			}
		});
		// The card frame sits second, under a View frame, and only inside the cause; the wrapper's
		// own trace holds no card frame. The proxy therefore has to read past the first frame of
		// the cause to find the crashing card.
		RuntimeException fromCard = new RuntimeException("boom");
		fromCard.setStackTrace(new StackTraceElement[] {
				new StackTraceElement("android.view.View", "draw", "View.java", 1),
				new StackTraceElement("com.cysanix.card.app.AppSquareMiniCard", "onSelected", "AppSquareMiniCard.java", 2) });
		// The saved default handler is restored in finally, so whatever the proxy installs or
		// rethrows does not carry over into later tests.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// the framework hands the crash on to the handler that was there before it
			proxy.uncaughtException(Thread.currentThread(), new RuntimeException("wrapper", fromCard));
		} catch (Throwable t) {
			// the previous handler may rethrow
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// "com.cysanix.card.app" is the first four parts of the frame's class; both built-in
		// contexts start with "com.cysanix.card." but only the app card matches all four.
		assertEquals(1, crashed.size());
		// The reported id is the full key given to addCardContext for the app card.
		assertTrue(crashed.get(0).contains("AppCardContext"));
	}

	/**
	 * Builds the metas the app card context is added with: the target package, an activity name,
	 * and a 2×2 ARGB bitmap compressed to PNG bytes as the icon.
	 */
	private static HashMap<String, Object> appMetas() {
		HashMap<String, Object> metas = new HashMap<String, Object>();
		metas.put("pkg", "com.example");
		metas.put("activity", "com.example.Main");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, bos);
		metas.put("icon", bos.toByteArray());
		return metas;
	}
}
