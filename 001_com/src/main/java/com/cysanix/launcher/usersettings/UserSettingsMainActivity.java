/*
 * Settings screen for the launcher, built on the platform's header-based preference activity.
 * Headers are loaded from an XML resource and kept across recreation in the saved state. They are
 * shown through HeaderAdapter, which loses up to three headers in onCreate and draws a checkbox
 * for the default-home and card UI ids, reading its state from the ListView's multiple-choice
 * checked set. onResume and onHeaderClick write that checked set. onHeaderClick also starts the
 * home chooser or a cancel dialog, clears the gesture badge flag and logs an analytics event. Two
 * broadcast receivers and a version-check listener are registered in onCreate and released in
 * onDestroy, which also sends a deferred preference-changed broadcast when a static flag was set.
 */
package com.cysanix.launcher.usersettings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.DefaultHomeActivity;
import com.cysanix.launcher.HomeService;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.TrackedPreferenceActivity;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.device.Prefs.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSettingsMainActivity extends TrackedPreferenceActivity {

    /**
     * Log tag for the warnings written when a header id cannot be found in the adapter.
     */
    private final static String TAG = "UserSettingsMainActivity";

    /**
     * Intent extra naming a fragment to open first; onCreate copies it into mInitialFragment,
     * which onBackPressed uses to reopen the full header list.
     */
    public static String EXTRA_TO_FRAGMENT = "UserSettingsMainActivity:EXTRA_TO_FRAGMENT";
    public static String EXTRA_TCLOUD_MODE = "UserSettingsMainActivity:EXTRA_TCLOUD_MODE";

    /**
     * Permission Request Code
     */
    public static final int REQUEST_PERMISSIONS = 100;

    /**
     * Header list from onBuildHeaders, or from the saved state after recreation; it is the list
     * handed to HeaderAdapter in onCreate.
     */
    private List<Header> mHeaders;
    /**
     * Stays null when onCreate has no headers, and findHeaderIndexFromHeaderId then returns -1 for
     * every id.
     */
    private HeaderAdapter mAdapter;
    /**
     * Non-null only while the screen was opened straight into a fragment; onBackPressed clears it
     * after reopening the header list once.
     */
    private String mInitialFragment;
    /**
     * Editor over mGesturePref, used in onHeaderClick to clear the gesture badge's first-click
     * flag.
     */
    private SharedPreferences.Editor mGestureEditor;
    private SharedPreferences mGesturePref;

    /**
     * Finishes this screen on the SHOW_SWITCHER or LAUNCHER_RECREATE actions registered in
     * onCreate.
     */
    private final BroadcastReceiver mFinishActivityReceiver = new FinishReceiver();
    /**
     * Recreates this screen on media mounted or unmounted broadcasts.
     */
    private final BroadcastReceiver mSDcardReceiver = new RecreateReceiver();
    /**
     * Redraws every row when the version check ends, so the launcher-info row can gain or lose its
     * new badge; it is added in onCreate and removed in onDestroy.
     */
    private VersionChecker.OnVersionCheckCompleteListener mVersionCheckCompleteListener = new VersionChecker.OnVersionCheckCompleteListener() {
        @Override
        public void onVersionCheckComplete() {
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.launcher_usersettings_headers, target);
        // The same list object is kept so that onCreate, after super.onCreate, and
        // onSaveInstanceState can reuse it.
        mHeaders = target;

        setLogEventForStart("Launcher Settings");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "headers" so that onCreate can take the list back after a recreation.
        if (mHeaders != null) {
            outState.putSerializable("headers", (ArrayList<Header>) mHeaders);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the activity is starting. 화면 생성시 불림.
     * 
     * @param savedInstanceState The Bundle that contains the data supplied in onSaveInstanceState(Bundle)
     * @see android.app.Activity#onSaveInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        // A caller that opens a fragment directly can pass its title, which then replaces the
        // activity title.
        if (null != i && null != i.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE)) {
            setTitle(i.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE));
        }

        // A restored list replaces the one onBuildHeaders produced.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("headers")) {
                mHeaders = (List<Header>) savedInstanceState.getSerializable("headers");
            }
        }

        // With no headers, no custom adapter is installed, and the checkbox helpers below only log
        // warnings.
        if (null != mHeaders && mHeaders.size() > 0) {
            mAdapter = new HeaderAdapter(this, mHeaders);
            // Each index is looked up again after the previous removal because positions shift.
            // Example: cardui at 2 and smartpage at 5; once cardui is removed, smartpage sits at
            // 4, and the fresh lookup finds it there.
            int position = findHeaderIndexFromHeaderId(R.id.settings_header_enable_cardui);
            if (-1 != position) {
                mAdapter.remove(mAdapter.getItem(position));
            }

            position = findHeaderIndexFromHeaderId(R.id.settings_header_smartvoice);
            if (-1 != position) {
                mAdapter.remove(mAdapter.getItem(position));
            }

            position = findHeaderIndexFromHeaderId(R.id.settings_header_smartpage);
            if (-1 != position) {
                mAdapter.remove(mAdapter.getItem(position));
            }
            // Replaces the platform's default header adapter, so rows are drawn by
            // HeaderAdapter.getView.
            setListAdapter(mAdapter);

        }

        // Both actions go to FinishReceiver, which closes the screen.
        IntentFilter intent = new IntentFilter("com.cysanix.launcher.intent.action.SHOW_SWITCHER");
        intent.addAction("com.cysanix.launcher.intent.action.LAUNCHER_RECREATE");

        IntentFilter sdCardIntent = new IntentFilter();
        sdCardIntent.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdCardIntent.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        // Media broadcasts carry a file: data URI, so without this scheme the filter would match
        // none of them.
        sdCardIntent.addDataScheme("file");

        this.registerReceiver(mFinishActivityReceiver, intent);
        this.registerReceiver(mSDcardReceiver, sdCardIntent);

        // Multiple choice mode lets the default-home and card UI rows stay checked at the same
        // time; HeaderAdapter reads isItemChecked for each row.
        this.getListView().setPadding(0, 0, 0, 0);
        this.getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        VersionChecker.getInstance().addOnVersionCheckCompleteListener(mVersionCheckCompleteListener);

        mInitialFragment = getIntent().getStringExtra(EXTRA_TO_FRAGMENT);

        // The editor is created once here and reused for every commit in onHeaderClick.
        mGesturePref = Gestures.Settings2.getSettingPreferences(getApplicationContext());
        mGestureEditor = mGesturePref.edit();
    }

    private void initCardUiStatus() {
        SharedPreferences sp = Gestures.Settings2.getSettingPreferences(this);
        // The row counts as enabled only if the device supports cards and "cardui.enabled" is
        // true, with the Gestures default used when the key is unset.
        boolean isEnabled = Utilities.isSupportedCard(this) && sp.getBoolean("cardui.enabled",
                Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED);

        int position = findHeaderIndexFromHeaderId(R.id.settings_header_enable_cardui);
        if(-1 != position){
            getListView().setItemChecked(position,isEnabled);
        } else {
            LauncherLog.w(TAG, "initCardUiStatus(). Can't find item position from id");
        }
    }

    private void initDefaultHomeStatus() {
        // Called from onResume, so the row is re-synced each time the user comes back, for example
        // from the home chooser.
        boolean isDefaultHome = isDefault(new ComponentName(this.getPackageName(), Launcher.class.getName()));
        setDefaultHomeItem(isDefaultHome);
    }

    /* start: default home */

    boolean isDefault(ComponentName componentName) {
        // The answer comes from Utilities.isDefaultHome, given this activity and its package
        // manager.
        return Utilities.isDefaultHome(this, getPackageManager());
    }

    /**
     * Only changes the ListView's checked set; HeaderAdapter shows the new state the next time the
     * row is drawn. Also called by CreateCancelDefaultHomeDialog.
     */
    public void setDefaultHomeItem(boolean checked) {
        int position = findHeaderIndexFromHeaderId(R.id.settings_header_management_default_home);
        if (-1 != position) {
            getListView().setItemChecked(position, checked);
        } else {
            LauncherLog.w(TAG, "setDefaultHomeItem(" + checked + "). Can't find item position from id");
        }
    }

    public void setEnableCardUiItem(boolean checked){
        int position = findHeaderIndexFromHeaderId(R.id.settings_header_enable_cardui);
        if (-1 != position) {
            getListView().setItemChecked(position, checked);

        } else {
            LauncherLog.w(TAG, "setEnableCardUiItem(" + checked + "). Can't find item position from id");
        }
    }


    /**
     * Linear search over the adapter's current rows, returning a position and not a header id.
     * Example: ids [A, B, C] and id C gives 2; an absent id, or a null adapter, gives -1.
     */
    private int findHeaderIndexFromHeaderId(int id){
        if(null != mAdapter){
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                Header header = mAdapter.getItem(i);
                if (id == header.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void reportEventChangeDefaultHome(boolean checked) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("label", checked ? "checked" : "unchecked");
        AppEventTracker.logEvent(this, "Settings Change default home", params);
    }


    private void reportEventServiceCards(boolean checked) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("label", checked ? "checked" : "unchecked");
        AppEventTracker.logEvent(this, "Settings Service cards", params);
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onHeaderClick(Header header, int position) {
        // The platform's own header handling, such as opening the header's fragment or intent,
        // runs before the extra handling below.
        super.onHeaderClick(header, position);

        if (header.id == R.id.settings_header_management_default_home) {
            // default home 체크/해제 다이얼로그 표시.
            if (!isDefault(new ComponentName(this.getPackageName(), Launcher.class.getName()))) {
                PackageManager pm = getPackageManager();
                ComponentName componentName = new ComponentName(this, DefaultHomeActivity.class);
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                // On Xiaomi models the system ResolverActivity is targeted directly; if it cannot
                // be found, a plain HOME intent is sent.
                if (Utilities.isXiaomiModel()) {
                    try {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(homeIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                        homeIntent.addCategory(Intent.CATEGORY_HOME);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(homeIntent);
                    }
                } else if (Utilities.findPackage(this, "com.skt.locker")) {
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        if (Utilities.isRunning(this, "com.skt.locker")) {
                            try {
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setComponent(new ComponentName("android",
                                        "com.android.internal.app.ResolverActivity"));
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(homeIntent);
                            } catch (ActivityNotFoundException e) {
                                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                homeIntent.addCategory(Intent.CATEGORY_HOME);
                                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(homeIntent);
                            }
                        } else {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(homeIntent);
                        }
                    } else {
                        try {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setComponent(new ComponentName("android",
                                    "com.android.internal.app.ResolverActivity"));
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(homeIntent);
                        } catch (ActivityNotFoundException e) {
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            startActivity(homeIntent);
                        }
                    }
                } else {
                    // On every other device, a plain HOME intent lets the system pick or ask.
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory(Intent.CATEGORY_HOME);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(homeIntent);
                }
                // Runs right after startActivity returns, without waiting for the user's choice.
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                // The row is marked checked and logged as checked right away;
                // initDefaultHomeStatus in onResume later resets it from the real default-home
                // state.
                setDefaultHomeItem(true);
                reportEventChangeDefaultHome(true);

                Context context = getApplicationContext();
                // From M onward, HomeService starts only when the overlay permission is granted;
                // on older versions it always starts.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if (CompatibilitySupport.canDrawOverlays(context)) {
                        startService(new Intent(context, HomeService.class));
                    }
                } else {
                    startService(new Intent(context, HomeService.class));
                }
            } else {
                // Already the default home: a dialog offers to cancel it. The row stays checked
                // unless the dialog's OK button clears it.
                DialogFragment dialogFragment = CreateCancelDefaultHomeDialog.newInstance();
                dialogFragment.show(getFragmentManager(), "UserSettingsMainActivity_CreateCancelDefaultHomeDialog");

                setDefaultHomeItem(true);
                reportEventChangeDefaultHome(false);
            }
        } else if (header.id == R.id.settings_header_gesture) {
            //gesture
            boolean isBadgeFirstClick = mGesturePref.getBoolean("newBadgeGesture_firstClick", true);
            if (isBadgeFirstClick) {
                mGestureEditor.putBoolean("newBadgeGesture_firstClick", false).commit();
            }

        } else if (header.id == R.id.settings_header_smartpage) {
            //smart page
            startActivity(new Intent(this, PreferenceSmartPageActivity.class));
        }
        // Ids not listed here, such as the default-home row, leave the label null in the logged
        // params.
        String eventLabel = null;
        if(header.id == R.id.settings_header_gesture){
            eventLabel = "gesture";
        } else if(header.id == R.id.settings_header_launcher_info){
            eventLabel = "launcher information";
        } else if(header.id == R.id.settings_header_screen_home){
            eventLabel = "screen home";
        } else if(header.id == R.id.settings_header_screen_app){
            eventLabel = "screen app";
        } else if(header.id == R.id.settings_header_display_item){
            eventLabel = "bar";
        } else if(header.id == R.id.settings_header_backup_restore){
            eventLabel = "backup";
        } else if(header.id == R.id.settings_header_management){
            eventLabel = "theme";
        } else if(header.id == R.id.settings_header_smart_manager){
            eventLabel = "smart manager";
        } else if(header.id == R.id.settings_header_smartvoice){
            eventLabel = "smart voice";
        } else if(header.id == R.id.settings_header_smartpage){
            eventLabel = "smart page";
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Settings Menu Click", eventLabel);        
        AppEventTracker.logEvent(UserSettingsMainActivity.this, "Settings Menu Click", params);

    }

    /**
     * recreate rebuilds the activity, and the headers come back through onSaveInstanceState and
     * onCreate.
     */
    private class RecreateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    }
    
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Draws each header with a shared preference-row layout, an optional checkbox and an optional
     * title badge.
     */
    private static class HeaderAdapter extends ArrayAdapter<Header> {

        private static class ViewHolder {
            ImageView iconView;
            TextView titleView;
            TextView summaryView;
            CheckBox checkBox;
        }

        private LayoutInflater inflater;
        private SharedPreferences preferences;

        public HeaderAdapter(Context context, List<Header> objects) {
            // Layout resource 0 is passed because getView inflates its own layout rather than
            // using ArrayAdapter's.
            super(context, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            preferences = Gestures.Settings2.getSettingPreferences(getContext());
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter bases the id on the position, so removing a header changes the ids of
            // the rows after it.
            return super.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (null == convertView) {
                // The checkbox widget goes into widget_frame only when the row layout has one, so
                // holder.checkBox can be null.
                convertView = inflater.inflate(R.layout.preference_list_item, parent, false);

                ViewGroup viewGroup = (ViewGroup) convertView.findViewById(android.R.id.widget_frame);
                if (null != viewGroup) {
                    inflater.inflate(R.layout.preference_widget_checkbox, viewGroup);
                }
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.titleView = (TextView) convertView.findViewById(android.R.id.title);
                holder.summaryView = (TextView) convertView.findViewById(android.R.id.summary);
                holder.checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
                convertView.setTag(holder);
            } else {
                // A recycled row reuses the views cached in its ViewHolder instead of looking them
                // up again.
                holder = (ViewHolder) convertView.getTag();
            }


            // All view fields must be updated every time, because the view may be recycled
            Header header = getItem(position);
            holder.iconView.setImageResource(header.iconRes);
            holder.titleView.setText(header.getTitle(getContext().getResources()));

            CharSequence summary = header.getSummary(getContext().getResources());
            // An empty or null summary hides the line entirely instead of leaving a blank gap.
            if (!TextUtils.isEmpty(summary)) {
                holder.summaryView.setVisibility(View.VISIBLE);
                holder.summaryView.setText(summary);
            } else {
                holder.summaryView.setVisibility(View.GONE);
            }

            // The badge is cleared in the last branch because a recycled row may still carry the
            // previous header's drawable.
            if (header.id == R.id.settings_header_launcher_info && VersionChecker.getInstance().isNewVersionAvailable()) {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.new_badge, 0);
            } else if(header.id == R.id.settings_header_smartvoice){
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.setting_bedge_beta, 0);                
            } else {
                holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (null != holder.checkBox) {
                // Only the default-home and card UI ids show a checkbox. Its state comes from the
                // ListView's checked set, so parent must be a ListView.
                if (R.id.settings_header_management_default_home == header.id || R.id.settings_header_enable_cardui == header.id) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    boolean isChecked = ((ListView)parent).isItemChecked(position);
                    if(null != holder.checkBox) {
                        holder.checkBox.setChecked(isChecked);
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Static, so a notifyPreferenceChanged(Context) call from any screen is picked up by whichever
     * instance is destroyed next; onDestroy resets it after broadcasting.
     */
    private static boolean sIsPerferenceChanged = false;

    @Override
    public void onBackPressed() {
        // Back first closes the permission page if it is showing, and only then leaves the screen.
        if (PermissionPageController.getInstance().isShowing()) {
            PermissionPageController.getInstance().hidePermissionPage();
        } else {
            super.onBackPressed();
            // When the screen was opened straight into a fragment, the full header list is started
            // once after leaving it.
            if (mInitialFragment != null) {
                startActivity(new Intent(this, UserSettingsMainActivity.class));
                mInitialFragment = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Null, empty or mismatched arrays return early, which also skips the forward to
        // PermissionPageController at the end.
        if (null == permissions) {
            return;
        }
        if (null == grantResults) {
            return;
        }
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        if(permissions.length != grantResults.length){
            return;
        }
        // Storage request: the activity finishes and the process is killed only when both read and
        // write are granted; any other mix just falls through.
        if(REQUEST_PERMISSIONS == requestCode) {

            /* Check again for storage permission. */
            boolean isExternalStorageWritePermitted = false;
            boolean isExternalStorageReadPermitted = false;

            for (int i = 0; i < permissions.length; i++) {

                CfwLog.d(permissions[i] + " " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));

                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isExternalStorageWritePermitted = true;
                }
                if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    isExternalStorageReadPermitted = true;
                }
            }

            if (isExternalStorageReadPermitted && isExternalStorageWritePermitted) {
                // finish and kill the process once both storage permissions are granted
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else if (requestCode == 1011) {
            // The flag is stored whatever the result. Reading grantResults[0] is safe because
            // empty arrays returned above.
            PrefStore.COMMON.setValue(getApplicationContext(), "IS_SHOW_BADGE_GMAIL_PERMISSION", true);
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IntentLauncher.launchAppSettings(this, getPackageName());
            }
        }
        // Every request code that passes the checks above is also handed to
        // PermissionPageController.
        PermissionPageController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs both checkbox rows from the real state each time the screen returns to the
        // front.
        initDefaultHomeStatus();
        initCardUiStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the deferred broadcast at most once per flag set, then clears the flag.
        if (sIsPerferenceChanged) {
            sIsPerferenceChanged = false;
            sendBroadcast(new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED"));
        }

        // These calls undo the registrations made in onCreate.
        unregisterReceiver(mFinishActivityReceiver);
        unregisterReceiver(mSDcardReceiver);

        VersionChecker.getInstance().removeOnVersionCheckCompleteListener(mVersionCheckCompleteListener);
    }

    /**
     * Action "com.cysanix.launcher.intent.action.BADGE_PREFERENCE_CHANGED" 전송.
     */
    public static void notifyBadgePreferenceChanged(Context context) {
        Intent intent = new Intent("com.cysanix.launcher.intent.action.BADGE_PREFERENCE_CHANGED");
        context.sendBroadcast(intent);
    }

    /**
     * 설정 변경을 표시한다. 설정 화면이 종료될 때 "com.cysanix.launcher.intent.action.PREFERENCE_CHANGED" 가 전송된다.
     */
    public static void notifyPreferenceChanged(Context context) {
        // Only sets the static flag; the broadcast itself waits until a settings screen is
        // destroyed.
        sIsPerferenceChanged = true;
    }

    /**
     * "com.cysanix.launcher.intent.action.PREFERENCE_CHANGED" Intent를 전송한다.
     */
    public static void notifyPreferenceChanged(Context context, String key, boolean value) {
        // Unlike the one-argument form, this broadcasts at once and carries the changed key with
        // its boolean value.
        Intent intent = new Intent("com.cysanix.launcher.intent.action.PREFERENCE_CHANGED");
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    /**
     * "com.cysanix.launcher.intent.action.UPDATE_SUMMARY" Intent를 전송한다.
     */
    public static void notifyUpdateSummary(Context context) {
        Intent intent = new Intent("com.cysanix.launcher.intent.action.UPDATE_SUMMARY");
        context.sendBroadcast(intent);
    }

    /**
     * Confirmation dialog for giving up the default-home role, built from the dialog_default
     * layout.
     */
    public static class CreateCancelDefaultHomeDialog extends DialogFragment {


        public static CreateCancelDefaultHomeDialog newInstance() {
            CreateCancelDefaultHomeDialog fragment = new CreateCancelDefaultHomeDialog();
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            ViewGroup root = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);

            dialog.setContentView(root);

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(R.string.default_home_cancel_title);

            FrameLayout contentLayout = (FrameLayout) root.findViewById(R.id.content);
            // Inflated with attachToRoot false and then added by hand, so the content frame's
            // layout params apply without attaching it twice.
            TextView description = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentLayout, false);
            description.setText(R.string.default_home_cancel_description);

            contentLayout.addView(description);

            View ok = root.findViewById(R.id.btn_preference_ok);
            View cancel = root.findViewById(R.id.btn_preference_cancel);
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // Clears preferred activities for the package named by Launcher's Java
                    // package, then unchecks the row. The host must be UserSettingsMainActivity
                    // for the cast to succeed.
                    getActivity().getPackageManager().clearPackagePreferredActivities(Launcher.class.getPackage().getName());
                    ((UserSettingsMainActivity)getActivity()).setDefaultHomeItem(false);
                }
            });


            // Cancel only dismisses, so the row stays checked.
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Backup resolution results are passed on as broadcasts, and only when the user completed
        // them with RESULT_OK.
        if(requestCode == LauncherBackupManager.REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION"));
        } else if (requestCode == LauncherBackupManager.REQUEST_CODE_RESOLUTION_CHANGE && resultCode == RESULT_OK) {
            sendBroadcast(new Intent("com.cysanix.launcher.intent.action.BACKUP_RESOLUTION_CHANGE"));
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these nine fragment classes may be opened by this activity; the platform refuses
        // any other name passed to it.
        return ScreenHomePreferenceFragment.class.getName().equals(fragmentName) ||
                ScreenAppPreferenceFragment.class.getName().equals(fragmentName) ||
                BarPreferenceFragment.class.getName().equals(fragmentName) ||
                MotionPreferenceFragment.class.getName().equals(fragmentName) ||
                SmartManagerPreferenceFragment.class.getName().equals(fragmentName) ||
                SmartVoicePreferenceFragment.class.getName().equals(fragmentName) ||
                ManagementPreferenceFragment.class.getName().equals(fragmentName) ||
                BadgePreferenceFragment.class.getName().equals(fragmentName) ||
                AboutPreferenceFragment.class.getName().equals(fragmentName);
    }
}
