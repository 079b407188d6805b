/*
 * Lists the launcher backup files stored on Google Drive, one page at a time, and restores the one
 * the user picks. reloadList starts from the first page, and loadBackupFiles asks
 * GoogleDriveBackupManager for the page named by nextPageToken, adding the results to backupItems,
 * the same list the adapter shows. A scroll listener asks for the next page as the user nears the
 * end of the list. A row's restore button goes through restoreListener, which opens the
 * BackupRestoreFragment confirm dialog; OK downloads the file and hands it to
 * LauncherBackupManager for import. The static isRestoring flag and progressDialog are shared with
 * the static fragment, and BackupResultReceiver clears them when the import's result broadcast
 * arrives.
 */
package com.cysanix.launcher.usersettings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.backup.GoogleDriveBackupManager;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.TrackedActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreferenceBackupRestoreGoogleDriveActivity extends TrackedActivity {

	/**
	 * Wraps the backupItems list object itself, so adding to backupItems and then calling
	 * notifyDataSetChanged is enough to update the rows.
	 */
	private BackupListAdapter adapter;
	private ArrayList<Metadata> backupItems;
	/**
	 * Called by each row's restore button with that row's metadata; it is set once in onCreate.
	 */
	RestoreItemListener restoreListener;
	/**
	 * Null before the first request and after the last page; onScroll only fetches more while it
	 * is non-null.
	 */
	private String nextPageToken;
	private ListView backupListView;
	private View progressView;
	/**
	 * Set when a request starts and cleared in every callback branch, so the bursts of onScroll
	 * calls do not start overlapping requests.
	 */
	private boolean isLoading;
	private boolean hasMorePages;
	
	/**
	 * Non-null exactly while the receiver is registered: registered in onResume, unregistered in
	 * onPause.
	 */
	private BackupResultReceiver resultReceiver;
	
	/**
	 * Static so the static BackupRestoreFragment can show and dismiss it, and so both outlive a
	 * recreated activity.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * True from the moment a confirm dialog opens until cancel, a failed download, a result
	 * broadcast or setRestoreFromBackupFileCompleted clears it.
	 */
	private static boolean isRestoring = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_backup_googledrive_activity);
		hasMorePages = true;
			
		restoreListener = new RestoreItemListener() {
			
			@Override
			public void onRestoreItemClick(Metadata item) {
				if(!Utilities.isConnectedNetwork(PreferenceBackupRestoreGoogleDriveActivity.this)){
					Utilities.showToast(PreferenceBackupRestoreGoogleDriveActivity.this, R.string.check_network, Toast.LENGTH_SHORT).show();
				}else{
					// The flag stops a second confirm dialog from opening while one is open or a
					// restore is running.
					if(!isRestoring){
							isRestoring=true;
						BackupRestoreFragment pd = new BackupRestoreFragment();

						Bundle param = new Bundle();
						param.putParcelable(BackupRestoreFragment.PARAM_DRIVE_ID, item.getDriveId());
						param.putString(BackupRestoreFragment.PARAM_FILE_NAME, item.getTitle());
						// The creation date is passed to the dialog already formatted as a string,
						// using a fixed US locale.
						param.putString(BackupRestoreFragment.PARAM_FILE_CREATED_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(item.getCreatedDate()));
						pd.setArguments(param);
						pd.show(PreferenceBackupRestoreGoogleDriveActivity.this.getFragmentManager(), "PreferenceBackupRestoreActivity_BackupRestore");
					}
				}
			}
		};
		
		backupListView = (ListView)findViewById(R.id.preference_widget_backup_listview);
		backupItems = new ArrayList<Metadata>();
		adapter = new BackupListAdapter(this, backupItems);
		backupListView.setAdapter(adapter);
		backupListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
				
				if(nextPageToken != null){
					// Fetches ahead when the last visible row is within five rows of the end; for
					// example, first visible 10 plus 8 visible plus 5 gives 23, which triggers a
					// load when 23 items are loaded.
					if((firstVisibleItem + visibleItemCount + 5) >= totalItemCount){
						loadBackupFiles();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
		});
		
		((TextView)findViewById(android.R.id.title)).setVisibility(View.GONE);
		progressView = findViewById(R.id.preference_backuprestore_progress);
		
		setLogEventForStart("Settings Restore GoogleDrive");
		reloadList();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent to the existing activity starts the list again from the first page.
		reloadList();
	}
	
	/**
	 * Empties the list on screen, then resets the token to null and hasMorePages to true so the
	 * next request fetches the first page. The request is skipped if one is already in flight,
	 * because loadBackupFiles checks isLoading.
	 */
	private void reloadList(){
		setProgressVisible(true);
		backupItems.clear();
		adapter.notifyDataSetChanged();
		nextPageToken = null;
		hasMorePages = true;
		loadBackupFiles();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerResultReceiver();
		// Keeps the overlay up when returning during a restore; otherwise it is hidden.
		if(isRestoring){
			if(progressView.getVisibility() != View.VISIBLE)
				setProgressVisible(true);
		}else
			setProgressVisible(false);
	}
	
	@Override
	protected void onPause() {
		// The progress dialog belongs to this activity's window, so it is dismissed before the
		// activity is paused.
		unregisterResultReceiver();
		dismissProgressDialog();
		super.onPause();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item id 0 given here is the case matched in onOptionsItemSelected.
		MenuItem item = menu.add(0, 0, 0, "Google Drive");
		item.setIcon(R.drawable.titlebar_googledrive_icon);
		item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch(item.getItemId()){
			case 0 :
		    	openGoogleDrive();
		    	result = true;
		    	break;
		}
		return result;
	}
	
	/**
	 * Requests the page for the current nextPageToken. On success, each callback appends the page
	 * and stores the next token; every branch hides the progress overlay and clears isLoading.
	 */
	private void loadBackupFiles(){
		if(!isLoading){
			isLoading = true;

			if(hasMorePages){
				setProgressVisible(true);
				GoogleDriveBackupManager.getsInstance().requestBackupFiles(nextPageToken, new GoogleDriveBackupManager.RequestBackupFilesListener() {
					
					@Override
					public void onRequestBackupFilesResultSuccess(DriveApi.MetadataBufferResult result) {
						// A null result adds nothing and leaves the token unchanged.
						if(result==null){
							setProgressVisible(false);
							isLoading = false;
						}
						else if(!result.getStatus().isSuccess()) {
							setProgressVisible(false);
							Toast.makeText(getApplicationContext(), R.string.googledrive_backup_files_get_failed, Toast.LENGTH_SHORT).show();
							isLoading = false;
						}else{

					    	// Folders and trashed files are skipped; the rest are appended in the
					    	// order they were returned.
					    	for (Metadata listItem : result.getMetadataBuffer()) {
							    if(!listItem.isFolder() && !listItem.isTrashed()){
							    	backupItems.add(listItem);
							    }
					    	}
					    	
					    	// A null token from the last page ends paging, both here and in
					    	// onScroll.
					    	nextPageToken = result.getMetadataBuffer() == null ? null : result.getMetadataBuffer().getNextPageToken();
					    	hasMorePages = nextPageToken!=null;
					    	
					    	if(backupItems.size()>0){
					    		adapter.notifyDataSetChanged();
					    	}
							setProgressVisible(false);
					    	isLoading = false;
						}
					}

					@Override
					public void onRequestBackupFilesResultFail() {
						setProgressVisible(false);
						Toast.makeText(getApplicationContext(), R.string.googledrive_fatch_drive_id_failed, Toast.LENGTH_SHORT).show();
						isLoading = false;
					}
				});
			}
		}
	}
	
	/**
	 * Shows each backup's title and creation date with a restore button. getItemId always returns
	 * 0.
	 */
	public class BackupListAdapter extends BaseAdapter{
		
		private Context context;
		private ArrayList<Metadata> items;
		private int selectedPosition = -1;

		public BackupListAdapter(Context context, ArrayList<Metadata> items){
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Metadata getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Replaces the list reference only; the caller must call notifyDataSetChanged itself.
		 */
		public void setItem(ArrayList<Metadata> items){
			this.items = items;
		}
		
		public int getSelectedPosition(){
			return selectedPosition;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.preference_backup_googledrive_activity_item, null);
	        }
			
			// A recycled row keeps its holder in its tag, so the child views are looked up only
			// once per row view.
			ItemViewHolder holder = (ItemViewHolder)convertView.getTag();
			
			if (holder == null) {
				holder = createViewHolder(convertView, position);
			} else {
				holder.position = position;
			}
			
			final Metadata metadata = getItem(position);

		    holder.titleView.setText(metadata.getTitle());
		    holder.dateView.setText(formatDate(metadata.getCreatedDate()));

		    // The listener is replaced on every bind so a recycled row restores the metadata now
		    // at its position, not the metadata of the row it showed before.
		    holder.restoreButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
                    if(restoreListener != null)
					    restoreListener.onRestoreItemClick(metadata);
				}
			});
		    
		    return convertView;
		}
		
		private ItemViewHolder createViewHolder(View convertView, int position){
			ItemViewHolder holder = new ItemViewHolder(position);
			convertView.setTag(holder);
			
			holder.titleView = (TextView)convertView.findViewById(R.id.preference_widget_backup_item_description);
			holder.dateView = (TextView)convertView.findViewById(R.id.preference_widget_backup_item_time);
			holder.restoreButton = (TextView)convertView.findViewById(R.id.preference_widget_backup_item_restore);
			
			return holder;
		}
		
		/**
		 * Uses the default locale and a dotted pattern, unlike the US-locale string shown in the
		 * confirm dialog.
		 */
		private String formatDate (Date time) {
		  final DateFormat format = new SimpleDateFormat("yyyy.MM.dd. HH:mm");
		  return format.format(time);
		}
		
		public class ItemViewHolder{
			
			private int position = -1;
			private TextView titleView;
			private TextView dateView;
			private TextView restoreButton;
			
			public ItemViewHolder(int position){
				this.position = position;
			}
			
			public int getId(){
				return this.position;
			}
		}
	}
	
	/**
	 * launch Google Drive App
	 */
	private void openGoogleDrive(){
		// The launch intent is null when the Drive app is not installed; in that case the Drive
		// website opens in a browser instead.
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.google.android.apps.docs");
		
		if(intent == null){
			Intent i =new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse("http://drive.google.com"));
			startActivity(i);

		}else{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Points the launch intent at a specific activity inside the Drive app package.
			intent.setComponent(new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.app.NewMainProxyActivity"));
			startActivity(intent);
		}
	}
	
	/**
	 * Brought to the front and made clickable, the overlay covers the list and takes touches while
	 * shown.
	 */
	private void setProgressVisible(boolean visible){
		if(visible){
			progressView.setVisibility(View.VISIBLE);
			progressView.bringToFront();
			progressView.setClickable(true);
		}else{
			progressView.setVisibility(View.GONE);
		}
	}

	/**
	 * Confirm dialog for one backup, built from the drive id, title and date passed in its
	 * arguments. OK starts the download and import; cancel or back clears isRestoring.
	 */
	public static class BackupRestoreFragment extends DialogFragment{

		public static final String PARAM_DRIVE_ID = "driveId";
		public static final String PARAM_FILE_NAME = "fileName";
		public static final String PARAM_FILE_CREATED_DATE = "fileCreatedDate";

		private Activity hostActivity = null;

		@Override
		@SuppressLint("InflateParams")
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Kept in a field because the restore callbacks run after dismiss(), when the fragment
			// may no longer be attached to an activity.
			hostActivity = this.getActivity();
			final DriveId driveId = getArguments().getParcelable(PARAM_DRIVE_ID);
			final String fileName = getArguments().getString(PARAM_FILE_NAME);
			final String fileCreatedDate = getArguments().getString(PARAM_FILE_CREATED_DATE);

			Dialog dialog = new Dialog(hostActivity);
			
			ViewGroup root = (ViewGroup)hostActivity.getLayoutInflater().inflate(R.layout.dialog_default, null);
			dialog.setContentView(root);
			
			((TextView)root.findViewById(R.id.title)).setText(R.string.googledrive_setting_management_backup_restore_title);
			
			FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
			LinearLayout dialogLayout = (LinearLayout)hostActivity.getLayoutInflater().inflate(R.layout.dialog_widget_restore_text, content, false);
			content.addView(dialogLayout);
			
			((TextView)dialogLayout.findViewById(R.id.dialog_content)).setText(fileName);
			((TextView)dialogLayout.findViewById(R.id.dialog_date)).setText(fileCreatedDate);
			
			FrameLayout cancel = (FrameLayout)root.findViewById(R.id.btn_preference_cancel);
			FrameLayout ok = (FrameLayout)root.findViewById(R.id.btn_preference_ok);
			
			cancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Clearing the flag lets the user open the dialog for another row.
					isRestoring=false;
					dismiss();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Network is checked again here, since it may have dropped while the dialog
					// was open.
					if(!Utilities.isConnectedNetwork(getActivity())){
						Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
					}else{
						if(hostActivity != null && hostActivity instanceof PreferenceBackupRestoreGoogleDriveActivity){
							AppEventTracker.logEvent(hostActivity, "Google Drive Restore Complete");
							showProgressDialog(hostActivity, getString(R.string.googledrive_backup_restoring));
						}
						// The dialog closes before the download starts; the progress dialog on the
						// host stays up until a result arrives.
						dismiss();
						restoreBackup(driveId);
					}
				}
			});

			return dialog;
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
		}

		/**
		 * Runs on back press or an outside touch, and undoes what opening the dialog started.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			isRestoring=false;
			if(hostActivity !=null && hostActivity instanceof PreferenceBackupRestoreGoogleDriveActivity){
				dismissProgressDialog();
			}
			super.onCancel(dialog);
		}

		/**
		 * On success the downloaded file's local path goes to LauncherBackupManager for import,
		 * and the title alias update time is reset to 0. isRestoring stays set here; the import's
		 * result broadcast or setRestoreFromBackupFileCompleted clears it.
		 */
		private void restoreBackup(final DriveId driveId){
			GoogleDriveBackupManager.getsInstance().restoreBackupFile(driveId,
					new GoogleDriveBackupManager.RestoreBackupListener() {
						
						@Override
						public void onRestoreBackupFileSuccess(String absoluteFilePath) {
							new LauncherBackupManager(hostActivity).doXmlToDBImportWithGoogleDrive(absoluteFilePath);
							Gestures.Settings2.setTitleAliasUpdatedTime(hostActivity.getApplicationContext(), 0l);
						}
						
						@Override
						public void onRestoreBackupFileFail() {
							isRestoring=false;
							if(hostActivity != null && hostActivity instanceof PreferenceBackupRestoreGoogleDriveActivity)
								dismissProgressDialog();
						}
					});
		}
	}

	public interface RestoreItemListener{
		public void onRestoreItemClick(Metadata item);
	}

	/**
	 * Any earlier dialog is dismissed first, so the static field only ever holds one. Because it
	 * cannot be cancelled, it stays up until code dismisses it.
	 */
	private static void showProgressDialog(Context context, String message){
		dismissProgressDialog();
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setMessage(message);
		dialog.show();
		progressDialog = dialog;
	}
	
	/**
	 * dismiss can throw if the dialog's window is already gone; the field is cleared either way so
	 * the next call does nothing.
	 */
	private static void dismissProgressDialog(){
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			progressDialog = null;
		}
	}

	/**
	 * The null check means repeated onResume calls register only one receiver, on the application
	 * context.
	 */
	private void registerResultReceiver(){
		if(resultReceiver == null){
			IntentFilter filter = new IntentFilter("com.cysanix.launcher.intent.action.BACKUPMANAGER");
			resultReceiver = new BackupResultReceiver();
			getApplicationContext().registerReceiver(resultReceiver, filter);
		}
	}
	
	private void unregisterResultReceiver(){
		if(resultReceiver != null){
			// Must use the same application context the receiver was registered with.
			getApplicationContext().unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}

	private class BackupResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra yields -1.
			int result = intent.getIntExtra("result", -1);
			
			// result codes sent by the backup manager when a restore has ended
			if(result == LauncherBackupManager.DB_GOOGLEDRIVE_IMPORT_SUCCESS || result == LauncherBackupManager.DB_GOOGLEDRIVE_IMPORT_FAILED){
				// Either end result clears the flag, the list overlay and the progress dialog
				// together.
				isRestoring=false;
				setProgressVisible(false);
				dismissProgressDialog();
			}
		}
	}
	/**
	 * Lets other code mark the restore as finished; it only clears the flag and does not touch the
	 * overlay or progress dialog.
	 */
	public static void setRestoreFromBackupFileCompleted(){
		isRestoring=false;
	}
}
