/*
 * Holds a folder's contents as pages of FolderCellLayout, each page taking up to 16 items. It
 * starts with one page. The grid setters apply to every page, while the size and count queries
 * read only page 0. Item i belongs on page ceil((i+1)/16)-1 and goes into that page's first vacant
 * cell. arrangeChildren empties all pages and places a whole list again, while
 * createAndAddShortcut adds one item. Pages are created whenever they are needed, and only
 * removeAllItem removes pages, always keeping page 0.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import java.util.ArrayList;

public class FolderContent extends PagedView {
	private static final String TAG = FolderContent.class.getSimpleName();
	/**
	 * Equals the 4 by 4 cell count of FolderCellLayout, so one full page fills one grid.
	 */
	public static final int MAX_ITEM_COUNT_PER_PAGE = 16;

	public FolderContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public FolderContent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	private void setup(Context context) {
		DynamicGrid dg = LauncherApp.getInstance().getDynamicGrid();
		DeviceProfile profile = dg.getDeviceProfile();
		setPageSpacing(profile.defaultPageSpacingPx);
		scrollingEnabled = false;
		// One page is always added at setup, so the methods that read getChildAt(0) have a page to
		// read from the start.
		addView(new FolderCellLayout(context));
		updatePageLayout();
	}

	public void setCellDimensions(int width, int height) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.setCellDimensions(width, height);
		}
	}

	public void setGridSize(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.setGridSize(x, y);
		}
	}

	/**
	 * Only page 0 is measured, plus this view's own padding, so this relies on every page sharing
	 * the first page's grid and cell size.
	 */
	public int getDesiredWidth() {
		return ((CellLayout) getChildAt(0)).getDesiredWidth() + mPaddingLeft
				+ mPaddingRight;
	}

	public int getDesiredHeight() {
		return ((CellLayout) getChildAt(0)).getDesiredHeight() + mPaddingTop
				+ mPaddingBottom;
	}

	public void setFixedSize(int width, int height) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.setFixedSize(width, height);
		}
	}

	@Override
	public void setMotionEventSplittingEnabled(boolean enable) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.setMotionEventSplittingEnabled(enable);
		}
	}

	public void setInvertIfRtl(boolean invert) {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.setInvertIfRtl(invert);
		}
	}

	public int getItemCount() {
		int count = 0;
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cl = (CellLayout) getChildAt(i);
			count += cl.getShortcutsAndWidgets().getChildCount();
		}
		return count;
	}

	public View getItemAt(int index) {
		// Maps a flat index to a page and an offset within it. Index 15 gives ceil(16/16)-1 = 0,
		// and index 16 gives ceil(17/16)-1 = 1 with offset 0. The max clamps index -1 to page 0.
		// The index is expected to fall on an existing page.
		int pageCount = Math.max(
				(int) Math.ceil((index + 1.0f) / MAX_ITEM_COUNT_PER_PAGE) - 1, 0);
		View v = ((CellLayout) getChildAt(pageCount)).getShortcutsAndWidgets()
				.getChildAt(index - (pageCount * MAX_ITEM_COUNT_PER_PAGE));
		return v;
	}

	public int getCountX() {
		return ((CellLayout) getChildAt(0)).getCountX();
	}

	public int getCountY() {
		return ((CellLayout) getChildAt(0)).getCountY();
	}

	/**
	 * Stops at the first page that has room for the span. vacantSpan then holds cell coordinates
	 * inside that page only, and the page index is not returned.
	 */
	public boolean findCellForSpan(int[] vacantSpan, int spanX, int spanY) {
		boolean found = false;
		for (int i = 0; i < getChildCount(); i++) {
			if (((CellLayout) getChildAt(i)).findCellForSpan(vacantSpan, spanX, spanY)) {
				found = true;
				break;
			}
		}
		return found;
	}

	public void arrangeChildren(ArrayList<View> list, Launcher launcher, FolderInfo info) {
		int[] vacant = new int[2];
		// Every page is emptied so that the vacancy search below starts from empty grids; the
		// pages themselves are kept.
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cl = ((CellLayout) getChildAt(i));
			cl.removeAllViews();
		}

		// For example, 20 items need ceil(20/16.0) = 2 pages, and only the missing ones are
		// created. An empty list creates none.
		int pageCount = (int) Math.ceil(list.size() / (float) MAX_ITEM_COUNT_PER_PAGE);
		for (int i = 0; i < pageCount; i++) {
			if (getChildAt(i) == null) {
				FolderCellLayout fcl = new FolderCellLayout(getContext());
				addView(fcl);
			}
		}

		final CellLayout firstCellLayout = (CellLayout) getChildAt(0);

		// Because the pages start empty and items are placed in list order, each item takes the
		// next free cell of its page, so list order becomes grid order.
		for (int i = 0; i < list.size(); i++) {
			int page = Math.max(
					(int) Math.ceil((i + 1.0f) / MAX_ITEM_COUNT_PER_PAGE) - 1, 0);

			final CellLayout cl = (CellLayout) getChildAt(page);

			View v = list.get(i);
			cl.getVacantCell(vacant, 1, 1);
			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v
					.getLayoutParams();
			lp.cellX = vacant[0];
			lp.cellY = vacant[1];
			ItemInfo info2 = (ItemInfo) v.getTag();

			// The layout params always take the new cell. The item's stored cellX and cellY are
			// rewritten only in a WorkspaceFolder, or in a drawer folder using the DEFAULT sort
			// that is not the recent-apps category. Otherwise the stored coordinates keep their
			// old values.
			if(getParent() instanceof WorkspaceFolder) {
				if (!(info2.cellX == vacant[0] && info2.cellY == vacant[1])) {
					info2.cellX = vacant[0];
					info2.cellY = vacant[1];
				}
			}else {
				if ((Settings2.AllAppsSortType.DEFAULT == Settings2.getAllAppsType(getContext()))
						&& CategoryDatabase.CATEGORY_ID_RECENTAPP != info.categoryId) {
					if (!(info2.cellX == vacant[0] && info2.cellY == vacant[1])) {
						info2.cellX = vacant[0];
						info2.cellY = vacant[1];
					}
				}
			}
			// The item id is narrowed to int to serve as the child id, and markCells is true so
			// the page's occupancy includes this item.
			cl.addViewToCellLayout(v, -1, (int) info2.id, lp, true);
		}
	}

	/**
	 * Inflates a shortcut view for the given item and adds it to the first
	 * vacant cell of the last page, adding a page when needed.
	 */
	public  View createAndAddShortcut(ShortcutInfo shortcutInfo,
			LayoutInflater layoutInflater, IconCache iconCache,
			OnClickListener onClickListener, OnLongClickListener onLongClickListener) {

		final BubbleTextView textView = (BubbleTextView) layoutInflater.inflate(
				R.layout.application, this, false);

		textView.setCompoundDrawables(null,
				Utilities.createIconDrawable(shortcutInfo.getIcon(iconCache)), null, null);

		textView.setText(shortcutInfo.title);
		textView.setTag(shortcutInfo);

		textView.setTextColor(getResources().getColor(R.color.folder_items_text_color));
		textView.setShadowsEnabled(false);

		textView.setOnClickListener(onClickListener);
		textView.setOnLongClickListener(onLongClickListener);
		
		textView.setOnKeyListener(new ForwardKeyListener());
		
		
		// Counts the pages needed for one more item. With 16 items, ceil(17/16) = 2, so page 1 is
		// created.
		int pageCount = (int) Math.ceil((getItemCount() + 1.0f) / MAX_ITEM_COUNT_PER_PAGE);
		for (int i = 0; i < pageCount; i++) {
			if (getChildAt(i) == null) {
				FolderCellLayout fcl = new FolderCellLayout(getContext());
				addView(fcl);
			}
		}
		// The new item's page uses the same formula minus one: 15 existing items give page 0, and
		// 16 give page 1.
		int page = Math.max(
				(int) Math.ceil(((float) getItemCount() + 1.0f)	/ MAX_ITEM_COUNT_PER_PAGE) - 1, 0);
		final CellLayout cl = (CellLayout) getChildAt(page);

		int[] vacant = new int[2];
		// Takes the first free cell of that page, which can be a hole left by an earlier removal
		// rather than the cell after the last item.
		cl.getVacantCell(vacant, 1, 1);
		CellLayout.LayoutParams lp = new CellLayout.LayoutParams(vacant[0], vacant[1],
				shortcutInfo.spanX, shortcutInfo.spanY);
		ItemInfo info2 = (ItemInfo) textView.getTag();

		cl.addViewToCellLayout(textView, -1, (int) info2.id, lp, true);

		return textView;
	}

	public void addViewToCellLayout(View child, int index, int childId, CellLayout.LayoutParams params, boolean markCells) {
		// Pages are ensured by item count, but the child is added to the page nearest the screen
		// centre, at the cell given in the caller's params.
		int pageCount = (int) Math.ceil((getItemCount() + 1.0f) / MAX_ITEM_COUNT_PER_PAGE);
		for (int i = 0; i < pageCount; i++) {
			if (getChildAt(i) == null) {
				FolderCellLayout fcl = new FolderCellLayout(getContext());
				addView(fcl);
			}
		}
		final CellLayout cl = (CellLayout) getChildAt(getPageNearestToCenterOfScreen());
		cl.addViewToCellLayout(child, index, childId, params, markCells);
	}

	public View getViewForInfo(ShortcutInfo item) {
		for (int i = 0; i < getChildCount(); i++) {
			// Scans every cell of every page and matches the tag by reference, so the caller must
			// pass the same ShortcutInfo instance that is stored as the view's tag.
			for (int j = 0; j < ((CellLayout) getChildAt(i)).getCountY(); j++) {
				for (int k = 0; k < ((CellLayout) getChildAt(i)).getCountX(); k++) {
					View v = ((CellLayout) getChildAt(i)).getChildAt(k, j);
					if (v != null && v.getTag() == item) {
						return v;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Left empty because pages are created and filled directly by the methods above, not through
	 * page syncing.
	 */
	@Override
	public void syncPages() {
	}

	@Override
	public void syncPageItems(int page, boolean immediate) {
	}

	public int getMaxItemsCountPerPage() {
		return MAX_ITEM_COUNT_PER_PAGE;
	}

	@Override
	protected boolean hasMultiplePages() {
		return getPageCount() > 1;
	}

	@Override
	protected void onScrollProgress(float progress) {
		applyScrollProgress(progress);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Reads pendingSnap before the superclass layout runs, and snaps to the current page
		// afterwards only if a snap was pending at that point.
		boolean requestLayout = pendingSnap;
		super.onLayout(changed, left, top, right, bottom);
		if (requestLayout) {
			this.snapToCurrentPage();
		}
	}
	
	public void removeFolderItem(View view) {
		if (view == null) return;
		// The page is taken as screenId minus one, so screenId 1 means page 0. If no page exists
		// at that index, nothing is removed.
		int parent = (int) (((ShortcutInfo) view.getTag()).screenId - 1);
		CellLayout cellLayout = (CellLayout) getChildAt(parent);
		if (cellLayout != null) {
			cellLayout.removeView(view);
		}
	}
	
	public void removeAllItem() {
		for (int i = 0; i < getChildCount(); i++) {
			CellLayout cellLayout = (CellLayout) getChildAt(i);
			cellLayout.removeAllViews();
		}
		
		// Removes pages from the last down to index 1 so that page 0 always remains. Counting down
		// keeps the lower indices valid while pages are removed.
		for (int i = getChildCount() - 1; i > 0; i--) {
			removeView(getChildAt(i));
		}
	}

	public void setDrawText(final boolean drawText) {
        // The icon style is applied only when the resource manager's title colour is 0; otherwise
        // that colour is set directly. A non-zero shadow value gives a fixed shadow of radius 4
        // with offset 0,2, and zero clears the shadow.
        final Utilities.IconTextStyle style = new Utilities.IconTextStyle();
        style.setDrawText(drawText);
        style.setTextColor(LauncherApp.getInstance().getResourceManager().getColor(R.color.folder_content_textcolor));

        int folderItemTitleColor = LauncherApp.getInstance().getResourceManager().getFolderItemTitleColor();
        int shadow = LauncherApp.getInstance().getResourceManager().getFolderItemShadow();

        for (int i = 0; i < getChildCount(); i++) {
            for (int j = 0; j < ((CellLayout) getChildAt(i)).getCountY(); j++) {
                for (int k = 0; k < ((CellLayout) getChildAt(i)).getCountX(); k++) {
                    View v = ((CellLayout) getChildAt(i)).getChildAt(k, j);
                    if (v instanceof BubbleTextView) {                    	
                    	if (folderItemTitleColor == 0) {
                    		((BubbleTextView) v).setIconSetting(style);
                    	} else {
                    		((BubbleTextView) v).setTextColor(folderItemTitleColor);
                    	}

                    	if (shadow != 0) {
                    		((BubbleTextView) v).setShadowLayer(4, 0, 2, 0xDD000000);
                    	} else {
                    		((BubbleTextView) v).setShadowLayer(0, 0, 0, 0x00000000);
                    	}
                    	((BubbleTextView) v).setTextVisibility(drawText);
                    }
                }
            }
        }
	}
	
    @Override
    protected PageIndicator.PageIndicatorIcons createPageIndicatorIcons(int index) {
    	// Every page index gets the same pair of on and off indicator drawables.
    	return new PageIndicator.PageIndicatorIcons(R.drawable.i_navi_on, R.drawable.i_navi_off);
    }
}
