package com.cysanix.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysanix.store.model.item.ShopThemeCategoryModel;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryPreferences;
import com.cysanix.store.tab.CategoryTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A store tab is new until it is opened, and again when the server dates a newer update. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTabTest {

	@Test
	public void newBadgeUntilTheTabIsOpened() {
		CategoryTab.setPrefernece(new CategoryPreferences(RuntimeEnvironment.getApplication()));
		ShopThemeCategoryModel model = new ShopThemeCategoryModel().setIdx(3).setCategoryType("NEW").setTitle("New").setnBadgeCheckDate(100);
		CategoryGroup.THEME.setCategoryTabs(model);
		assertTrue(CategoryGroup.THEME.isNew());
		// a group's only tab is not shown as a tab of its own
		assertFalse(CategoryGroup.THEME.getCategoryTabs()[0].isVisible());

		CategoryGroup.THEME.getCategoryTabs()[0].updateLatestCheckedDate();
		assertFalse(new CategoryTab(model).isNew());
		assertTrue(new CategoryTab(model.setnBadgeCheckDate(200)).isNew());
		assertFalse(new CategoryTab(new ShopThemeCategoryModel().setIdx(4).setCategoryType("NEW").setTitle("Old")).isNew());
	}
}
