/*
 * Base for settings screens that switch between a home-screen tab and an apps tab above OK and
 * Cancel buttons. onCreate reads the starting tab from the intent and calls the subclass's
 * setupTabs. It then inflates an optional widget layout into the widget frame, wires the two tabs
 * so one stays checked, and wires the buttons. Subclasses react through the abstract hooks and
 * read the current tab with isWorkspaceTab. setWidgetLayoutId and setEnableCancel only take effect
 * when called before onCreate uses them, for example from setupTabs.
 */
package com.cysanix.launcher.usersettings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

public abstract class PreferenceTabActivity extends TrackedActivity {
    /**
     * Intent extra key; true starts on the apps tab, while an absent or false extra starts on the
     * home tab.
     */
    public static String EXTRA_TAB_SELECT_APPS = "extraTabSelectApps";

    /**
     * True while the home tab is selected; a tab click updates it before the matching hook runs.
     */
    private boolean workspaceTab = true;

    /**
     * Layout resource inflated into the widget frame; -1 means none.
     */
    private int widgetLayoutId = -1;
    private boolean enableCancel = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_tab_activity);
        
        final Intent intent = getIntent();
        // Example: with no extra, getBooleanExtra returns false, so workspaceTab is true and the
        // home tab starts checked.
        workspaceTab = !intent.getBooleanExtra(EXTRA_TAB_SELECT_APPS, false);

        // Runs before widget inflation and button setup, so a subclass can set the widget layout
        // or disable Cancel here.
        setupTabs();

        final ViewGroup widgetContent = (ViewGroup) findViewById(android.R.id.widget_frame);
        if (widgetContent != null && widgetLayoutId != -1) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            inflater.inflate(widgetLayoutId, widgetContent);
        }
        
        final CheckableRelativeLayout homeTab = (CheckableRelativeLayout) findViewById(R.id.grid_tab_parent_homescreen);
        final CheckableRelativeLayout appTab = (CheckableRelativeLayout) findViewById(R.id.grid_tab_parent_appscreen);
        homeTab.setChecked(workspaceTab);
        // The tabs start complementary, so toggling both when the unchecked one is clicked keeps
        // exactly one checked. Clicking the already checked tab does nothing and fires no hook.
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!homeTab.isChecked()) {
                    appTab.toggle();
                    homeTab.toggle();
                    workspaceTab = true;
                    PreferenceTabActivity.this.onHomeTabSelected();
                }
            }
        });
        appTab.setChecked(!workspaceTab);
        appTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appTab.isChecked()) {
                    appTab.toggle();
                    homeTab.toggle();
                    workspaceTab = false;
                    PreferenceTabActivity.this.onAppTabSelected();
                }
            }
        });
        
        setupButtons();
    }
    
    /**
     * Read only by setupButtons at the end of onCreate; calling this later does not change the
     * buttons.
     */
    public void setEnableCancel(boolean enableCancel) {
    	this.enableCancel = enableCancel;
    }
    
    /**
     * The OK button is optional, but the cancel and padding views must exist. With Cancel hidden,
     * the padding views turn INVISIBLE so they still take layout space; with Cancel shown they are
     * GONE.
     */
    private void setupButtons() {
        final View okButton = findViewById(R.id.btn_preference_ok);
        if (okButton != null) {
        	okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOkClicked();
                }
            });
        }
        final View cancelButton = findViewById(R.id.btn_preference_cancel);
        final View paddingLeftButton = findViewById(R.id.btn_preference_padding_left);
        final View paddingRightButton = findViewById(R.id.btn_preference_padding_right);
        if (enableCancel) {
	        cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                onCancelClicked();
	            }
	        });
	        cancelButton.setVisibility(View.VISIBLE);
	        paddingLeftButton.setVisibility(View.GONE);
	        paddingRightButton.setVisibility(View.GONE);
        } else {
        	cancelButton.setVisibility(View.GONE);
        	paddingLeftButton.setVisibility(View.INVISIBLE);
        	paddingRightButton.setVisibility(View.INVISIBLE);	        
        }
    }
    public void setWidgetLayoutId(int widgetLayoutId) {
        this.widgetLayoutId = widgetLayoutId;
    }

    
    public boolean isWorkspaceTab() {
        return workspaceTab;
    }
    
    /**
     * RelativeLayout that tracks a checked flag and exposes it as state_checked, so drawables
     * inside the tab can show the selection.
     */
    public static class CheckableRelativeLayout extends RelativeLayout implements Checkable {
        private boolean checked;

        public CheckableRelativeLayout(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
        }

        public CheckableRelativeLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CheckableRelativeLayout(Context context) {
            super(context);
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
        }

        private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
        };

        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
            final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
            if (isChecked()) {
                mergeDrawableStates(drawableState, CHECKED_STATE_SET);
            }
            return drawableState;
        }

        @Override
        public void toggle() {
            setChecked(!checked);
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            // Refreshes drawables only when the value actually changes.
            if (this.checked != checked) {
                this.checked = checked;
                refreshDrawableState();
            }
        }
    }
    
    /**
     * setupTabs is called from onCreate after the content view is set; the other hooks run on
     * button or tab clicks.
     */
    abstract void setupTabs();
    abstract void onOkClicked();
    abstract void onCancelClicked();
    abstract void onHomeTabSelected();
    abstract void onAppTabSelected();
}
