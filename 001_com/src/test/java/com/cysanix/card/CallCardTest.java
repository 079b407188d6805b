/*
 * Exercises the call card under Robolectric with its contact data supplied by fake
 * content-resolver cursors. Each test resets the framework singletons and the CallCardConfig
 * instance, then registers a CallCardContext through CardManagerProxy under an id built from the
 * package name, the class name and an index. It then drives the card's mini card, full card or
 * popups. Contact data loads asynchronously, so tests poll CallCardConfig.isLoaded through
 * CfwTestSupport.await before asserting on the card's lists or views.
 */
package com.cysanix.card;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.Profile;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.cysanix.card.call.CallCardContext;
import com.cysanix.card.call.CallFullCard;
import com.cysanix.card.call.data.ContactData;
import com.cysanix.card.call.popup.CallCommonPopup;
import com.cysanix.card.call.popup.CallImagePicker;
import com.cysanix.card.call.util.CallCardConfig;
import com.cysanix.card.call.view.CallContactView;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The call card reads the phone's call log and contacts and offers calls from its grid. */
@RunWith(RobolectricTestRunner.class)
public class CallCardTest {
	/**
	 * A fresh activity is built in every setUp; it supplies the content resolver, the layout
	 * inflater and the shadow that records started intents.
	 */
	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		// Clearing CallCardConfig's static sInstance field makes each test build a fresh config,
		// so isLoaded starts over instead of carrying a loaded state left by an earlier test.
		java.lang.reflect.Field config = CallCardConfig.class.getDeclaredField("sInstance");
		config.setAccessible(true);
		config.set(null, null);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Builds a fake cursor: each row's values line up by position with the column names, and rows
	 * come back in the order given.
	 */
	private static RoboCursor cursor(String[] columns, Object[]... rows) {
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(columns));
		cursor.setResults(rows);
		return cursor;
	}

	@Test
	public void recentCallerIsShownAndCalledFromTheGrid() throws Exception {
		ContentResolver resolver = mActivity.getContentResolver();
		long now = System.currentTimeMillis();
		// The shadow resolver matches the exact URI, limit parameter of 30 included. The two rows
		// are a missed call from a long number a minute ago and an incoming call from a two-digit
		// number a second ago.
		shadowOf(resolver).setCursor(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "30").build(), cursor(
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE },
				new Object[] { "01012345678", CallLog.Calls.MISSED_TYPE, now - 60000 },
				new Object[] { "12", CallLog.Calls.INCOMING_TYPE, now - 1000 }));
		// The name lookup is registered only for the long number, encoded into the filter URI
		// path. It yields the name Alice with a null photo URI.
		shadowOf(resolver).setCursor(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode("01012345678")),
				cursor(new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_URI }, new Object[] { "Alice", null }));

		// Card ids take the form package name, colon, card context class name, colon, index.
		String id = mActivity.getPackageName() + ":com.cysanix.card.call.CallCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		final CallCardContext card = (CallCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);
		// await returns whether the condition became true, so assertTrue fails the test if loading
		// never finishes.
		assertTrue(CfwTestSupport.await(() -> CallCardConfig.getInstance().isLoaded()));

		// Two-digit numbers (service codes) are left out; the missed call is the recent contact.
		assertEquals(1, card.getRecentContactDataList().size());
		ContactData alice = card.getRecentContactDataList().getFirst();
		assertEquals("Alice", alice.getName());
		assertEquals(ContactData.TYPE_MISSED, alice.getType());
		// Three favourite entries exist although none was set. That is why the one recent contact
		// sits at grid position 3 further down.
		assertEquals(3, card.getFavoriteContactDataList().size());

		MiniCard mini = card.getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		mini.onAttach(mActivity);
		FrameLayout screen = new FrameLayout(mActivity);
		mActivity.setContentView(screen);
		View miniView = mini.onCreateView(mActivity.getLayoutInflater(), screen, null);
		// The mini view is added to a layout set as the activity's content before update is
		// called.
		screen.addView(miniView);
		mini.update();
		// The result of this wait is not checked; the assertion right after still fails if the
		// name never appears.
		CfwTestSupport.await(() -> "Alice".equals(((TextView) miniView.findViewById(R.id.call_mini_text_name_dummy)).getText().toString()));
		assertEquals("Alice", ((TextView) miniView.findViewById(R.id.call_mini_text_name_dummy)).getText().toString());
		assertEquals(mActivity.getString(R.string.cv10_call_mini_card_contact_type_miss),
				((TextView) miniView.findViewById(R.id.call_mini_text_type_dummy)).getText().toString());

		FullCard full = card.getFullCard();
		full.onAttach(mActivity);
		View fullView = full.onCreateView(mActivity.getLayoutInflater(), screen, null);
		full.onResume();
		GridView grid = (GridView) fullView.findViewById(R.id.call_full_grid_mode_layout);
		// assertSame shows the grid adapter hands out the very ContactData object held in the
		// card's recent list, not a copy.
		assertSame(alice, grid.getAdapter().getItem(3));

		// An empty favourite slot picks a contact; a recent contact is called on a long press.
		grid.performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_PICK, shadowOf(mActivity).getNextStartedActivity().getAction());
		// The long-click listener is invoked directly with position 3 and id 3, the recent
		// contact's slot.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		Intent call = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call URI carries the number exactly as stored in the call log row.
		assertEquals("tel:01012345678", call.getDataString());
	}

	@Test
	public void popupsShownWhenTheScreenIsRecreatedAreClosed() throws Exception {
		// A separate ActivityController is used because this test needs recreate, which the
		// activity built in setUp does not expose.
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		String id = mActivity.getPackageName() + ":com.cysanix.card.call.CallCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		CallCardContext card = (CallCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);
		// The picker gets the card's full card and an empty ContactData. The popup gets the card
		// and FAIL mode. Both are shown through the fragment manager under their own tags.
		CallImagePicker picker = new CallImagePicker(screen.get(), false);
		picker.setFullCard((CallFullCard) card.getFullCard());
		picker.setContactData(ContactData.newInstance());
		picker.show(screen.get().getFragmentManager(), "cv10_CallImagePicker");
		CallCommonPopup popup = new CallCommonPopup();
		popup.setCardContext(card);
		popup.setMode(CallCommonPopup.PopupMode.FAIL);
		popup.show(screen.get().getFragmentManager(), "cv10_CallFavoritePopup");
		// Idling the main looper commits both pending fragment transactions before the activity is
		// recreated.
		shadowOf(Looper.getMainLooper()).idle();

		// re-created without what the card set, neither can act, so neither stays open
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty fragment list after recreation means both restored popups dismissed themselves.
		assertTrue(screen.get().getFragmentManager().getFragments().isEmpty());
	}

	@Test
	public void aLayoutFlipMovesTheContactView() throws Exception {
		String id = mActivity.getPackageName() + ":com.cysanix.card.call.CallCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		// Waiting for the config to load before creating the full view keeps the contact views
		// built from loaded data.
		assertTrue(CfwTestSupport.await(() -> CallCardConfig.getInstance().isLoaded()));
		FullCard full = CardManagerProxy.getInstance().getCardContexts().get(id).getFullCard();
		full.onAttach(mActivity);
		View fullView = full.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		CallContactView myself = (CallContactView) fullView.findViewById(R.id.call_full_contact_view_myself);

		// The hidden view starts sliding in from one image size away.
		myself.flipForChangeLayout();
		// After the flip, the image offset's magnitude equals the image size exactly (delta 0);
		// its sign is not checked.
		assertEquals(myself.getImageSize(), Math.abs(myself.getImageOffsetY()), 0f);
		assertNotEquals(0f, myself.getTextOffsetY(), 0f);
	}

	@Test
	public void ownProfileKeepsItsPhoneNumber() throws Exception {
		ContentResolver resolver = mActivity.getContentResolver();
		// The profile row gives the display name Me with no photo. The phone number comes from a
		// second cursor on the profile's data directory.
		shadowOf(resolver).setCursor(Profile.CONTENT_URI,
				cursor(new String[] { Profile.DISPLAY_NAME, Profile.PHOTO_URI }, new Object[] { "Me", null }));
		shadowOf(resolver).setCursor(Uri.withAppendedPath(Profile.CONTENT_URI, Contacts.Data.CONTENT_DIRECTORY),
				cursor(new String[] { Phone.NUMBER }, new Object[] { "01099998888" }));

		String id = mActivity.getPackageName() + ":com.cysanix.card.call.CallCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		CallCardContext card = (CallCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);
		assertTrue(CfwTestSupport.await(() -> CallCardConfig.getInstance().isLoaded()));

		assertEquals("Me", card.getContactDataMyself().getName());
		assertEquals("01099998888", card.getContactDataMyself().getNumber());
		// The profile number is also written into the config at the slot index reserved for the
		// myself contact view.
		assertEquals("01099998888", CallCardConfig.getInstance().getNumberAt(CallCardContext.INDEX_OF_CONTACT_VIEW_MYSELF));
	}
}
