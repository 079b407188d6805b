/*
 * Exercises the log overlay through its broadcasts. Each broadcast is sent and the main looper
 * idled so the receiver runs, and the service intent it asked for is taken from Robolectric's
 * record. The test then builds LogService from that intent, because Robolectric only records
 * started services and never runs them. The overlay's list is found by searching the windows the
 * shadow window manager holds, and the test reads the adapter's item count. The second broadcast's
 * intent goes to the same service instance, so its lines add to the list already shown.
 */
package com.skt.prod.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.skt.prod.voice.ui.service.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The debug overlay: log broadcasts reach LogReceiver, which hands them to LogService's window. */
@RunWith(RobolectricTestRunner.class)
public class LogOverlayTest {

	/**
	 * Sends the broadcast, lets the receiver run, checks that the next recorded service start
	 * targets LogService, and then builds, creates and starts that service with flags 0 and start
	 * id 1.
	 */
	private LogService startFromBroadcast(Application app, Intent broadcast) {
		app.sendBroadcast(broadcast);
		// Broadcasts are delivered on the main looper, so without this idle no service start would
		// be recorded yet and the next line would get null.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LogService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(LogService.class, started).create().startCommand(0, 1).get();
	}

	/**
	 * Looks through each root view added to the window manager for R.id.recyclerview and returns
	 * the first match, or null when no window has one.
	 */
	private RecyclerView logList(Application app) {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			RecyclerView list = view.findViewById(R.id.recyclerview);
			if (list != null) return list;
		}
		return null;
	}

	@Test
	public void logAndNluBroadcastsShowLinesInTheOverlay() {
		Application app = RuntimeEnvironment.getApplication();
		Intent show = new Intent("android.action.LogShow");
		show.putExtra("tag", "ASR");
		show.putExtra("msg", "speech end");
		show.putExtra("color", "#FF0000");
		LogService service = startFromBroadcast(app, show);
		// Advances the paused main looper's clock by 200 ms, so tasks posted with a delay up to
		// then run before the count is read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

		RecyclerView list = logList(app);
		assertNotNull(list);
		assertEquals(1, list.getAdapter().getItemCount());

		// an NLU result adds a header, the action, a type and text per entity, and a footer
		Intent nlu = new Intent("android.action.LogNLU");
		nlu.putExtra("action", "launch.app");
		nlu.putStringArrayListExtra("entity_type", new ArrayList<String>(Arrays.asList("APP")));
		nlu.putStringArrayListExtra("entity_text", new ArrayList<String>(Arrays.asList("메모")));
		app.sendBroadcast(nlu);
		shadowOf(Looper.getMainLooper()).idle();
		// Passes the intent to the existing service with start id 2 instead of building a new
		// service, so the lines land in the same window.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		// One entity gives header 1 + action 1 + type and text 2 + footer 1 = 5 new lines, added
		// to the single line from the first broadcast.
		assertEquals(1 + 5, list.getAdapter().getItemCount());
	}
}
