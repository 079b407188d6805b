/*
 * Shows a no-title dialog telling the user that a permission was denied, with cancel and OK
 * buttons. OK opens this app's system settings page so the user can grant the permission again.
 * The message comes from a static field set by the factory methods, so it is shared by every
 * instance. The last factory call decides the text for any dialog built afterwards. An optional
 * listener hears both buttons and any system cancel.
 */
package com.cysanix.launcher.theme;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

/**
 * 권한이 거부된 앱에 대한 재설정을 유도할 다이얼로그
 *
 */
public class ThemeRequestPermissionDialog extends DialogFragment {
	
	/************************************************
	 * Variables.
	 ************************************************/
	
	// 메시지
	private static String message;
	
	// 콜백
	private PermissionListener listener;
	
	public interface PermissionListener {
		/**
		 * Click Positive Button
		 * @param v
		 */
		public void onPositiveButtonClick(View v);
		
		/**
		 * Cancel Button
		 */
		public void onCancel();
	}
	
	/************************************************
	 * Constructors.
	 ************************************************/
	
	/**
	 * Constructor. (메시지 미설정)
	 */
	public ThemeRequestPermissionDialog() {
		super();
	}
	
	/**
	 * @param message 메시지
	 */
	public static ThemeRequestPermissionDialog newInstance(String message) {
		// The text is stored statically, not in fragment arguments, so it must be set before
		// onCreateDialog runs.
		ThemeRequestPermissionDialog.message = message;
		ThemeRequestPermissionDialog dialog = new ThemeRequestPermissionDialog();
		return dialog;
	}
	
	/**
	 * 메시지 미설정
	 */
	public static ThemeRequestPermissionDialog newInstance() {
		// Clearing the shared field makes onCreateDialog fall back to the default string resource
		// instead of showing a message left by an earlier call.
		ThemeRequestPermissionDialog.message = null;
		ThemeRequestPermissionDialog dialog = new ThemeRequestPermissionDialog();
		
		return dialog;
	}
	
	/************************************************
	 * Overrided methods.
	 ************************************************/
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
       
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        ViewGroup root = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_common_b, null);
        dialog.setContentView(root);
        
        TextView tvMessage = (TextView)root.findViewById(R.id.tviewMessage);
        
        // A null message selects R.string.theme_request_permission_savefile, so the dialog never
        // shows empty text.
        if(message != null) {
        	tvMessage.setText(message);
        } else {
        	tvMessage.setText(R.string.theme_request_permission_savefile);
        }
        
        FrameLayout btnCancel = (FrameLayout) root.findViewById(R.id.btn_preference_cancel);
        FrameLayout btnOk = (FrameLayout) root.findViewById(R.id.btn_preference_ok);
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The listener is optional. dismiss() does not route through
				// onCancel(DialogInterface), so this button reports the cancel exactly once.
				if (listener != null) {
					listener.onCancel();
				}
				ThemeRequestPermissionDialog.this.dismiss();
			}
		});
        
        btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final Activity activity = getActivity();
				// The "package:" URI opens the details page of this app's own package, where its
				// permissions can be changed.
				activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + activity.getPackageName())));
				
				if (listener != null) {
					listener.onPositiveButtonClick(v);
				}
				
				// Settings is launched before the dialog is dismissed, so getActivity() is read
				// while the fragment is still attached.
				ThemeRequestPermissionDialog.this.dismiss();
			}
		});
        
        return dialog;
    }
	 
	/**
	 * Back presses and touches outside the dialog reach the listener here rather than through the
	 * cancel button's handler.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// 취소 이벤트 리스너 호출
		if (listener != null) {
			listener.onCancel();
		}
	}
	
	/************************************************
	 * Public methods.
	 ************************************************/
	
	/**
	 * Set the listener to be called when file save permission dialog is closed.
	 */
	public void setOnPermissionListener(PermissionListener listener) {
		// Every callback is null-checked, so a dialog shown without a listener still opens
		// settings and dismisses itself.
		this.listener = listener;
	}
	
}
