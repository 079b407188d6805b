/*
 * Asks for a folder name and reports it together with the apps given at construction. OK sends the
 * entered name and the apps to done and then dismisses. Dismissing this way does not trigger the
 * cancel listener, because only cancelling does. Cancelling the dialog, for example with back,
 * calls cancel on the listener instead. Either call is skipped when no listener is set.
 */
package com.cysanix.launcher.allapps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.R;

import java.util.ArrayList;

public class FolderNameDialog extends Dialog {
    private EditText nameField;
    private FrameLayout okButton;

    private FolderNameListener listener;
    private ArrayList<AppInfo> apps;

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == okButton.getId()) {
                if (listener != null) {
                    listener.done(getEnteredName(), apps);
                }

                dismiss();
            }
        }
    };

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (listener != null) {
                listener.cancel();
            }

            dismiss();
        }
    };

    public FolderNameDialog(Context context, ArrayList<AppInfo> apps) {
        super(context);
        initialize(context, apps);
    }

    public FolderNameDialog(Context context, int theme, ArrayList<AppInfo> apps) {
        super(context, theme);
        initialize(context, apps);
    }

    private void initialize(Context context, ArrayList<AppInfo> apps) {
        setContentView(R.layout.dialog_folder_name);

        // A copy of the list is taken, so later changes to the caller's list do not change what
        // done receives. The AppInfo objects themselves are shared.
        this.apps = new ArrayList<AppInfo>();
        this.apps.addAll(apps);

        nameField = (EditText) findViewById(R.id.name);
        okButton = (FrameLayout) findViewById(R.id.btn_preference_ok);
        okButton.setOnClickListener(okClickListener);

        setOnCancelListener(cancelListener);
    }

    public void setUserActionListener(FolderNameListener l) {
        this.listener = l;
    }

    private String getEnteredName() {
        // An empty field falls back to the hint text, so the layout has to give the field a hint.
        return TextUtils.isEmpty(nameField.getText()) ? nameField.getHint().toString() : nameField.getText().toString();
    }

    public interface FolderNameListener {
        public void done(String name, ArrayList<AppInfo> apps);

        public void cancel();
    }

}
