/*
 * Runs the fortune card against a local FortuneServer. setUp clears the framework singletons and
 * the FortuneProfileStore instance, seeds the server with one fortune and two dream entries, and
 * points the DreamSearchTask server URL setting at it before registering a FortuneCardContext.
 * Tests that build views first store a birthday and clear the first-time flag, then wait through
 * CfwTestSupport.await for the server's answers. tearDown stops the server.
 */
package com.cysanix.card;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.card.fortuneint.FortuneCardContext;
import com.cysanix.card.fortuneint.network.DreamSearchTask;
import com.cysanix.card.fortuneint.store.FortuneProfileStore;
import com.cysanix.card.fortuneint.view.ProfilePopup;
import com.cysanix.cardviewer.server.FortuneServer;
import com.cysanix.cfw.CardContext;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.MiniCard;
import com.cysanix.cfw.internal.CardManagerProxy;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.cysanix.cfw.internal.GlobalSettingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FortuneCardTest {
	private Activity mActivity;
	private FortuneServer mServer;
	private FortuneCardContext mCard;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		// Clearing the store's static sInstance gives each test an empty profile, so a birthday
		// set in one test does not leak into the next.
		java.lang.reflect.Field store = FortuneProfileStore.class.getDeclaredField("sInstance");
		store.setAccessible(true);
		store.set(null, null);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		mServer = new FortuneServer();
		// Each fortune part ends in a semicolon. The mini card shows them joined with the
		// semicolons dropped: "A calm day;" and "Good news arrives by evening;" become "A calm
		// dayGood news arrives by evening".
		mServer.addFortune("A calm day;", "Good news arrives by evening;");
		mServer.addDream("돼지 꿈", "7", "Wealth comes your way.");
		mServer.addDream("뱀 꿈", "3", "A helper appears.");
		// The URL setting is written before the card is registered, so the card's requests reach
		// this server.
		GlobalSettingManager.getInstance().setValue(DreamSearchTask.SETTING_SERVER_URL, mServer.getBaseUrl());
		String id = mActivity.getPackageName() + ":com.cysanix.card.fortuneint.FortuneCardContext:1";
		assertTrue(CardManagerProxy.getInstance().addCardContext(id, new HashMap<String, Object>()));
		mCard = (FortuneCardContext) CardManagerProxy.getInstance().getCardContexts().get(id);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void miniCardShowsTodaysFortuneForTheProfile() throws Exception {
		// The birthday is stored as eight digits, year, month, day. Marking the profile as not
		// first-time is done before any view is built.
		FortuneProfileStore.getInstance().setBirthDay("19900315");
		FortuneProfileStore.getInstance().setFirst(false);
		MiniCard mini = mCard.getMiniCard(CardContext.TYPE_MINICARD_SQUARE);
		mini.onAttach(mActivity);
		View view = mini.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		mini.onResume();
		final TextView text = (TextView) view.findViewById(R.id.fortune_mini_entry_description);
		assertTrue(CfwTestSupport.await(() -> text.getText().length() > 0));
		assertEquals("A calm dayGood news arrives by evening", text.getText().toString());
		// The lucky-number pair fills in asynchronously; once its first value is set, the two
		// values must differ.
		assertTrue(CfwTestSupport.await(() -> mCard.getLuckyNumberData().first != null));
		assertNotEquals(mCard.getLuckyNumberData().first, mCard.getLuckyNumberData().second);
	}

	@Test
	public void dreamSearchListsTheMatchingInterpretations() throws Exception {
		// The search word appears in only the first seeded dream entry, so exactly one result
		// comes back, carrying that entry's number 7.
		mCard.requestDreamStory("돼지");
		assertTrue(CfwTestSupport.await(() -> mCard.getListDreamSearchResult().size() > 0));
		assertEquals(1, mCard.getListDreamSearchResult().size());
		assertEquals("7", mCard.getListDreamSearchResult().get(0).number);
	}

	@Test
	public void fullCardShowsTheSavedProfileWithoutTheEditPopup() throws Exception {
		FortuneProfileStore.getInstance().setBirthDay("19900315");
		FortuneProfileStore.getInstance().setFirst(false);
		FullCard full = mCard.getFullCard();
		full.onAttach(mActivity);
		ViewGroup view = (ViewGroup) full.onCreateView(mActivity.getLayoutInflater(), new FrameLayout(mActivity), null);
		// The last child of the full view would be a ProfilePopup if the edit popup had been
		// stacked on top.
		assertFalse(view.getChildAt(view.getChildCount() - 1) instanceof ProfilePopup);
		// The stored 19900315 is shown with dots as 1990.03.15.
		assertEquals("1990.03.15", ((TextView) view.findViewById(R.id.profile_date)).getText().toString());
	}
}
