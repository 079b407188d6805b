/*
 * A dialog fragment that lets the user copy the home screen layout from another installed
 * launcher. onCreateDialog asks LauncherBackupManager for candidate launchers. If there are any,
 * it shows them as a list, and a tap on a row calls startImportFromLauncher. If there are none, it
 * shows a message with a single OK button. startImportFromLauncher runs the export and import for
 * the tapped launcher and reports the outcome with a toast or with the nested
 * CreatePermissionDeniedDialog.
 */
package com.cysanix.launcher.usersettings;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.R;
import com.cysanix.launcher.backup.LauncherBackupManager;
import com.cysanix.launcher.backup.LauncherBackupManager.LauncherInfo;

import java.util.ArrayList;

public class CreateImportHomeDialog extends DialogFragment {

    private ListView listView;

    /**
     * The arguments bundle is empty, and nothing in this class reads it.
     */
    public static CreateImportHomeDialog newInstance() {
        CreateImportHomeDialog dialog = new CreateImportHomeDialog();
        Bundle bundle = new Bundle();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final PackageManager pm = getActivity().getPackageManager();

        // Order matters here: a tapped row position is later used as an index into a second, fresh
        // call to getPossibleLaunchers.
        ArrayList<LauncherInfo> launchers = new LauncherBackupManager(getActivity())
                .getPossibleLaunchers();
        ArrayList<SettingItem> itemList = new ArrayList<SettingItem>();
        for (LauncherInfo launcherinfo : launchers) {
            SettingItem item = new SettingItem();
            item.title = launcherinfo.name;
            // Each item gets its icon from the launcher's activity info through the
            // PackageManager. Items are built one per launcher, in list order, so row positions
            // match launcher indexes.
            Drawable drawable = launcherinfo.resolveInfo.activityInfo.loadIcon(pm);
            item.iconDrawable = drawable;
            itemList.add(item);
        }

        final Dialog dialog = new Dialog(getActivity());
        // With launchers to show, the dialog uses the layout without a background and hides its
        // bottom button bar, because tapping a row is the only action.
        if (itemList.size() > 0) {
            ViewGroup root = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default_nobackground, null);
            dialog.setContentView(root);

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(R.string.setting_management_copy_home_screen_title);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);

            LinearLayout mainView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_widget_list_transparent_with_description, content, false);

            TextView description = (TextView) mainView.findViewById(R.id.dialog_description);
            description.setText(R.string.setting_management_copy_home_screen_dialog_description);

            listView = (ListView) mainView.findViewById(R.id.dialog_list);

            content.addView(mainView);

            PreferenceListAdapter mAdapater = new PreferenceListAdapter(getActivity(), itemList,
                    R.layout.popup_list_item_with_background, -1);

            listView.setAdapter(mAdapater);
            // No choice mode is set, so rows act like buttons and keep no checked state.
            listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            listView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // The dialog is passed along so startImportFromLauncher can dismiss it once an
                    // import is attempted.
                    startImportFromLauncher(getActivity(), position, dialog);
                }
            });
            View buttonbar = root.findViewById(R.id.bottom);
            buttonbar.setVisibility(View.GONE);
        } else {
            // With no launchers, the dialog shows the no-supported-launcher message. OK dismisses
            // it and cancel is removed with GONE. The two padding views are made INVISIBLE, so
            // they still take space and frame the OK button.
            ViewGroup root = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(root);

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(R.string.setting_management_copy_home_screen_title);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);

            TextView mainView = (TextView) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_widget_text, content, false);

            content.addView(mainView);

            mainView.setText(R.string.setting_management_copy_home_screen_no_supported_launcher);

            View button1 = root.findViewById(R.id.btn_preference_ok);

            View button2 = root.findViewById(R.id.btn_preference_cancel);
            View button3 = root.findViewById(R.id.btn_preference_padding_left);
            View button4 = root.findViewById(R.id.btn_preference_padding_right);

            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.INVISIBLE);
            button4.setVisibility(View.INVISIBLE);
        }

        return dialog;
    }

    /**
     * Builds a new manager and queries the list again, then takes the entry at the tapped
     * position. This assumes the list has not changed since the dialog was built; a shorter list
     * would make get throw.
     */
    void startImportFromLauncher(Context context, int position, DialogInterface dialog) {
        LauncherBackupManager manager = new LauncherBackupManager(context);
        ArrayList<LauncherInfo> launchers = manager.getPossibleLaunchers();

        LauncherInfo launcherinfo = launchers.get(position);

        // When the package name is null, only a toast is shown and the dialog stays open for
        // another choice.
        if (launcherinfo.packageName != null) {
            // A true result shows the backup-start toast. A false result is treated as a
            // permission refusal and opens CreatePermissionDeniedDialog under a fixed tag.
            if(manager
                    .doOtherLauncherDBExportAndImportToThisLauncher(context, false, launcherinfo,
                                                                    true)){
                Utilities.showToast(
                        getActivity().getApplicationContext(),
                        getResources().getString(
                                R.string.backup_toast_start), Toast.LENGTH_SHORT).show();
            } else {
                CreatePermissionDeniedDialog.newInstance().show(
                        getFragmentManager(),
                        "ManagementPreference_CreatePermissionDeniedDialog");
            }
            // The dialog is dismissed in both cases, whether the import started or was refused.
            dialog.dismiss();
        } else {
            Utilities.showToast(
                    getActivity().getApplicationContext(),
                    getResources().getString(
                            R.string.backup_toast_can_not_found_launcher), Toast.LENGTH_SHORT)
                    .show();

        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * The message dialog shown when the import call returns false. OK dismisses it. Cancel is
     * removed, and both padding views stay visible around the OK button.
     */
    public static class CreatePermissionDeniedDialog extends DialogFragment {
        public static CreatePermissionDeniedDialog newInstance() {
            CreatePermissionDeniedDialog dialog = new CreatePermissionDeniedDialog();
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());

            ViewGroup root = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(root);

            TextView title = (TextView) root.findViewById(R.id.title);
            title.setText(R.string.backup_title_permission_denied);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);

            TextView mainView = (TextView) getActivity().getLayoutInflater().inflate(
                    R.layout.dialog_widget_text, content, false);

            content.addView(mainView);

            mainView.setText(R.string.backup_msg_permission_denied);

            View button1 = root.findViewById(R.id.btn_preference_ok);

            View button2 = root.findViewById(R.id.btn_preference_cancel);
            View button3 = root.findViewById(R.id.btn_preference_padding_left);
            View button4 = root.findViewById(R.id.btn_preference_padding_right);

            button1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button3.setVisibility(View.VISIBLE);
            button4.setVisibility(View.VISIBLE);

            return dialog;
        }
    }

}
