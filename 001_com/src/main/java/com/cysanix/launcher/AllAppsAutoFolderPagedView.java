/*
 * Shows one page for each auto folder, each page filled with that folder's app icons in a grid
 * four cells wide. syncPages builds the empty pages, and syncPageItems fills them through
 * populateFolderPage; loadAssociatedPages calls it for dirty pages. The page to show is held in
 * savedPage until the data is marked ready, which onMeasure or refreshFolders does once a
 * non-empty folder list is set. From then on, setCurrentPage goes to PagedView. setDragInfo and
 * setFlashIcon change how the next population treats one item.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AllAppsAutoFolderPagedView extends PagedView {

    private final LayoutInflater inflater;
    private View.OnClickListener appsClickListener;
    private View.OnLongClickListener appsLongClickListener;
    private ArrayList<FolderInfo> folders;
    private int savedPage = -1;
    /**
     * This is the number of icons per grid row, and populateFolderPage derives both the cell
     * coordinates and the row count from it.
     */
    private int cellCount = 4;
    protected Launcher launcher;
    private PageScrollListener pageScrollListener;
    private ItemInfo flashIcon;
    private boolean folderEditMode = false;
    private ItemInfo dragInfo;

    public AllAppsAutoFolderPagedView(Context context) {
        this(context, null);
    }

    public AllAppsAutoFolderPagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        scrollingEnabled = false;
    }
    
    @Override
    protected void initLayouts() {
        super.initLayouts();
        pendingSnap = true;
        nextPage = -1;
    }
    
    public void setup(Launcher launcher) {
    	this.launcher = launcher;
    }
    
    int getSaveInstanceStateIndex() {
        // The page is captured on the first call only, so later calls return that page even if the
        // user has moved since.
        if (savedPage == -1) {
            savedPage = getCurrentPage();
        }
        return savedPage;        
    }
    
    protected void scrollToSavedPage(int width, int height) {
        // Math.max maps the unset value -1 to page 0. The pages are built there (a snap needs them).
        invalidatePageData(Math.max(0, savedPage));
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Once folders are available, mark the data ready and restore the saved page.
        if (!isLaidOut() && folders != null && !folders.isEmpty()) {
            // This runs only before the first layout. The measured size is set first because
            // setupCellLayout bounds each new page by this view's measured width and height.
            setDataIsReady();
            setMeasuredDimension(width, height);
            scrollToSavedPage(width, height);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
	public void setFolders(ArrayList<FolderInfo> folders) {
		this.folders = folders;

		refreshFolders();
	}

    private void setupCellLayout(PagedViewCellLayout layout, int page) {
        Resources res = getResources();

        int cellWidth = res.getDimensionPixelSize(R.dimen.apps_autofolder_cell_width);
        int cellHeight = res.getDimensionPixelSize(R.dimen.apps_autofolder_cell_height);

        layout.setCellDimensions(cellWidth, cellHeight);
        layout.setGap(0, 0);
        layout.setTag(page);

        // Children are hidden while the page is measured.
        setChildrenVisibility(layout, View.GONE);
        // A page may use at most this view's measured size, which is why onMeasure sets its
        // dimensions before the pages are built.
        int maxWidth = MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), MeasureSpec.AT_MOST);
        int maxHeight = MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), MeasureSpec.AT_MOST);
        layout.measure(maxWidth, maxHeight);
        setChildrenVisibility(layout, View.VISIBLE);
        layout.getChildrenLayout().setMotionEventSplittingEnabled(false);
    }

    /**
     * Sets the visibility of the children to the given value.
     */
    private void setChildrenVisibility(ViewGroup group, int visibility) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            group.getChildAt(i).setVisibility(visibility);
        }
    }
    
    public interface PageScrollListener {
    	public void onScroll(int currentPage);
    }
    
    @Override
    protected void onPageSnapped(int oldPage, boolean immediate) {
    	super.onPageSnapped(oldPage, immediate);
    }
    
    public void populateFolderPage(final int page, boolean anim) {

    	final ViewGroup pageView = (ViewGroup) getPageAt(page);
    	final PagedViewCellLayout childAt = (PagedViewCellLayout) pageView.getChildAt(0);
    	
        // Existing icons are removed first, so repeated population does not stack views.
        childAt.removeAllViewsOnPage();
        // A shallow copy of the folder's contents is iterated, so changes to the folder during
        // this pass do not disturb the loop.
        ArrayList<ItemInfo> items = ((ArrayList<ItemInfo>) folders.get(page).contents.clone());

        int cellCount = items.size();
        // This is the number of grid rows, rounded up: 9 items in rows of 4 give 8 / 4 + 1 = 3. An
        // empty folder still gives one row, because -1 / 4 is 0 in Java.
        int columnCount = (cellCount - 1) / this.cellCount + 1;
        
        childAt.setCellCount(this.cellCount, columnCount);
        int index = 0;

        boolean isFolderEditMode = folderEditMode;
        boolean isEditMode = launcher.getEditModeHost().isEditMode();
        
        for (final ItemInfo item : items) {
        	// The dragged item gets no view but still uses up its index, so its cell stays empty
        	// and later items keep their places.
        	if (item == dragInfo) {
        		index++;
        		continue;
        	}
        	
            final PagedViewIcon _child = (PagedViewIcon) inflater.inflate(R.layout.apps_customize_application, childAt, false);
            IconCache iconCache = LauncherApp.getInstance().getIconCache();
            _child.setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(item.getIcon(iconCache), 1f), null, null);
            _child.setText(item.title);
            _child.setTag(item);

            _child.setOnClickListener(appsClickListener);
            _child.setOnLongClickListener(appsLongClickListener);
            
            int pagePos = index;
            item.screenId = 0;
            // Positions run row by row, so index 6 with four per row lands at cellX 2, cellY 1.
            // screenId is reset to 0 for every item placed.
            item.cellX = pagePos % this.cellCount;
            item.cellY = pagePos / this.cellCount;
            
            PagedViewCellLayout.LayoutParams lp = new PagedViewCellLayout.LayoutParams(pagePos % this.cellCount, pagePos / this.cellCount, 1, 1);
            childAt.addViewToCellLayout(_child, -1, pagePos, lp, false);
            index++;

            // The selection is applied again after layout, and only if the icon is still selected
            // then. Each listener removes itself, so it runs once.
            if (isEditMode && launcher.getEditModeHost().isInSelection((View) _child)) {
            	// Re-apply the selection once the icon has been laid out
            	_child.addOnLayoutChangeListener(new OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						if (launcher.getEditModeHost().isInSelection((View) _child)) {
							launcher.getEditModeHost().selectItem((View) _child, (AppInfo)_child.getTag());
						}
		            	_child.removeOnLayoutChangeListener(this);
					}
            	});
            }
            if (flashIcon != null && item == flashIcon) {
                _child.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                            int right, int bottom, int oldLeft, int oldTop,
                            int oldRight, int oldBottom) {
                        ItemMover.placeItem(launcher, _child, (AppInfo) _child.getTag());
                        _child.removeOnLayoutChangeListener(this);
                        flashIcon = null;
                        
                        // After the flashed icon is placed, the page scrolls so the icon's bottom
                        // is visible. A height of 1000 with top padding 40 leaves 960, so a bottom
                        // of 1100 scrolls by 140.
                        int paddingTop = pageView.getPaddingTop();
                        int currentBottom = pageView.getHeight() - paddingTop;
                        if (bottom > currentBottom)
                        	pageView.scrollBy(0, bottom - currentBottom);
                    }
                });
            }
            
            if (isEditMode) {
            	launcher.prepareEditIcon(_child);
            }
        }
        
        AllAppsHost host = launcher.getAllAppsHost();
        boolean isLauncherOnAllApps = host != null && host.isLauncherOnAllApps();
        // The cell layout is refreshed only while the launcher is on the drawer or folder edit
        // mode is on.
        if (isLauncherOnAllApps || isFolderEditMode) {
        	childAt.updateCellLayout();
        }
    }

	@Override
	public void syncPages() {
        // Pages are created empty, one per folder and tagged with its index. Content is filled in
        // later through syncPageItems.
        removeAllViews();
		
        // With no folder list, no pages are created.
        int count = folders != null ? folders.size(): 0;
        
		for (int i=0; i<count; ++i) {
	        View view = inflater.inflate(R.layout.apps_auto_folder_content_item, (ViewGroup) this.getParent(), false);
	        // The tag is the index into folders that populateFolderPage later reads for this page.
	        view.setTag(i);

	        PagedViewCellLayout layout = (PagedViewCellLayout) view.findViewById(R.id.cell_layout);
	        setupCellLayout(layout, i);
	        
	        addView(view);
		}
	}
	
    @Override
    public void syncPageItems(int index, boolean animate) {
    	populateFolderPage(index, animate);
    }

    @Override
    protected void invalidatePageData() {
        super.invalidatePageData();
        // The snap is re-armed whenever page data is invalidated, as in initLayouts.
        pendingSnap = true;
    }
    
	public void refreshFolders() {
        // Before the first layout, requestLayout lets onMeasure restore the saved page. After it,
        // the first folders mark the data ready and restore the saved page; later, the pages are
        // built again for the folders and the current page is repopulated.
        if (!isLaidOut()) {
            requestLayout();
        } else if (!isDataReady() && folders != null && !folders.isEmpty()) {
            setDataIsReady();
            scrollToSavedPage(getMeasuredWidth(), getMeasuredHeight());
        } else {
            invalidatePageData(this.currentPage);
        }

	}
    public void setAppsOnClickListener(OnClickListener l) {
        appsClickListener = l;
    }
	
    public void setAppsOnLongClickListener(OnLongClickListener l) {
        appsLongClickListener = l;
    }
    
    @Override
    protected void loadAssociatedPages(int currentPage, boolean onlyCurrent) {
        // Every dirty page is synced, but only when the current page index is below the page
        // count. Animation is asked for just the current page, and only when onlyCurrent is set.
        // Each dirty flag is cleared after its sync, so a page is filled once for each
        // invalidation.
        if (contentRefreshable) {
            int count = getChildCount();
            if (currentPage < count) {
                for (int i=0; i<count; i++) {
                    if (dirtyPageContent.get(i)) {
                        syncPageItems(i, onlyCurrent && i == currentPage);
                        dirtyPageContent.set(i, false);
                    }
                }
            }
        }
    }
    
    public void setDragInfo(ItemInfo info) {
        dragInfo = info;
    }
    
    public void setFlashIcon(ItemInfo info) {
        flashIcon = info;
    }

    @Override
    public void setCurrentPage(int page) {
        if (!isDataReady()) {
            // Before the data is ready, the page is only stored; scrollToSavedPage applies it
            // later.
            savedPage = page;
        } else {
            super.setCurrentPage(page);
        }
    }
    
    @Override
    protected boolean computeScrollHelper() {
        // While the scroller is still moving toward a set target page, the listener hears that
        // target on every step, not only at the end.
        if (scroller.computeScrollOffset() && nextPage != -1) {
            if (pageScrollListener != null) {
                pageScrollListener.onScroll(nextPage);
            }
        }
        
        return super.computeScrollHelper();
    }
    
    public void setPageScrollListener(PageScrollListener listener) {
        pageScrollListener = listener;
    }
    
    public void setFolderEditMode(boolean mode) {
        // Entering folder edit mode disables the tray and turns on the launcher's edit mode, and
        // leaving reverses both. The snap runs even when no launcher is set.
        folderEditMode = mode;
        if (launcher != null) {
	        AllAppsHost host = launcher.getAllAppsHost();
	        if (host != null) {
	            host.setTrayEnabled(!mode);
	            launcher.getEditModeHost().setEditMode(mode);
	        }
        }
        snapToPage(getCurrentPage());
    }
    
    public boolean isFolderEditMode() {
        return folderEditMode;
    }
}
