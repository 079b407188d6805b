/*
 * Settings row for backups. It is enabled only while fewer than three backup files, not counting
 * BACKUP_DB, are in the export directory and external storage is available, and it shows a
 * matching summary. The state is recomputed when the row's view is created and when the preference
 * it depends on changes. onBindView also shows any text given earlier through setWidgetText.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.backup.LauncherBackupManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackupPreference extends Preference {

    private String widgetText;

    public BackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
        LauncherBackupManager backupManager = new LauncherBackupManager(getContext());
        // Without external storage only the summary changes; the enabled state is left as it was.
        if(backupManager.isSDCardEnable()) {
            String exportPath = LauncherBackupManager.EXPORT_DIR_BASE_PATH;
            File exportDirBase = new File(exportPath);
            // A missing export directory means there are no backups yet, so the row is enabled.
            if(exportDirBase != null && exportDirBase.exists() && exportDirBase.isDirectory()) {
                File[] childs = exportDirBase.listFiles();
                if(childs == null || childs.length <= 0) {
                    setEnabled(true);
                    setSummary(R.string.setting_management_backup_backup_description);
                } else {
                    List<File> list = new ArrayList<File>();
                    for(File child : childs) {
                        if(child.isFile()) {
                            if(!child.getName().equals("BACKUP_DB"))
                                list.add(child);
                        }
                    }
                    // Subdirectories and BACKUP_DB are not counted. For example, two backup files
                    // plus BACKUP_DB count as 2, so the row stays enabled; a third backup file
                    // disables it.
                    setEnabled(list.size() < 3);
                    setSummary(R.string.setting_management_backup_backup_description);
                }

            } else {
                setEnabled(true);
                setSummary(R.string.setting_management_backup_backup_description);
            }

        } else {
            setSummary(R.string.setting_management_backup_sdcard_not_available_alert_message);
        }
        
        return super.onCreateView(parent);
    }

    @Override
    public void onDependencyChanged(Preference dependency, boolean disableDependent) {
        LauncherBackupManager backupManager = new LauncherBackupManager(getContext());
        if(backupManager.isSDCardEnable()) {
            // Follows the dependency and the limit of three backups.
            setEnabled(!disableDependent && countBackups() < 3);
            setSummary(R.string.setting_management_backup_backup_description);
        } else {
            setSummary(R.string.setting_management_backup_sdcard_not_available_alert_message);
        }
        // The base call records whether the dependency is met and notifies listeners, after this
        // class has applied its own enabled state.
        super.onDependencyChanged(dependency, disableDependent);
    }

    private int countBackups() {
        File[] childs = new File(LauncherBackupManager.EXPORT_DIR_BASE_PATH).listFiles();
        int count = 0;
        if(childs != null) {
            for(File child : childs) {
                if(child.isFile() && !child.getName().equals("BACKUP_DB"))
                    count++;
            }
        }
        return count;
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // Only layouts that contain this id show the text. A null widgetText shows as empty.
        TextView widgetTextView = (TextView) view.findViewById(R.id.preference_widget_text);
        if(widgetTextView != null) {
            widgetTextView.setText(widgetText);
        }
    }
    
    public void setWidgetText(String text) {
        widgetText = text;
    }
    
}
