/*
 * Resets singletons and starts MainActivity, then renames the current home through the settings
 * popup and its rename dialog. The new name is checked in both the stored home and PageController.
 * findText is package-visible so MainMenuTest can reuse it to pick popup entries by their text.
 */
package com.cysanix.cardviewer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cfw.internal.CfwTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Managing homes from the home's settings menu: rename a home. */
@RunWith(RobolectricTestRunner.class)
public class ManageHomesTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		CfwTestSupport.resetSingletons();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Searches the view tree depth-first, parent before children, and returns the first TextView
	 * (Buttons included) whose text equals the given text. contentEquals also matches styled
	 * CharSequence text. The search returns null if nothing matches, and the callers click the
	 * result directly.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void renameFromTheSettingsMenu() {
		mActivity.findViewById(R.id.title_bar_setting).performClick();
		PopupWindow menu = shadowOf(mActivity.getApplication()).getLatestPopupWindow();
		// Matching the localized string keeps the lookup working in whatever locale the resources
		// resolve to.
		findText(menu.getContentView(), mActivity.getString(R.string.home_card_setting_rename)).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.home_dialog_rename_edit)).setText("Work");
		// The positive button confirms the rename; the idle lets it be stored and shown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		long homeId = PageController.getInstance().getHomeId();
		// Both the stored home and the controller's cached name are checked, since either could
		// keep the old name.
		assertEquals("Work", CardContractManager.getInstance().getHome(homeId).getName());
		assertEquals("Work", PageController.getInstance().getHomeName());
	}
}
