package com.cysanix.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;

import stubs.store.StoreServer;

/** The store tests' server stand-in, and the wait for the store's background requests. */
final class StoreServerTestSupport {

	/** A store server stand-in for each test, with the store pointed at it. */
	static final class Server extends ExternalResource {
		StoreServer server;

		@Override
		protected void before() throws Exception {
			server = new StoreServer();
			System.setProperty(StoreServer.PROPERTY, server.getBaseUrl());
		}

		@Override
		protected void after() {
			System.clearProperty(StoreServer.PROPERTY);
			server.stop();
		}
	}

	/** Runs the main looper until the store's background request has answered. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private StoreServerTestSupport() {
	}
}
