package com.cysanix.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A target in the drop bar at the top (remove, delete, app info): it takes drops while an item
 * is being moved and shows a hover tint while the item is over it.
 */
public class ButtonDropTarget extends ImageView implements DropTarget2, DragController.DragListener {
	protected final int transitionDuration;

	protected Launcher launcher;
	protected SearchDropTargetBar searchDropTargetBar;

	/** Whether this target takes drops now (while an item is moved). */
	protected boolean active;

	/** The tint of the drag view over this target. */
	protected int hoverColor = 0;

	public ButtonDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ButtonDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		transitionDuration = getResources().getInteger(R.integer.config_dropTargetBgTransitionDuration);
	}

	void setLauncher(Launcher launcher) {
		this.launcher = launcher;
	}

	public void setSearchDropTargetBar(SearchDropTargetBar searchDropTargetBar) {
		this.searchDropTargetBar = searchDropTargetBar;
	}

	/** An item starts moving: the target takes drops until the drag ends. */
	public void startMove() {
		active = true;
	}

	/**
	 * A target written in the DragObjectInfo form (the info target) acts in onDrop(DragObjectInfo)
	 * and says there whether it took the item.
	 */
	@Override
	public boolean acceptDrop(DragObject d) {
		return onDrop(info(d));
	}

	/** The drag as the DragObjectInfo forms see it. */
	private static DropTarget.DragObjectInfo info(DragObject d) {
		DropTarget.DragObjectInfo info = new DropTarget.DragObjectInfo();
		info.dragItem = d.dragInfo;
		info.dropped = d.dragComplete;
		return info;
	}

	@Override
	public void onDrop(DragObject d) {
	}

	@Override
	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
	}

	@Override
	public void onDragEnter(DragObject d) {
		d.dragView.setColor(hoverColor);
		onDragEnter(info(d));
	}

	@Override
	public void onDragOver(DragObject d) {
	}

	@Override
	public void onDragExit(DragObject d) {
		d.dragView.setColor(0);
		onDragComplete(info(d));
	}

	@Override
	public void onDragStart(DropTarget source, Object info, int dragAction) {
	}

	@Override
	public void onDragEnd() {
	}

	/** The drop in the DragObjectInfo form; true when it was taken. */
	public boolean onDrop(DropTarget.DragObjectInfo d) {
		return false;
	}

	public void onDragEnter(DropTarget.DragObjectInfo d) {
	}

	/** The drag left this target, with a drop (dropped) or not. */
	public void onDragComplete(DropTarget.DragObjectInfo d) {
	}

	public void onFlingToDelete(AppsCallbacks source, Object info, int velocity) {
	}

	@Override
	public boolean isDropEnabled() {
		return active;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		super.getHitRect(outRect);
		int[] coords = new int[2];
		launcher.getDragLayer().getDescendantCoordRelativeToSelf(this, coords);
		outRect.offsetTo(coords[0], coords[1]);
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		launcher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	/**
	 * Where a drag view of viewWidth x viewHeight goes to show its drawableWidth x drawableHeight
	 * icon centred on this target, in DragLayer coordinates.
	 */
	protected Rect getIconRect(int viewWidth, int viewHeight, int drawableWidth, int drawableHeight) {
		DragLayer dragLayer = launcher.getDragLayer();
		Rect to = new Rect();
		dragLayer.getViewRectRelativeToSelf(this, to);
		int left = to.left + (to.width() - drawableWidth) / 2;
		int top = to.top + (to.height() - drawableHeight) / 2;
		to.set(left, top, left + drawableWidth, top + drawableHeight);
		// The drag view is centred on the icon.
		to.offset(-(viewWidth - drawableWidth) / 2, -(viewHeight - drawableHeight) / 2);
		return to;
	}
}
