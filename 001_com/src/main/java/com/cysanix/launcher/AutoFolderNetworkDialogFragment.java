/*
 * Shows a dialog built from a shared layout, filling its title and its content frame with the
 * auto-folder network texts. The close button dismisses it.
 */
package com.cysanix.launcher;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AutoFolderNetworkDialogFragment extends DialogFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so any layout params on the layout file's root are dropped and
        // the dialog window sizes the view.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dialog_default2, null);

        TextView title = (TextView)rootView.findViewById(R.id.title);
        title.setText(R.string.autofolder_network_popup_title);
        
        FrameLayout childContent = (FrameLayout)rootView.findViewById(R.id.content);
        
        // Passing childContent with attachToRoot false lets the text take FrameLayout layout
        // params, and the next line attaches it once.
        TextView tv_titleDesc = (TextView)inflater.inflate(R.layout.dialog_widget_text, childContent, false);
        tv_titleDesc.setText(R.string.autofolder_network_popup_description);
        childContent.addView(tv_titleDesc);

        FrameLayout btn_close = (FrameLayout)rootView.findViewById(R.id.btn_preference_ok);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }
}
