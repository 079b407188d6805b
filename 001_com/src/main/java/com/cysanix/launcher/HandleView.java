/*
 * Image button that steers focus and touch around the all-apps view using the Launcher given
 * through setLauncher, which must be called before any focus search or touch.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HandleView extends ImageView {
    /**
     * Read from the handleMode attribute with default 1; the one-argument constructor keeps 1.
     */
    private int mode = 1;
    private Launcher launcher;

    public HandleView(Context context) {
        super(context);
    }

    public HandleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HandleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HandleView, defStyle, 0);
        mode = a.getInt(R.styleable.HandleView_handleMode, 1);
        a.recycle();

        setContentDescription(context.getString(R.string.all_apps_button_label));
    }

    @Override
    public View focusSearch(int direction) {
        View view = super.focusSearch(direction);
        if (view == null && !launcher.isAllAppsVisible()) {
            // no focus target found: hand the move over to the workspace
            Workspace w = launcher.getWorkspace();
            w.dispatchUnhandledMove(null, direction);
            // In mode 1, moving down keeps focus here; other directions or modes send focus to the
            // workspace.
            view = ((mode == 1) && (direction == FOCUS_DOWN)) ? this : w;
        }
        return view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the down event while all apps are visible means the rest of that gesture is
        // not delivered here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && launcher.isAllAppsVisible())
            return false;
        return super.onTouchEvent(event);
    }

    void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }
}
