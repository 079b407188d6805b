package com.cysanix.launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The clocks' tick: a clock widget that listens hears the time at each new minute, and a removed
 * one no more.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeTickerTest {

	@Test
	public void listenersHearTheMinutesUntilRemoved() {
		final List<Calendar> ticks = new ArrayList<Calendar>();
		TimeTicker.TimeListener clock = new TimeTicker.TimeListener() {
			@Override
			public void onTimeChanged(Calendar time) {
				ticks.add(time);
			}
		};
		TimeTicker.getInstance().addTimeChangeListener(clock);
		// The first tick comes at the next whole minute, at most a minute away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(ticks.size() >= 1);
		int heard = ticks.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(ticks.size() > heard);

		TimeTicker.getInstance().removeTimeChangeListener(clock);
		heard = ticks.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(heard, ticks.size());
	}
}
