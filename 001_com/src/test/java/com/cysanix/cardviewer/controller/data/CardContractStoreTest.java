/*
 * Exercises CardContractManager, the store of homes and their cards reached through getInstance,
 * together with CardHomeDataManager and CardDataHelper, which work on top of it. setUp clears the
 * private sInstance field by reflection so each test starts from a new store. The tests cover
 * several cases: adding, renaming, recolouring and deleting homes; keeping and ordering cards per
 * home; removing a home's crop images by file name; and checking that a restore from a backup with
 * an incomplete home fails without touching the data already stored.
 */
package com.cysanix.cardviewer.controller.data;

import android.content.Context;

import com.cysanix.cardviewer.constant.LoginConstants.RecoveryResult;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cardviewer.controller.page.HomeInfo;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.util.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CardContractStoreTest {
	private Context mContext;
	private CardContractManager mStore;

	@Before
	public void setUp() throws Exception {
		// sInstance is private, so reflection sets it to null; the getInstance call below then
		// builds a new manager instead of reusing one from an earlier test.
		java.lang.reflect.Field f = CardContractManager.class.getDeclaredField("sInstance");
		f.setAccessible(true);
		f.set(null, null);
		mContext = RuntimeEnvironment.getApplication();
		mStore = CardContractManager.getInstance();
	}

	/**
	 * Builds a card whose title equals its id; only the home id, card id and page index matter to
	 * the assertions.
	 */
	private CardItem card(long homeId, String cardId, int pageIndex) {
		CardItem item = new CardItem();
		item.setHomeId(homeId);
		item.setCardId(cardId);
		item.setTitle(cardId);
		item.setPageIndex(pageIndex);
		return item;
	}

	@Test
	public void manageHomesAddRenameRecolourDelete() {
		CardHomeDataManager homes = new CardHomeDataManager();
		// With nothing stored yet, loading yields exactly one home, the default one named "My
		// Home", whose id is kept in the HOME preference channel.
		homes.loadHomeList();
		assertEquals(1, homes.getHomeCount());
		long defaultId = PrefStore.Channel.HOME.getLong(mContext, PrefStore.PrefKey.HOME_DEFAULT_HOME.getKey());
		assertEquals("My Home", mStore.getHome(defaultId).getName());

		long workId = homes.addHome("Work");
		assertEquals(2, homes.getHomeCount());
		// Index 1 is the home just added, after the default home at index 0.
		HomeInfo work = homes.getHomeList().get(1);
		work.setName("Office");
		assertTrue(homes.updateHome(work));
		assertTrue(mStore.updateHomeColor(workId, 3));
		assertEquals("Office", mStore.getHome(workId).getName());
		assertEquals(3, mStore.getHome(workId).getColor());

		mStore.insertCardItem(card(workId, "weather", 0));
		// The work home is made current and given a card before deletion, so the checks below can
		// show that deleteHome drops the home's cards and picks a new current home.
		PrefStore.Channel.HOME.put(mContext, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey(), workId);
		assertTrue(homes.deleteHome(mContext, work));
		assertEquals(1, homes.getHomeCount());
		assertNull(mStore.getHome(workId));
		assertTrue(mStore.getCardList(workId, null).isEmpty());
		// The deleted home was current: the default home takes its place.
		assertEquals(defaultId, PrefStore.Channel.HOME.getLong(mContext, PrefStore.PrefKey.HOME_CURRENT_HOME.getKey()));
	}

	@Test
	public void removingAHomeKeepsTheCropImagesOfAnotherHome() throws Exception {
		long workId = mStore.addHome("Work", 0);
		// Crop images are named by home id, then "_cropImage_", then an index. With id 5, the
		// files are "5_cropImage_1" and "15_cropImage_1". The second name ends with the first, so
		// it survives only if removal matches the name from its start.
		File mine = new File(mContext.getFilesDir(), workId + "_cropImage_1");
		File other = new File(mContext.getFilesDir(), "1" + workId + "_cropImage_1");
		assertTrue(mine.createNewFile() && other.createNewFile());

		new CardDataHelper(mContext).removeHome(workId);
		assertNull(mStore.getHome(workId));
		assertFalse(mine.exists());
		assertTrue(other.exists());
	}

	@Test
	public void cardsAreKeptPerHomeAndOrdered() {
		long otherId = mStore.addHome("Other", 0);
		// Home 1 gets news at page 2 and fortune at page 1, inserted out of order, and the other
		// home gets its own news card with the same card id.
		mStore.insertCardItem(card(1, "news", 2));
		CardItem fortune = card(1, "fortune", 1);
		mStore.insertCardItem(fortune);
		mStore.insertCardItem(card(otherId, "news", 0));

		// Ordering by the page_index column puts fortune (page 1) before news (page 2). The other
		// home's news card is left out, so cards are kept per home even when card ids are equal.
		ArrayList<CardItem> cards = mStore.getCardList(1, "page_index");
		assertEquals(2, cards.size());
		assertEquals("fortune", cards.get(0).getCardId());
		assertTrue(mStore.hasCard(otherId, "news"));
		assertFalse(mStore.hasCard(otherId, "fortune"));

		// The flags are changed on the in-memory item and saved through updateCardItem; the fresh
		// read through getCardItem shows that both were stored.
		fortune.setLocked(true);
		fortune.setEnabled(false);
		assertTrue(mStore.updateCardItem(fortune));
		CardItem stored = mStore.getCardItem(1, "fortune");
		assertTrue(stored.isLocked());
		assertFalse(stored.isEnabled());

		// Deletion goes by the stored row id and removes only that card: news in the same home
		// stays.
		assertTrue(mStore.deleteCardItem(stored.getId()));
		assertNull(mStore.getCardItem(1, "fortune"));
		assertTrue(mStore.hasCard(1, "news"));
	}

	@Test
	public void aBackupWithAnIncompleteHomeLeavesTheHomesAsTheyWere() throws Exception {
		long workId = mStore.addHome("Work", 0);
		mStore.insertCardItem(card(workId, "news", 0));
		// the second home of the backup has no name
		File file = new File(mContext.getCacheDir(), "backup.json");
		FileOutputStream out = new FileOutputStream(file);
		out.write("{\"homes\":[{\"id\":1,\"name\":\"Home\",\"color\":0,\"cards\":[]},{\"id\":2,\"color\":0,\"cards\":[]}]}".getBytes("UTF-8"));
		out.close();

		// The restore must report FAIL, and the Work home must still have its name and its news
		// card afterwards.
		assertEquals(RecoveryResult.FAIL, mStore.restoreContract(file.getPath(), true));
		assertEquals("Work", mStore.getHome(workId).getName());
		assertTrue(mStore.hasCard(workId, "news"));
	}
}
