/*
 * Signs a member in locally by setting UserInfo directly, then backs the homes up to Drive from
 * MainActivity's side menu under a chosen file name. The test waits for CardBackupHelper to
 * connect and taps the backup entry again to get the name dialog. It then polls until the backup
 * has ended and a query returns the file. Finally it renames the home, runs
 * CardPlusRecoveryService with the file's DriveId, and waits until the stored home name returns to
 * the backed-up value.
 */
package com.cysanix.cardviewer.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.cysanix.cardviewer.R;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.controller.data.CardContractManager;
import com.cysanix.cardviewer.data.UserInfo;
import com.cysanix.cardviewer.network.CardBackupHelper;
import com.cysanix.cardviewer.network.data.response.ResponseUserInfoObject;
import com.cysanix.cardviewer.service.CardPlusRecoveryService;
import com.cysanix.cfw.internal.CfwTestSupport;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Backing the homes up to Drive from the side menu, and bringing the backup back. */
@RunWith(RobolectricTestRunner.class)
public class DriveBackupTest {
	private MainActivity mActivity;

	@Before
	public void setUp() throws Exception {
		// Runs before the member is set, so the member set below starts from fresh singleton state
		// rather than from earlier tests.
		CfwTestSupport.resetSingletons();
		ResponseUserInfoObject member = new ResponseUserInfoObject();
		member.mUid = "kim";
		UserInfo.getInstance().setUserInfo(member);
		UserInfo.getInstance().setLoggedIn(true);
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupFromTheMenuRestoresTheHomes() throws Exception {
		long homeId = PageController.getInstance().getHomeId();
		// Gives the home a marker name, so the restore can be detected through the name coming
		// back.
		CardContractManager.getInstance().updateHomeName(homeId, "Backed up");

		mActivity.findViewById(R.id.title_bar_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first tap only connects the backup helper; the await below waits for that
		// connection.
		mActivity.findViewById(R.id.llMainMenuSettingBackUp).performClick();
		final CardBackupHelper backup = CardBackupHelper.getInstance();
		assertTrue(CfwTestSupport.await(() -> backup.isConnected()));
		// Advances the clock a second so the repeated tap is not dropped by the menu's half-second
		// repeat guard.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		mActivity.findViewById(R.id.llMainMenuSettingBackUp).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etviewBackupFileName)).setText("mine");
		dialog.findViewById(R.id.cv_dialog_ok).performClick();

		// A one-element array lets the listener store its result, since a lambda cannot assign a
		// captured local.
		final MetadataBuffer[] files = new MetadataBuffer[1];
		assertTrue(CfwTestSupport.await(() -> {
			// A new query is issued on each poll once the backup is no longer running. files[0]
			// stays null until a listener answers, and the poll keeps going until the buffer holds
			// at least one file.
			if (!backup.isBackingUp()) {
				backup.queryBackupFiles(new CardBackupHelper.BackupListener() {
					public void onResult(MetadataBuffer result) {
						files[0] = result;
					}

					public void onFailed() {
					}
				});
			}
			return files[0] != null && files[0].getCount() > 0;
		}));
		Metadata file = files[0].iterator().next();
		assertEquals("mine", file.getTitle());

		// Changes the name after the backup, so only the restore can bring back the marker.
		CardContractManager.getInstance().updateHomeName(homeId, "Changed");
		Intent restore = new Intent(mActivity, CardPlusRecoveryService.class);
		restore.putExtra("KEY_CARD_PLUS_RECOVERY_DRIVE_ID", file.getDriveId());
		// The service is built by hand with the file's DriveId and started with flags 0 and start
		// id 1, as the system would start it.
		Robolectric.buildService(CardPlusRecoveryService.class, restore).create().startCommand(0, 1);
		assertTrue(CfwTestSupport.await(() -> "Backed up".equals(CardContractManager.getInstance().getHome(homeId).getName())));
	}
}
