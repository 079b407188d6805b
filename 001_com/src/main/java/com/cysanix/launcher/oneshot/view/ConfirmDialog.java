/*
 * A title-less dialog shows one message and reports which of its two buttons was tapped through an
 * optional listener. The dialog dismisses itself before it reports, and only a listener set before
 * the tap hears it.
 */
package com.cysanix.launcher.oneshot.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class ConfirmDialog extends Dialog {

    private String message;

    private OnConfirmListener listener;

    public interface OnConfirmListener {
        public void onConfirm(boolean yes);
    }

    /**
     * Leaves message unset; only the String constructor supplies the text that onCreate shows.
     */
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public ConfirmDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup vgLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_common_lp, null);
        setContentView(vgLayout);

        TextView tvMessage = (TextView) vgLayout.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        
        // Which id reports which value is fixed below: btn_preference_cancel reports false and
        // btn_preference_ok reports true.
        FrameLayout positiveBtn = (FrameLayout) vgLayout.findViewById(R.id.btn_preference_cancel);
        FrameLayout negativeBtn = (FrameLayout) vgLayout.findViewById(R.id.btn_preference_ok);

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                notifyConfirm(false);
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                notifyConfirm(true);
            }
        });
    }


    /**
     * Does nothing when no listener was set, so a tap then only closes the dialog.
     */
    private void notifyConfirm(boolean ok) {
        if (null != listener)
            listener.onConfirm(ok);
    }
}
