/*
 * Builds a confirmation dialog in its constructor, so setPositiveClickListener can be called right
 * after construction. Cancel only dismisses. OK does nothing until a listener is set, and that
 * listener is attached directly, so the dialog is not closed for it.
 */
package com.cysanix.launcher.allapps;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class FolderDeleteDialog extends Dialog {
    private View okButton;
    private View cancelButton;

    public FolderDeleteDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_default);

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.folder_delete);
        FrameLayout contentView = (FrameLayout) findViewById(R.id.content);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with contentView as parent but without attaching gives the text FrameLayout
        // params before it is added.
        TextView content = (TextView) inflater.inflate(R.layout.dialog_widget_text, contentView, false);
        content.setText(R.string.folder_delete_description);
        contentView.addView(content);

        okButton = findViewById(R.id.btn_preference_ok);
        cancelButton = findViewById(R.id.btn_preference_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }

        });
    }

    public void setPositiveClickListener(View.OnClickListener okClickListener) {
        okButton.setOnClickListener(okClickListener);
    }
}
