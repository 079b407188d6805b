/*
 * Offers to copy the home screen layout from another installed launcher. onCreateDialog asks
 * BackupHelper for the supported launchers. When there are none, it shows a message with a single
 * OK button; otherwise it lists each launcher's label and icon. Choosing a row calls
 * importFromLauncher, which looks the launcher up again by the same position and starts the
 * import. It reports the outcome with a toast, or with CreatePermissionDeniedDialog when
 * startImport returns false.
 */
package com.cysanix.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.usersettings.PopupListAdapter;
import com.cysanix.launcher.usersettings.PopupListItem;

import java.util.ArrayList;

public class CreateImportHomeDialog extends DialogFragment{
	private ListView listView;
	
    /**
     * The arguments bundle is empty; the dialog reads no arguments.
     */
    public static CreateImportHomeDialog newInstance(){
    	CreateImportHomeDialog dialog = new CreateImportHomeDialog();
    	Bundle bundle = new Bundle();
    	dialog.setArguments(bundle);    	
    	return dialog;
    }   
      
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// The package manager is used only to load each launcher activity's icon.
    	PackageManager pm = getActivity().getPackageManager();
        ArrayList<BackupHelper.LauncherInfo> infos = new BackupHelper(getActivity()).getSupportedLaunchers();
        ArrayList<PopupListItem> items = new ArrayList<PopupListItem>();
        // Each LauncherInfo becomes one list item in the same order, which importFromLauncher
        // relies on when it indexes by position.
        for (BackupHelper.LauncherInfo i : infos) {
        	PopupListItem item = new PopupListItem();
        	item.title = i.label;
        	item.icon = i.resolveInfo.activityInfo.loadIcon(pm);
        	items.add(item);
        }
        final Dialog dialog = new Dialog(getActivity());

        // No supported launcher
        if (!(items.size() > 0)) {
        	ViewGroup contentsLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
        	dialog.setContentView(contentsLayout);        	
            TextView titleTV = (TextView) contentsLayout.findViewById(R.id.title);      
            titleTV.setText(R.string.setting_management_copy_home_screen_title);
            
            FrameLayout body = (FrameLayout) contentsLayout.findViewById(R.id.content);
            TextView content = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text,
                    body, false);                    
            body.addView(content);            
            content.setText(R.string.setting_management_copy_home_screen_no_supported_launcher);
            

            
            //Button
            View btn_ok = contentsLayout.findViewById(R.id.btn_preference_ok);
            View btn_cancel = contentsLayout.findViewById(R.id.btn_preference_cancel);
            View btn_ok_space_left = contentsLayout.findViewById(R.id.btn_preference_padding_left);
            View btn_ok_space_right = contentsLayout.findViewById(R.id.btn_preference_padding_right);

            btn_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                	dialog.dismiss();
                }
            });
            // Only OK remains; the padding views are made INVISIBLE rather than GONE, so they keep
            // their space in the layout.
            btn_cancel.setVisibility(View.GONE);
            btn_ok_space_left.setVisibility(View.INVISIBLE);
            btn_ok_space_right.setVisibility(View.INVISIBLE);
                     
            return dialog;
        }
 
        // The list case uses the layout without a background, and the list rows draw their own
        // background through the item layout given to the adapter.
        ViewGroup contentsLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default_nobackground, null);
    	dialog.setContentView(contentsLayout);        	
        TextView titleTV = (TextView) contentsLayout.findViewById(R.id.title);      
        titleTV.setText(R.string.setting_management_copy_home_screen_title);
        
        FrameLayout body = (FrameLayout) contentsLayout.findViewById(R.id.content);
        LinearLayout listLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_list_transparent_with_description,
                body, false);
        TextView textdesc = (TextView) listLayout.findViewById(R.id.dialog_description);
        textdesc.setText(R.string.setting_management_copy_home_screen_dialog_description);
        listView = (ListView) listLayout.findViewById(R.id.dialog_list);
        
        body.addView(listLayout);
        
        PopupListAdapter adapter = new PopupListAdapter(getActivity(), items, R.layout.popup_list_item_with_background, -1);
        listView.setAdapter(adapter);
        // Rows do not stay checked; a tap only triggers the import.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	importFromLauncher(getActivity(), position, dialog);
            }
        });        
        // The bottom button bar is hidden, so the list offers no OK or cancel; the dialog closes
        // through importFromLauncher or by being cancelled.
        contentsLayout.findViewById(R.id.bottom).setVisibility(View.GONE);        
        
        return dialog;
    }
    
    /**
     * A fresh BackupHelper is asked for the launcher list again, and position indexes it, so it
     * must return the same order as in onCreateDialog.
     */
    void importFromLauncher(final Context context, int position, DialogInterface dialog) {
        BackupHelper helper = new BackupHelper(context);
        BackupHelper.LauncherInfo info = helper.getSupportedLaunchers().get(position);
        // Without a backupSource, a toast says the launcher cannot be found and the dialog stays
        // open for another choice.
        if (info.backupSource != null) {
            if (helper.startImport(context, false, info, true)) {
                AppUtils.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.backup_toast_start), Toast.LENGTH_SHORT).show();
            } else {
                CreatePermissionDeniedDialog.newInstance().show(getFragmentManager(), "ManagementPreference_CreatePermissionDeniedDialog");
            }
            // The dialog closes whether startImport succeeded or the permission dialog was shown.
            dialog.dismiss();
        } else {
        	AppUtils.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.backup_toast_can_not_found_launcher), Toast.LENGTH_SHORT).show();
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
	 * A separate message dialog, with a title, a text and a single OK button that only closes it.
	 */
	public static class CreatePermissionDeniedDialog extends DialogFragment{
		public static CreatePermissionDeniedDialog newInstance(){
			return new CreatePermissionDeniedDialog();
		}
		
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	final Dialog dialog = new Dialog(getActivity());
	        ViewGroup contentsLayout = (ViewGroup)getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
	    	dialog.setContentView(contentsLayout);	        			
	        TextView titleTV = (TextView) contentsLayout.findViewById(R.id.title);			
	        titleTV.setText(R.string.backup_title_permission_denied);
	        
	        FrameLayout body = (FrameLayout) contentsLayout.findViewById(R.id.content);
	        TextView content = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text,
	                body, false);
	        content.setText(R.string.backup_msg_permission_denied);
	        body.addView(content);
		
	        //Button
	        View btn_ok = contentsLayout.findViewById(R.id.btn_preference_ok);
	        View btn_cancel = contentsLayout.findViewById(R.id.btn_preference_cancel);
	        View btn_ok_space_left = contentsLayout.findViewById(R.id.btn_preference_padding_left);
	        View btn_ok_space_right = contentsLayout.findViewById(R.id.btn_preference_padding_right);

	        btn_ok.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View v) {
	            	dialog.dismiss();
	            }
	        });
	        // Unlike the no-launcher message, the padding views around OK are made VISIBLE here.
	        btn_ok.setVisibility(View.VISIBLE);
	        btn_cancel.setVisibility(View.GONE);	                     
	        btn_ok_space_left.setVisibility(View.VISIBLE);
	        btn_ok_space_right.setVisibility(View.VISIBLE);
		
	    return dialog;
	    }
	}    
}
