package com.cysanix.cardviewer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The member account: logging in by e-mail against the member server. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {
	private CardViewerServer mServer;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mServer = new CardViewerServer();
		GlobalSettingManager.getInstance().setValue("dev_http_server_url", mServer.getBaseUrl());
		Map<String, String> member = new HashMap<String, String>();
		member.put("uid", CommonUtils.toUid("kim@example.com"));
		member.put("email", "kim@example.com");
		member.put("password", "secret12");
		member.put("nickname", "Kim");
		mServer.addMember(member);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	private LoginActivity start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		intent.putExtra("KEY_LOGIN_FRAGMENT_ID", LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void emailLoginSignsTheMemberIn() throws Exception {
		final LoginActivity activity = start();
		((EditText) activity.findViewById(R.id.etviewLgoinSelectionEmailLoginEmail)).setText("kim@example.com");
		((EditText) activity.findViewById(R.id.etviewLgoinSelectionEmailLoginPassword)).setText("secret12");
		activity.findViewById(R.id.btnLgoinSelectionEmailLoginOk).performClick();

		assertTrue(CfwTestSupport.await(() -> activity.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(UserInfo.getInstance().isLoggedIn());
		assertEquals("Kim", UserInfo.getInstance().getNickname());
		assertEquals(mServer.getMember(CommonUtils.toUid("kim@example.com")).get("auth_value"), UserInfo.getInstance().getAuthValue());
	}
}
