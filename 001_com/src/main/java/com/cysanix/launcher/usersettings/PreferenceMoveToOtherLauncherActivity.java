/*
 * Lists the other apps that can serve as the home screen and, on a tap, asks for confirmation
 * before switching to the chosen one. onCreate asks the package manager for every activity
 * handling the home intent, sorts the results by display label, and drops entries from this app's
 * own package. It fills two lists in step: SettingItem rows for the adapter and the matching
 * ResolveInfo entries. That keeps a row position valid for both. A row tap passes the app's
 * package and activity class name to CreateMoveToOtherLauncherDialog; its OK button starts that
 * activity, closes this screen and ends the current process.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreferenceMoveToOtherLauncherActivity extends TrackedActivity{

	private ListView listView;
	/**
	 * Filled in the same order as the adapter's items, so index i here and row i in the list
	 * always refer to the same app.
	 */
	private List<ResolveInfo> resolveInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_list_activity);

		ArrayList<SettingItem> items = new ArrayList<SettingItem>();
		
		final PackageManager packageManager = getPackageManager();
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(i, 0);
		// Sorting happens before filtering, so the remaining rows stay in label order after this
		// app's own entry is removed.
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
		resolveInfos = new ArrayList<ResolveInfo>();
		
		for (ResolveInfo info : apps) {
			// If three apps answer the home intent and one of them is this package, only two rows
			// are shown.
			if(!getPackageName().equals(info.activityInfo.packageName)) {
				SettingItem item = new SettingItem();
				item.title = info.activityInfo.loadLabel(packageManager).toString();
				item.iconDrawable = info.activityInfo.loadIcon(packageManager);
				items.add(item);
				resolveInfos.add(info);
			}
		}

		listView = (ListView) findViewById(R.id.preference_list);
		listView.setAdapter(new PreferenceListAdapter(this, items));
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // The position needs no translation because the list has no header rows and
		        // resolveInfos was built in step with the adapter items.
		        ResolveInfo info = (ResolveInfo) resolveInfos.get(position);
		        CreateMoveToOtherLauncherDialog.newInstance(info.activityInfo.packageName, info.activityInfo.name).show(getFragmentManager(), "PreferenceMoveToOtherLauncherActivity_CreateMoveToOtherLauncherDialog");
			}
		});
		
		// The OK row is hidden because tapping a row already opens the confirmation dialog.
		findViewById(R.id.btn_preference_ok_parent).setVisibility(View.GONE);
		
		setLogEventForStart("Settings Open other launcher");
	}
	
	public static class CreateMoveToOtherLauncherDialog extends DialogFragment{
		/**
		 * The values travel in the arguments bundle rather than fields, so they are still there
		 * when the system recreates the fragment from its saved state.
		 */
		public static CreateMoveToOtherLauncherDialog newInstance(String packageName, String name) {
		    CreateMoveToOtherLauncherDialog frag = new CreateMoveToOtherLauncherDialog();
		    Bundle args = new Bundle();
		    args.putString("packageName", packageName);
			args.putString("name", name);
		    frag.setArguments(args);
		    return frag;
		}
		
		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final String packageName = getArguments().getString("packageName");
			final String name = getArguments().getString("name");
			
			final Dialog d = new Dialog(getActivity());
			
			// Inflated with a null parent because the dialog window has no parent view yet; the
			// lint warning for that is suppressed above.
			ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
			d.setContentView(dialogView);
			
			TextView title = (TextView) dialogView.findViewById(R.id.title);
			title.setText(R.string.setting_management_move_to_other_launcher_dialog_title);
			
			FrameLayout content = (FrameLayout) dialogView.findViewById(R.id.content);
			// Inflated against content with attachToRoot false, so content's layout parameters
			// apply while the view is added explicitly on the next line.
			TextView text = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, content, false);
			content.addView(text);
			text.setText(R.string.setting_management_move_to_other_launcher_dialog_description);
			
			FrameLayout btnCancel = (FrameLayout) dialogView.findViewById(R.id.btn_preference_cancel);
			FrameLayout btnOK = (FrameLayout) dialogView.findViewById(R.id.btn_preference_ok);
			
			btnOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Targets the exact activity by package and class name rather than the home
					// category, so the selected app is the one that opens.
					Intent lanucher = new Intent(Intent.ACTION_MAIN);
					lanucher.addCategory(Intent.CATEGORY_LAUNCHER);
					lanucher.setClassName(packageName, name);
					lanucher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					startActivity(lanucher);
					// The launch is requested before the process is killed, because nothing after
					// killProcess runs; dismissing and finishing first leaves no stale screen on
					// the back stack.
					dismiss();
					getActivity().finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			
			return d;
		}
	}
}
