/*
 * Asks for a line of text in a DialogFragment. onCreateDialog inflates a default dialog frame,
 * inserts an edit field prefilled from setString with its text selected, and opens the keyboard
 * once the dialog is shown. OK passes the field's text to the positive listener, cancel passes an
 * empty string to the negative one, and both then dismiss the dialog and call onClosed. Protected
 * hooks for the title, clicks, closing and focus let subclasses change each step. The fragment
 * stays registered with ActivityStack from the time it builds its dialog until onDetach.
 */
package com.lanritro.smartpage.viewer.popup;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.fortune.ActivityStack;

public class RenameDialog extends DialogFragment
{
    public interface InputListener
    {
        void doLastAction(String input);
    }

    private final String tag = "RenameDialog";

    /**
     * Assigned in onCreateDialog; onPositiveClicked and focusInput read it, so neither may run
     * before the dialog is built.
     */
    protected EditText inputField;
    /**
     * Read through getTitleResId, which subclasses can override to supply the title another way.
     */
    protected int titleResId;

    private InputListener positiveListener;
    private InputListener negativeListener;
    
    /**
     * Applied to the field only when Utils.isEmptyString reports it non-empty.
     */
    private String defaultText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.dialog_default, null);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        ((TextView)view.findViewById(R.id.title)).setText(getTitleResId());

        FrameLayout custom = (FrameLayout)view.findViewById(R.id.content);
        // attachToRoot is true, so the rename layout becomes a child of the content frame and the
        // edit field is found under that frame.
        getActivity().getLayoutInflater().inflate(R.layout.smartpage_game_dialog_rename, custom, true);

        inputField = (EditText)custom.findViewById(R.id.smartpage_game_dialog_edittext);
        if (!Utils.isEmptyString(defaultText))
            inputField.setText(defaultText);
        // selectAll makes the first keystroke replace the prefilled text.
        inputField.selectAll();

        FrameLayout cancelBtn = (FrameLayout)view.findViewById(R.id.btn_preference_cancel);
        FrameLayout okBtn = (FrameLayout)view.findViewById(R.id.btn_preference_ok);
        
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onNegativeClicked();
                // The listener receives the input before the dialog closes, and onClosed runs
                // last.
                dialog.dismiss();
                onClosed();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onPositiveClicked();
                dialog.dismiss();
                onClosed();
            }
        });

        // Focus is requested in onShow because the soft keyboard can be shown only for a view
        // whose window is visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                focusInput();
            }
        });

        ActivityStack.getInstance().add(this);
        return dialog;
    }

    public void show(FragmentManager manager)
    {
        // Skipped after onSaveInstanceState, because committing the show transaction then throws
        // IllegalStateException.
        if(!LauncherBridge.getInstance().isOnSaveInstanceStateCalled())
    		super.show(manager, tag);
    }

    protected int getTitleResId()
    {
        return titleResId;
    }

    /**
     * Empty hook for subclasses, run after either button has dismissed the dialog.
     */
    protected void onClosed()
    {
    }

    protected void onPositiveClicked()
    {
        if (positiveListener != null)
            positiveListener.doLastAction(inputField.getText().toString());
    }

    protected void onNegativeClicked()
    {
        // Cancel always reports an empty string, never the typed text.
        if (negativeListener != null)
            negativeListener.doLastAction("");
    }

    protected void focusInput()
    {
        inputField.requestFocus();

        // Flag 0 requests the keyboard without SHOW_IMPLICIT or SHOW_FORCED.
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, 0);
    }

    public void setTitleResId(int resId)
    {
        this.titleResId = resId;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        ActivityStack.getInstance().remove(this);
    }

    public RenameDialog setPositiveButtonListener(InputListener positiveListener)
    {
        this.positiveListener = positiveListener;
        return this;
    }

    public RenameDialog setNegativeButtonListener(InputListener negativeListener)
    {
        this.negativeListener = negativeListener;
        return this;
    }
    
    /**
     * Must be called before show, because only onCreateDialog reads the text when it builds the
     * field.
     */
    public void setString(String str) {
    	this.defaultText = str;
    }
}
