/*
 * Drives the check-in event's membership calls against a local server in the ko-rKR locale. setUp
 * registers the KIM member on the server, marks that user as logged in on the client with the same
 * session value, and opens the full card of an event that runs from today to tomorrow, keeping its
 * FullCardFragment. One test starts the join screen from the fragment, fills in and submits the
 * e-mail form, then checks the new server record and the saved preferences. The other logs in
 * through the fragment and checks the saved session and the toast.
 */
package com.cysanix.cardviewer.fragment;

import android.app.Activity;
import android.widget.EditText;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.activity.FullCardActivity;
import com.cysanix.cardviewer.attendancecheck.AppPreferences;
import com.cysanix.cardviewer.attendancecheck.JoinActivity;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.network.data.response.ResponseUserInfoObject;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The check-in event's own member calls: joining from the event's card, and the full card's log-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class CheckInMemberTest {
	/**
	 * KIM is the uid held by both the server and UserInfo for this member, derived from an e-mail
	 * address by CommonUtils.toUid.
	 */
	private static final String KIM = CommonUtils.toUid("kim@example.com");
	private CardViewerServer mServer;
	private FullCardActivity mFull;
	private FullCardFragment mFragment;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		Map<String, String> member = new HashMap<String, String>();
		member.put("uid", KIM);
		member.put("password", "secret12");
		member.put("auth_value", "session1");
		mServer.addMember(member);
		// The client-side user info, session and logged-in flag are set to match the server's
		// member, so the full card opens for that session.
		ResponseUserInfoObject info = new ResponseUserInfoObject();
		info.mUid = KIM;
		UserInfo.getInstance().setUserInfo(info);
		UserInfo.getInstance().setAuthValue("session1");
		UserInfo.getInstance().setLoggedIn(true);

		// The event runs from today to tomorrow in yyyy-MM-dd, so it is open on whatever day the
		// test runs.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 1);
		mFull = ViewerTestSupport.openEventsFullCard(mServer, 1, 5, day.format(new Date()), day.format(end.getTime()));
		mFragment = (FullCardFragment) mFull.getSupportFragmentManager().findFragmentById(R.id.flFullcardContainer);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void joiningByEmailRegistersTheMemberWithItsDetails() throws Exception {
		// what the event's join dialog does for an e-mail account
		shadowOf((android.telephony.TelephonyManager) mFull.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setSimOperatorName("olleh");
		// The intent that moveJoinActivity starts is taken from the full card's shadow and used to
		// build JoinActivity, so extras set by the fragment reach the join screen.
		mFragment.moveJoinActivity("email", 3, "image", null, null);
		final JoinActivity join = Robolectric.buildActivity(JoinActivity.class, shadowOf(mFull).getNextStartedActivity()).setup().get();
		((EditText) join.findViewById(R.id.EditJoinEmail)).setText("lee@example.com");
		((EditText) join.findViewById(R.id.EditJoinPassword)).setText("pass1234");
		((EditText) join.findViewById(R.id.EditJoinPasswordConfirm)).setText("pass1234");
		// Tapping the female button sets the gender, which the server then stores as "F".
		join.findViewById(R.id.TxtJoinFemale).performClick();
		join.findViewById(R.id.BtnJoinPrivacy1).performClick();
		// Opening the first privacy section loads /policy under the server's base URL into its
		// WebView.
		assertEquals(mServer.getBaseUrl() + "/policy", shadowOf((android.webkit.WebView) join.findViewById(R.id.WebJoinPrivacy1)).getLastLoadedUrl());
		// Both privacy boxes are ticked before the join button is pressed.
		join.findViewById(R.id.ChkJoinPrivacy1).performClick();
		join.findViewById(R.id.ChkJoinPrivacy2).performClick();
		join.findViewById(R.id.BtnJoin).performClick();

		// Joining finishes asynchronously; the test waits for a showing dialog before it reads the
		// server.
		assertTrue(CfwTestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// The uid saved in preferences after joining is used as the key into the server's members,
		// which ties the saved login to the record just created.
		Map<String, String> lee = mServer.getMember(AppPreferences.getInstance().getString("uid"));
		assertEquals("lee@example.com", lee.get("email"));
		assertEquals("pass1234", lee.get("password"));
		assertEquals("F", lee.get("gender"));
		assertEquals(lee.get("auth_value"), AppPreferences.getInstance().getString("auth_value"));
		assertEquals("", AppPreferences.getInstance().getString("password")); // the session stands in for it
		// loginType holds the 3 passed to moveJoinActivity.
		assertEquals(3, AppPreferences.getInstance().getInt("loginType"));
		// Confirming the dialog finishes the join screen with RESULT_OK for its caller.
		ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_ok).performClick();
		assertTrue(join.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
	}

	@Test
	public void theFullCardLogsTheMemberIn() throws Exception {
		// Logs in with KIM's password and login type 3. The wait ends once loginType 3 is saved;
		// after that, the session and uid must match the server's member.
		mFragment.requestAuthLogin(KIM, "secret12", 3);

		assertTrue(CfwTestSupport.await(() -> AppPreferences.getInstance().getInt("loginType") == 3));
		assertEquals("session1", AppPreferences.getInstance().getString("auth_value"));
		assertEquals(KIM, AppPreferences.getInstance().getString("uid"));
		// The expected toast text is the Korean message selected by the ko-rKR qualifier.
		assertEquals("로그인 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
	}
}
