/*
 * Shows the launcher backups stored in the cloud and lets the user restore or delete each one.
 * onCreate empties the local backup directory. It then reads the "tcloud.mode" preference and
 * either requests a session before downloading (1), downloads directly (2), or shows only the
 * notice. Each download callback calls populateBackupList, which turns the directory's files into
 * rows, and each row's buttons open one of the nested dialog fragments. Those fragments keep the
 * activity they attach to and call refreshBackupList on it after acting, so the list is rebuilt
 * from whatever the directory then holds.
 */
package com.cysanix.launcher.usersettings;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.BackupHelper;
import com.cysanix.launcher.R;
import com.cysanix.launcher.tcloud.TCloudApi;
import com.cysanix.launcher.tcloud.TCloudRequest.TCloudCallback;
import com.cysanix.launcher.util.FileNameUtil;
import com.cysanix.launcher.util.TrackedActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PreferenceTCloudBackupRestoreActivity extends TrackedActivity {
    /**
     * Read once in onCreate; when false, populateBackupList clears the list and returns before
     * reading the directory, so no rows ever appear.
     */
    private boolean backupEnabled;
    private LinearLayout listView;
    private ProgressBar progressBar;
    private TextView noticeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_backup_activity);

        backupEnabled = new BackupHelper(this).isAvailable();
        listView = (LinearLayout) this.findViewById(R.id.preference_widget_backup_list_view);

        // clean up old files
        File file = new File(BackupHelper.BACKUP_DIR);
        // Every entry of the backup directory is deleted before downloading, so the list later
        // shows only what this visit's download writes there.
        if (file != null && file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
        }
        progressBar = (ProgressBar) this.findViewById(R.id.preference_backuprestore_progress);
        // The spinner stays visible until a download callback finishes or the mode has no download
        // branch.
        progressBar.setVisibility(View.VISIBLE);

        noticeText = (TextView) findViewById(android.R.id.title);
        noticeText.setText(R.string.tcloud_limit_notice);
        // The notice is hidden while loading and shown once the list is built, or at once when the
        // mode is neither 1 nor 2.
        noticeText.setVisibility(View.GONE);

        // Mode 1 needs a session first, mode 2 downloads without one, and any other value,
        // including the default 0, starts no download.
        switch (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(this).getInt("tcloud.mode", 0)) {
        case 1:
            syncWithTCloud();
            break;
        case 2:
            fetchBackupList();
            break;
        default:
            progressBar.setVisibility(View.GONE);
            noticeText.setVisibility(View.VISIBLE);
            break;
        }
    }

    private void syncWithTCloud() {
        final Context context = this;
        TCloudApi.requestSession(this, new TCloudCallback() {
            @Override
            public void onResult(HashMap<String, String> result, Exception error) {
                // The four session values are passed unchanged into the download request, which
                // runs only after the session callback returns.
                String tcdSessionId = result.get("tcd-sessionid");
                String mdn = result.get("mdn");
                String tcdAuthkey = result.get("tcd-authkey");
                String memNo = result.get("memNo");
                TCloudApi.downloadBackupsWithSession(context, tcdSessionId, mdn, tcdAuthkey, memNo,
                        BackupHelper.BACKUP_DIR, new TCloudCallback() {
                    @Override
                    public void onResult(HashMap<String, String> result, Exception error) {
                        // The list is built from whatever files the download left in the
                        // directory, and only then does the spinner give way to the notice.
                        populateBackupList();
                        progressBar.setVisibility(View.GONE);
                        noticeText.setVisibility(View.VISIBLE);
                    }

                });
            }
        });
    }

    private void fetchBackupList() {
        TCloudApi.downloadBackups(this, BackupHelper.BACKUP_DIR, new TCloudCallback() {
            @Override
            public void onResult(HashMap<String, String> result, Exception error) {
                populateBackupList();
                progressBar.setVisibility(View.GONE);
                noticeText.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the rows from the local backup directory. It filters, sorts and trims the files
     * there before inflating one row per file.
     */
    public void populateBackupList() {
        if (listView == null) {
            return;
        }
        // Old rows are removed before any early return, so repeated refreshes never duplicate rows
        // and a missing directory leaves an empty list.
        listView.removeAllViews();

        String defaultDir = BackupHelper.BACKUP_DIR;
        File file = new File(defaultDir);
        if (!backupEnabled) {
            return;
        }

        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        // list the valid files of the directory
        ArrayList<File> validFiles = new ArrayList<File>();
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        for (File f : files) {
            if (f.isFile()) {
                boolean isInvalidFile = false;
                try {
                    // Only files whose base name parses as a long are kept; for example "12345"
                    // passes, while "backup" throws and is skipped.
                    Long.parseLong(FileNameUtil.getBaseName(f.getName()));
                } catch (NumberFormatException e) {
                    isInvalidFile = true;
                }

                if (!isInvalidFile) {
                    validFiles.add(f);
                }
            }
        }
        // newest first
        Collections.sort(validFiles, new Comparator() {

            @Override
            public int compare(Object object1, Object object2) {
                return compareFiles((File) object1, (File) object2);
            }

            // Larger timestamps sort first: comparing 200 with 100 returns -1, so 200 comes before
            // 100.
            public int compareFiles(File object1, File object2) {
                long file1TS = Long.parseLong(FileNameUtil.getBaseName(object1.getName()));
                long file2TS = Long.parseLong(FileNameUtil.getBaseName(object2.getName()));
                if (file1TS > file2TS) {
                    return -1;
                } else if (file1TS < file2TS) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // max 3 files
        while (validFiles.size() > 3) {
            validFiles.remove(validFiles.size() - 1);
        }

        if (validFiles.size() <= 0) {
            return;
        }

        BackupHelper backupHelper = new BackupHelper(this);

        // Locale.US keeps the date and time digits fixed regardless of the device language, while
        // the default time zone still applies.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.US);
        for (final File f : validFiles) {
            try {
                long timestamp = Long.parseLong(FileNameUtil.getBaseName(f.getName()));
                // The file name's number is read as milliseconds since the epoch, the unit Date
                // expects.
                Date date = new Date(timestamp);

                View vi = getLayoutInflater().inflate(R.layout.preference_backup_activity_item, listView, false);
                listView.addView(vi);

                ((TextView) vi.findViewById(R.id.preference_widget_backup_item_date)).setText(sdfDate.format(date));
                ((TextView) vi.findViewById(R.id.preference_widget_backup_item_time)).setText(sdfTime.format(date));
                ((TextView) vi.findViewById(R.id.preference_widget_backup_item_description)).setText(backupHelper
                        .getDescription(f.getAbsolutePath()));

                TextView deleteButton = (TextView) vi.findViewById(R.id.preference_widget_backup_item_delete);
                TextView restoreButton = (TextView) vi.findViewById(R.id.preference_widget_backup_item_restore);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the path string is passed, through the fragment's arguments bundle,
                        // so the dialog can rebuild itself without holding the File.
                        BackupDeleteFragment.newInstance(f.toString()).show(getFragmentManager(),
                                "PreferenceBackupRestoreActivity_BackupDelete");
                    }
                });

                restoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BackupRestoreFragment.newInstance(f.toString()).show(getFragmentManager(),
                                "PreferenceBackupRestoreActivity_BackupRestore");
                    }
                });

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Public entry point used by both dialog fragments after they delete or restore, rebuilding
     * the rows from the current directory contents.
     */
    public void refreshBackupList() {
        populateBackupList();
    }

    /**
     * Confirmation dialog for deleting one backup. Confirming deletes the local file, then the
     * cloud copy according to the current mode, then refreshes the host list.
     */
    public static class BackupDeleteFragment extends DialogFragment {
        /**
         * Set in onAttach and used later for refreshing the list and as the toast context inside
         * the async cloud callbacks.
         */
        private Activity activity;
        public static BackupDeleteFragment newInstance(String file) {
            BackupDeleteFragment f = new BackupDeleteFragment();
            Bundle args = new Bundle();
            // The "filepath" key must match the one read back in the OK handler.
            args.putString("filepath", file);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());
            ViewGroup rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(rootView);
            ((TextView) rootView.findViewById(R.id.title)).setText(R.string.setting_management_backup_delete_dialog_title);

            FrameLayout contentView = (FrameLayout) rootView.findViewById(R.id.content);
            TextView textContent = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text,
                    contentView, false);
            contentView.addView(textContent);
            textContent.setText(R.string.setting_management_backup_delete_dialog_description);

            FrameLayout cancelButton = (FrameLayout) rootView.findViewById(R.id.btn_preference_cancel);
            FrameLayout okButton = (FrameLayout) rootView.findViewById(R.id.btn_preference_ok);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String filepath = getArguments().getString("filepath");
                    BackupHelper helper = new BackupHelper(v.getContext());
                    // The local file is deleted first, so the refresh that follows already drops
                    // the row while the cloud deletion is still pending.
                    helper.delete(filepath);
                    // The mode is read again at click time; for any value other than 1 or 2 only
                    // the local file is removed.
                    switch (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getActivity()).getInt("tcloud.mode", 0)) {
                    case 1:
                        deleteFromTCloudSession(getActivity(), filepath);
                        break;
                    case 2:
                        deleteFromTCloudDirect(getActivity(), filepath);
                        break;
                    }
                    refreshParentList();
                    dismiss();
                }
            });
            return dialog;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
        }

        /**
         * The cast assumes the host is PreferenceTCloudBackupRestoreActivity; any other host would
         * throw ClassCastException here.
         */
        private void refreshParentList() {
            ((PreferenceTCloudBackupRestoreActivity) activity).refreshBackupList();
        }

        /**
         * Same two-step flow as syncWithTCloud: get session values first, then issue the delete
         * with them.
         */
        private void deleteFromTCloudSession(final Context context, final String remotePath) {
            TCloudApi.requestSession(context, new TCloudCallback() {
                @Override
                public void onResult(HashMap<String, String> result, Exception error) {
                    String tcdSessionId = result.get("tcd-sessionid");
                    String mdn = result.get("mdn");
                    String tcdAuthkey = result.get("tcd-authkey");
                    String memNo = result.get("memNo");
                    TCloudApi.deleteBackupWithSession(context, tcdSessionId, mdn, tcdAuthkey, memNo,
                            FileNameUtil.getFileName(remotePath),
                            new TCloudCallback() {
                                @Override
                                public void onResult(HashMap<String, String> result, Exception error) {
                                    // The application context of the stored activity is used so
                                    // the toast does not depend on this dialog still being shown.
                                    Utilities.showToast(activity.getApplicationContext(),
                                            R.string.tcloud_management_setting_deleted, Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            });
        }

        /**
         * Mode 2 path: deletes by file name without requesting a session first and shows the same
         * toast when the callback fires.
         */
        private void deleteFromTCloudDirect(final Context context, final String remotePath) {
            TCloudApi.deleteBackup(context, FileNameUtil.getFileName(remotePath), new TCloudCallback() {
                @Override
                public void onResult(HashMap<String, String> result, Exception error) {
                    Utilities.showToast(activity.getApplicationContext(),
                            R.string.tcloud_management_setting_deleted, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Confirmation dialog for restoring one backup. It shows the backup's description and date,
     * and on OK restores it through BackupHelper and refreshes the host list.
     */
    public static class BackupRestoreFragment extends DialogFragment {
        private Activity activity;
        public static BackupRestoreFragment newInstance(String file) {
            BackupRestoreFragment f = new BackupRestoreFragment();
            Bundle args = new Bundle();
            args.putString("filepath", file);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            final String filepath = args.getString("filepath");
            BackupHelper helper = new BackupHelper(getActivity());
            String description = helper.getDescription(filepath);
            File file = new File(filepath);
            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
            // The date shown here comes from the file's last-modified time, unlike the list rows,
            // which use the timestamp in the file name.
            String date = sdfDate.format(new Date(file.lastModified()));

            Dialog dialog = new Dialog(getActivity());
            ViewGroup rootView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(rootView);
            ((TextView) rootView.findViewById(R.id.title)).setText(R.string.setting_management_backup_restore_dialog_title);

            FrameLayout contentView = (FrameLayout) rootView.findViewById(R.id.content);
            LinearLayout v = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_widget_restore_text, contentView, false);
            contentView.addView(v);
            ((TextView) v.findViewById(R.id.dialog_content)).setText(description);
            ((TextView) v.findViewById(R.id.dialog_date)).setText(date);

            FrameLayout cancelButton = (FrameLayout) rootView.findViewById(R.id.btn_preference_cancel);
            FrameLayout okButton = (FrameLayout) rootView.findViewById(R.id.btn_preference_ok);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackupHelper helper = new BackupHelper(getActivity());
                    // The restore runs before the refresh and dismissal, so the list is rebuilt
                    // only after it returns.
                    helper.restore(filepath);
                    refreshParentList();
                    dismiss();
                }
            });
            return dialog;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
        }

        private void refreshParentList() {
            ((PreferenceTCloudBackupRestoreActivity) activity).refreshBackupList();
        }
    }

}
