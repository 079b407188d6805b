/*
 * Builds the launcher's backup and management settings screen. It offers local backup, restore and
 * home-screen import entries, plus Google Drive backup and restore entries that swap with a login
 * entry depending on whether the shared GoogleDriveBackupManager is connected. Clicks check the
 * network and storage permission, then either open a dialog or activity right away or, when Drive
 * is not connected yet, record a PendingAction, show the shared progress dialog and call connect;
 * onConnected or onConnectionFailed then finishes the action. A broadcast receiver registered in
 * onCreate and removed in onDestroy feeds resolution, logout and file events back into that flow.
 * The static backupInProgress flag and progressDialog are shared with the nested
 * GoogleDriveBackupFragment, which exports the launcher database and uploads it, while
 * BackupFragment exports locally.
 */
package com.cysanix.launcher.usersettings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.backup.GoogleDriveBackupManager;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.TrackedPreferenceFragment;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Acts as the click listener for its own preferences and as both Drive connection callbacks, so
 * connection results reach this instance only while it is registered, between onCreate and
 * onDestroy.
 */
public class ManagementPreferenceFragment extends TrackedPreferenceFragment 
    implements Preference.OnPreferenceChangeListener , Preference.OnPreferenceClickListener,
    		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
	public static final boolean TCLOUD_ENABLE = false;
	/**
	 * The same tag is used by both paths that show GoogleDriveBackupFragment: a direct click and
	 * the deferred BACKUP action in onConnected.
	 */
	public static final String DIALOG_FRAGMENT_TAG_ManagementPreferenceFragment_GoogleDriveBackupDialog     
    = "ManagementPreferenceFragment_GoogleDriveBackupDialog";

    	
    /**
     * Parent group from which the import category is added or removed in onCreate.
     */
    private PreferenceScreen rootContainer;

    private PreferenceScreen copyHomeScreen;
    private PreferenceScreen restoreScreen;
    private Preference backupPreference;

    // Google Drive
    private PreferenceScreen googleDriveBackupScreen;
    private PreferenceScreen googleDriveRestoreScreen;
    private PreferenceScreen googleDriveLoginScreen;
    /**
     * Holds either the login entry alone or the backup and restore entries, as set by
     * updateGoogleDriveItems.
     */
    private PreferenceCategory googleDriveContainer;
    private PreferenceCategory importLauncherContainer;
    /**
     * Application context, cached in onAttach or lazily in obtainAppContext, so it does not hold
     * the activity itself.
     */
    private Context context;

    /**
     * What to do once the current connect attempt ends. It must be set before connect() is called
     * so the callbacks can read it, and it is reset to NONE in onConnected and when a resolution
     * cannot be launched.
     */
    private PendingAction pendingAction = PendingAction.NONE;
	
	/**
	 * CONNECT is a plain login, BACKUP and RESTORE continue the item that was clicked, and
	 * ACCOUNT_CHANGE only selects a different request code for the resolution activity.
	 */
	private enum PendingAction {
        NONE, BACKUP, RESTORE, CONNECT, ACCOUNT_CHANGE
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the isConnected query at the end of onCreate. onAttach has already stored
        // the context by this point, so obtainAppContext returns the cached value.
        GoogleDriveBackupManager.getsInstance().init(obtainAppContext().getApplicationContext());     
        // Passes this for both connection and failure callbacks. onDestroy removes them again.
        GoogleDriveBackupManager.getsInstance().registerConnectionListeners(this,this);
        addPreferencesFromResource(R.xml.launcher_usersettings_management);

        PreferenceScreen root = getPreferenceScreen();
        // Each key must exist in the XML resource. findPreference returns null for a missing key,
        // and the cast or listener call that follows would then throw.
        rootContainer = (PreferenceScreen) root.findPreference("management_root_container");

        copyHomeScreen = (PreferenceScreen) root.findPreference("management_copy_home_screen");
        copyHomeScreen.setOnPreferenceClickListener(this);
        backupPreference = root.findPreference("management_backup_backup");
        backupPreference.setOnPreferenceClickListener(this);
        restoreScreen = (PreferenceScreen) root.findPreference("management_backup_restore");
        restoreScreen.setOnPreferenceClickListener(this);

        googleDriveContainer = (PreferenceCategory) root.findPreference("management_googledrive_container");
        googleDriveBackupScreen = (PreferenceScreen) root.findPreference("management_backup_googledrive");
        googleDriveBackupScreen.setOnPreferenceClickListener(this);
        googleDriveRestoreScreen = (PreferenceScreen) root.findPreference("management_backup_restore_googledrive");
        googleDriveRestoreScreen.setOnPreferenceClickListener(this);
        // The login entry gets its click listener only from updateGoogleDriveItems, not here.
        googleDriveLoginScreen = (PreferenceScreen) root.findPreference("management_googledrive_login");        
       	importLauncherContainer = (PreferenceCategory) root.findPreference("management_import_launcher_container");
        // The import category stays visible only when LauncherBackupManager reports at least one
        // launcher that can be imported.
        if (hasImportableLaunchers()) {
            rootContainer.addPreference(importLauncherContainer);
        } else {
            rootContainer.removePreference(importLauncherContainer);
        }
        
        // RELOAD and FILE_CREATED have no branch of their own in the receiver. They fall through
        // to its default path, which closes the progress dialog and refreshes the restore summary.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cysanix.launcher.intent.action.BACKUP_PREFERENCE_RELOAD");
        filter.addAction("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION");
        filter.addAction("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION_CHANGE");
        filter.addAction("com.cysanix.launcher.intent.action.BACKUP_FILE_CREATED");
        filter.addAction("com.cysanix.launcher.intent.action.BACKUP_ACCOUNT_LOGOUT");
        // Registered on the host activity, so onDestroy must unregister on that same activity.
        getActivity().registerReceiver(actionReceiver, filter);
        
        setLogEventForStart("Settings Save and manager Group");
        // Matches the Drive entries to the connection state that exists when the screen opens.
        updateGoogleDriveItems(GoogleDriveBackupManager.getsInstance().isConnected());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setPadding(0, 0, 0, 0);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Needs getActivity() to still be non-null here, because the receiver was registered on
        // the activity.
        getActivity().unregisterReceiver(actionReceiver); 
        GoogleDriveBackupManager.getsInstance().unRegisterConnectionListeners();
    }
    
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity.getApplicationContext();
	}
	
	/**
	 * When logged in, the login entry is removed and its listener cleared, and the backup and
	 * restore entries are added. When logged out, the reverse happens. It is called at creation,
	 * after a connect and on the logout broadcast.
	 */
	private void updateGoogleDriveItems(boolean isLoggedIn){
		if(isLoggedIn){
			googleDriveLoginScreen.setOnPreferenceClickListener(null);
			googleDriveContainer.removePreference(googleDriveLoginScreen);
			googleDriveContainer.addPreference(googleDriveBackupScreen);
			googleDriveContainer.addPreference(googleDriveRestoreScreen);
		}else{
			googleDriveContainer.addPreference(googleDriveLoginScreen);		
			googleDriveLoginScreen.setOnPreferenceClickListener(this);
			googleDriveContainer.removePreference(googleDriveBackupScreen);
			googleDriveContainer.removePreference(googleDriveRestoreScreen);			
		}
	}
	/**
	 * Returns the cached context or fills it from the attached activity. It returns null when the
	 * fragment is neither attached nor was attached earlier.
	 */
	private Context obtainAppContext() {
		if (this.context != null) {
			return this.context;
		} else if (getActivity() != null) {
			this.context = getActivity().getApplicationContext();
			return this.context;
		} else {
			return null;
		}
	}
    
    @Override
    public void onResume() {
        // Recounts the backup files every time the screen returns, so files created or deleted
        // elsewhere show up in the title.
        updateRestoreSummary();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // progressDialog is static, so this dismisses whichever dialog is current, including the
        // uploading dialog that GoogleDriveBackupFragment started.
        dismissProgressDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().setIcon(R.drawable.ic_preference_management);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects any value change. No preference in this class is given this
        // listener.
        return false;
    }

    /**
     * CompatibilitySupport.checkPermissions returns the permissions still missing. A null or empty
     * result means both storage permissions are granted.
     */
    public static boolean checkPermission(Activity activity) {
        String[] needPermission = CompatibilitySupport.checkPermissions(activity,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if(needPermission == null || needPermission.length <= 0){
            return true;
        }
        return false;
    }
    /**
     * Always requests both storage permissions, whichever of them is actually missing.
     */
    public static void showPermissionPage(Activity activity){
        String[] needPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionPageController.getInstance().showPermissionPage(activity, needPermission, true);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // ret is never changed, so every click returns false and the framework's default click
        // handling still runs.
        boolean ret = false;
        String eventValue = null;
        // Maps the clicked entry to an analytics label. The login entry has no label here; its
        // click is logged separately once the checks pass.
        if (preference == copyHomeScreen) {
            eventValue = "Copy Home";
        } else if (preference == backupPreference ) {
            eventValue = "Backup";
        } else if (preference == restoreScreen ) {
            eventValue = "Restore";
        } else if (preference == googleDriveBackupScreen ) {
            eventValue = "GoogleDrive Backup";
        } else if (preference == googleDriveRestoreScreen ) {
            eventValue = "GoogleDrive Restore";
        }

        if(eventValue != null){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Settings Backup Menu Click",eventValue);
            AppEventTracker.logEvent(getActivity(), "Settings Backup Menu Click", params);
        }
        if (preference == copyHomeScreen) {
            
            DialogFragment fm = CreateImportHomeDialog.newInstance();
            fm.show(getFragmentManager(), "ManagementPreferenceFragment_CopyHomeScreenDialog");
        } else if (preference == backupPreference ) {
            if(checkPermission(getActivity())){
                DialogFragment fm = BackupFragment.newInstance();
                fm.show(getFragmentManager(), "ManagementPreferenceFragment_BackupDialog");
            }else{
                showPermissionPage(getActivity());
            }
        } else if (preference == restoreScreen ) {
            if(checkPermission(getActivity())) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, PreferenceBackupRestoreActivity.class);
                activity.startActivity(intent);
            }else{
                showPermissionPage(getActivity());
            }
        } else if (preference == googleDriveLoginScreen){ 
            if (!Utilities.isConnectedNetwork(getActivity())) {
            	Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
            } else if(!checkPermission(getActivity())){
                showPermissionPage(getActivity());
            } else {
                AppEventTracker.logEvent(obtainAppContext(), "Google Drive Login Click");
                // login
                showProgressDialog(getActivity(),getString(R.string.googledrive_connected));
                // Set before connect() so that onConnected or onConnectionFailed sees the right
                // action.
                pendingAction = PendingAction.CONNECT; 
                GoogleDriveBackupManager.getsInstance().connect();
            }
        } else if (preference == googleDriveBackupScreen ) {
        	if (!Utilities.isConnectedNetwork(getActivity())) {
            	Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
        	} else if(!checkPermission(getActivity())){
                showPermissionPage(getActivity());
            } else {
        		AppEventTracker.logEvent(obtainAppContext(), "Google Drive Backup Click");
        	    if(GoogleDriveBackupManager.getsInstance().isConnected()){
        	    	// backupInProgress is set by GoogleDriveBackupFragment when it starts an
        	    	// export. The upload callbacks or setBackupInGoogleDriveCompleted clear it.
        	    	if(backupInProgress){
        	    		Toast.makeText(getActivity(), R.string.googledrive_already_backuping, Toast.LENGTH_SHORT).show();        	    	
        	    	}else{        	    	
        	    		DialogFragment fm = GoogleDriveBackupFragment.newInstance();
        	    		fm.show(getFragmentManager(), DIALOG_FRAGMENT_TAG_ManagementPreferenceFragment_GoogleDriveBackupDialog);
        	    	}
        	    }else{
                    // Not connected yet, so the backup dialog is deferred until onConnected sees
                    // BACKUP.
                    showProgressDialog(getActivity(),getString(R.string.googledrive_connected));
        	    	pendingAction = PendingAction.BACKUP;
                    GoogleDriveBackupManager.getsInstance().connect();
        	    }
        	}
        } else if (preference == googleDriveRestoreScreen ) {
        	if (!Utilities.isConnectedNetwork(getActivity())) {
            	Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
        	} else if(!checkPermission(getActivity())){
                showPermissionPage(getActivity());
            } else {
        		AppEventTracker.logEvent(obtainAppContext(), "Google Drive Restore Click");
        	    if(GoogleDriveBackupManager.getsInstance().isConnected()){
        	    	Activity activity = getActivity();
        	    	Intent intent = new Intent(activity, PreferenceBackupRestoreGoogleDriveActivity.class);
        	    	activity.startActivity(intent);
        	    }else{
                    // Same deferral as backup. onConnected opens the restore activity once it sees
                    // RESTORE.
                    showProgressDialog(getActivity(),getString(R.string.googledrive_connected));
        	    	pendingAction = PendingAction.RESTORE;
                    GoogleDriveBackupManager.getsInstance().connect();
        	    }
        	}        	
        }
        return ret;
    }

    /**
     * Example: the export directory holds five backup files plus BACKUP_DB. The five are kept and
     * sorted newest first, the two oldest are dropped, the title gets " (3/3)", the summary
     * switches to the full-list text, and dependents are notified with true. With two files the
     * title gets " (2/3)", the normal description is used, and dependents get false.
     */
    private void updateRestoreSummary() {
        String restoreTitle;
        File fileDir;
        int fileCount = 0;
        // A fresh LauncherBackupManager is built on each refresh only to ask whether external
        // storage is available.
        boolean isSDCardAvailable = new LauncherBackupManager(obtainAppContext()).isSDCardEnable();

        restoreTitle = getResources().getString(R.string.setting_management_backup_restore_title);
        String backupAddress = LauncherBackupManager.EXPORT_DIR_BASE_PATH;
        fileDir = new File(backupAddress);
        if (isSDCardAvailable) {

            // A missing path or a path that is not a directory shows the empty summary and leaves
            // the enabled state unchanged.
            if (fileDir == null || !fileDir.exists() || !fileDir.isDirectory()) {
                restoreScreen.setTitle(restoreTitle);
                restoreScreen.setSummary(R.string.setting_management_backup_restore_empty);
            } else {

                ArrayList<File> fileList = new ArrayList<File>();
                File[] files = fileDir.listFiles();

                if (files != null) {
                    for (File file : files) {
                        // Skips subdirectories and the BACKUP_DB entry, so only backup files count
                        // toward the limit of three.
                        if (file.isFile() && !file.getName().equals("BACKUP_DB")) {
                            fileList.add(file);
                        }
                    }
                }
                // Sorts by lastModified in descending order. Files with equal timestamps compare
                // as 0 and keep their listing order, because Collections.sort is stable.
                Collections.sort(fileList,new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        if (file1.lastModified() > file2.lastModified()) {
                            // Newest files first
                            return -1;
                        } else if (file1.lastModified() < file2.lastModified()) {
                            return 1;
                        }
                        return 0;
                    }
                });

                // After the sort, the entries removed from the end are the oldest, so at most the
                // three newest remain.
                while(fileList.size() > 3) {
                    fileList.remove(fileList.size()-1);
                }

                if (fileList.size() > 0) {
                    // fileCount is set only on this path. Every other branch leaves it at 0, so
                    // dependents are notified with false.
                    String count = "("+fileList.size()+"/3)";
                    fileCount = fileList.size();
                    restoreScreen.setTitle(restoreTitle + " " + count);

                    if(fileList.size() >= 3) {
                        restoreScreen.setSummary(R.string.setting_management_backup_restore_list_full_description);
                    }else {
                        restoreScreen.setSummary(R.string.setting_management_backup_restore_description);
                    }

                    restoreScreen.setEnabled(true);

                } else {
                    restoreScreen.setTitle(restoreTitle);
                    restoreScreen.setSummary(R.string.setting_management_backup_restore_empty);
                }

            }

        } else {
            // Without external storage the item stays enabled and its summary carries the
            // storage-unavailable message.
            restoreScreen.setTitle(restoreTitle);
            restoreScreen.setSummary(R.string.setting_management_backup_sdcard_not_available_alert_message);
            restoreScreen.setEnabled(true);
        }
        // Passing true disables preferences that depend on this one, which happens only when three
        // or more backups exist.
        restoreScreen.notifyDependencyChange(fileCount >= 3);
    }

	/**
	 * Refreshes the Drive entries and closes the connecting dialog, then finishes the deferred
	 * action. BACKUP opens the backup dialog unless an upload is already running, RESTORE opens
	 * the Drive restore activity, and CONNECT or ACCOUNT_CHANGE shows the connected toast. The
	 * early return for a running upload exits before the reset, so pendingAction stays BACKUP in
	 * that case.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
        updateGoogleDriveItems(GoogleDriveBackupManager.getsInstance().isConnected());
        dismissProgressDialog();
		if(PendingAction.BACKUP == pendingAction){
    		if(backupInProgress){
    			Toast.makeText(getActivity(), R.string.googledrive_already_backuping, Toast.LENGTH_SHORT).show();
	        	return;
	    	}
			DialogFragment fm = GoogleDriveBackupFragment.newInstance();
			fm.show(getFragmentManager(), DIALOG_FRAGMENT_TAG_ManagementPreferenceFragment_GoogleDriveBackupDialog);
		}else if(PendingAction.RESTORE == pendingAction) {
    	    Activity activity = getActivity();
	    	Intent intent = new Intent(activity,PreferenceBackupRestoreGoogleDriveActivity.class);
	    	activity.startActivity(intent);
		}else if(PendingAction.NONE != pendingAction){
			Toast.makeText(getActivity(), R.string.googledrive_backup_connected, Toast.LENGTH_SHORT).show();
		}
        pendingAction = PendingAction.NONE;
	}

	/**
	 * Does nothing, so pendingAction and any progress dialog are left as they are.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}
	

	/**
	 * A network error shows the network toast. A result without a resolution shows its text as a
	 * toast. Otherwise the result is handed to the manager and a resolution activity is launched
	 * with a request code chosen by pendingAction. When pendingAction is NONE, nothing is launched
	 * and the progress dialog stays up.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
        CfwLog.i("GoogleApiClient connection failed: " + result.toString());
        if (ConnectionResult.NETWORK_ERROR == result.getErrorCode()){
        	Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
        	dismissProgressDialog();
            return;        		
        }  
        if (!result.hasResolution()) {
            // show the error as a toast
        	Toast.makeText(obtainAppContext(), result.toString(), Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // Stored before the activity check, so the manager keeps the result even when this
        // fragment is detached.
        GoogleDriveBackupManager.getsInstance().setConnectionResult(result);
        if(getActivity() == null){
        	dismissProgressDialog();
        	return;
        }
        try {
            if(PendingAction.CONNECT == pendingAction || PendingAction.BACKUP == pendingAction 
            		|| PendingAction.RESTORE == pendingAction ) {
                // startResolutionForResult delivers its result to the host activity, not to this
                // fragment. The receiver's BACKUP_RESOLUTION and BACKUP_RESOLUTION_CHANGE branches
                // restart connect with CONNECT or ACCOUNT_CHANGE.
                result.startResolutionForResult(getActivity(), LauncherBackupManager.REQUEST_CODE_RESOLUTION);
            }else if(PendingAction.ACCOUNT_CHANGE == pendingAction) {
                result.startResolutionForResult(getActivity(), LauncherBackupManager.REQUEST_CODE_RESOLUTION_CHANGE);
            }
        } catch (IntentSender.SendIntentException e) {
            CfwLog.e("Exception while starting resolution activity : " + e);
            Toast.makeText(obtainAppContext(), result.toString(), Toast.LENGTH_SHORT).show();
            // The resolution could not start, so the deferred action is dropped and the dialog
            // closed to leave the screen idle.
            pendingAction = PendingAction.NONE;
            dismissProgressDialog();
        }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recounts the backups after any activity started from here returns, such as the restore
        // screen.
        updateRestoreSummary();
    }
	
	/**
	 * Static, so it is shared across fragment instances and the nested dialog, and it survives
	 * recreation of the fragment within the process.
	 */
	private static boolean backupInProgress = false;
	/**
	 * Single shared slot. showProgressDialog replaces it and dismissProgressDialog clears it, so
	 * at most one dialog is tracked at a time.
	 */
	private static ProgressDialog progressDialog;
	
	/**
	 * Prompts for a backup name, exports the launcher database to the Drive staging path, uploads
	 * the file, and reports the outcome as a BACKUPMANAGER broadcast.
	 */
	public static class GoogleDriveBackupFragment extends DialogFragment {
	    private EditText nameInput;
	    /**
	     * Captured in onCreateDialog because the upload callbacks can run after dismiss(), when
	     * getActivity() may return null.
	     */
	    Activity hostActivity = null;

	    public static GoogleDriveBackupFragment newInstance() {
	        GoogleDriveBackupFragment fragment = new GoogleDriveBackupFragment();
	        Bundle args = new Bundle();
	        fragment.setArguments(args);
	        return fragment;
	    }

	    @SuppressLint("InflateParams")
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	hostActivity = getActivity();
            Dialog dialog = new Dialog(hostActivity);
            // Inflated without a parent because the view becomes the Dialog's content view. The
            // SuppressLint annotation covers that null root.
            ViewGroup dialogView = (ViewGroup) hostActivity.getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(dialogView);
            
            TextView titleView = (TextView) dialogView.findViewById(R.id.title);
            titleView.setText(R.string.googledrive_backup);
            
            FrameLayout dialogContainer = (FrameLayout) dialogView.findViewById(R.id.content);
            LinearLayout view = (LinearLayout) hostActivity.getLayoutInflater().inflate(R.layout.preference_backup_dialog_content, dialogContainer,false);
            dialogContainer.addView(view);
            
            // One timestamp feeds both the shown date and the default name, so they always agree.
            // The hint takes the form LPBackup_ followed by year-month-day.
            long time = System.currentTimeMillis();
            // Locale.US keeps the digits and separators ASCII whatever the device locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            TextView titleTextView = (TextView) view.findViewById(R.id.preference_backup_dialog_date);
            titleTextView.setText(dateFormat.format(new Date(time)));
            titleTextView = (TextView) view.findViewById(R.id.preference_backup_dialog_description);
            titleTextView.setText(R.string.setting_management_backup_backup_description);
            
            nameInput = (EditText)view.findViewById(R.id.dialog_edittext);
            SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String name = "LPBackup_" + nameFormat.format(new Date(time));
            nameInput.setHint(name);
            
            FrameLayout cancelBtn = (FrameLayout) dialogView.findViewById(R.id.btn_preference_cancel);
            FrameLayout okBtn =(FrameLayout)  dialogView.findViewById(R.id.btn_preference_ok);
            
            cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    clickNegativeButton();					
				}
			});
            okBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    clickPositiveButton();					
				}
			});
            
	        return dialog;
	    }

	    /**
	     * The checks run in order: network, permission, then an upload already running.
	     * backupInProgress is set before the export starts, so a second tap is rejected. The
	     * uploading dialog lives in the static slot, so it stays up after this dialog is dismissed
	     * and is closed elsewhere.
	     */
	    public void clickPositiveButton() {

        	if (!Utilities.isConnectedNetwork(getActivity())) {
	        	Utilities.showToast(getActivity(), R.string.check_network, Toast.LENGTH_SHORT).show();
        	}else if (!checkPermission(hostActivity)) {
        	    showPermissionPage(hostActivity);
            }else if(backupInProgress){
    			Toast.makeText(getActivity(), R.string.googledrive_already_backuping, Toast.LENGTH_SHORT).show();
        	}else{
	        	backupInProgress = true;
	            // getText().toString() is not null for an EditText. A blank entry falls back to
	            // the dated hint. Unlike the local BackupFragment, this name is passed on without
	            // URL encoding.
	            String name = nameInput.getText().toString();
	            if (name == null || name.isEmpty()) {
	                name = nameInput.getHint().toString();
	            }
                showProgressDialog(hostActivity,getString(R.string.googledrive_backup_uploading));
	            exportDatabase(name);	            
	            dismiss();
        	}
	    }
	
	    public void clickNegativeButton() {
	        dismiss();
	    }
	    
	    /**
	     * Each export gets its own file named after the current millisecond under the Drive
	     * staging directory. The listener passes the exported path and file straight on to the
	     * upload.
	     */
	    private void exportDatabase(String prefName) {
	        LauncherBackupManager backupMgr = new LauncherBackupManager(hostActivity);
	        String filePath = GoogleDriveBackupManager.EXPORT_GOOGLEDRIVE_DIR_BASE_PATH + System.currentTimeMillis();
	        backupMgr.doDBToXmlExport(hostActivity, false, filePath, null, prefName, GoogleDriveBackupManager.EXPORT_GOOGLEDRIVE_DIR_BASE_PATH,
	                new LauncherBackupManager.ExportResultListener() {
					@Override
					public void onDBToXMLExportResult(String strFilePath,File backupfile) {
						uploadExportFile(strFilePath,backupfile);
					}
	        });
	    }
	    
	    /**
	     * Both outcomes clear backupInProgress before broadcasting. If hostActivity is null the
	     * flag is still cleared but no broadcast is sent.
	     */
	    private void uploadExportFile(String strFilePath,File backupfile){
	    	GoogleDriveBackupManager.getsInstance().uploadBackupFile(strFilePath,backupfile , new
	        		GoogleDriveBackupManager.UploadBackupListener(){
						@Override
						public void onUploadBackupFileSucess() {
							backupInProgress = false;
							if(hostActivity != null){
								hostActivity.sendBroadcast(createSuccessIntent());
							}
						}
						@Override
						public void onUploadBackupFileFail(int value) {
							backupInProgress = false;
							if(hostActivity != null){
								hostActivity.sendBroadcast(createFailureIntent(value));
							}
						}
	        });
	    }	    

	    private Intent createSuccessIntent() {
            Intent intent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");
            intent.putExtra("result", LauncherBackupManager.DB_GOOGLEDRIVE_EXPORT_SUCCESS);
            return intent;
	    }

	    /**
	     * The detail extra, keyed "LauncherBackupManger.value" as written, is added only when
	     * value differs from EXCEPTION_VALUE_NONE. A receiver must therefore treat its absence as
	     * "no detail".
	     */
	    private Intent createFailureIntent(int value) {
            Intent intent = new Intent("com.cysanix.launcher.intent.action.BACKUPMANAGER");
            intent.putExtra("result", LauncherBackupManager.DB_GOOGLEDRIVE_EXPORT_FAILED);
            if(LauncherBackupManager.EXCEPTION_VALUE_NONE != value){
                intent.putExtra("LauncherBackupManger.value", value);
            }
            return intent;
	    }
	}
	
    /**
     * Static hook that clears the upload flag and closes the shared progress dialog without
     * needing a fragment instance.
     */
    public static void setBackupInGoogleDriveCompleted() {
    	backupInProgress = false;
    	dismissProgressDialog();
    }
    /**
     * Uses getActivity(), so it must run while the fragment is attached, as it does in onCreate.
     */
    private boolean hasImportableLaunchers() {
        LauncherBackupManager backupMgr = new LauncherBackupManager(getActivity());
        return backupMgr.hasImportLaunchers();
    }
    
    /**
     * Created with the fragment, so it already exists when onCreate registers it and when
     * onDestroy unregisters it.
     */
    private GoogleDriveActionReceiver actionReceiver = new GoogleDriveActionReceiver();
    
    /**
     * Inner (non-static) class so it can change pendingAction and the preference entries of this
     * fragment. Three actions return early. Every other action in the filter closes the progress
     * dialog and refreshes the restore summary.
     */
    private class GoogleDriveActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
            if ("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION".equals(intent.getAction())) {
            	// Set before connect so onConnected shows the connected toast and
            	// onConnectionFailed uses the normal resolution request code.
            	pendingAction = PendingAction.CONNECT;
                showProgressDialog(getActivity(),getString(R.string.googledrive_connected));
            	GoogleDriveBackupManager.getsInstance().connect();
            	return;
            }
            
            if ("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION_CHANGE".equals(intent.getAction())) {
            	// ACCOUNT_CHANGE makes a further connection failure launch its resolution with the
            	// change request code.
            	pendingAction = PendingAction.ACCOUNT_CHANGE;
                showProgressDialog(getActivity(),getString(R.string.googledrive_connected));
            	GoogleDriveBackupManager.getsInstance().connect();
            	return;
            }
            if ("com.cysanix.launcher.intent.action.BACKUP_ACCOUNT_LOGOUT".equals(intent.getAction())) {
                updateGoogleDriveItems(GoogleDriveBackupManager.getsInstance().isConnected());
            	return;
            }
            dismissProgressDialog();
            updateRestoreSummary();
		}
    }
    /**
     * Closes any previous dialog first so only one is tracked. setCancelable(false) means the back
     * key cannot close it, so it stays until a callback, onPause or
     * setBackupInGoogleDriveCompleted dismisses it.
     */
    private static void showProgressDialog(Context context,String msg){
    	dismissProgressDialog();
        ProgressDialog progress = new ProgressDialog(context);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage(msg);
        progress.show();
        progressDialog = progress;        
    }
    /**
     * dismiss() can throw if the dialog's window is no longer attached. The slot is cleared either
     * way, so a later call does not retry a stale dialog.
     */
    private static void dismissProgressDialog(){
    	if(progressDialog != null){
    		try{
    			progressDialog.dismiss();
            }catch (Exception e) {
			    e.printStackTrace();
			}
    		progressDialog = null;
    	}
    }
    
    /**
     * Local counterpart of GoogleDriveBackupFragment. It uses the same dialog layout and default
     * name but writes to EXPORT_DIR_BASE_PATH, with no network or in-progress check.
     */
    public static class BackupFragment extends DialogFragment {
        private EditText nameInput;

        public static BackupFragment newInstance() {
            BackupFragment fragment = new BackupFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @SuppressLint("InflateParams")
		@Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(dialogView);
        
            TextView titleView = (TextView) dialogView.findViewById(R.id.title);
            titleView.setText(R.string.setting_management_backup_backup_title);
        
            FrameLayout dialogContainer = (FrameLayout) dialogView.findViewById(R.id.content);
            LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.preference_backup_dialog_content, dialogContainer,false);
            dialogContainer.addView(view);
        
            long time = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            TextView titleTextView = (TextView) view.findViewById(R.id.preference_backup_dialog_date);
            titleTextView.setText(dateFormat.format(new Date(time)));
            titleTextView = (TextView) view.findViewById(R.id.preference_backup_dialog_description);
            titleTextView.setText(R.string.setting_management_backup_backup_description);
        
            nameInput = (EditText)view.findViewById(R.id.dialog_edittext);
            SimpleDateFormat nameFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String name = "LPBackup_" + nameFormat.format(new Date(time));
            nameInput.setHint(name);
        
            FrameLayout cancelBtn = (FrameLayout) dialogView.findViewById(R.id.btn_preference_cancel);
            FrameLayout okBtn =(FrameLayout)  dialogView.findViewById(R.id.btn_preference_ok);
        
            cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
                clickNegativeButton();
        }
    });
            okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
                clickPositiveButton();
			}
		});
		
	        return dialog;
	    }

	    /**
	     * Only the storage permission is checked. The file is named after the current millisecond,
	     * and the display name is URL-encoded as UTF-8; for example, "my backup" becomes
	     * "my+backup". Every Java platform supports UTF-8, so the catch is not expected to run,
	     * and if it did no export happens but the dialog still closes.
	     */
	    public void clickPositiveButton() {
	    	if (!checkPermission(getActivity())) {
	    	    showPermissionPage(getActivity());
	        }else {
	            String filePath = LauncherBackupManager.EXPORT_DIR_BASE_PATH + System.currentTimeMillis();
	            String name = nameInput.getText().toString();
	            if (name == null || name.isEmpty()) {
	                name = nameInput.getHint().toString();
	            }
	            try {
                    String encodedName = URLEncoder.encode(name,"UTF-8");
                    LauncherBackupManager backupMgr = new LauncherBackupManager(getActivity());
                    // Uses the export overload without a result listener, so this dialog sets no
                    // flag and shows no progress dialog.
                    backupMgr.doDBToXmlExport(getActivity(), false, filePath, null, encodedName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
	            
	            dismiss();
        	}
		 
	    }
		
	    /**
	     * Closes without exporting. No state in the parent fragment changes.
	     */
	    public void clickNegativeButton() {
	        dismiss();
	    }
	}

}
