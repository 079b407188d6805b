/*
 * Shows a set of folders as pages, with a Gallery strip of folder names above a paged content
 * view, and keeps the two in step. Position i in the `folders` list is page i of `contentPager`
 * and item i of the name strip, and page views carry that index as their Integer tag. App taps
 * either launch the app or toggle its selection. A long press in edit mode starts a local drag:
 * enter and hover move the dragged item between cells through timers, onDrop puts the detached
 * view back, and onDropCompleted clears the drag fields. Folder-model callbacks refresh or remove
 * pages unless `suppressInvalidate` is set. Most methods read `launcher`, so `bind` must run
 * first.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Bundle;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanix.launcher.util.AppEventTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click and long-click listener for app icons, editor-action listener for the name
 * field, listener on folder models, and a drop target that registers itself with the drag
 * controller.
 */
public class AllAppsAutoFolderContainer extends FrameLayout
    implements View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener
        , AppListModel.AppListListener, AppsCallbacks, DragHandler {

    /**
     * Action codes that onActionSelected turns into folder edit mode, the app chooser, inline
     * renaming or the delete dialog.
     */
    static final int CONFIRM_ACTION_EDIT_FOLDER = 1;
    static final int CONFIRM_ACTION_CHOOSE_APP = 2;
    static final int CONFIRM_ACTION_MODIFY_TITLE =3;
    static final int CONFIRM_ACTION_DELETE_FOLDER = 4;

    private Launcher launcher;
    private LayoutInflater inflater;

    private View folderNameDot;
    private EditText folderNameEdit;
    private Gallery folderNameLayout;
    private AllAppsAutoFolderPagedView contentPager;
    private View moreButton;
    private View exitDropTarget;

    /**
     * Holds only the folders actually shown. setFolder rebuilds it, and onFolderChanged can shrink
     * it, so every page and strip index is an index into this list.
     */
    private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
    /**
     * Used only by updateDropCell. moveDragItem takes its column count from the page layout
     * instead.
     */
    private int columnCount = 4;

    /**
     * While true, every model callback except onTitleChanged is ignored. onDrop sets it, and
     * onDropCompleted and setSuppressOnInvalidatePage can clear it.
     */
    boolean suppressInvalidate = false;

    /**
     * Cell under the drag point, as found by findNearestArea. hasTargetCell treats a negative
     * coordinate as no target.
     */
    private int[] targetCell = new int[2];
    /**
     * Target seen on the previous onDragOver. onDragEnter sets it to -1 so that the first hover
     * always schedules a preview.
     */
    private int[] lastTargetCell = new int[2];
    /**
     * The dragged item's current cell. moveDragItem writes the item's new cell back into this
     * array, so successive moves chain from wherever the last one left it.
     */
    private int[] dropCell = new int[2];

    /**
     * hoverTimer runs a move preview after the pointer has rested on a cell. dropTimer detaches
     * the item after the drag has left this view.
     */
    private DelayTimer hoverTimer = new DelayTimer();
    private DelayTimer dropTimer = new DelayTimer();

    private DragController dragController;

    /**
     * Drag fields are set together in onLongClick and cleared together in onDropCompleted.
     * dragFolderInfo is the folder the item was picked up from.
     */
    protected boolean isDragging = false;
    private ItemInfo dragInfo;
    private FolderInfo dragFolderInfo;
    private View dragView;

    /**
     * When still false at onDrop, the dropped view is selected again in the edit host. onDragOver
     * sets it on every target change, and onLongClick clears it.
     */
    private boolean reorderPending = false;

    private ViewGroup currentPageLayout;

    /**
     * Holds one of the zone codes returned by getScrollZone. It decides what the scroll timer does
     * when it fires.
     */
    private int scrollState;
    private DelayTimer scrollTimer = new DelayTimer();
    private int scrollZone;

    /**
     * A nonzero value makes onDragOver skip targeting and makes onDrop commit the move.
     * onPageSwitch resets it to 0 after every switch.
     */
    private int pageSwitchPending = 0;
    /**
     * Records where the last page change came from: 0 for code, 1 for a touch on the pager, 2 for
     * a touch on the name strip. Each side only echoes changes that the other side started.
     */
    private int pageSwitchSource = 0;

    /**
     * False while in folder edit mode or name mode. Both touch listeners then consume every event,
     * so neither the strip nor the pager can change page.
     */
    private boolean pageInputEnabled = true;

    /**
     * Reused by drawChild so that no Rect is allocated on each frame.
     */
    private Rect clipBounds = new Rect();
    private boolean folderNameMode = false;

    private ColorStateList textColors;

    /**
     * Previews the move from the cell in dropCell to the hovered cell. Because moveDragItem
     * updates dropCell, the next preview starts from the cell just reached.
     */
    DelayTimer.OnFireListener hoverListener = new DelayTimer.OnFireListener() {
        @Override
        public void onFire(DelayTimer timer) {
            if (hasTargetCell()) {
                previewMove(dropCell, targetCell);
            }
        }
    };

    /**
     * Runs 800 ms after the drag left this view without being dropped. It takes the item out of
     * its source folder and points dropCell at the end of that folder.
     */
    DelayTimer.OnFireListener dropListener = new DelayTimer.OnFireListener() {
        @Override
        public void onFire(DelayTimer timer) {
            updateDropCell();
        }
    };

    public AllAppsAutoFolderContainer(Context context) {
        this(context, null);
    }

    public AllAppsAutoFolderContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsAutoFolderContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Height in pixels of the bottom auto-scroll band. getScrollZone makes the top band larger
        // by the strip height and the page padding.
        scrollZone = getResources().getDimensionPixelSize(R.dimen.scroll_zone) ;
    }

    @Override
    protected void onFinishInflate() {
        // The cast types and ids must match the inflated layout. Every later method relies on
        // these fields being set here.
        folderNameDot = findViewById(R.id.folder_name_dot);
        folderNameEdit = (EditText) findViewById(R.id.folder_name_edit);
        exitDropTarget = findViewById(R.id.exit_droptarget);
        folderNameLayout = (Gallery) findViewById(R.id.folder_name_layout);
        contentPager = (AllAppsAutoFolderPagedView) findViewById(R.id.folder_content_pager);

        inflater = LayoutInflater.from(getContext());

        // Zero spacing makes the names sit edge to edge. Each item's width is set to its own
        // measured text width.
        folderNameLayout.setSpacing(0);
        folderNameLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true swallows the touch, so the strip cannot be flung while editing or
                // renaming.
                if (!pageInputEnabled) return true;

                // Marks the strip as the source, so that onItemSelected drives the pager.
                // Returning false lets the Gallery still handle the touch.
                pageSwitchSource = 2;
                return false;
            }
        });
        folderNameLayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                View gallery = parent;
                int count = parent.getChildCount();
                // Converts the adapter position into a child index. For example, position 5 with
                // the first visible position 3 enlarges child 2 to 21 dip and sets every other
                // name to 17 dip.
                int selectPos = position - parent.getFirstVisiblePosition();
                for (int i = 0; i < count; ++i) {
                    View v = parent.getChildAt(i);
                    if (v instanceof TextView) {
                        TextView tv = (TextView) v;
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (i == selectPos) ? 21 : 17);
                    }

                    // Each child is measured with unspecified specs after its text size changes,
                    // and its width is pinned to the result, so the Gallery lays out names at
                    // their new widths.
                    int wspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    int hspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    Gallery.LayoutParams lp = (Gallery.LayoutParams) v.getLayoutParams();
                    lp.width = LayoutParams.WRAP_CONTENT;
                    v.measure(wspec, hspec);
                    lp.width = v.getMeasuredWidth();
                    v.requestLayout();
                }

                // The Gallery layout is requested on a later pass, after every child has asked for
                // its own relayout in this loop.
                parent.post(new Runnable() {

                    @Override
                    public void run() {
                        gallery.requestLayout();
                    }
                });

                // Only a selection made by touching the strip moves the pager. Pager-driven
                // changes also set the selection here, and they must not bounce back.
                if (pageSwitchSource == 2) {
                    contentPager.snapToPage(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        contentPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!pageInputEnabled) return true;

                pageSwitchSource = 1;
                return false;
            }

        });
        contentPager.setPageSwitchListener(new PagedView.PageSwitchListener() {

            @Override
            public void onPageSwitch(View page, int newPage, int oldPage) {
                // Page indices beyond the folder list are ignored, apart from clearing
                // pageSwitchPending.
                if (newPage < folders.size()) {
                    // The strip is synced unless the strip itself started the switch or already
                    // shows this page.
                    if ((pageSwitchSource != 2) && (folderNameLayout.getSelectedItemPosition() != newPage)) {
                        folderNameLayout.setSelection(newPage, true);
                    }

                    AppEventTracker.logEvent(getContext(), "Allapps autofolder viewer");

                    FolderInfo fi = folders.get(newPage);
                    // Viewing a folder whose status is 2 resets that status to 0 and saves it.
                    // bind does the same for the folder it opens on.
                    if (launcher != null && fi.status == 2) {
                        fi.status = 0;
                        LauncherModel.updateItemInDatabase(launcher, fi);
                    }

                    // A locked folder hides the more button. While the button is disabled, as in
                    // edit mode after bind, its visibility is left alone.
                    if (moreButton.isEnabled()) moreButton.setVisibility(fi.locked ? View.GONE : View.VISIBLE);
                }
                pageSwitchPending = 0;
            }
        });

        contentPager.setPageScrollListener(new AllAppsAutoFolderPagedView.PageScrollListener() {

            @Override
            public void onScroll(int position) {
                // Keeps the strip selection following the pager while a scroll is still in
                // progress, not only when it ends.
                if (folderNameLayout.getSelectedItemPosition() != position) {
                    folderNameLayout.setSelection(position, true);
                }
            }
        });

        contentPager.setAppsOnClickListener(this);
        contentPager.setAppsOnLongClickListener(this);

        moreButton = findViewById(R.id.more_button);
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The folder menu opens only while the pager's nextPage is -1 and a bound launcher
                // and a current folder are present.
                if (contentPager.nextPage == -1 && launcher != null && getCurrentFolderInfo() != null) {
                    launcher.showFolderMenu(AllAppsAutoFolderContainer.this, v, true);
                }
            }
        });

        // Returning false from onCreateActionMode stops the text-selection action bar from ever
        // opening on the name field.
        folderNameEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            @Override
            public boolean onPrepareActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode arg0) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode arg0, Menu arg1) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode arg0, MenuItem arg1) {
                return false;
            }
        });

        folderNameEdit.setOnEditorActionListener(this);

        // Selecting all on focus lets typing replace the old name. Suggestions are off, and each
        // word is capitalized.
        folderNameEdit.setSelectAllOnFocus(true);
        folderNameEdit.setInputType(folderNameEdit.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // A count of 0 means no save was made. Canvas.save returns at least 1, so restoreToCount
        // runs only when the clip was applied.
        int count = 0;
        if ((child == folderNameLayout) && moreButton.getVisibility() == View.VISIBLE) {
            count = canvas.save();
            // Clips the name strip to the area left of the more button, so that names never draw
            // beneath the button while it is visible.
            clipBounds.left = 0;
            clipBounds.top = 0;
            clipBounds.right = getWidth() - moreButton.getWidth();
            clipBounds.bottom = child.getBottom();
            canvas.clipRect(clipBounds, Region.Op.INTERSECT);
        }

        boolean ret = super.drawChild(canvas, child, drawingTime);

        if (count != 0) {
            canvas.restoreToCount(count);
        }

        return ret;
    }

    /**
     * Setting the source to 0 lets onPageSwitch update the strip selection. A page beyond the
     * folder count is ignored.
     */
    public void setCurrentPage(int page) {
        pageSwitchSource = 0;
        if (page < folders.size()) contentPager.setCurrentPage(page);
    }

    /**
     * Empties the pane: no folders, an empty name adapter, no pager pages, no drop-target
     * registration, and stopped hover and scroll timers.
     */
    public void reset() {
        folders.clear();
        folderNameLayout.setAdapter(new FolderNameAdapter());

        contentPager.setFolders(null);

        if (dragController != null) dragController.removeDropTarget(this);

        hoverTimer.cancel();
        scrollState = 0;
        scrollTimer.cancel();

        pageSwitchSource = 0;
    }

    /**
     * Returns at once when launcher is null, so every field stays unset until a launcher arrives.
     * The controller is only stored here; setDragController and onLongClick do the registering.
     */
    public void bind(Launcher launcher, AppListModel allapps, ArrayList<ItemInfo> info,
                     DragController dragController) {
        if (launcher == null) return;

        this.launcher = launcher;

        this.dragController = dragController;

        // Text color state list for the strip: selected names use the theme's point color, and
        // others use a mix of a fixed color and that point color.
        int selectedColor = launcher.getIconTheme().getPointColor();
        int colorTextNormal = LauncherSettings.mixColor(-6381922, selectedColor);
        textColors = new ColorStateList(new int[][] { new int[] { android.R.attr.state_selected },
                new int[] {} }, new int[] { selectedColor, colorTextNormal });

        contentPager.setup(launcher);
        setFolder(info);

        // When `allapps` is one of the shown folders (compared by identity), the pane opens on its
        // page and selects its name without animation. Otherwise the page stays where it was.
        FolderInfo fi = null;
        if (allapps != null) {
            for (int i = 0, N = folders.size(); i < N; i++) {
                FolderInfo folder = folders.get(i);
                if (folder == allapps) {
                    setCurrentPage(i);
                    fi = folder;
                    folderNameLayout.setSelection(i, false);
                    if (launcher != null && folder.status == 2) {
                        folder.status = 0;
                        LauncherModel.updateItemInDatabase(launcher, folder);
                    }
                    break;
                }
            }
        }

        setFolderNameMode(false);

        // In edit mode the more button is disabled and hidden. Its disabled state then stops the
        // other visibility updates from showing it again.
        if (launcher.getEditModeHost().isEditMode()) {
            moreButton.setEnabled(false);
            moreButton.setVisibility(View.GONE);
        }
        else {
            moreButton.setEnabled(true);
            if (fi != null && fi.locked) moreButton.setVisibility(View.GONE);
            else moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the registration from the old controller to the new one. A null argument just
     * unregisters.
     */
    public void setDragController(DragController d) {
        if (dragController != null) {
            dragController.removeDropTarget(this);
        }
        dragController = d;
        if (dragController != null) {
            dragController.addDropTarget(this);
        }
    }

    /**
     * Iterates a shallow clone of the list. It keeps only FolderInfo entries that have a title,
     * and it drops locked folders in edit mode. A new adapter is installed so the strip rebinds to
     * the rebuilt list.
     */
    public void setFolder(ArrayList<ItemInfo> info) {
        folders.clear();

        boolean editMode = launcher.getEditModeHost().isEditMode();
        Context context = getContext();
        for (ItemInfo i : (ArrayList<ItemInfo>) info.clone()) {
            if (!(i instanceof FolderInfo)) continue;
            FolderInfo finfo = (FolderInfo) i;
            if ((editMode && finfo.locked) || (finfo.title == null)) continue;
            folders.add(finfo);
        }

        folderNameLayout.setAdapter(new FolderNameAdapter());
        contentPager.setFolders(folders);
    }

    /**
     * Edit mode toggles selection of an app view. A view that is already selected can always be
     * toggled, but a new selection is refused with a toast once 30 items are selected. Outside
     * edit mode the item's on-screen bounds are passed to the launch intent.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        boolean editMode = launcher.getEditModeHost().isEditMode();
        if (tag instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) tag;
            if (editMode) {
                if (v.getTag() instanceof AppInfo) {
                    if (launcher.getEditModeHost().isInSelection(v)) {
                        launcher.getEditModeHost().selectItem(v, (AppInfo)v.getTag());
                    } else if(launcher.getEditModeHost().getSelectedCount() < 30) {
                        launcher.getEditModeHost().selectItem(v, (AppInfo)v.getTag());
                    } else {
                        launcher.showSelectionLimitToast();
                    }
                }
            } else {
                int[] pos = new int[2];
                v.getLocationOnScreen(pos);
                item.getIntent().setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1]
                        + v.getHeight()));
                launcher.startActivitySafely(v, item.getIntent(), item);
            }
        }
    }

    /**
     * Always consumes the press on a locked folder's page, and returns false when the view is not
     * in touch mode. The local drag runs only in edit mode with an AppsCustomizePagedView host.
     * Outside edit mode the edit host starts its own drag.
     */
    @Override
    public boolean onLongClick(View view) {
        boolean editMode = launcher.getEditModeHost().isEditMode();

        Object tag = view.getTag();
        int page = contentPager.getCurrentPage();
        // The current page must be a valid index into folders.
        FolderInfo folderInfo = folders.get(page);
        if (folderInfo.locked) return true;

        if (tag instanceof ItemInfo) {
            ItemInfo item = (ItemInfo) tag;
            if (!view.isInTouchMode()) return false;

            if (editMode) {
                if (launcher.getEditModeHost() instanceof AppsCustomizePagedView) {
                    // App views sit two levels below their PagedViewCellLayout. The view is
                    // detached from that layout, and onDrop adds it back.
                    final PagedViewCellLayout layout = (PagedViewCellLayout) view.getParent()
                            .getParent();

                    layout.invalidateSelection();
                    layout.setBlockMultiSelDrawing(true);

                    // Removing before adding keeps this view registered only once, even after
                    // several long presses.
                    dragController.removeDropTarget(this);
                    dragController.addDropTarget(this);

                    launcher.getWorkspace().onDragStartedWithItem(view);
                    launcher.getWorkspace().beginDragShared(view, this, dragController);

                    dragInfo = item;
                    contentPager.setDragInfo(item);

                    dragView = view;
                    dragFolderInfo = folderInfo;

                    // The drag starts from the item's own cell. Later moves update dropCell from
                    // here.
                    dropCell[0] = item.cellX;
                    dropCell[1] = item.cellY;

                    ViewGroup parent = (ViewGroup) view.getParent().getParent();
                    parent.removeView(view);

                    isDragging = true;
                    reorderPending = false;

                    showExitTarget();
                }
            } else {
                launcher.getEditModeHost().startDrag(view);
            }
        }
        return true;
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, outRect);
    }

    /** Apps are not flung out of the folder pane. */
    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * isLast is true, so the move runs even when the item already sits in the target cell.
     * Cancelling the hover timer stops a queued preview from moving it again.
     */
    protected void commitDragMove(int[] from, int[] to) {
        if (currentPageLayout == null || dragInfo == null) {
            return;
        }

        hoverTimer.cancel();

        moveDragItem(from, to, true);
    }

    /**
     * A drop of anything other than the item dragged from here, or a drop with no detached view,
     * just adds the item to the current page's folder. The local item is instead committed to
     * dropCell, re-added to the layout there, and animated into place.
     */
    @Override
    public void onDrop(DragObject d) {

        currentPageLayout = getCurrentPageLayout();
        if (
                currentPageLayout == null)
            return;

        // Page views carry their folder index as an Integer tag.
        int page = (Integer) currentPageLayout.getTag();
        FolderInfo cfi = folders.get(page);

        ItemInfo item = (ItemInfo) d.dragInfo;
        if (item != dragInfo || dragView == null) {
            cfi.add(item);
            return;
        }

        final PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout.getChildAt(0);

        // Committing dropCell to itself re-inserts the item at that index and renumbers every cell
        // in the folder before the view's cell is read.
        if (pageSwitchPending != 0 || hasTargetCell()) {
            commitDragMove(dropCell, dropCell);
        }

        AbstractCellLayout.LayoutParams lp = (AbstractCellLayout.LayoutParams) dragView
                .getLayoutParams();
        item.cellX = lp.cellX = dropCell[0];
        item.cellY = lp.cellY = dropCell[1];
        item.requiresDbUpdate = true;

        layout.addViewToCellLayout(dragView, -1, (int) item.id, lp, true);

        final View dragViewCopy = dragView;
        // After the view settles, this restores the selection marks, lifts the multi-select
        // drawing block set in onLongClick, and lets the layout finish the drop.
        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    refreshSelection(layout);
                    layout.setBlockMultiSelDrawing(false);
                    if (dragViewCopy != null && layout != null) {
                        layout.finishDrop(dragViewCopy);
                    }
                }
            }
        };

        // A drag view that has not drawn cannot animate, so the real view is shown and the
        // runnable is posted at once.
        if (d.dragView.hasDrawn()) {
            launcher.getDragLayer().animateViewIntoPosition(d.dragView, dragView, onCompleteRunnable);
        } else {
            d.deferDragViewCleanupPostAnimation = false;
            dragView.setVisibility(View.VISIBLE);
            post(onCompleteRunnable);
        }

        // Set before notifyItemsChanged so that the resulting model callbacks leave the page alone
        // until onDropCompleted clears the flag.
        suppressInvalidate = true;
        if (!reorderPending) {
            launcher.getEditModeHost().selectItem(dragView, (AppInfo) dragView.getTag());
        }

        cfi.notifyItemsChanged();
    }

    /**
     * Searches the pages in order and compares tags by identity. Returns null when no page holds
     * the item.
     */
    public View findViewForItem(ItemInfo item) {
        int N = contentPager.getPageCount();
        for (int i=0; i < N; i++)
        {
            ViewGroup vg = (ViewGroup)contentPager.getPageAt(i);
            PagedViewCellLayout layout = (PagedViewCellLayout)vg.getChildAt(0);
            View child = findItemView(layout, item);
            if(child != null)
            {
                return child;
            }
        }
        return null;
    }

    /**
     * Looks only at children on the layout's page, matching by reference and not by equals.
     */
    private View findItemView(AbstractCellLayout layout, ItemInfo item) {
        int N = layout.getPageChildCount();

        for (int i=0 ; i < N; i++) {
            View child = layout.getChildOnPageAt(i);
            if(child != null){
                if(child.getTag() == item) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Clears every mark and then marks again only the selected apps that have a view in this
     * layout.
     */
    private void refreshSelection(AbstractCellLayout parent) {

        parent.clearSelection();

        for (AppInfo it : launcher.getEditModeHost().getSelectedAppInfos()) {
            View childview = findItemView(parent, it);
            if (childview != null)
                ItemMover.markSelected(launcher, childview, it);
        }
    }

    /**
     * Finds the page view whose tag equals the current page index. Returns null when no page has
     * that tag.
     */
    private ViewGroup getCurrentPageLayout() {
        int page = contentPager.getCurrentPage();
        int N = contentPager.getPageCount();
        for (int i = 0; i < N; i++) {
            ViewGroup pageLayout = (ViewGroup) (contentPager.getPageAt(i));
            Object tag = pageLayout.getTag();
            if (tag != null && page == (Integer) tag) return pageLayout;
        }

        return null;
    }

    /**
     * Turns the drag center into the page's scrolled content coordinates. For example, a center y
     * of 400 with a 60-pixel strip, scrollY 120 and top padding 20 gives 400 - 60 + 120 - 20 =
     * 440.
     */
    private float[] getDragPosition(DragObject d) {
        float[] pos = Folder.computeDragCenter(d.x, d.y, d.xOffset, d.yOffset, d.dragView, null);
        pos[1] -= folderNameLayout.getHeight();
        if (currentPageLayout != null) {
            float sptop = (pos[1] + currentPageLayout.getScrollY() - currentPageLayout
                    .getPaddingTop());
            pos[1] = sptop;
        }
        return pos;
    }

    /**
     * There is no further drop target beyond this view.
     */
    public DragHandler getNextDropTarget(DragObject dragObjectInfo) {
        return null;
    }

    @Override
    public void getLocationInDragLayer(int[] position) {
        launcher.getDragLayer().getLocationInDragLayer(this, position);
    }

    @Override
    public void onDragEnter(DragObject d) {
        lastTargetCell[0] = -1;
        lastTargetCell[1] = -1;
        // Cancelling dropTimer means a drag that comes back within 800 ms of leaving keeps the
        // item in its source folder.
        dropTimer.cancel();

        scrollState = 0;

        currentPageLayout = getCurrentPageLayout();

        final PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout.getChildAt(0);
        int page = contentPager.getCurrentPage();
        FolderInfo foldinfo = folders.get(page);

        // Nothing more happens unless a local drag is running and the item comes from another
        // folder. A move within the same folder is left to onDragOver.
        if (dragInfo == null || foldinfo.contains(dragInfo))
            return;

        float[] pos = getDragPosition(d);
        targetCell = layout.findNearestArea((int) pos[0], (int) pos[1], 1, 1, targetCell);

        // The incoming item first takes the slot after the last item. With 4 columns and 9 items,
        // dropCell becomes (1, 2), and it then moves straight to the cell under the pointer.
        int row = layout.getCellCountX();
        int count = foldinfo.contents.size() ;
        dropCell[0] = count % row;
        dropCell[1] = count / row;

        hoverTimer.cancel();
        moveDragItem(dropCell, targetCell, true /* isLast */);

    }

    @Override
    public void onDragOver(DragObject d) {
        ViewGroup plastp = currentPageLayout;
        currentPageLayout = getCurrentPageLayout();

        // The local variable shadows the field. On a zone change the pending scroll is cancelled
        // and the view is redrawn.
        int scrollState = getScrollZone(d.x, d.y);
        if (this.scrollState != scrollState) {
            this.scrollState = scrollState;
            scrollTimer.cancel();
            invalidate();
        }

        // startAutoScroll returns true only on the event where it schedules a scroll, and that
        // event skips cell tracking.
        if (startAutoScroll()) return;

        if (pageSwitchPending != 0) {
            scrollTimer.cancel();
            return;
        }

        float[] pos = getDragPosition(d);
        if (currentPageLayout == null) {
            return;
        }

        final PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout.getChildAt(0);
        targetCell = layout.findNearestArea((int) pos[0], (int) pos[1], 1, 1, targetCell);

        // A new page or a new cell restarts the 150 ms hover timer, so a preview happens only once
        // the pointer rests on one cell.
        if (plastp != currentPageLayout || targetCell[0] != lastTargetCell[0] || targetCell[1] != lastTargetCell[1]) {
            hoverTimer.cancel();
            hoverTimer.setOnFireListener(hoverListener);
            hoverTimer.schedule(150);

            lastTargetCell[0] = targetCell[0];
            lastTargetCell[1] = targetCell[1];

            reorderPending = true;
        }
    }

    /**
     * Only checks for negative coordinates, since findNearestArea may report no cell that way.
     */
    public boolean hasTargetCell() {
        return targetCell[0] > -1 && targetCell[1] > -1;
    }

    /**
     * With isLast false the move is skipped when the item already sits in the target cell.
     */
    private void previewMove(int[] old, int[] num) {
        moveDragItem(old, num, false /* isLast */);
    }

    /**
     * Takes the item out of its source folder (when that is a different folder) and out of this
     * page's folder, then inserts it at the row-major index of num. An index past the end appends
     * instead. For example, with 4 columns, num (2,1) gives index 6, but in a 5-item list the item
     * is appended at index 5, which is cell (1,1).
     */
    private void moveDragItem(int[] old, int[] num, boolean isLast) {
        if (currentPageLayout == null || dragInfo == null) return;

        PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout.getChildAt(0);
        ItemInfo item = dragInfo;
        int row = layout.getCellCountX();
        int cellIndex = num[1] * row + num[0];

        int page = (Integer) layout.getTag();
        FolderInfo foldinfo = folders.get(page);

        boolean equal = (item.cellX == num[0] && item.cellY == num[1]) ? true : false;
        if (!isLast && equal) return;

        if (foldinfo != dragFolderInfo) dragFolderInfo.contents.remove(item);
        foldinfo.contents.remove(item);

        if (cellIndex < foldinfo.contents.size()) foldinfo.contents.add(cellIndex, item);
        else {
            foldinfo.contents.add(item);
            cellIndex = foldinfo.contents.size() - 1;
        }

        // Renumbers every item to its row-major cell on screen 0. Only items whose cell actually
        // changed are flagged for a database write.
        for (int i = 0; i < foldinfo.contents.size(); i++) {
            ItemInfo content = foldinfo.contents.get(i);
            int x0 = i % row;
            int y0 = i / row;
            if (content.cellX != x0 || content.cellY != y0) {
                content.requiresDbUpdate = true;
            }
            content.cellX = x0;
            content.cellY = y0;
            content.screenId = 0;
        }

        // The row count is the ceiling of size over columns. For example, 9 items in 4 columns
        // give (8 / 4) + 1 = 3 rows.
        int yy = ((foldinfo.contents.size() - 1) / row + 1);
        if (layout.getCellCountY() != yy) layout.setCellCount(layout.getCellCountX(), yy);

        // Runs before `old` is overwritten, so the neighbours slide relative to the item's
        // previous cell.
        shiftItemsAside(old, num);

        // Writes the final cell into the caller's array, which is dropCell in every call here, so
        // the next move starts from this cell.
        old[0] = cellIndex % row;
        old[1] = cellIndex / row;
        item.cellX = old[0];
        item.cellY = old[1];
        item.screenId = 0;

        return;
    }

    /**
     * Walks the cells between the old and new positions, moving each view that animates into the
     * current `old` cell and then making its cell the new hole. Each start delay grows by an
     * interval that shrinks by 0.9 each time, and the sum is truncated to int: 0, 30, 57, 81 ms.
     * Every animation lasts 230 ms.
     */
    private void shiftItemsAside(int[] old, int[] num) {
        if (currentPageLayout == null || dragInfo == null) return;

        PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout.getChildAt(0);
        int row = layout.getCellCountX();

        float REORDER_ANIMATION_INTERVAL = 30;
        double REORDER_INTERVAL_FACTOR = 0.9;
        float interval = REORDER_ANIMATION_INTERVAL;

        int starta = 0;
        if (isBefore(num, old)) {
            // Scanning forward: when old sits in the last column, the scan starts on the next row
            // at column 0. Otherwise it starts just right of old on the same row.
            int x0 = old[0] + ((old[0] >= row - 1) ? 1 : 0);
            int y0 = old[1] + ((old[0] >= row - 1) ? 1 : 0);
            for (int y = y0; y <= num[1]; y++) {
                int startX = (y == old[1] ? x0 + 1 : 0);
                int endX = ((y < num[1]) ? row - 1 : num[0]);
                for (int x = startX; x <= endX; x++) {
                    View view = layout.getChildAtCell(x, y);
                    if (layout.animateChildToPosition(view, old[0], old[1], 230, starta)) {
                        old[0] = x;
                        old[1] = y;
                        starta = (int) (starta + interval);
                        interval = (float) (interval * REORDER_INTERVAL_FACTOR);
                    }
                }
            }
        } else {
            // Scanning backward: when old sits in column 0, the scan starts on the row above at
            // the last column. Otherwise it starts just left of old.
            int x0 = old[0] + ((old[0] == 0) ? (row - 1) : 0);
            int y0 = old[1] + ((old[0] == 0) ? -1 : 0);
            for (int y = y0; y >= num[1]; y--) {
                int startX = (y == old[1] ? x0 - 1 : (row - 1));
                int endX = ((y > num[1]) ? 0 : num[0]);
                for (int x = startX; x >= endX; x--) {
                    View view = layout.getChildAtCell(x, y);
                    if (layout.animateChildToPosition(view, old[0], old[1], 230, starta)) {
                        old[0] = x;
                        old[1] = y;
                        starta = (int) (starta + interval);
                        interval = (float) (interval * REORDER_INTERVAL_FACTOR);
                    }
                }
            }
        }
        return;
    }

    /**
     * True when a comes later than b in row-major order. For example, a = (0,2) and b = (3,1)
     * gives true because row 2 is below row 1.
     */
    boolean isBefore(int[] a, int[] b) {
        return (a[1] > b[1] || (a[1] == b[1] && a[0] > b[0]));
    }

    // 0: none, 3: scroll up, 4: scroll down, 5: over the exit drop target
    protected int getScrollZone(int x, int y) {
        // The highlight is cleared on each call and set again only when the pointer is over the
        // exit target.
        exitDropTarget.setSelected(false);
        if (folders.size() < 1) {
            return 0;
        }
        if (y <= 0 || y >= getHeight()) {
            return 0;
        }

        // The top band covers the name strip and the page's top padding plus scrollZone. The
        // bottom band is just scrollZone.
        int sz = scrollZone;
        if (currentPageLayout != null) {
            sz += folderNameLayout.getHeight() + currentPageLayout.getPaddingTop();
        }

        // The exit target wins over the top scroll band, but only while it is visible and the
        // pointer is strictly between its left and right edges.
        if (exitDropTarget.getVisibility() == VISIBLE && y < exitDropTarget.getHeight()) {
            int l = exitDropTarget.getLeft();
            int r = exitDropTarget.getRight();
            if (x > l && x < r) {
                exitDropTarget.setSelected(true);
                return 5;
            }
        }

        if (y < sz) {
            return 3;
        }

        if (y > getHeight() - scrollZone) {
            return 4;
        }

        return 0;
    }

    /**
     * Schedules a single action 400 ms out and returns true. Because onDragOver calls this again
     * once the timer is no longer pending, holding the pointer in a band scrolls one cell height
     * roughly every 400 ms.
     */
    private boolean startAutoScroll() {
        if (scrollState == 0 || scrollTimer.isPending()) {
            return false;
        } else {
            scrollTimer.setOnFireListener(new DelayTimer.OnFireListener() {
                @Override
                public void onFire(DelayTimer timer) {
                    // Reads scrollState when the timer fires. A zone change cancels the timer in
                    // onDragOver before it can act on a stale zone.
                    switch (scrollState) {
                        case 3: {
                            if (currentPageLayout != null) {
                                PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout
                                        .getChildAt(0);
                                ((ScrollView) currentPageLayout).smoothScrollBy(0,
                                        -layout.getCellHeight());
                            }
                            break;
                        }
                        case 4: {
                            if (currentPageLayout != null) {
                                PagedViewCellLayout layout = (PagedViewCellLayout) currentPageLayout
                                        .getChildAt(0);
                                ((ScrollView) currentPageLayout).smoothScrollBy(0,
                                        layout.getCellHeight());
                            }
                            break;
                        }
                        case 5: {
                            // Resting on the exit target moves the all-apps view to its
                            // second-to-last page and closes the folder pane.
                            launcher.getAllAppsView().setCurrentPage(launcher.getAllAppsView().getPageCount() - 2);
                            launcher.getAllAppsHost().closeFolder(false);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            });
            scrollTimer.schedule(400);

            return true;
        }
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Only item types 100, 0 and 1 are accepted.
        final ItemInfo info = (ItemInfo) d.dragInfo;
        final int type = info.itemType;
        return type == 100 ||
                type == 0 ||
                type == 1;
    }

    public void onDragMove(DragObject d, int x, int y, PointF xy) {

    }

    public void onDragBegin() {

    }

    @Override
    public void onDragExit(DragObject d) {
        // A drag that left without being dropped starts dropTimer. Hovering and auto-scroll stop
        // on every exit.
        if (!d.dragComplete) {
            dropTimer.setOnFireListener(dropListener);
            dropTimer.schedule(800);
        }

        hoverTimer.cancel();
        scrollState = 0;
        scrollTimer.cancel();
    }

    /**
     * Runs on the drag source. An unfinished drag sets reorderPending so the view is not
     * reselected, then puts the item back: through the source folder's icon when no folders are
     * shown, and otherwise through onDrop. All drag fields are then cleared.
     */
    @Override
    public void onDropCompleted(View target, DragObject d, boolean finished,
            boolean isDeleteDropTarget) {
        if (!finished) {
            reorderPending = true;

            if (folders.size() == 0) {
                View v = launcher.getEditModeHost().getViewForItem(dragFolderInfo);
                if (v instanceof AllAppsFolderIcon) {
                    ((AllAppsFolderIcon) v).onDrop(d);
                }
            } else {
                onDrop(d);
            }
        }

        isDragging = false;

        dragFolderInfo = null;
        dragInfo = null;
        contentPager.setDragInfo(null);
        dragView = null;
        suppressInvalidate = false;

        scrollState = 0;
        currentPageLayout = null;
        scrollTimer.cancel();

        // A visible pane slides the exit target up and then hides it; a hidden pane hides the
        // target at once.
        setExitTargetVisible(getVisibility() == View.VISIBLE);

        // Folder edit mode is left after a drop, unless the drop landed on this container class or
        // edit mode is already off.
        if(target instanceof AllAppsAutoFolderContainer || !isEditMode()) return;

        setFolderEditMode(false);
    }

    /**
     * Takes the dragged item out of its source folder and points dropCell at that folder's end
     * slot. For example, with 6 items left and 4 columns, dropCell becomes (2, 1).
     */
    public void updateDropCell() {
        if (dragInfo != null) {

            dragFolderInfo.remove(dragInfo);
            int count = dragFolderInfo.contents.size() ;
            dropCell[0] = count % columnCount;
            dropCell[1] = count / columnCount;
        }

    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void onAdd(AppListModel allapps, List<? extends ItemInfo> items) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    @Override
    public void onRemove(AppListModel allapps, List<? extends ItemInfo> items) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    @Override
    public void onAddAndRemove(AppListModel allapps, List<? extends ItemInfo> items, List<? extends ItemInfo> newItems) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    @Override
    public void onItemUpdated(AppListModel allapps, ItemInfo item) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    /**
     * Title changes are not gated by suppressInvalidate, so the strip picks up renames even during
     * a drop.
     */
    @Override
    public void onTitleChanged(AppListModel allapps, CharSequence title) {
        updateFolderTitle(allapps, title);
    }

    @Override
    public void onItemsChanged(AppListModel allapps) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    @Override
    public void onContentsChanged(AppListModel allapps) {
        if (!suppressInvalidate) onFolderChanged(allapps);
    }

    /**
     * Ignores folders that are not shown. While dragging, or while the folder holds more than one
     * item, only that folder's page is rebuilt. Otherwise the folder leaves the pane: the pager
     * and strip are rebuilt, edit mode is left, and the old current index is clamped. For example,
     * with 3 folders on page 2, removing one gives min(1, 2) = 1.
     */
    public void onFolderChanged(AppListModel allapps) {
        if (!folders.contains(allapps)) {
            return;
        }

        int count = allapps.contents.size();
        if (isDragging || count > 1) {
            int i = 0;
            for (FolderInfo info : folders) {
                if (info == allapps) {
                    int pcount = contentPager.getPageCount();
                    for (int j = 0; j < pcount; j++) {
                        View v = contentPager.getPageAt(j);
                        Object tag = v.getTag();
                        // Rebuilds the page only when one is tagged with this folder's index.
                        // Either way the method ends here.
                        if (i == (Integer) tag) {
                            contentPager.invalidatePageData(i, true);
                            return;
                        }
                    }

                    return;
                }
                i++;
            }

            return;
        }

        FolderInfo cinfo = getCurrentFolderInfo();
        int pos = indexOfFolder(cinfo);
        if (folders.remove(allapps)) {
            contentPager.setFolders(folders);

            folderNameLayout.setAdapter(new FolderNameAdapter());

            if (isEditMode()) setFolderEditMode(false);

            pos = Math.min(folders.size() - 1, pos);
            if (pos > -1) {
                setCurrentPage(pos);
                folderNameLayout.setSelection(pos);
            }
        }

        // With no folders left the whole pane is closed.
        if (folders.size() == 0) launcher.getAllAppsHost().closeFolder(true);
    }

    /**
     * Rebinding the adapter redraws every name, so the changed title appears.
     */
    public void updateFolderTitle(AppListModel allapps, CharSequence title) {
        if (!folders.contains(allapps)) return;

        BaseAdapter adapter = (BaseAdapter) folderNameLayout.getAdapter();
        adapter.notifyDataSetChanged();
    }

    public void setSuppressOnInvalidatePage(boolean skip) {
        suppressInvalidate = skip;
    }

    /**
     * Puts the item first in the current folder and notifies the folder's listeners. Logs and does
     * nothing when the current page has no folder.
     */
    public void addItemToCurrent(ItemInfo item){
        int count = folders.size();
        int current = contentPager.getCurrentPage();
        if(count == 0 || count <= current ){
            Log.w("AllAppsAutoFolderContainer", "addItemToCurrentFolder1 folderSize=" + count + " current=" + contentPager.getCurrentPage());
            return;
        }
        FolderInfo fi = folders.get(contentPager.getCurrentPage());
        fi.contents.add(0,item);
        reindexItems(fi.contents);
        fi.notifyItemsChanged();
    }

    public void addItemsToCurrent(List<ItemInfo> items){
        int count = folders.size();
        int current = contentPager.getCurrentPage();
        if(count == 0 || count <= current ){
            Log.w("AllAppsAutoFolderContainer", "addItemToCurrentFolder2 folderSize=" + count + " current=" + contentPager.getCurrentPage());
            return;
        }
        FolderInfo fi = folders.get(contentPager.getCurrentPage());
        fi.contents.addAll(0,items);
        reindexItems(fi.contents);
        fi.notifyItemsChanged();
    }

    /**
     * Numbers each item's cellX by its list position, all on row 0 and screen 0.
     */
    private void reindexItems(List<ItemInfo> infos) {
        int i = 0;
        for (ItemInfo info : infos) {
            info.screenId = 0;
            info.cellX = i++;
            info.cellY = 0;
        }
    }

    /**
     * The pager's current page is the index into folders.
     */
    public FolderInfo getCurrentFolderInfo() {
        return folders.get(contentPager.getCurrentPage());
    }

    /**
     * Compares by reference, and returns -1 when the folder is not shown.
     */
    public int indexOfFolder(FolderInfo fi) {
        int i = 0;
        for (FolderInfo f : folders) {
            if (f == fi) return i;
            i++;
        }
        return -1;
    }

    /**
     * Clears the selection marks on every page.
     */
    public void refreshCells()
    {
        int N = contentPager.getPageCount();
		for (int i = 0; i < N; i++)
        {
			ViewGroup vg = (ViewGroup)contentPager.getPageAt(i);
			PagedViewCellLayout child = (PagedViewCellLayout)vg.getChildAt(0);
			child.clearSelection();
		}
    }

    /** Puts the apps of every folder page back to their plain look. */
    public void resetItemStates() {
        int N = contentPager.getPageCount();
        for (int i = 0; i < N; i++) {
            ViewGroup vg = (ViewGroup) contentPager.getPageAt(i);
            ((PagedViewCellLayout) vg.getChildAt(0)).resetItemStates();
        }
    }

    /**
     * Walks the pager's direct children rather than getPageAt, and redraws each layout's
     * selection.
     */
    public void updateCells(){
        int pCount = contentPager.getChildCount();
        for(int i=0;i<pCount; i++) {
            PagedViewCellLayout layout = (PagedViewCellLayout) ((ViewGroup) contentPager.getChildAt(i)).getChildAt(0);
            layout.invalidateSelection();
        }
    }

    public void setFlashIcon(ItemInfo itemInfo){
        contentPager.setFlashIcon(itemInfo);
    }

    public boolean isEditMode() {
        return contentPager.isFolderEditMode();
    }

    /**
     * Blocks page changes while editing. The more button is hidden during editing and shown again
     * afterwards, unless it is disabled.
     */
    public void setFolderEditMode(boolean editMode) {
        contentPager.setFolderEditMode(editMode);
        pageInputEnabled = !editMode;

        if (moreButton.isEnabled()) {
            moreButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * When the exit target is not already above the top, it is moved to one height above and then
     * slid to y = 0 over 200 ms.
     */
    private void showExitTarget() {
      exitDropTarget.setVisibility(View.VISIBLE);
      if(exitDropTarget.getY() >= 0){
          exitDropTarget.setY(-exitDropTarget.getHeight());
      }
      ObjectAnimator anim = ObjectAnimator.ofFloat(exitDropTarget, "y", 0);
      anim.setDuration(200);
      anim.start();
    }

    /**
     * With true the target slides up over 175 ms and becomes invisible when the slide ends. With
     * false it becomes invisible at once.
     */
    private void setExitTargetVisible(boolean visible){
      if(!visible){
          exitDropTarget.setVisibility(View.INVISIBLE);
      }else{
          ObjectAnimator anim = ObjectAnimator.ofFloat(exitDropTarget, "y", -exitDropTarget.getHeight());
          anim.setDuration(175);
          anim.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                  exitDropTarget.setVisibility(View.INVISIBLE);
              }
          });
          anim.start();
      }
    }

    /**
     * The static flag stops a second chooser while one is open. Locked folders never get one. The
     * launcher remembers the folder, and the chooser receives its id with request code 15.
     */
    private void launchChooseApp() {
        if (Launcher.isChooserOpen) return;

        FolderInfo fi = getCurrentFolderInfo();
        if (fi.locked) return;

        Launcher.isChooserOpen = true;

        launcher.setChooseAppFolder(fi);
        Intent intent = new Intent(launcher, FolderAppChooseActivity.class);
        intent.putExtra("folderId", fi.id);
        intent.putExtra("fromAllApps", true);
        launcher.startActivityForResultSafely(intent, 15);
    }

    /**
     * Locked folders cannot be deleted. The dialog is shown under a fixed fragment tag.
     */
    private void confirmDeleteFolder() {
        FolderInfo fi = getCurrentFolderInfo();
        if (fi.locked) return;

        AllAppsFolder.FolderDeleteDialogFragment.newInstance().show(launcher.getFragmentManager(), "FolderDeleteDialog");
    }

    public void onActionSelected(int action){
        switch(action){
           case CONFIRM_ACTION_EDIT_FOLDER:
               setFolderEditMode(true);
               break;
           case CONFIRM_ACTION_CHOOSE_APP:
               launchChooseApp();
               break;
           case CONFIRM_ACTION_MODIFY_TITLE:
               setFolderNameMode(true);
               break;
           case CONFIRM_ACTION_DELETE_FOLDER:
               confirmDeleteFolder();
               break;
           default:
               break;
        }
    }

   /**
    * Swaps the strip and dot for the edit field, or back. Page input is blocked while renaming.
    * The keyboard is shown or hidden 200 ms later through postDelayed.
    */
   public void setFolderNameMode(boolean nameMode){
       folderNameMode = nameMode;
       pageInputEnabled = !nameMode;

       if (nameMode) {
           folderNameDot.setVisibility(View.INVISIBLE);
           folderNameLayout.setVisibility(View.INVISIBLE);
           if (moreButton.isEnabled()) moreButton.setVisibility(View.INVISIBLE);
           folderNameEdit.setVisibility(View.VISIBLE);

           FolderInfo fi = getCurrentFolderInfo();
           // The edit field starts with the current title, all of it selected.
           String title = (fi != null) ? fi.title.toString() : "";

           folderNameEdit.setText(title);
           folderNameEdit.selectAll();
           folderNameEdit.postDelayed(new Runnable() {
               @Override
               public void run() {
                   showKeyboard();
               }
           }, 200);

       } else {
           folderNameDot.setVisibility(View.VISIBLE);
           folderNameLayout.setVisibility(View.VISIBLE);
           if (moreButton.isEnabled()) moreButton.setVisibility(View.VISIBLE);
           folderNameEdit.setVisibility(View.GONE);
           folderNameEdit.setText("");
           folderNameEdit.postDelayed(new Runnable() {
               @Override
               public void run() {
                   hideKeyboard();
               }
           }, 200);

       }
   }

   @Override
   public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
       // Only the Done action commits. Returning false for other actions leaves them to the
       // default handling.
       if (actionID == EditorInfo.IME_ACTION_DONE) {
           commitFolderName();
           return true;
       }

       return false;
   }

    /**
     * The field takes focus first, since the input method manager shows the keyboard for the
     * focused view.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        folderNameEdit.requestFocus();

        imm.showSoftInput(folderNameEdit, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        folderNameEdit.requestFocus();
        imm.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
        folderNameEdit.clearFocus();
    }

    public boolean isFolderNameMode(){
        return folderNameMode;
    }

    /**
     * An unchanged title is left as it is. When a category dialog is shown, the title is not set
     * here, because the dialog carries the new one. Name mode is always left afterwards.
     */
    public void commitFolderName() {
        FolderInfo fi = getCurrentFolderInfo();
        if (fi != null) {
            String title = folderNameEdit.getText().toString();
            if (!title.equals(fi.title)) {
                if(!notifyCategoryChange(fi,title)) {
                    fi.setTitle(title);

                    LauncherModel.updateItemInDatabase(launcher, fi);
                }
            }
        }

       setFolderNameMode(false);
   }

    /**
     * Handles two cases: renaming a folder that has a category name (type 0) and renaming a folder
     * to a category name (type 1). Each case has its own preference, which defaults to true. With
     * that preference off, the method returns false and the caller applies the rename itself.
     */
    private boolean notifyCategoryChange(FolderInfo fi, String title) {
        boolean isCategoryFolder = (fi.title == null) ? false : CategoryHelper.isCategoryName(mContext, fi.title.toString());

        if(isCategoryFolder) {
            if(!com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getBoolean("dialog.category.changed_categoryfolder", true)) return false;

            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putLong("id", fi.id);
            bundle.putString("title", title);
            launcher.showDialogFragment("CategoryNotifyDialog", bundle);
            return true;
        }else if(CategoryHelper.isCategoryName(mContext, title)) {
            if(!com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getBoolean("dialog.category.changed_tocategoryfolder", true)) return false;

            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putLong("id", fi.id);
            bundle.putString("title", title);
            launcher.showDialogFragment("CategoryNotifyDialog", bundle);
            return true;
        }
        return false;
    }

    /**
     * Supplies one name view per shown folder, with the position as item id.
     */
    private class FolderNameAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return getFolderAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public FolderInfo getFolderAt(int position) {
            return folders.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View ret = convertView;
            // Inflating with the parent but without attaching gives the view Gallery layout
            // params, which the cast below needs.
            if (ret == null) {
                ret = inflater.inflate(R.layout.apps_auto_folder_name_item, parent, false);
            }

            FolderInfo info = getFolderAt(position);
            TextView tv = (TextView) ret;
            // An empty or missing title shows the hint string.
            if (info.title == null || info.title.length() == 0) {
                tv.setText(getResources().getString(R.string.folder_hint_text));
            } else {
                tv.setText(info.title);
            }

            // The position tag and the 21 or 17 dip size match what onItemSelected applies. The
            // width is pinned to the measured text so that names pack tightly.
            tv.setTag(Integer.valueOf(position));
            tv.setTextColor(textColors);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (folderNameLayout.getSelectedItemPosition() == position) ? 21
                    : 17);

            int wspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int hspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            Gallery.LayoutParams lp = (Gallery.LayoutParams) ret.getLayoutParams();
            lp.width = LayoutParams.WRAP_CONTENT;
            tv.measure(wspec, hspec);
            lp.width = tv.getMeasuredWidth();

            return ret;
        }
    }
}
