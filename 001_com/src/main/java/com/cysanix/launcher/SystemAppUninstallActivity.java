/*
 * Runs in one of two ways, picked by the UNINSTALL_DOWNLOAD_APP extra. The batch way reads a list
 * of components. For each, it starts the system uninstall screen, or shows the theme-delete notice
 * when the package is the applied theme. Otherwise the intent's data names one package, which the
 * activity looks up and shows as an icon and label in a snippet view; pressing OK closes it. A
 * failed lookup closes the activity at once. The static snippet helpers fill any view holding
 * app_icon and app_name.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.theme.ThemeInfo;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;

public class SystemAppUninstallActivity extends TrackedActivity implements View.OnClickListener {
	private static final String LOG_TAG = "SystemAppUninstallActivity";

	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LauncherLog.d(LOG_TAG, "onCreate(" + savedInstanceState + ")");

		Intent data = getIntent();
		// The batch path sets no layout. It finishes at once unless the applied theme's notice is up,
		// which finishes it when it goes.
		if (data != null && data.getBooleanExtra("UNINSTALL_DOWNLOAD_APP", false)) {
			// On a recreated activity the batch is not run again, so uninstall screens are not
			// launched a second time.
			if (savedInstanceState == null && !uninstallApps(data)) {
				finish();
			}
			return;
		}

		// For a package URI such as package:com.example.app, the scheme-specific part is the
		// package name.
		Uri uri = data.getData();
		String targetPackage = uri.getEncodedSchemeSpecificPart();
		if (targetPackage == null) {
			finish();
			return;
		}

		ApplicationInfo info = null;
		boolean packageNotFound = false;
		final PackageManager pm = getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also finds a package that was removed but whose data was
			// kept.
			info = pm.getApplicationInfo(targetPackage, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			packageNotFound = true;
		}

		if (info == null || packageNotFound) {
			LauncherLog.e(LOG_TAG, "Invalid packageName or componentName in " + uri.toString());
			finish();
			return;
		}

		setContentView(R.layout.system_app_uninstall_activity);
		
		initSnippetForInstalledApp(this, info,
			findViewById(R.id.system_app_uninstall_app_snippet));

		okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == okButton) {
			finish();
		}
	}
	
	/**
	 * Expects snippetView to contain app_icon and app_name views, and returns the same view for
	 * chaining.
	 */
	public static View initSnippet(View snippetView, CharSequence appName, Drawable iconDrawable) {
		ImageView iconView = (ImageView) snippetView.findViewById(R.id.app_icon);
		iconView.setImageDrawable(iconDrawable);
		TextView titleView = (TextView) snippetView.findViewById(R.id.app_name);
		titleView.setText(appName);
		return snippetView;
	}

	public static View initSnippetForInstalledApp(Activity activity, ApplicationInfo info, View snippetView) {
		final PackageManager pm = activity.getPackageManager();
		// Label and icon are loaded through the package manager of the given activity.
		return initSnippet(snippetView, info.loadLabel(pm), info.loadIcon(pm));
	}

	/**
	 * Null entries and components missing a name are skipped. A RuntimeException ends the loop, so
	 * later entries are not processed. Returns whether the applied theme's notice was shown.
	 */
	private boolean uninstallApps(Intent intent) {

		ArrayList<ComponentName> arrCompo = null;
		boolean noticeShown = false;

		try {
			if (intent != null) {
				arrCompo = intent.getParcelableArrayListExtra("UNINSTALL_LIST");
			}

			if (arrCompo == null || arrCompo.isEmpty())
				return false;

			// The applied theme is read once before the loop. If it is null, no package is treated
			// as the theme.
			ThemeInfo ti = LauncherApp.getInstance().getResourceManager().getThemeManager().getAppliedTheme();

			for (ComponentName compo : arrCompo) {
				if (compo == null) {
					continue;
				}
				String targetPackage = compo.getPackageName();
				String targetClassName = compo.getClassName();
				if (targetPackage == null || targetClassName == null) {
					continue;
				}
				if (ti != null && ti.packageName != null && ti.packageName.equals(targetPackage)) {
					// The applied theme is not sent to the uninstaller; the notice dialog handles
					// it and the loop moves on to the next entry.
					Launcher.CreateNoticeThemeDeleteDialog.newInstance(targetPackage, targetClassName).show(getFragmentManager(), "Launcher_CreateNoticeThemeDeleteDialog");
					noticeShown = true;
					continue;
				}
				// The class name travels as the URI fragment.
				Uri packageUri = Uri.fromParts("package", targetPackage, targetClassName);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
				// Each uninstall screen starts in a new task and stays out of recents. Several may
				// start in a row, one per component.
				uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(uninstallIntent);
			}
		} catch (RuntimeException e) {
			LauncherLog.w(LOG_TAG, "Failed to uninstall app", e);
		}
		return noticeShown;
	}

}
