/*
 * Feeds made-up call log, contact, calendar and SMS rows into a test content provider and checks
 * the cards the framework builds from them. The provider class is registered under each authority
 * the collectors query, and rows are written straight into its database. tearDown resets the
 * provider so rows do not carry into the next test. The first test runs a full refresh and waits
 * for the weather request and then for the context result. The second loads the server's message
 * texts, which the missed-call titles are built from, and then drives the call collector directly.
 */
package com.lanritro.smartpage.dataframework;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;

import com.lanritro.smartpage.DeviceDataProvider;
import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.data.MessageController;
import com.lanritro.smartpage.dataframework.data.collection.ContentsDataCollection;
import com.lanritro.smartpage.dataframework.data.collection.ContextDataCollection;
import com.lanritro.smartpage.dataframework.data.collector.CallCollector;
import com.lanritro.smartpage.dataframework.data.listener.IContentsDataResultListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataComposerListener;
import com.lanritro.smartpage.dataframework.data.listener.IContextDataResultListener;
import com.lanritro.smartpage.dataframework.model.Anniversary;
import com.lanritro.smartpage.dataframework.model.MissedCall;
import com.lanritro.smartpage.dataframework.model.NextEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceCardsTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	/**
	 * Set by the context listener of refreshAllData; the test waits for it to turn non-null.
	 */
	private ContextDataCollection result;
	/**
	 * Set from the collector's callback; it stays null until the collector has answered.
	 */
	private List<MissedCall> missedCalls;
	private IContextDataComposerListener missedCallListener;

	@After
	public void tearDown() {
		DeviceDataProvider.reset();
	}

	/**
	 * Builds ContentValues from alternating key and value arguments and stores each value as its
	 * String form, so values("new", 1) puts "1" under "new". A list of odd length throws when the
	 * last key has no value.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return values;
	}

	@Test
	public void missedCallScheduleAndAnniversaryCardsComeFromTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants a permission for every source the refresh reads: calls, contacts, calendar, phone
		// state and SMS.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_CALENDAR, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS);
		// One provider class serves all four authorities, and every row below goes in through
		// DeviceDataProvider.db().
		for (String authority : new String[]{CallLog.AUTHORITY, "com.android.calendar", "com.android.contacts", "sms"}) {
			Robolectric.setupContentProvider(DeviceDataProvider.class, authority);
		}
		long now = System.currentTimeMillis();
		// two unseen missed calls from a contact, one seen one
		DeviceDataProvider.db().insert("calls", null, values("number", "0101234", "date", now - 60000, "type", CallLog.Calls.MISSED_TYPE, "new", 1));
		DeviceDataProvider.db().insert("calls", null, values("number", "0101234", "date", now - 30000, "type", CallLog.Calls.MISSED_TYPE, "new", 1));
		DeviceDataProvider.db().insert("calls", null, values("number", "0105555", "date", now - 30000, "type", CallLog.Calls.MISSED_TYPE, "new", 0));
		// Ties number 0101234 to contact 7, named Mina, so the missed-call card shows the name and
		// not the number.
		DeviceDataProvider.db().insert("data", null, values("contact_id", 7, "mimetype", DeviceDataProvider.PHONE_TYPE, "display_name", "Mina",
				"has_phone_number", 1, "data1", "0101234"));
		// a meeting in half an hour
		DeviceDataProvider.db().insert("instances", null, values("event_id", 3, "begin", now + 1800000, "end", now + 3600000,
				"title", "Team meeting", "description", "", "eventLocation", "Room 2", "allDay", 0));
		// Mina's birthday today
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
		// Uses the same contact_id as the phone row, which is how the birthday card gets Mina's
		// number; data1 holds today's date as yyyy-MM-dd.
		DeviceDataProvider.db().insert("data", null, values("contact_id", 7, "mimetype", "vnd.android.cursor.item/contact_event", "display_name", "Mina",
				"has_phone_number", 1, "data1", today, "data2", 3));

		SPDataFramework.getInstance(app).refreshAllData(new IContextDataResultListener() {
			@Override
			public void onResult(ContextDataCollection contextDataCollection) {
				result = contextDataCollection;
			}
		}, new IContentsDataResultListener() {
			@Override
			public void onResult(ContentsDataCollection contentsDataCollection, int resultStatus) {
			}
		});
		// waitForRequest moves the clock a second per pass, which lets the location timeout expire
		// so the weather request can be sent; only after that is the context result awaited.
		SmartPageTestRule.waitForRequest(rule.server, "POST /weather/weather/sp/current");
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return result != null;
			}
		});

		// The two unseen calls from 0101234 collapse into one card, and the seen call from 0105555
		// gives no card.
		assertEquals(1, result.getMissedCallList().size());
		MissedCall missedCall = result.getMissedCallList().get(0);
		assertEquals("0101234", missedCall.getmPhoneNum());
		// two calls: the server text for CONMIS0002 with the contact name and the count filled in
		assertEquals("Mina called you 2 times", missedCall.getmTitle());
		// The meeting 30 minutes ahead is the first next-event entry.
		NextEvent event = result.getNextEventList().get(0);
		assertEquals("Team meeting", event.getTitle());
		Anniversary anniversary = result.getAnniversaryList().get(0);
		// The birthday card takes its title from the contact's display name and carries the same
		// contact's number.
		assertEquals("Mina's birthday", anniversary.getmTitle());
		assertEquals("0101234", anniversary.getmPhoneNum());
	}

	@Test
	public void missedCallFromANameWithADollarSignIsShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Only the call log and contacts authorities are set up for this test.
		Robolectric.setupContentProvider(DeviceDataProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(DeviceDataProvider.class, "com.android.contacts");
		DeviceDataProvider.db().insert("calls", null, values("number", "0107777", "date", System.currentTimeMillis(), "type", CallLog.Calls.MISSED_TYPE, "new", 1));
		// The name holds a '$', and the expected title below shows it exactly as written.
		DeviceDataProvider.db().insert("data", null, values("contact_id", 8, "mimetype", DeviceDataProvider.PHONE_TYPE, "display_name", "A$AP Shop",
				"has_phone_number", 1, "data1", "0107777"));
		final MessageController messages = MessageController.getInstance(app);
		// Loads the server's message texts first; isNullMessageCollection turns false once they
		// are held, and the collector's titles are built from them.
		messages.reqCommonMsg();
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !messages.isNullMessageCollection();
			}
		});

		missedCallListener = new IContextDataComposerListener() {
			@Override
			public void onResult(Object rawData, int requestType) {
				missedCalls = (List<MissedCall>) rawData;
			}
		};
		// The collector answers on its worker, handing the listener the raw list of missed calls,
		// which the listener casts without a check.
		new CallCollector(app).getMissedCallByWorker(missedCallListener);
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return missedCalls != null;
			}
		});
		assertEquals(1, missedCalls.size());
		// With a single call the title has no count, unlike the two-call title in the first test.
		assertEquals("A$AP Shop called you", missedCalls.get(0).getmTitle());
	}
}
