/*
 * Checks the framework's consent calls against the local server the rule starts. Each request goes
 * out through the framework, and its listener stores the answer while the main looper runs until
 * that answer arrives. One test walks a device through reading, creating, creating again and
 * withdrawing its consent, in that order, because each step relies on the server state left by the
 * step before. The other test denies the phone permission and checks that no consent reaches the
 * server.
 */
package com.lanritro.smartpage.dataframework;

import android.Manifest;
import android.app.Application;

import com.lanritro.smartpage.SmartPageTestRule;
import com.lanritro.smartpage.dataframework.data.listener.IAgreeResultListener;
import com.lanritro.smartpage.dataframework.network.constants.API;
import com.lanritro.smartpage.dataframework.network.response.ResAgree;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	@Rule
	public SmartPageTestRule rule = new SmartPageTestRule();

	private SPDataFramework framework;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The consent calls need this permission; the second test takes it back after this setup
		// has granted it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		framework = SPDataFramework.getInstance(app);
	}

	private interface Request {
		void send(IAgreeResultListener listener);
	}

	private static ResAgree call(Request request) throws Exception {
		// A one-slot array, because the anonymous listener can only write through an effectively
		// final local; null means no answer has come yet.
		final ResAgree[] answer = new ResAgree[1];
		request.send(new IAgreeResultListener() {
			@Override
			public void onResult(ResAgree resAgree) {
				answer[0] = resAgree;
			}
		});
		// Returns once the listener has fired, or fails the test when the rule's 60 s limit
		// passes.
		SmartPageTestRule.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	@Test
	public void consentIsCreatedReadAndWithdrawn() throws Exception {
		Request create = new Request() {
			@Override
			public void send(IAgreeResultListener listener) {
				framework.reqAgreeCreate(listener);
			}
		};
		Request info = new Request() {
			@Override
			public void send(IAgreeResultListener listener) {
				framework.reqAgreeInfo(listener);
			}
		};
		// Before any create the server holds no consent for this device, so the info call reports
		// the device ID as not found.
		assertEquals(API.ResultCode.NOT_FOUND_DEVICE_ID, call(info).result);

		ResAgree created = call(create);
		assertEquals(API.ResultCode.SUCCEED, created.result);
		// The date read back must equal the date the create returned, so both calls see one stored
		// record.
		assertEquals(created.date, call(info).date);
		// A second create for the same device is refused as a duplicate.
		assertEquals(API.ResultCode.DUPLICATED_DEVICE_ID, call(create).result);

		assertEquals(API.ResultCode.SUCCEED, call(new Request() {
			@Override
			public void send(IAgreeResultListener listener) {
				framework.reqAgreeWithdraw(listener);
			}
		}).result);
		// Withdrawing removes the stored consent from the server.
		assertTrue(rule.server.agreements.isEmpty());
	}

	@Test
	public void withoutThePhonePermissionNothingIsSent() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		final ResAgree[] answer = new ResAgree[1];
		framework.reqAgreeCreate(new IAgreeResultListener() {
			@Override
			public void onResult(ResAgree resAgree) {
				answer[0] = resAgree;
			}
		});
		// Runs a second of main-looper time and checks that neither the listener nor the server
		// has seen anything.
		SmartPageTestRule.advance(java.time.Duration.ofSeconds(1));
		assertNull(answer[0]);
		assertTrue(rule.server.agreements.isEmpty());
	}
}
