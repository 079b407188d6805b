/*
 * A TileView whose touches go first to a TileTouchHandler built in init(), which also receives
 * long-click listeners. Events the handler does not consume fall through to TileView's own
 * dispatch, and a lock flag can swallow all touches. A nested helper finds a tile by tag through
 * the inherited findTileView and refreshes it, or shows or hides the tile's second or third child.
 */
package com.cysanix.cardviewer.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.cardviewer.event.TileTouchHandler;
import com.cysanix.cardviewer.custom.tile.TileView;

public class CustomTileView extends TileView {
	private TileTouchHandler tileTouchHandler;
	private TileViewHelper helperInstance;
	private boolean touchEventLocked;

	public CustomTileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTileView(Context context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		// tileTouchHandler exists only once init() has run, and setOnLongClickListener uses it
		// without a null check.
		tileTouchHandler = new TileTouchHandler(getContext(), this);
		helperInstance = new TileViewHelper();
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		// The listener goes to the handler instead of View, so long presses are detected by the
		// handler's touch logic.
		tileTouchHandler.setOnLongClickListener(onLongClickListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While locked, every event is reported handled and reaches neither the handler nor the
		// tiles.
		if (touchEventLocked) {
			return true;
		}
		boolean isConsumed = tileTouchHandler.handleTouchEvent(ev);
		if (isConsumed) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public TileViewHelper getHelperInstance() {
		return helperInstance;
	}

	@Override
	public void setTouchEventLock(boolean touchEventLock) {
		touchEventLocked = touchEventLock;
	}

	public class TileViewHelper {
		public void refreshTile(String tag) {
			View originalView = findTileView(tag);
			if (originalView != null) {
				updateTile(originalView, null);
			}
		}

		public void setChildOneVisibility(String tag, boolean visible) {
			View spaceLayer = findTileView(tag);
			// Index 1 is the second child, so the tile needs at least two children; GONE also
			// removes the hidden view from layout.
			if(spaceLayer != null && ((ViewGroup) spaceLayer).getChildCount() > 1) {
				View desiredView = ((ViewGroup) spaceLayer).getChildAt(1);
				if(desiredView != null) {
					desiredView.setVisibility(visible ? VISIBLE : GONE);
				}
			}
		}

		public void setChildTwoVisibility(String tag, boolean visible) {
			View spaceLayer = findTileView(tag);
			if(spaceLayer != null && ((ViewGroup) spaceLayer).getChildCount() > 2) {
				// Index 2 is the third child, which needs at least three children.
				View desiredView = ((ViewGroup) spaceLayer).getChildAt(2);
				if(desiredView != null) {
					desiredView.setVisibility(visible ? VISIBLE : GONE);
				}
			}
		}
	}
}
