/*
 * Starts the viewer server with one email member before each test, then drives LoginActivity
 * through its screens. start builds the activity with an optional fragment id, type fills a field,
 * and click waits a second before tapping so the screens' repeat guard does not drop the tap.
 * logIn and editProfile build on these helpers. Results are read from UserInfo on the client and
 * from the server's stored member map.
 */
package com.cysanix.cardviewer.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.ViewerTestSupport;
import com.cysanix.cardviewer.constant.LoginConstants.LoginFragmentId;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.fragment.login.LoginSelectionFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The member account against the member server: sign up, log in, profile, passwords, log out, withdraw. */
@RunWith(RobolectricTestRunner.class)
public class MemberLoginTest {
	/**
	 * The uid derived from the member's email; it is the key for getMember on the server.
	 */
	private static final String KIM = CommonUtils.toUid("kim@example.com");
	private CardViewerServer mServer;
	/**
	 * The screen the helpers act on. start and fillSignUp replace it, so helpers always work on
	 * the latest screen.
	 */
	private LoginActivity mActivity;

	@Before
	public void setUp() throws Exception {
		mServer = ViewerTestSupport.startServer();
		Map<String, String> member = new HashMap<String, String>();
		member.put("uid", KIM);
		member.put("email", "kim@example.com");
		member.put("password", "secret12");
		member.put("nickname", "Kim");
		member.put("provider", "email");
		mServer.addMember(member);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Starts the login screen as the main menu does (null: the screen it picks itself). */
	private LoginActivity start(LoginFragmentId id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// With no id the extra is absent, and the screen picks its own first page.
		if (id != null) {
			intent.putExtra("KEY_LOGIN_FRAGMENT_ID", id);
		}
		mActivity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return mActivity;
	}

	private void type(int id, String text) {
		((EditText) mActivity.findViewById(id)).setText(text);
	}

	/** Clicks a view a second after the last click (the screens drop a click that follows within half a second). */
	private void click(int id) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mActivity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void logIn(String password) {
		start(LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION);
		type(R.id.etviewLgoinSelectionEmailLoginEmail, "kim@example.com");
		type(R.id.etviewLgoinSelectionEmailLoginPassword, password);
		click(R.id.btnLgoinSelectionEmailLoginOk);
	}

	/** Logs in, then opens the profile editor from the profile screen. */
	private void editProfile() throws Exception {
		logIn("secret12");
		// The login screen finishing is the sign that the login succeeded.
		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		// Started again without a fragment id after logging in, the screen is expected to show the
		// profile, whose edit button is tapped next.
		start(null);
		click(R.id.iviewLoginProfileInfoTitleBarEdit);
	}

	@Test
	public void emailLoginSignsTheMemberIn() throws Exception {
		logIn("secret12");
		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertTrue(UserInfo.getInstance().isLoggedIn());
		assertEquals("Kim", UserInfo.getInstance().getNickname());
		// The client's auth value must be the one the server issued for this member.
		assertEquals(mServer.getMember(KIM).get("auth_value"), UserInfo.getInstance().getAuthValue());
	}

	@Test
	public void aWrongPasswordIsRefusedAndShown() throws Exception {
		logIn("wrongpass");
		// The expected message is element 1 of the invalid-password array resource.
		final String shown = mActivity.getResources().getStringArray(R.array.cv_result_invalid_password)[1];
		assertTrue(CfwTestSupport.await(() -> shown.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
		// A refused login leaves the screen open and the member signed out.
		assertFalse(mActivity.isFinishing());
		assertFalse(UserInfo.getInstance().isLoggedIn());
	}

	/** Fills the sign-up form of the login screen's main page, as a woman who agrees to the terms. */
	private void fillSignUp(String name, String email, String password) {
		// a guest opens the login screen from the side menu's profile
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.title_bar_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.llMainMenuProfile).performClick();
		// The login screen is built from the intent the home's profile entry started, as it would
		// open for a guest.
		mActivity = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		click(R.id.btnLoginMainJoinEmail);
		type(R.id.etviewLgoinAdditionalInfoName, name);
		type(R.id.etviewLgoinAdditionalInfoEmail, email);
		type(R.id.etviewLgoinAdditionalInfoPW, password);
		type(R.id.etviewLgoinAdditionalInfoRePW, password);
		// Picks the female option, then ticks the terms and personal-information boxes the form
		// requires.
		click(R.id.llLgoinAdditionalInfoFemale);
		click(R.id.iviewLgoinAdditionalInfoTerms);
		click(R.id.iviewLgoinAdditionalInfoPersonalInfo);
	}

	@Test
	public void signUpByEmailMakesAMemberAndLogsIn() throws Exception {
		for (String google : new String[] { "lee@example.com", "lee.work@example.com" }) {
			// Two device accounts of the com.google type both begin with the typed prefix; the
			// member is expected under the first one added.
			shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new android.accounts.Account(google, "com.google"));
		}
		fillSignUp("Lee", "lee", "password1");
		click(R.id.tviewLgoinAdditionalInfoEmailPView); // the device's Google account that begins so
		click(R.id.tviewLgoinAdditionalInfoTerms);
		// The terms link on the form loads the server's terms page in the login web view; the back
		// tap then returns to the form.
		assertEquals(mServer.getBaseUrl() + "/policy/terms", shadowOf((android.webkit.WebView) mActivity.findViewById(R.id.wviewLogin)).getLastLoadedUrl());
		click(R.id.iviewLoginWebviewTitleBarBack);
		click(R.id.btnLgoinAdditionalInfoJoin);

		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		Map<String, String> lee = mServer.getMember(CommonUtils.toUid("lee@example.com"));
		assertEquals("password1", lee.get("password"));
		// The female option is stored on the server as gender F.
		assertEquals("F", lee.get("gender"));
		assertTrue(UserInfo.getInstance().isLoggedIn());
		assertEquals("Lee", UserInfo.getInstance().getNickname());
		assertEquals("email", UserInfo.getInstance().getProvider());
	}

	@Test
	public void aTermsPageOutlivesARotation() {
		// The controller is kept so recreate can rebuild the activity, as a rotation does.
		org.robolectric.android.controller.ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		mActivity = login.get();
		click(R.id.btnLoginMainJoinEmail);
		click(R.id.tviewLgoinAdditionalInfoTerms);
		login.recreate();
		// After recreation, the restored current fragment must still have its view.
		assertNotNull(login.get().getCurFragment().getView());
	}

	@Test
	public void signingUpAsAMemberOffersToLogIn() throws Exception {
		// Signing up with the seeded member's details makes the server answer that the member
		// exists, and the dialog offers to log in instead.
		fillSignUp("Kim", "kim@example.com", "secret12");
		click(R.id.btnLgoinAdditionalInfoJoin);
		// The dialog appears only after the server answers, so its OK button is polled for.
		assertTrue(CfwTestSupport.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_ok) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_ok).performClick();

		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		assertTrue(UserInfo.getInstance().isLoggedIn());
		assertEquals(mServer.getMember(KIM).get("auth_value"), UserInfo.getInstance().getAuthValue());
	}

	@Test
	public void theProfileShowsTheMemberAndSavesItsEdits() throws Exception {
		// Catalogue box 1 offers two packages; the profile's new-card tab is expected to count
		// both.
		mServer.addCatalogueBox(1, new org.json.JSONObject().put("app_list", new org.json.JSONArray()
				.put(new org.json.JSONObject().put("package_name", "com.cysanix.card.call"))
				.put(new org.json.JSONObject().put("package_name", "com.cysanix.card.weather"))));
		editProfile();
		type(R.id.etviewLoginEditProfileName, "Kim Minji");
		type(R.id.etviewLoginEditProfileIntroduction, "Hello");
		click(R.id.rlLoginEditProfileTitleBarOk);

		// Polls for the view and its text together, because the profile is shown again only after
		// the save answers.
		assertTrue(CfwTestSupport.await(() -> mActivity.findViewById(R.id.tviewLoginProfileNickname) != null
				&& "Kim Minji".equals(((TextView) mActivity.findViewById(R.id.tviewLoginProfileNickname)).getText().toString())));
		assertEquals("kim@example.com", ((TextView) mActivity.findViewById(R.id.tviewLoginProfileEmail)).getText().toString());
		// the cards the member has not got yet, of all the server offers
		final TextView newCards = mActivity.findViewById(R.id.tviewLoginProfileTabNewCard);
		assertTrue(CfwTestSupport.await(() -> mActivity.getString(R.string.login_profile_tab_new_card, 2).equals(newCards.getText().toString())));
		// The introduction is stored on the server under self_intro.
		assertEquals("Hello", mServer.getMember(KIM).get("self_intro"));
	}

	@Test
	public void aPhotoFromTheAlbumBecomesTheProfilePhoto() throws Exception {
		editProfile();
		click(R.id.flLoginEditProfilePhoto);
		android.view.ViewGroup photoMenu = (android.view.ViewGroup) ((android.view.ViewGroup) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.content)).getChildAt(0);
		photoMenu.getChildAt(1).performClick(); // the album
		// An 8 by 8 JPEG at quality 90 in the cache directory stands as the album's picture.
		java.io.File picture = new java.io.File(mActivity.getCacheDir(), "me.jpg");
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new java.io.FileOutputStream(picture));
		// The album pick is answered with the picture's file URI. The crop request started next
		// names its output file in EXTRA_OUTPUT; the picture is copied there as the cropped
		// result, and the crop is answered with OK and no data.
		Intent pick = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
		Intent crop = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		android.net.Uri cropped = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.nio.file.Files.copy(picture.toPath(), new java.io.File(cropped.getPath()).toPath());
		shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, null);
		click(R.id.rlLoginEditProfileTitleBarOk);

		// the profile shows the photo as the server gives it back (the image loader hands it on after 100 ms)
		assertTrue(CfwTestSupport.await(() -> {
			// Each poll advances the clock 100 ms so the image loader's delayed hand-off runs.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			android.widget.ImageView photo = mActivity.findViewById(R.id.iviewLoginProfilePhoto);
			return photo != null && photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& ((android.graphics.drawable.BitmapDrawable) photo.getDrawable()).getBitmap() != null;
		}));
		// The client keeps the image URL the server stored for the member.
		assertEquals(mServer.getMember(KIM).get("profile_image"), UserInfo.getInstance().getProfileImageUrl());
	}

	@Test
	public void changingThePasswordTakesTheNewOne() throws Exception {
		editProfile();
		click(R.id.btnLoginEditProfileChangePassword);
		// The current password first, then the new one typed twice.
		type(R.id.etviewLoginChangePwPassword, "secret12");
		type(R.id.etviewLoginChangePwNewPassword, "newsecret");
		type(R.id.etviewLoginChangePwNewPasswordRe, "newsecret");
		click(R.id.btnLoginChangePwOk);

		assertTrue(CfwTestSupport.await(() -> "newsecret".equals(mServer.getMember(KIM).get("password"))));
		// The change returns to the profile editor, where the logout button is found again.
		assertTrue(CfwTestSupport.await(() -> mActivity.findViewById(R.id.btnLoginEditProfileLogout) != null));
	}

	@Test
	public void resettingThePasswordReplacesIt() throws Exception {
		start(LoginFragmentId.ID_LOGIN_FRAGMENT_SELECTION);
		click(R.id.tviewLgoinSelectionEmailLoginFindPassword);
		type(R.id.etviewFindPwName, "Kim");
		type(R.id.etviewLoginFindPwEmail, "kim@example.com");
		click(R.id.btnLoginFindPwOk);

		// The reset password is not known to the test, so it checks only that the stored one
		// changed; the screen then goes back to the login selection.
		assertTrue(CfwTestSupport.await(() -> !"secret12".equals(mServer.getMember(KIM).get("password"))));
		assertTrue(CfwTestSupport.await(() -> mActivity.getCurFragment() instanceof LoginSelectionFragment));
	}

	@Test
	public void logOutEndsTheSession() throws Exception {
		editProfile();
		click(R.id.btnLoginEditProfileLogout);
		// Logout asks for confirmation in a dialog before it proceeds.
		ShadowDialog.getLatestDialog().findViewById(R.id.cv_dialog_ok).performClick();

		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		assertFalse(UserInfo.getInstance().isLoggedIn());
		// Logging out also removes the server's auth value for the member.
		assertNull(mServer.getMember(KIM).get("auth_value"));
	}

	@Test
	public void withdrawalRemovesTheMember() throws Exception {
		editProfile();
		click(R.id.btnLoginEditProfileDeleteAccount);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etviewPassword)).setText("secret12");
		dialog.findViewById(R.id.cv_dialog_ok).performClick();

		assertTrue(CfwTestSupport.await(() -> mActivity.isFinishing()));
		// getMember returns null once the server has removed the member entirely.
		assertNull(mServer.getMember(KIM));
		assertFalse(UserInfo.getInstance().isLoggedIn());
	}
}
