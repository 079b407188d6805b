package com.cysanix.launcher.oneshot;

import com.cysanix.launcher.oneshot.helper.Logger2;

/**
 * Posts the cleaner's background events. No part of the program listens for them, so a posted
 * event is only logged.
 */
public class OneShotEventBus {

	public static class Event {
		public final int type;

		public Event(int type) {
			this.type = type;
		}
	}

	public static void post(Event event) {
		Logger2.d("OneShotEventBus post event type:" + event.type);
	}
}
