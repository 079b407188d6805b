/*
 * Drop target that opens the details screen for a dragged app or shortcut via
 * launcher.showAppDetails. It highlights itself with a cross-fading TransitionDrawable that starts
 * on drag enter and resets when a drag ends without a drop or is flung. The button drawable must
 * be a TransitionDrawable, because onFinishInflate casts it.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drop target for showing information about a dragged application.
 */
public class InfoDropTarget extends ButtonDropTarget  {

	private TransitionDrawable transitionDrawable;
	private int highlightColor;

    public InfoDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Default only; onFinishInflate replaces it with the info_target_hover_tint resource
        // color.
        highlightColor = Color.BLUE;
    }

    public InfoDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        highlightColor= getResources().getColor(R.color.info_target_hover_tint);
        transitionDrawable = (TransitionDrawable) getDrawable();
        transitionDrawable.setCrossFadeEnabled(true);
    }

    /**
     * Check if the drag comes from the apps list and carries an application.
     */
    private boolean isInfoDropSource(AppsCallbacks source, Object info) {
        if ((source instanceof AppsCustomizePagedView || source instanceof AppsIndexedView) &&
        		info instanceof AppInfo) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDrop(DropTarget.DragObjectInfo item) {
        // AppInfo supplies its component directly, and a ShortcutInfo supplies the component of
        // its intent. Any other item leaves the component null, and nothing is shown.
        ComponentName componentName = null;
        if (item.dragItem instanceof AppInfo) {
            componentName = ((AppInfo) item.dragItem).componentName;
        } else if (item.dragItem instanceof ShortcutInfo) {
            final ShortcutInfo info = (ShortcutInfo) item.dragItem;
            Intent intent = info.intent;
            componentName = intent.getComponent();
        }
        if (componentName != null) {
            launcher.showAppDetails(componentName);
        }

        // The drop is always reported as not handled and false is returned, whether or not details
        // were shown.
        item.handled = false;

        return false;
    }

    @Override
    public void onFlingToDelete(AppsCallbacks app, Object info, int vel) {
        if (!isInfoDropSource(app, info)) {
            // Do nothing
        }

        active = false;
        transitionDrawable.resetTransition();

        // Hides the whole parent bar rather than just this target.
        ViewGroup targetParent = (ViewGroup) getParent();
        targetParent.setVisibility(View.GONE);
    }

    @Override
    public void onDragEnd() {
        super.onDragEnd();
        active = false;
    }

    @Override
    public void onDragEnter(DropTarget.DragObjectInfo d) {
        super.onDragEnter(d);
        transitionDrawable.startTransition(transitionDuration);
    }

    @Override
    public void onDragComplete(DropTarget.DragObjectInfo item) {
        super.onDragComplete(item);

        // After a successful drop the highlight stays as it is; otherwise it returns to its start
        // state.
        if (!item.dropped) {
            transitionDrawable.resetTransition();
        }
    }
}
