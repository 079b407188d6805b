package com.cysanix.cardviewer.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.controller.page.CardItem;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Adding content to a home: "+" -> app link -> an app becomes a card of the home. */
@RunWith(RobolectricTestRunner.class)
public class AddContentTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.notes";
		app.activityInfo.name = "com.example.notes.Main";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "com.example.notes";
		app.nonLocalizedLabel = "Notes";
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, app);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAppLinkIsAddedToTheHome() {
		mActivity.findViewById(R.id.home_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		mActivity.findViewById(R.id.contents_add_applink).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		GridView apps = (GridView) mActivity.findViewById(R.id.contents_app_listview);
		View cell = apps.getAdapter().getView(0, null, apps);
		apps.performItemClick(cell, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		ArrayList<CardItem> cards = CardContractManager.getInstance().getCardList(PageController.getInstance().getHomeId(), null);
		assertEquals(1, cards.size());
		assertTrue(cards.get(0).getCardId().contains("com.cysanix.card.app.AppCardContext"));
		assertNotNull(mActivity.findViewById(R.id.home_listview).findViewWithTag(cards.get(0).getCardId()));
	}
}
