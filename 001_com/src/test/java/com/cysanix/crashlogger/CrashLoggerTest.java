/*
 * Checks that after CrashLogger is set up, an exception thrown on a new thread is written as
 * exactly one report file in the app's crashlogger directory. The report holds the app key, the
 * foot print and the exception.
 */
package com.cysanix.crashlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggerTest {

	/**
	 * The default handler, saved when the test object is created and put back after the test, so a
	 * handler installed during the test does not carry over to later tests.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	/** The card viewer's set-up: a crash on any thread leaves a report with the key and foot prints. */
	@Test
	public void uncaughtCrashWritesAReport() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CrashLogger.init(app, "APP-KEY", false, true);
		CrashLogger.setAlertMessageMode(CrashLogger.ALERT_MSG_MODE_SHOW_AUTO_SEND_CHECKBOX);
		CrashLogger.setNetworkMode(CrashLogger.NETWORK_MODE_WIFI_ONLY);
		CrashLogger.footPrint("card opened");
		assertEquals(false, CrashLogger.getAutoSendPreference());

		Thread thread = new Thread(() -> {
			throw new IllegalStateException("card crashed");
		});
		// With no handler of its own, the thread's uncaught exception goes to its thread group and
		// on to the default handler.
		thread.setUncaughtExceptionHandler(null);
		thread.start();
		// join returns only after the thread has died, which comes after its uncaught-exception
		// handling, so the directory is listed after the crash has been handled.
		thread.join();

		File[] reports = new File(app.getFilesDir(), "crashlogger").listFiles();
		assertEquals(1, reports.length);
		String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(report.contains("appKey: APP-KEY"));
		assertTrue(report.contains("footPrint: card opened"));
		assertTrue(report.contains("IllegalStateException: card crashed"));
	}
}
