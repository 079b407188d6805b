package com.cysanix.cardviewer.custom.tile;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cysanix.cardviewer.custom.AnimationHelper;

/**
 * The scrolling grid of a home's tiles. It lays the adapter's tiles out in rows: a full-width tile
 * (types 0 and 4) takes a row, a left half (1) shares its row with the right half (2) after it, and
 * a lone half (3) takes half a row. A footer view may follow the tiles. Tiles carry their card id as
 * their tag.
 */
public class TileView extends ScrollView implements TileViewListener {
	private LinearLayout mContent;
	private TileGridAdapter mAdapter;
	private View mFooter;
	private int mTileSpacing;
	private boolean mTileLongClickEnabled;
	private boolean mMeasureUnconditionally;
	private View.OnLongClickListener mOnLongClickListener;

	public TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TileView(Context context) {
		super(context);
		init();
	}

	protected void init() {
		if (mContent == null) {
			mContent = new LinearLayout(getContext());
			mContent.setOrientation(LinearLayout.VERTICAL);
			addView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void setAdapter(TileGridAdapter adapter) {
		mAdapter = adapter;
		notifyTileChanged();
	}

	public TileGridAdapter getAdapter() {
		return mAdapter;
	}

	public void setTileSpacing(int spacing) {
		mTileSpacing = spacing;
	}

	public void setEnableTileLongClick(boolean enable) {
		mTileLongClickEnabled = enable;
		notifyTileChanged();
	}

	public void setMeasureUnconditionally(boolean unconditionally) {
		mMeasureUnconditionally = unconditionally;
	}

	/** Locks the tiles against touches (the custom grid does). */
	public void setTouchEventLock(boolean touchEventLock) {
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mOnLongClickListener = listener;
	}

	/** Lays the adapter's tiles out again. */
	public void notifyTileChanged() {
		mContent.removeAllViews();
		if (mAdapter != null) {
			LinearLayout halfRow = null;
			for (int i = 0; i < mAdapter.getTileCount(); i++) {
				View tile = mAdapter.getViewAt(i);
				if (tile.getParent() != null) {
					((ViewGroup) tile.getParent()).removeView(tile);
				}
				int type = mAdapter.getTileTypeAt(i);
				int height = tile.getLayoutParams() != null ? tile.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT;
				if (type == 1 || type == 2 || type == 3) {
					if (type != 2 || halfRow == null) {
						halfRow = newRow();
					}
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1f);
					halfRow.addView(tile, params);
					if (type == 3) {
						View space = new View(getContext());
						halfRow.addView(space, new LinearLayout.LayoutParams(0, 0, 1f));
						halfRow = null;
					} else if (type == 2) {
						halfRow = null;
					}
				} else {
					halfRow = null;
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
					params.bottomMargin = mTileSpacing;
					mContent.addView(tile, params);
				}
				if (mTileLongClickEnabled && mOnLongClickListener != null) {
					tile.setOnLongClickListener(mOnLongClickListener);
				} else {
					tile.setOnLongClickListener(null);
				}
			}
		}
		if (mFooter != null) {
			if (mFooter.getParent() != null) {
				((ViewGroup) mFooter.getParent()).removeView(mFooter);
			}
			mContent.addView(mFooter);
		}
		if (mMeasureUnconditionally) {
			requestLayout();
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.bottomMargin = mTileSpacing;
		mContent.addView(row, params);
		return row;
	}

	/** Empties the grid (the adapter keeps its tiles). */
	public void resetTiles() {
		mContent.removeAllViews();
	}

	public void addFooter(View footer) {
		mFooter = footer;
		notifyTileChanged();
	}

	public boolean hasFooter() {
		return mFooter != null;
	}

	public void removeFooter() {
		if (mFooter != null && mFooter.getParent() != null) {
			((ViewGroup) mFooter.getParent()).removeView(mFooter);
		}
		mFooter = null;
	}

	/** The tile whose tag is this card id, or null. */
	public View findTileView(String tag) {
		if (mAdapter == null || tag == null) {
			return null;
		}
		for (int i = 0; i < mAdapter.getTileCount(); i++) {
			View tile = mAdapter.getViewAt(i);
			if (tag.equals(tile.getTag())) {
				return tile;
			}
		}
		return null;
	}

	/** Takes the tile with this card id off the grid. */
	public void removeTile(String tag) {
		View tile = findTileView(tag);
		if (tile != null) {
			mAdapter.removeTile(tile);
			notifyTileChanged();
		}
	}

	/** Takes a tile off the grid; the listener runs when it is gone. */
	public void removeTileView(View tile, AnimationHelper.AnimationEndListener listener) {
		if (mAdapter != null) {
			mAdapter.removeTile(tile);
		}
		notifyTileChanged();
		if (listener != null) {
			listener.onAnimationEnd(null);
		}
	}

	/** Puts a tile in place of the one it stands for (its view, or with newView, the new one). */
	public void updateTile(View tile, View newView) {
		if (newView != null && mAdapter != null) {
			int position = mAdapter.getPosition(tile);
			if (position >= 0) {
				mAdapter.replaceTile(position, newView);
			}
		}
		notifyTileChanged();
	}

	/**
	 * Puts the preview cards into the grid: head first, tail last (full-width tiles), and the views
	 * keyed by position in place of the preview tiles there.
	 */
	public void refreshPreview(View head, View tail, SparseArray<View> replaced) {
		if (mAdapter == null) {
			return;
		}
		if (replaced != null) {
			for (int i = 0; i < replaced.size(); i++) {
				int position = replaced.keyAt(i);
				if (position >= 0 && position < mAdapter.getTileCount()) {
					mAdapter.replaceTile(position, replaced.valueAt(i));
				}
			}
		}
		if (head != null) {
			mAdapter.insertTile(0, head, 0);
		}
		if (tail != null) {
			mAdapter.addTile(tail, 0);
		}
		notifyTileChanged();
	}

	// ---- TileViewListener

	@Override
	public int getTileSide(View tile) {
		int type = mAdapter == null ? 0 : mAdapter.getTileType(tile);
		return type == 1 || type == 2 || type == 3 ? 1 : 0;
	}

	@Override
	public void animateOut(View tile, AnimationHelper.AnimationEndListener listener) {
		removeTileView(tile, listener);
	}

	@Override
	public void animateResize(View tile, int mode, int height, AnimationHelper.AnimationEndListener listener) {
		if (mAdapter != null) {
			int position = mAdapter.getPosition(tile);
			if (position >= 0) {
				mAdapter.setTileType(position, mode);
			}
		}
		ViewGroup.LayoutParams params = tile.getLayoutParams();
		if (params != null) {
			params.height = height;
		}
		notifyTileChanged();
		if (listener != null) {
			listener.onAnimationEnd(null);
		}
	}
}
