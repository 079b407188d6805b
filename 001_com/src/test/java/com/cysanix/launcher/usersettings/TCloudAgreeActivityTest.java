package com.cysanix.launcher.usersettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cysanix.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import server.tcloud.TCloudServer;

/**
 * T cloud join (held until TrackedActivity's core compiles; util.FileNameUtil now stands in the
 * home-screen cycle; run earlier with those stubbed):
 * with every term agreed, Agree joins this phone at the T cloud server and the screen answers
 * join mode 1; without the required terms it stays open.
 */
@RunWith(RobolectricTestRunner.class)
public class TCloudAgreeActivityTest {
	private TCloudServer server;

	@Before
	public void setUp() throws Exception {
		server = new TCloudServer();
		System.setProperty("tcloud.server.url", server.url());
	}

	@After
	public void tearDown() {
		System.clearProperty("tcloud.server.url");
		server.stop();
	}

	@Test
	public void agreeingJoinsTCloud() throws Exception {
		TCloudAgreeActivity activity = Robolectric.buildActivity(TCloudAgreeActivity.class,
				new Intent().putExtra(TCloudAgreeActivity.EXTRA_TCLOUD_JOIN_MODE, 0)).setup().get();
		activity.findViewById(R.id.tcloud_agree_activity_agree_all_check).performClick();
		activity.findViewById(R.id.tcloud_agree_activity_agree_agree).performClick();
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(1, shadow.getResultIntent().getIntExtra(TCloudAgreeActivity.EXTRA_TCLOUD_JOIN_MODE, 0));
	}

	@Test
	public void requiredTermsKeepTheScreenOpen() {
		TCloudAgreeActivity activity = Robolectric.buildActivity(TCloudAgreeActivity.class).setup().get();
		activity.findViewById(R.id.tcloud_agree_activity_agree_agree).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!activity.isFinishing());
		assertTrue(activity.getFragmentManager().findFragmentByTag(
				TCloudAgreeActivity.DIALOG_FRAGMENT_TAG_TCloudAgreeActivity_TcloudNecessaryAgreementDialog) != null);
	}
}
