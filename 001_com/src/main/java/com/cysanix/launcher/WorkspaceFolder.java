package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * The folder of a home page or the dock: it opens over its icon, inside the DragLayer, and goes
 * away with its row once its last item is taken out.
 */
public class WorkspaceFolder extends Folder {

	public WorkspaceFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new folder view for the Launcher (not yet bound nor shown).
	 */
	static WorkspaceFolder create(Launcher launcher) {
		return (WorkspaceFolder) LayoutInflater.from(launcher).inflate(R.layout.workspace_folder, null);
	}

	/**
	 * Places the folder centred over its icon, kept inside the DragLayer.
	 */
	@Override
	protected void updateLayoutForOpen() {
		DragLayer dragLayer = launcher.getDragLayer();
		DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();
		if (lp == null) {
			lp = new DragLayer.DragLayerParams(0, 0);
			lp.customPosition = true;
			setLayoutParams(lp);
		}
		int width = getPaddingLeft() + getPaddingRight() + contentView.getDesiredWidth();
		int height = getFolderHeight();

		Rect iconRect = new Rect();
		if (folderIcon != null && folderIcon.getParent() != null) {
			dragLayer.getDescendantRectRelativeToSelf(folderIcon, iconRect);
		}
		int centerX = iconRect.isEmpty() ? dragLayer.getWidth() / 2 : iconRect.centerX();
		int centerY = iconRect.isEmpty() ? dragLayer.getHeight() / 2 : iconRect.centerY();
		int left = Math.max(0, Math.min(centerX - width / 2, dragLayer.getWidth() - width));
		int top = Math.max(0, Math.min(centerY - height / 2, dragLayer.getHeight() - height));

		pivotX = centerX - left;
		pivotY = centerY - top;
		setPivotX(pivotX);
		setPivotY(pivotY);

		lp.width = width;
		lp.height = height;
		lp.x = left;
		lp.y = top;
		requestLayout();
	}

	/**
	 * The last item was taken out: the folder's icon and row go.
	 */
	@Override
	protected void onFolderEmpty() {
		setDestroyed();
		launcher.removeFolder(info);
		LauncherModel.deleteItemFromDatabase(launcher, info);
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
