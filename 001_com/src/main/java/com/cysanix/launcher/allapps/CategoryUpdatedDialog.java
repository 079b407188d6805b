/*
 * Shows a dialog that cannot be dismissed by back or by touching outside, so the user has to
 * choose a button. OK calls the AutoFolderListener if one is set and then dismisses. Cancel only
 * dismisses. The listener is read at click time, so it can be set any time before the dialog is
 * shown or clicked.
 */
package com.cysanix.launcher.allapps;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class CategoryUpdatedDialog extends Dialog {
    private AutoFolderListener listener;

    public CategoryUpdatedDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_apps_category_updated);
        // Without this, back or a touch outside would close the dialog without going through
        // either button.
        setCancelable(false);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.category_updated_title);

        FrameLayout btnOk = (FrameLayout) findViewById(R.id.btn_preference_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.autoFolder();
                }
                dismiss();
            }
        });

        FrameLayout btnCancel = (FrameLayout) findViewById(R.id.btn_preference_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setUserActionListener(AutoFolderListener l) {
        this.listener = l;
    }

    public interface AutoFolderListener {
        public void autoFolder();
    }
}
