/*
 * Runs each check-in test under the Asia/Seoul default zone, with one email member seeded on a
 * local viewer server. signIn drives the login screen until it finishes, so UserInfo holds the
 * member's uid. Each test then opens a full card through ViewerTestSupport.openEventsFullCard with
 * start and end dates formatted yyyy-MM-dd. The tests read either the remaining-count text or the
 * month grid. The zone is swapped in before the server starts and restored after it stops, so
 * later tests get the JVM's previous default zone back.
 */
package com.cysanix.cardviewer.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.constant.LoginConstants;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.server.CardViewerServer;
import com.cysanix.cardviewer.util.CommonUtils;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Daily check-in events: a signed-in member's full card lists its event, and a tap checks in at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class CheckInEventTest {
	private CardViewerServer mServer;
	/**
	 * Captured when the instance is built, which happens before setUp replaces the default zone,
	 * so tearDown can put the original zone back.
	 */
	private final java.util.TimeZone mZone = java.util.TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// check-ins are shown in Korea (KR only), and their day counts take days without clock changes
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Seoul"));
		mServer = ViewerTestSupport.startServer();
		Map<String, String> member = new HashMap<String, String>();
		// The member is keyed by the uid CommonUtils.toUid derives from its email, so the check-in
		// lookup below can use UserInfo's uid.
		member.put("uid", CommonUtils.toUid("kim@example.com"));
		member.put("email", "kim@example.com");
		member.put("password", "secret12");
		mServer.addMember(member);
	}

	@After
	public void tearDown() {
		mServer.stop();
		java.util.TimeZone.setDefault(mZone);
	}

	/**
	 * Signs in through the real login screen, opened straight at the selection fragment, and
	 * treats the screen finishing as the sign that the login succeeded.
	 */
	private void signIn() throws Exception {
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		login.putExtra("KEY_LOGIN_FRAGMENT_ID", LoginConstants.LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION);
		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// Lets queued main-looper work run so the selection fragment's fields exist before
		// findViewById looks them up.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.etviewLgoinSelectionEmailLoginEmail)).setText("kim@example.com");
		((EditText) activity.findViewById(R.id.etviewLgoinSelectionEmailLoginPassword)).setText("secret12");
		activity.findViewById(R.id.btnLgoinSelectionEmailLoginOk).performClick();
		// await polls the condition, and assertTrue fails the test if the screen never finishes.
		assertTrue(CfwTestSupport.await(() -> activity.isFinishing()));
	}

	@Test
	public void theCardsEventIsListedAndATapChecksIn() throws Exception {
		signIn();

		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = Calendar.getInstance();
		// the event runs into next month, as a two-day event does on a month's last day
		end.add(Calendar.MONTH, 1);
		// Adding a month and then setting the day to 1 gives the first of next month. On 31
		// January 2026 the add clamps to 28 February, and setting the day then yields 1 February.
		end.set(Calendar.DATE, 1);
		// Both dates are formatted in the zone set in setUp, so "today" here matches the day the
		// app counts.
		final FullCardActivity full = ViewerTestSupport.openEventsFullCard(mServer, 1, 5, day.format(new Date()), day.format(end.getTime()));

		// Tapping the drag view sends today's check-in to the server.
		full.findViewById(R.id.sliding_drag_view).performClick();
		final String uid = UserInfo.getInstance().getUid();
		// yyyyMMdd is the form in which the server's check-in list is compared against today.
		final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		assertTrue(CfwTestSupport.await(() -> mServer.getCheckins(7, uid).contains(today)));
		// the month's calendar counts the day: 4 of 5 to go
		assertTrue(CfwTestSupport.await(() -> "4".equals(((TextView) full.findViewById(R.id.TxtCheckRemain)).getText().toString())));
	}

	@Test
	public void aSignedOutMemberSeesTheEventsStartMonth() throws Exception {
		// 31 January to 1 February 2026: January, starting on a Thursday (4 blank days), 31 days
		FullCardActivity full = ViewerTestSupport.openEventsFullCard(mServer, 1, 5, "2026-01-31", "2026-02-01");
		// signIn is not called here, so the grid is read with no member and no check-ins.
		android.widget.GridView month = full.findViewById(R.id.GridMonth);
		assertEquals(4 + 31, month.getAdapter().getCount());
	}

	@Test
	public void aStampEventCountsTodaysCheckIn() throws Exception {
		signIn();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar end = Calendar.getInstance();
		// Four days after today makes a five-day run that counts today as its first day.
		end.add(Calendar.DATE, 4);
		final FullCardActivity full = ViewerTestSupport.openEventsFullCard(mServer, 2, 5, day.format(new Date()), day.format(end.getTime()));
		full.findViewById(R.id.sliding_drag_view).performClick();
		// five days in a row: today's stamp leaves 4
		assertTrue(CfwTestSupport.await(() -> "4".equals(((TextView) full.findViewById(R.id.TxtCheckRemain)).getText().toString())));
	}
}
