/*
 * Builds a message dialog as a DialogFragment that the caller configures through setters before
 * calling show; onCreateDialog then reads those fields to inflate the layout, fill in the title,
 * content and button labels, and wire up the buttons. A button click runs its listener, if one is
 * set, and then dismisses the fragment. The fragment registers itself with ActivityStack when its
 * dialog is built and removes itself on detach. show does nothing once LauncherBridge reports that
 * onSaveInstanceState has run.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.fortune.ActivityStack;

/**
 * 제목, 내용, 확인/취소 버튼으로 구성된 공통 다이얼로그를 생성하는 클래스
 */
public class CommonDialog extends DialogFragment {

    /**
     * Fragment tag passed to FragmentManager by show.
     */
    private final String tag = "common_dialog";

    /**
     * -1 means no title, and onCreateDialog then hides the whole title container.
     */
    private int titleResId = -1;
    /**
     * Defaults to 0 when setContent is never called; if that id has no resource, getStringSafe
     * turns it into empty text.
     */
    private int contentResId;

    private ActionListener positiveListener;
    private ActionListener negativeListener;
    /**
     * When true the cancel button is removed from the layout and no click listener is attached to
     * it.
     */
    private boolean hideNegativeButton;
    
    /**
     * -1 keeps the label that the layout XML gives that button; the same holds for the OK label
     * below.
     */
    private int cancelBtnTextResId = -1;
    private int okBtnTextResId = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ViewGroup view;
        final Dialog dialog;

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with a null parent, so layout attributes on the root of view_common_dialog are
        // not applied; setContentView supplies the parent.
        view = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.view_common_dialog, null);
        dialog.setContentView(view);

        View container = view.findViewById(R.id.title_container);

        // setting dialog title;
        if (titleResId == -1) {
            container.setVisibility(View.GONE);
        } else {
            String titleText = getStringSafe(titleResId);
            ((TextView) view.findViewById(R.id.title)).setText(titleText);
        }

        // setting dialog content
        
        FrameLayout contentFrame = (FrameLayout) view.findViewById(R.id.content);
        // attachToRoot is false, so the inflater returns the content layout itself, which the next
        // line adds to the frame.
        LinearLayout contentView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.view_common_dialog_content, contentFrame, false);
        contentFrame.addView(contentView);
        ((TextView) contentView.findViewById(R.id.preference_smartvoice_info_dialog_text)).setText(getStringSafe(contentResId));
        
        // setting dialog cancel, ok
        if(cancelBtnTextResId != -1)
            ((TextView) view.findViewById(R.id.btn_preference_cancel_text)).setText(getStringSafe(cancelBtnTextResId));
        if(okBtnTextResId != -1)
            ((TextView) view.findViewById(R.id.btn_preference_ok_text)).setText(getStringSafe(okBtnTextResId));

        // set button 
        FrameLayout cancelBtn = (FrameLayout) view.findViewById(R.id.btn_preference_cancel);
        FrameLayout okBtn = (FrameLayout) view.findViewById(R.id.btn_preference_ok);
        if (hideNegativeButton) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.doLastAction();
                    }
                    // Dismissal happens whether or not a listener was set, and only after the
                    // listener has returned.
                    dismiss();
                }
            });
        }

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.doLastAction();
                }
                dismiss();
            }
        });

        // Registration happens each time the fragment builds its Dialog, not in show; onDetach is
        // where the entry is removed.
        ActivityStack.getInstance().add(this);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ActivityStack.getInstance().remove(this);
    }

    /**
     * Does nothing once state has been saved, because committing the show transaction after that
     * point throws IllegalStateException.
     */
    public void show(FragmentManager manager) {
    	if(!LauncherBridge.getInstance().isOnSaveInstanceStateCalled())
    		super.show(manager, tag);
    }

    /**
     * Called when a dialog button is clicked.
     */
    public interface ActionListener
    {
        
        /**
         * Called from the button click before the dialog dismisses itself.
         */
        void doLastAction();
    }

    /**
     * Input title resource Id
     */
    public CommonDialog setTitle(int resId)
    {
        // Setters return this so calls can be chained; they must run before show because
        // onCreateDialog reads the fields only when it builds the dialog.
        this.titleResId = resId;
        return this;
    }
    
    /**
     * Input content resource Id
     */
    public CommonDialog setContent(int resId) {
        this.contentResId = resId;
        return this;
    }

    /**
     * Set ok button listener
     */
    public CommonDialog setPositiveButtonListener(ActionListener positiveListener)
    {
        this.positiveListener = positiveListener;
        return this;
    }

    /**
     * Set cancel button listener
     */
    public CommonDialog setNegativeButtonListener(ActionListener negativeListener)
    {
        this.negativeListener = negativeListener;
        return this;
    }

    public CommonDialog setHideNegativeButton(boolean hideable)
    {
        this.hideNegativeButton = hideable;
        return this;
    }
    
    /**
     * cancel button string resource Id
     */
    public void setCancelBtnText(int resId) {
    	this.cancelBtnTextResId = resId;
    }
    
    /**
     * ok button string resource Id
     */
    public void setOkBtnText(int resId) {
    	this.okBtnTextResId = resId;
    }
    
    // Returns an empty string when the resource is missing
    private String getStringSafe(int resId) {
    	String str = "";
    	try {
    		// Only NotFoundException is caught; any other exception from getString propagates to
    		// onCreateDialog.
    		str = getString(resId);
    	} catch (Resources.NotFoundException e) {

    	}
    	return str;
    }
}
