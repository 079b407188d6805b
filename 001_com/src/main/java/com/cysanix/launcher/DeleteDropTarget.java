package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

/**
 * The delete target of the drop bar: an app dropped on it (from the drawer, or an app icon from
 * the home screen) is uninstalled; the drag sources tell a drop on it from a drop elsewhere.
 */
public class DeleteDropTarget extends ButtonDropTarget {
	private TransitionDrawable transitionDrawable;

	public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeleteDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		hoverColor = getResources().getColor(R.color.delete_target_hover_tint);
		transitionDrawable = (TransitionDrawable) getDrawable();
		transitionDrawable.setCrossFadeEnabled(true);
	}

	/** The app that the dragged item stands for, or null when it is not an app. */
	private static ComponentName getApp(DragObject d) {
		if (d.dragInfo instanceof AppInfo) {
			return ((AppInfo) d.dragInfo).componentName;
		}
		if (d.dragInfo instanceof ShortcutInfo && ((ShortcutInfo) d.dragInfo).itemType == 0
				&& ((ShortcutInfo) d.dragInfo).intent != null) {
			return ((ShortcutInfo) d.dragInfo).intent.getComponent();
		}
		return null;
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		return getApp(d) != null;
	}

	@Override
	public void onDragEnter(DragObject d) {
		super.onDragEnter(d);
		transitionDrawable.startTransition(transitionDuration);
	}

	@Override
	public void onDragExit(DragObject d) {
		super.onDragExit(d);
		transitionDrawable.resetTransition();
	}

	@Override
	public void onDragEnd() {
		super.onDragEnd();
		active = false;
	}

	@Override
	public void onDrop(DragObject d) {
		// The drag view goes at once; the item stays until the app is gone.
		d.deferDragViewCleanupPostAnimation = false;
		int flags = d.dragInfo instanceof AppInfo ? ((AppInfo) d.dragInfo).flags : AppInfo.DOWNLOADED_FLAG;
		launcher.startApplicationUninstallActivity(getApp(d), flags);
	}
}
