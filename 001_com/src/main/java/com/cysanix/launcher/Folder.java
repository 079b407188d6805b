/*
 * Shows a folder's shortcuts as a paged grid inside the drag layer, and lets the user rename the
 * folder and reorder, add or drag out its items. bind fills the grid from a FolderInfo and
 * registers this view as its listener, so onAdd and onRemove keep the views in step with later
 * changes. A long press starts a drag. During a drag, onDragOver, the page-hover alarm and the
 * edge-scroll alarm shift the other items to open a gap. onDrop puts the item into that gap, and
 * onDropCompleted resets the drag state and saves every item's page and cell through
 * LauncherModel. The drag fields pendingDragItem, dragStartCell, nearestCell and mCurrentDragView
 * are shared by all these steps. Subclasses supply the window placement in updateLayoutForOpen and
 * the handling of an empty folder in onFolderEmpty.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Folder extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener, DragSource, DropTarget, DropTarget2,
        FolderInfo.FolderListener {

    // Layout
    protected int animationState = -1;
    /**
     * Upper bounds on columns and rows, read from resources in the constructor;
     * setupContentDimensions never grows the grid past them.
     */
    protected int maxCountX;
    protected int maxCountY;
    protected boolean dragEnabled;

    // External and internal drag data
    protected ShortcutInfo pendingDragItem;

    // Folder contents
    protected FolderContent contentView;
    /**
     * Width in pixels of the strips at the left and right edges that getEdgeScrollDirection treats
     * as page-scroll zones.
     */
    protected int scrollZone;

    /**
     * Edge the drag is hovering: 0 none, 1 left, 2 right, as returned by getEdgeScrollDirection.
     * dispatchDraw draws an arrow for 1 or 2, and enter, exit and drop reset it to 0.
     */
    protected int hoverPage;


	/**
	 * Set when a relayout is put off: by onRemove while an animation runs, and by
	 * completeDragExit. onFolderClosed performs the relayout and clears the flag.
	 */
	protected boolean needsRefresh = false;

    /**
     * Cache of item views in page, row, column order, rebuilt by getItemsInReadingOrder only while
     * readingOrderDirty is set.
     */
    private ArrayList<View> itemsInReadingOrder = new ArrayList<View>();
    /**
     * Must be set whenever views are added, removed or moved; otherwise getItemsInReadingOrder
     * returns a stale order and positions are saved wrongly.
     */
    protected boolean readingOrderDirty = false;
    /**
     * While true, onAdd only marks the order dirty, because onDrop has already created and placed
     * the view for the item it adds to info.
     */
    protected boolean suppressAddCallbacks = false;

    /**
     * Cell under the centre of the dragged view on the current page. onDragOver and
     * setLastCellForPage write it, and the hover and edge alarms use it as the target cell.
     */
    private int[] nearestCell = new int[2];
    /**
     * Last cell that armed the page-hover alarm; onDragEnter sets it to (-1, -1) so the first
     * onDragOver always arms the alarm.
     */
    private int[] lastHoverCell = new int[2];
    /**
     * Cell currently left empty for the dragged item. animateShiftItems rewrites it in place as
     * items slide into it, so after a shift it holds the cell where onDrop will put the item.
     */
    private int[] dragStartCell = new int[2];
    /**
     * Fires 150 ms after the hovered cell changes and shifts items towards nearestCell.
     */
    private AlarmTimer pageHoverAlarm = new AlarmTimer();
    /**
     * Armed for 400 ms when an unfinished drag leaves the folder; unless onDragEnter cancels it
     * first, completeDragExit closes the folder.
     */
    private AlarmTimer exitAlarm = new AlarmTimer();
    /**
     * Armed for 150 ms while the drag sits in a side padding strip, then flips the page through
     * EdgeScrollAlarm.
     */
    private AlarmTimer edgeAlarm = new AlarmTimer();
    protected Rect tempRect = new Rect();
    protected DragController dragController;

    /**
     * True from the start of a drag in this folder, by long press or beginExternalDrag, until
     * onDropCompleted.
     */
    private boolean dragStarted = false;
    /**
     * Set by onFolderClosed when the folder is empty but a drag is still in progress, so that
     * onDropCompleted can call onFolderEmpty once the item has landed elsewhere.
     */
    private boolean closeAfterDrop = false;
    /**
     * Set when a drag that left the folder fails, so the next onFolderClosed skips onFolderEmpty
     * even if no items remain; that same call clears it.
     */
    private boolean keepOpenAfterDrop = false;
    /**
     * Set by notifyDrop during a drag; when set, onDropCompleted does not call onFolderEmpty.
     */
    private boolean dropNotified = false;
    private boolean editingName = false;
    private boolean destroyed = false;

    /**
     * Only read back by getPivotXForIconAnimation and getPivotYForIconAnimation.
     */
    protected float pivotX, pivotY;

    private int maxItems;
    private int animDuration;

    /**
     * hoverState takes one of these two values: hoverAccept after a hover that armed the reorder
     * alarm, hoverNone otherwise.
     */
    private int hoverNone = 0;
    private int hoverAccept = 1;
    private int hoverState = hoverNone;

    /**
     * Values of animationState, which starts at -1, matching none of them. EXPANDING is set while
     * either the opening or the closing animation runs.
     */
    protected interface AnimationState {
        public static final int CLOSED = 0;
        public static final int EXPANDING = 1;
        public static final int OPEN = 2;
    }

    protected Launcher launcher;
    protected FolderInfo info;
    protected final LayoutInflater inflater;
    protected final IconCache iconCache;
    protected FolderIcon folderIcon;

    FolderEditText nameEditor;
    private LinearLayout titleLayout;
    private PageIndicator pageIndicator;
    private int pageIndicatorHeight;
    private int indicatorAreaHeight;

    protected int titleHeight;


    /**
     * Called once at the end of onFolderOpened, after the open animation has finished.
     */
    public interface OnFinishFolderOpenListener {
        public abstract void onFinishFolderOpen();
    }

    private OnFinishFolderOpenListener openFinishListener = null;

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };

    public void setOnFinishFolderOpenListener(OnFinishFolderOpenListener lis) {
        openFinishListener = lis;
    }

	/**
	 * The context is cast to Launcher, so the view can only be inflated with a Launcher activity
	 * as its context. The default name and hint strings are static and loaded only by the first
	 * instance to be built.
	 */
	public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);

        LauncherApp app = LauncherApp.getInstance();
        
        setAlwaysDrawnWithCacheEnabled(false);
        inflater = LayoutInflater.from(context);
        iconCache = app.getIconCache();
        
        Resources res = getResources();
        
        maxCountX = res.getInteger(R.integer.folder_max_count_x);
        maxCountY = res.getInteger(R.integer.folder_max_count_y);
        // With a 4 x 4 bound, for example, this gives 16.
        maxItems = maxCountX * maxCountY;
        inputMethodManager = (InputMethodManager)
            getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Duration in milliseconds of both the open and the close animation.
        animDuration = res.getInteger(R.integer.config_folderAnimDuration);

        // folderName is later compared with the stored title in bind, so a title equal to the
        // default name is shown as an empty editor.
        if (folderName == null) {
            folderName = res.getString(R.string.folder_name);
        }

        if (folderHintText == null) {
            folderHintText = res.getString(R.string.folder_hint_text);
        }
        this.launcher = (Launcher) context;
        // Lets the folder take focus when doneEditingFolderName calls requestFocus, which pulls
        // focus off the name editor.
        setFocusableInTouchMode(true);
        
        scrollZone = res.getDimensionPixelSize(R.dimen.scroll_zone);

	}

    /**
     * Looks up the child views from the inflated layout and caches the title and indicator sizes
     * used in measuring and in drag hit tests.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = (FolderContent) findViewById(R.id.folder_content);
        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        // Cells are the device profile's folder cell size, with the minimum icon padding added to
        // the height.
        contentView.setCellDimensions(grid.folderCellWidthPx, grid.folderCellHeightPx
                + getResources().getDimensionPixelSize(R.dimen.workspace_icon_min_padding));
        // Starts the grid at 0 x 0; setupContentDimensions grows it to fit the items.
        contentView.setGridSize(0, 0);
        contentView.setMotionEventSplittingEnabled(false);
        contentView.setInvertIfRtl(true);

        nameEditor = (FolderEditText) findViewById(R.id.folder_name);
        nameEditor.setFolder(this);
        nameEditor.setOnFocusChangeListener(this);
        nameEditor.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        titleLayout = (LinearLayout) findViewById(R.id.folder_title_layout);
        // Measured without limits so that titleHeight is the natural title height; onDragOver and
        // checkEdgeHover use it to offset drag coordinates below the title.
        titleLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        titleHeight = titleLayout.getMeasuredHeight();
        nameEditor.setOnEditorActionListener(this);
        nameEditor.setSelectAllOnFocus(true);
		// Adds no-suggestion and word-capitalising flags to whatever input type the layout set.
		nameEditor.setInputType(nameEditor.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
        
        
        pageIndicator = (PageIndicator) findViewById(R.id.folder_content_page_indicator);
        pageIndicatorHeight = ((LinearLayout.LayoutParams) pageIndicator.getLayoutParams()).height;
        int pageIndicatorBottomMargin = ((LinearLayout.LayoutParams) pageIndicator.getLayoutParams()).bottomMargin;
        // Full vertical space of the indicator: for example, height 20, bottom margin 8 and top
        // margin 4 give 32. It is added to the folder height and kept out of the edge-hover
        // ranges.
        indicatorAreaHeight = pageIndicatorHeight + pageIndicatorBottomMargin +
                ((LinearLayout.LayoutParams) pageIndicator.getLayoutParams()).topMargin;

    }

    /**
     * Only items tagged as ShortcutInfo are passed on to the launcher to open; other clicks are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof ShortcutInfo) {
            // Open shortcut
            launcher.onClick(v);
        }
    }

    /**
     * Starts dragging a shortcut out of its cell. It returns true (consumed) when the home screen
     * is locked or dragging is disabled, and false when the view is not in touch mode.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean result = true;
        
        // A locked home screen blocks dragging only for workspace folders; other folder types go
        // on to the drag checks.
        if(this instanceof WorkspaceFolder && launcher.isHomeLocked()) {
            launcher.showHomeLocked();
        }else {
            if (!launcher.isDraggingEnabled()) {
                return true;
            }
    
            Object tag = v.getTag();
            if (tag instanceof ShortcutInfo) {
                ShortcutInfo item = (ShortcutInfo) tag;
    
                if (!v.isInTouchMode()) {
                    return false;
                }
    
                launcher.getWorkspace().onDragStartedWithItem(v);
                launcher.getWorkspace().beginDragShared(v, this, dragController);
                // pendingDragItem is set before info.remove, so onRemove sees the pending item and
                // returns early. This method removes the view itself, and the folder is not
                // treated as empty during the drag.
                pendingDragItem = item;
                // The item's own cell becomes the empty cell that the later shifts fill and that
                // onDrop drops into.
                dragStartCell[0] = item.cellX;
                dragStartCell[1] = item.cellY;
                mCurrentDragView = v;
                // The view is kept in mCurrentDragView so onDrop can put the same view back
                // instead of creating a new one.
                contentView.removeFolderItem(mCurrentDragView);
                info.remove(pendingDragItem);
                dragStarted = true;
                dropNotified = false;
            }
        }
        return result;
    }



    public boolean isEditingName() {
        return editingName;
    }

    private int titleColor = -1;
    private int highlightColor = -1;
    /**
     * Clears the hint and switches the title to its editing colours. Both colours are fetched from
     * resources only while they still hold -1.
     */
    public void startEditingFolderName() {
        nameEditor.setHint("");
        editingName = true;
        if (titleColor == -1) {
			titleColor = getResources().getColor(R.color.folder_title_textcolor);
		}
        if (highlightColor == -1) {
			highlightColor = getResources().getColor(R.color.folder_title_highlight_color);
		}
        
        updateTitleColors();
    }

    /**
     * Picks the title colours. While editing, it uses the cached colours. Otherwise it uses the
     * theme's folder item title colour, falling back to the resource colour when that is 0. A
     * nonzero "folder.item.title.shadow" preference adds a drop shadow.
     */
    private void updateTitleColors() {

        ResourceManager resManager = LauncherApp.getInstance().getResourceManager();
        int itemTitleColor = LauncherApp.getInstance().getResourceManager().getFolderItemTitleColor();
        if(editingName)
			nameEditor.setTextColor(titleColor);
        else{
        	if(itemTitleColor != 0){
        		nameEditor.setTextColor(itemTitleColor);
        	}else{
        		nameEditor.setTextColor(resManager.getColor(R.color.folder_title_textcolor));
        	}
        }

        SharedPreferences preferences = ResourceManager.getSharedPreferencesBackup(mContext);
        int isApplyShadow = preferences.getInt("folder.item.title.shadow", 0);
        if(isApplyShadow != 0)
            nameEditor.setShadowLayer(4, 0, 2, 0XDD000000);
        else
            nameEditor.setShadowLayer(0, 0, 0, 0);

        if(editingName)
        	nameEditor.setHighlightColor(highlightColor);
        else
    		nameEditor.setHighlightColor(resManager.getColor(R.color.folder_title_highlight_color));

        nameEditor.setHintTextColor(resManager.getColor(R.color.folder_title_hint_textcolor));
    }

    /**
     * Hides the soft keyboard, then saves the name with commit set, so the rename is also
     * announced.
     */
    public void dismissEditingName() {
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        doneEditingFolderName(true);
    }

    /**
     * Writes -303 into the category column of this folder's row, selected by _id, through the URI
     * that posts no change notification.
     */
    private void resetFolderCategory() {
        ContentValues values = new ContentValues();
        values.put(FavoritesDbInfo.FavoritesColumn.CATEGORY.getFieldName(), -303);

        final ContentResolver resolver = getContext().getContentResolver();
        resolver.update(FavoritesDbInfo.CONTENT_URI_NO_NOTIFICATION, values, "_id= ?",
                new String[] { String.valueOf(info.id) });
	}

    /**
     * Saves the edited text as the title and writes the folder to the database. A categoryId of
     * -303 is read before that write, and the category column is set back to -303 afterwards.
     */
    public void doneEditingFolderName(boolean commit) {
        String hint = getResources().getString(R.string.folder_hint_text);
        nameEditor.setHint(hint);
        String folderName = nameEditor.getText().toString();
        info.setTitle(folderName);
        boolean isSetFolderCategory = info.categoryId == -303;
        LauncherModel.updateItemInDatabase(launcher, info);

        if (isSetFolderCategory) {
        	resetFolderCategory();
        }
        if (commit) {
            announceAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(getContext().getString(
                    R.string.folder_renamed), folderName));
        }
        // In order to clear the focus from the text field, we set the focus on ourself.
        requestFocus();
        // Collapses the selection to the start, so select-all-on-focus applies again at the next
        // edit.
        Selection.setSelection(nameEditor.getText(), 0,0);
        editingName = false;
        updateTitleColors();
    }

    /**
     * Only the IME Done action ends editing; other actions return false and are left to the
     * default handling.
     */
    @Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissEditingName();
            result = true;
        }

        return result;
	}

    public View getEditTextRegion() {
        return nameEditor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consume all touches so they don't reach the views behind the folder
        return true;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }
    public void setFolderIcon(FolderIcon icon) {
        folderIcon = icon;
    }
    /**
     * Returning true marks the event as populated without adding any child text; spoken messages
     * come from announceAccessibilityEvent instead.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    FolderInfo getInfo() {
        return info;
    }

    /**
     * Lays the items out row by row across pages in list order, and writes to the database only
     * the items whose page or cell changed. Pages are numbered from 1.
     */
    private void assignCellPositions(ArrayList<ShortcutInfo> items) {
        int itemCount = items.size();

        int maxPosX = 0;
        int maxPosY = 0;
        for (int i = 0; i < itemCount; i++) {
            final ShortcutInfo item = items.get(i);
            // maxPosX and maxPosY are the largest stored column and row, taken before any
            // re-sorting.
            if (item.cellX> maxPosX) {
                maxPosX = item.cellX;
            }
            if (item.cellY > maxPosY) {
                maxPosY = item.cellY;
            }
        }

        // The list is sorted by the screen comparator only when its first item already belongs to
        // this folder.
        if (items.size() > 0 && info.id == items.get(0).container) {
            Collections.sort(items, LauncherModel.getScreenComparator());
        }

        int countX = contentView.getCountX();
        int countY = contentView.getCountY();
        for (int i = 0; i < itemCount ; i++) {
            // With a 4 x 4 grid, i = 17 gives page 1 + 17 / 16 = 2, column 17 % 4 = 1, and row 17
            // / 4 = 4 before the adjustment below.
            int newScreen = 1 + (int)(i / (countX * countY));
            int newPosX = i % countX;
            int newPosY = i / countX;

            // A row of maxPosY or more is made page-relative: in the example, row 4 on page 2
            // becomes 4 - 4 = 0. Rows below maxPosY are kept as computed.
            if (newPosY >= maxPosY)
				newPosY -= ((newScreen - 1) * countY);

            final ShortcutInfo item = items.get(i);
            if (item.screenId !=  newScreen || item.cellX != newPosX || item.cellY != newPosY) {
                item.screenId = newScreen;
                item.cellX = newPosX;
                item.cellY = newPosY;

                LauncherModel.addOrMoveItemInDatabase(
                        launcher, item, info.id, item.screenId, item.cellX, item.cellY);
            }
        }
    }
    /**
     * Attaches a FolderInfo. It sizes the grid, optionally renumbers positions, and creates a view
     * per item, removing items whose view could not be created. It then sets the title and
     * registers for content callbacks. The empty check runs later on the icon's message queue.
     */
    public void bind(FolderInfo info) {

        // Fill in the fields
        this.info = info;
        ArrayList<ShortcutInfo> children = info.getContents();
        ArrayList<ShortcutInfo> overflow = new ArrayList<ShortcutInfo>();

		// Recommended apps folder (category 101) keeps at most 16 items
		if (CategoryDatabase.CATEGORY_ID_RECENTAPP == info.categoryId 
				&& 16 < children.size()) {
            // Removes from the end down to index 16, leaving 16 items: 20 items lose indices 19,
            // 18, 17 and 16.
            for (int index = children.size() - 1 ; index > 15 ; index--) {
            	children.remove(children.get(index));
            }
        }

        setupContentForNumItems(children.size());
        // Positions are renumbered for workspace folders always, and for other folders only under
        // the default all-apps sort and outside the recent-apps category.
        if (this instanceof WorkspaceFolder) {
            assignCellPositions(children);
        } else if (Settings2.AllAppsSortType.DEFAULT == Settings2.getAllAppsType(getContext())
        		&& CategoryDatabase.CATEGORY_ID_RECENTAPP != info.categoryId) {
            assignCellPositions(children);
        }
        int count = 0;
        for (int i = 0; i < children.size(); i++) {
            ShortcutInfo item = children.get(i);

            // A null view means the item did not fit; such items are removed from the folder and
            // deleted from the database after the loop.
            if (createViewForItem(item) == null) {
                overflow.add(item);
            } else {
                count++;
            }
        }
        for (ShortcutInfo item : overflow) {
        	this.info.remove(item);
            LauncherModel.deleteItemFromDatabase(launcher, item);
        }

        // All views were recreated, so the reading-order cache must be rebuilt.
        readingOrderDirty = true;

        updateNextFocusIds();
        // From here on, onAdd and onRemove reflect later changes to the FolderInfo.
        this.info.addListener(this);

        if (folderName == null) {
			folderName = mContext.getString(R.string.folder_name);
		}

        // An empty editor shows the hint, so a missing title or one equal to the default name is
        // shown that way.
        if (this.info.title == null || folderName.contentEquals(this.info.title)) {
            // reset the title
            nameEditor.setText("");
        } else {
            nameEditor.setText(this.info.title);
        }

        updateTitleColors();

        // Same condition as the renumbering above; saves each view's page and cell in one batch.
        if (Settings2.AllAppsSortType.DEFAULT == Settings2.getAllAppsType(getContext())
        		&& CategoryDatabase.CATEGORY_ID_RECENTAPP != info.categoryId) {
            updateItemPositionsInDatabase();
        }
        // Posted, so onFolderEmpty runs only after bind returns and the current message is
        // processed, and only if the folder has no items then.
        folderIcon.post(new Runnable() {
            @Override
            public void run() {
                if (getItemCount() < 1) {
                    onFolderEmpty();
                }
            }
        });
        updateIndicatorVisibility();

        updateCellDimensionIfNeeded(false);
    }

    /**
     * The indicator becomes INVISIBLE rather than GONE on a single page, and onMeasure always
     * reserves indicatorAreaHeight, so the folder size does not depend on page count.
     */
    public void updateIndicatorVisibility() {
        if (1 < contentView.getPageCount()) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the start pose for the open animation, 80% scale and fully transparent, but only once
     * the folder is inside the DragLayer.
     */
    private void prepareAnimateOpen() {
        if (!(getParent() instanceof DragLayer))
			return;

        setScaleX(0.8f);
        setScaleY(0.8f);
        setAlpha(0f);
        animationState = AnimationState.CLOSED;
    }

    /**
     * Fades and scales the folder from 0.8 to full size on a hardware layer, jumping to the page
     * set by setInitPage. The open state, onFolderOpened and first-cell focus follow when the
     * animation ends.
     */
    public void animateOpen() {
        prepareAnimateOpen();

        if (!(getParent() instanceof DragLayer))
			return;

        updateLayoutForOpen();

        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f));

        // initPage applies to one opening only and is reset so the next open starts on page 0.
        contentView.setCurrentPage(initPage);
        initPage = 0;

        oa.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationStart(Animator animation) {
                announceAccessibilityEvent(
                        AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                        String.format(getContext().getString(R.string.folder_opened),
                                contentView.getCountX(), contentView.getCountY()));
                animationState = AnimationState.EXPANDING;
            }
            @Override
			public void onAnimationEnd(Animator animation) {
                animationState = AnimationState.OPEN;
                setLayerType(LAYER_TYPE_NONE, null);
                onFolderOpened();
                focusFirstCell();
            }
		});
        oa.setDuration(animDuration);

        // The hardware layer lasts only for the animation; onAnimationEnd sets the layer type back
        // to none.
        setLayerType(LAYER_TYPE_HARDWARE, null);
        oa.start();
        // If a drag is already under way, a touch move is forced so drag targets are worked out
        // again against the folder now shown.
        if (dragController.isDragging()) {
            dragController.forceTouchMove();
        }
    }

    public void animateOpen(int page) {
    }

    /**
     * Gets ready for a drop from outside: grows the grid by one slot, reserves a free cell for the
     * item as the drag-start cell, and sets externalDragActive so onDrop creates a new view for
     * it.
     */
    public void beginExternalDrag(ShortcutInfo item) {
        setupContentForNumItems(getItemCount() + 1);
        findFreeCellFor(item);
        pendingDragItem = item;
        dragStartCell[0] = item.cellX;
        dragStartCell[1] = item.cellY;
        externalDragActive = true;

        dragStarted = true;
    }

    /**
     * Sends an event carrying msg only while accessibility is enabled.
     */
    private void announceAccessibilityEvent(int type, String msg) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)
                getContext()
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(type);
            onInitializeAccessibilityEvent(event);
            event.getText().add(msg);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Focuses the child at cell (0, 0) of page 0, if any.
     */
    private void focusFirstCell() {
        View cell = ((CellLayout) contentView.getChildAt(0)).getChildAt(0, 0);
        if (cell != null) {
            cell.requestFocus();
        }
    }

    /**
     * Fades to transparent while shrinking to 90%; onFolderClosed, called when the animation ends,
     * removes the folder from its parent.
     */
    public void animateClosed() {
        if (!(getParent() instanceof DragLayer))
			return;

        ObjectAnimator oa = AnimatorFactory.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("alpha", 0f),
                PropertyValuesHolder.ofFloat("scaleX", 0.9f), PropertyValuesHolder.ofFloat("scaleY", 0.9f));

        oa.addListener(new AnimatorListenerAdapter() {
            @Override
			public void onAnimationEnd(Animator animation) {
                onFolderClosed();
                setLayerType(LAYER_TYPE_NONE, null);
                animationState = AnimationState.CLOSED;
            }

            @Override
			public void onAnimationStart(Animator animation) {
                announceAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, getContext().getString(R.string.folder_closed));
                animationState = AnimationState.EXPANDING;
            }

        });

        oa.setDuration(animDuration);

        setLayerType(LAYER_TYPE_HARDWARE, null);
        oa.start();
    }

    /**
     * Accepts only while a drag item is pending, only item types 0, 1 and 100, and only when
     * isFull is false; isFull here always returns false.
     */
    @Override
    public boolean acceptDrop(DragObject d) {
        final ItemInfo item = (ItemInfo) d.dragInfo;
        final int itemType = item.itemType;
        return pendingDragItem != null
                && (itemType == 0 || itemType == 100 || itemType == 1)
                && !isFull();
    }

    /**
     * Writes the first free cell that fits the item's span into cellX and cellY; on failure the
     * item is left unchanged and false is returned.
     */
    protected boolean findFreeCellFor(ShortcutInfo item) {
        boolean found = false;
        int[] cellPos = new int[2];
        if (contentView.findCellForSpan(cellPos, item.spanX, item.spanY)) {
            item.cellX = cellPos[0];
            item.cellY = cellPos[1];
            found = true;
        }
        return found;
    }

    protected View createViewForItem(ShortcutInfo item) {
        return contentView.createAndAddShortcut(item, inflater, iconCache, this, this);
    }

    /**
     * Cancels a pending close from an earlier exit and resets the hover state, so the first
     * onDragOver arms the reorder alarm.
     */
    @Override
    public void onDragEnter(DragObject d) {
        CfwLog.e(String.format("d:%s", d));
        lastHoverCell[0] = -1;
        lastHoverCell[1] = -1;
        exitAlarm.cancelAlarm();
        hoverPage = 0;
        completeAndClearMoveHintAnimations();
    }

    /**
     * Row-major comparison: true when aSrc comes later than aDest. For example, (3, 0) against (0,
     * 1) is false, since row 0 comes before row 1.
     */
    boolean isAfterInReadingOrder(int[] aSrc, int[] aDest) {
        if (aSrc[1] > aDest[1] || (aSrc[1] == aDest[1] && aSrc[0] > aDest[0])) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the empty cell to aDest, shifting items on one page or across pages, and records the
     * new page and cell on the pending item. A destPage or currentPage of -1 means the item's own
     * page (screenId - 1) or the current page.
     */
    private void moveDragItemAcrossPages(int[] aSource, int[] aDest, int destPage, int currentPage) {
        if (contentView == null) return;
        if (pendingDragItem == null) return;

        if (destPage == -1) destPage = (int)pendingDragItem.screenId - 1;
        if (currentPage == -1) currentPage = contentView.getCurrentPage();
        if (destPage < 0) return;
        // On the same page, nothing is done if the item is already at the target cell.
        if (destPage == currentPage) {
            if (pendingDragItem.cellX == aDest[0]
                    && pendingDragItem.cellY == aDest[1]) return;
        }
        if (destPage == currentPage) {
            animateShiftItems(aSource, aDest, -1);
        } else {
            // After items are shifted across pages, the empty cell on the current page is at its
            // first cell (0, 0) or its last cell, and the shift then runs from there to aDest.
            if (destPage < currentPage) {
                // Moving across pages left
                shiftItemsBetweenPages(destPage, currentPage);
                // Now a vacancy has been created on the left of the current page
                aSource[0] = 0;
                aSource[1] = 0;
                animateShiftItems(aSource, aDest, currentPage);
            } else {
                // Moving across pages right
                shiftItemsBetweenPages(destPage, currentPage);
                // Now a vacancy has been created on the right of the current page
                aSource[0] = contentView.getCountX() - 1;
                aSource[1] = contentView.getCountY() - 1;
                animateShiftItems(aSource, aDest, currentPage);
            }
            // screenId is 1-based, so page index p is stored as p + 1.
            pendingDragItem.screenId = currentPage + 1;
        }
        pendingDragItem.cellX = aDest[0];
        pendingDragItem.cellY = aDest[1];
    }

    /**
     * Shifts items by one cell between two pages so the empty cell moves from the drag-start page
     * to the other page. Each pass moves items within a page one step in reading order and carries
     * the boundary item to the neighbouring page.
     */
    private void shiftItemsBetweenPages(int aStartPage, int aEndPage) {
        int numCells = contentView.getCountX() * contentView.getCountY();
        if (aStartPage < aEndPage) { // Moving left across pages
            for (int i = aStartPage; i < aEndPage; i++) {
                CellLayout currentPage = (CellLayout) contentView.getPageAt(i);
                CellLayout nextPage = (CellLayout) contentView.getPageAt(i + 1);
                // On the first page only, the loop starts at the drag start's flat index: cell (1,
                // 2) with 4 columns gives 2 * 4 + 1 = 9. Other pages start at child 0.
                for (int j = i == aStartPage ? (dragStartCell[1] * contentView.getCountX() + dragStartCell[0]) : 0; j < numCells; j++) {
                    View cell = currentPage.getShortcutsAndWidgets().getChildAt(j);
                    if (cell != null) {
                        CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) cell.getLayoutParams();
                        ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
                        // An item in column 0 wraps to the last column of the row above; any other
                        // item moves one column left.
                        if (shortcutInfo.cellX == 0) {
                            shortcutInfo.cellX = cellLp.cellX = contentView.getCountX() - 1;
                            shortcutInfo.cellY = cellLp.cellY = shortcutInfo.cellY - 1;
                        } else {
                            shortcutInfo.cellX = cellLp.cellX = shortcutInfo.cellX - 1;
                        }
                        cell.requestLayout();
                    }
                }
                // moved across a page, the first cell should be move to the end of the last cell of the left page
                View firstCell = nextPage.getShortcutsAndWidgets().getChildAt(0);
                if (firstCell != null) {
                    contentView.removeFolderItem(firstCell);
                    CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) firstCell.getLayoutParams();
                    ShortcutInfo shortcutInfo = (ShortcutInfo) firstCell.getTag();
                    // The next page's first child becomes the last cell of this page, and its page
                    // number drops by one.
                    shortcutInfo.cellX = cellLp.cellX = shortcutInfo.cellX = contentView.getCountX() - 1;
                    shortcutInfo.cellY = cellLp.cellY = shortcutInfo.cellY = contentView.getCountY() - 1;
                    shortcutInfo.screenId = shortcutInfo.screenId - 1;
                    currentPage.addViewToCellLayout(firstCell, -1, (int)shortcutInfo.id, cellLp, true);
                }
             }
        } else { // Moving right across pages
            for (int i = aStartPage; i > aEndPage; i--) {
                CellLayout currentPage = (CellLayout) contentView.getPageAt(i);
                CellLayout prevPage = (CellLayout) contentView.getPageAt(i - 1);
                // On the first page the loop stops before the drag start's flat index; on other
                // pages it covers every cell but the last.
                int condition = i == aStartPage ? (dragStartCell[1] * contentView.getCountX() + dragStartCell[0]) : numCells - 1;
                for (int j = 0; j < condition; j++) {
                    View cell = currentPage.getShortcutsAndWidgets().getChildAt(j);
                    if (cell != null) {
                        CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) cell.getLayoutParams();
                        ShortcutInfo shortcutInfo = (ShortcutInfo) cell.getTag();
                        // An item in the last column wraps to column 0 of the next row; any other
                        // item moves one column right.
                        if (shortcutInfo.cellX == (contentView.getCountX() - 1)) {
                            shortcutInfo.cellX = cellLp.cellX = 0;
                            shortcutInfo.cellY = cellLp.cellY = shortcutInfo.cellY + 1;
                        } else {
                            shortcutInfo.cellX = cellLp.cellX = shortcutInfo.cellX + 1;
                        }
                        cell.requestLayout();
                    }
                }
                // moved across a page, the last cell should be moved to the beginning of the first cell of the right page
                View lastCell = prevPage.getShortcutsAndWidgets().getChildAt(contentView.getCountX() * contentView.getCountY() - 1);
                if (lastCell != null) {
                    contentView.removeFolderItem(lastCell);
                    CellLayout.LayoutParams cellLp = (CellLayout.LayoutParams) lastCell.getLayoutParams();
                    ShortcutInfo shortcutInfo = (ShortcutInfo) lastCell.getTag();
                    shortcutInfo.cellX = cellLp.cellX = shortcutInfo.cellX = 0;
                    shortcutInfo.cellY = cellLp.cellY = shortcutInfo.cellY = 0;
                    shortcutInfo.screenId = shortcutInfo.screenId + 1;
                    currentPage.addViewToCellLayout(lastCell, 0, (int)shortcutInfo.id, cellLp, true);
                }
            }
        }
    }

    /**
     * Slides each occupied cell between the empty cell aSource and aDest one step towards aSource,
     * then records the vacated cell in aSource. This walks the empty cell to aDest, with a growing
     * stagger delay between successive moves.
     */
    private void animateShiftItems(int[] aSource, int[] aDest, int destPage) {
        if (destPage == -1) destPage = contentView.getCurrentPage();
        int delay = 0;
        float delayAmount = 30;
        if (isAfterInReadingOrder(aDest, aSource)) {
            int startX;
            // When the empty cell is in the last column, the scan starts at the next row, where
            // startX is 0.
            int startY = aSource[0] >= (contentView.getCountX() - 1) ? aSource[1] + 1 : aSource[1];
            for (int i = startY; i <= aDest[1]; i++) {
                startX = (i == aSource[1]) ? aSource[0] + 1 : 0;
                int endX = (i < aDest[1]) ?
                        (contentView.getCountX() - 1) : aDest[0];
                for (int j = startX; j <= endX; j++) {
                    View v = ((CellLayout) contentView.getChildAt(destPage)).getChildAt(j, i);
                    if (((CellLayout) contentView.getChildAt(destPage)).animateChildToPosition(v,
                            aSource[0], aSource[1], 230, delay, true, true)) {
                        aSource[0] = j;
                        aSource[1] = i;
                        // The int delay grows by a shrinking float: 0, 30, 57, 81, 102, ... as
                        // delayAmount goes 30, 27, 24.3, 21.87.
                        delay += delayAmount;
                        delayAmount *= .9;
                    }
                }
            }
        } else {
            // shift left
            int startX;
            // The mirror case: when the empty cell is in column 0, the backward scan starts at the
            // end of the row above.
            int startY = aSource[0] == 0 
                    ? aSource[1] - 1 
                    : aSource[1];
            for (int i = startY; i >= aDest[1]; i--) {
                startX = (i == aSource[1]) ? aSource[0] - 1 : contentView.getCountX() - 1;
                int endX = (i > aDest[1]) ? 0 : aDest[0];
                for (int j = startX; j >= endX; j--) {
                    View v = ((CellLayout) contentView.getChildAt(destPage)).getChildAt(j, i);
                    if (((CellLayout) contentView.getChildAt(destPage)).animateChildToPosition(v,
                            aSource[0], aSource[1], 230, delay, true, true)) {
                        aSource[0] = j;
                        aSource[1] = i;
                        delay += delayAmount;
                        delayAmount *= .9;
                    }
                }
            }
        }
    }

    /**
     * Before API 17 layout direction is unavailable, so the layout is treated as left-to-right.
     */
    public boolean isLayoutRtl() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) ?
                (getLayoutDirection() == LAYOUT_DIRECTION_RTL) : false;
    }

    /**
     * Tracks the drag: it updates the edge arrow, finds the cell under the drag centre on the
     * current page, and re-arms the reorder alarm whenever that cell or page changes.
     */
    @Override
    public void onDragOver(DragObject d) {
        CfwLog.e(String.format("d:%s", d));
        // Arrow state is changed and redrawn only when the edge changes, which also cancels any
        // pending edge scroll.
        int direction = getEdgeScrollDirection(d.x, d.y);
        if (hoverPage != direction) {
            hoverPage = direction;
            edgeAlarm.cancelAlarm();
            invalidate(); // to erase the hint drawable if have
        }

        DragView dragView = d.dragView;

        // We want the point on the item that is currently being dragged
        final float[] r = computeDragCenter(d.x, d.y, d.xOffset, d.yOffset, dragView, null);
        // Then we subtract off the left + top padding of the dragView in order to get it's (left, top)
        r[0] -= getPaddingLeft() + contentView.getPaddingLeft();
        // Converts the drag centre to grid coordinates by removing the folder and content padding
        // and the title height.
        r[1] -= getPaddingTop() + contentView.getPaddingTop() + titleHeight;

        // While in a side padding strip, edge scrolling takes over and no cell is searched.
        if (checkEdgeHover(d)) return;

        nearestCell = ((CellLayout) contentView.getChildAt(contentView.getCurrentPage())).
                findNearestArea((int) r[0], (int) r[1], 1, 1, nearestCell);

        if (isLayoutRtl()) {
            // In RTL layouts the column is mirrored: with 4 columns, column 0 becomes 3.
            nearestCell[0] = contentView.getCountX() - nearestCell[0] - 1;
        }

        if (d.dragInfo instanceof HomeWidgetItem) {
            return;
        } else if(d.dragInfo instanceof ShortcutInfo) {

            // No new alarm when the item's page (screenId - 1) is the current page and the cell is
            // the same as at the last arming. The pending alarm is not cancelled, so the shift
            // happens once the pointer has rested on one cell for 150 ms.
            if ((((ShortcutInfo) d.dragInfo).screenId - 1L == contentView.getCurrentPage())
                    && nearestCell[0] == lastHoverCell[0] && nearestCell[1] == lastHoverCell[1]) {
                hoverState = hoverNone;
            } else {
                pageHoverAlarm.cancelAlarm();
                pageHoverAlarm.setOnAlarmListener(hoverAlarmListener);
                pageHoverAlarm.setAlarm(150);

                lastHoverCell[0] = nearestCell[0];
                lastHoverCell[1] = nearestCell[1];
                hoverState = hoverAccept;
            }

        } else {
            hoverState = hoverNone;
        }
    }

    /**
     * Shifts items so the empty cell moves from dragStartCell to nearestCell, using the item's own
     * page and the current page.
     */
    AlarmListener hoverAlarmListener = new AlarmListener() {
        @Override
        public void onAlarm(AlarmTimer alarm) {
            moveDragItemAcrossPages(dragStartCell, nearestCell, -1, -1);
        }
    };

    /**
     * Returns true when the drag point is within the folder's width but outside the padded
     * content, between the title and the indicator. It then arms a 150 ms page scroll, leftward if
     * the point is in the left strip, unless one is already pending. Elsewhere it cancels any
     * pending edge scroll.
     */
    private boolean checkEdgeHover(DragObject d) {
        int x = d.x;
        int y = d.y;

        //draw range
        boolean inDrawRange;
        Rect drawRange = new Rect(0,
                titleHeight,
                getWidth(),
                getHeight() - indicatorAreaHeight);
        Rect actionRange = new Rect(getPaddingLeft() + contentView.getPaddingLeft(),
                titleHeight,
                getWidth() - getPaddingRight() - contentView.getPaddingRight(),
                getHeight() - indicatorAreaHeight);

		if (drawRange.contains(x, y) && !actionRange.contains(x, y)) {
			inDrawRange = true;
		} else {
			inDrawRange = false;
		}

        if (inDrawRange) {
            final boolean scrollsLeft = x > drawRange.left && x < actionRange.left;
            if (!edgeAlarm.alarmPending()) {
                EdgeScrollAlarm alarm = new EdgeScrollAlarm(scrollsLeft);
                edgeAlarm.setOnAlarmListener(alarm);
                edgeAlarm.setAlarm(150);
            }
        } else {
            cancelHoverAlarm();
        }
        return inDrawRange;
    }

    /**
     * Scrolls one page towards the hovered edge and moves the empty cell across to the
     * neighbouring page. It does nothing while a page is still moving or when there is only one
     * page.
     */
    class EdgeScrollAlarm implements AlarmListener {
        boolean scrollsLeft;

        public EdgeScrollAlarm(boolean scrollsLeft) {
            this.scrollsLeft = scrollsLeft;
        }
        @Override
        public void onAlarm(AlarmTimer alarm) {
            if (!contentView.isPageMoving()
                    && contentView.getPageCount() > 1) {
                int destPage = 0;
                if (scrollsLeft) {
                    contentView.scrollLeft();
                    // The neighbouring page wraps: leftward from page 0 it is the last page,
                    // rightward from the last page it is page 0.
                    if ((contentView.getCurrentPage() - 1) < 0) {
                        destPage = contentView.getPageCount() - 1;
                    } else {
                        destPage = contentView.getCurrentPage() - 1;
                    }
                } else {
                    contentView.scrollRight();
                    if ((contentView.getCurrentPage() + 1) > (contentView.getPageCount() - 1)) {
                        destPage = 0;
                    } else {
                        destPage = contentView.getCurrentPage() + 1;
                    }
                }
                // Targets the last filled cell on the neighbouring page before the items are
                // shifted.
                setLastCellForPage(destPage);
                moveDragItemAcrossPages(dragStartCell, nearestCell, contentView.getCurrentPage(), destPage);
            }
        }
    }

    /**
     * Returns the centre of the drag region. For example, x = 200, xOffset = 50 and a region 80
     * wide give 150 + 40 = 190. A non-null recycled array is filled and returned instead of
     * allocating a new one.
     */
    public static float[] computeDragCenter(int x, int y, int xOffset, int yOffset,
                                      DragView dragView, float[] recycled) {
        float res[];
        if (recycled == null) {
            res = new float[2];
        } else {
            res = recycled;
        }

        int touchX = x - xOffset;
        int touchY = y - yOffset;

        // The above touchX/Y is also the top-left of the drag view itself. And then we add
        // half of the drag region to get the center point.
        res[0] = touchX + (dragView.getDragRegion().width() / 2);
        res[1] = touchY + (dragView.getDragRegion().height() / 2);
        return res;
    }



    /**
     * Points nearestCell at the last occupied slot of a page. With 5 children and 4 columns it
     * gives (0, 1); an empty page gives (-1, 0), because Java integer division truncates towards
     * zero.
     */
    private void setLastCellForPage(int page) {
        int shortcutsSize = ((CellLayout) contentView.getPageAt(page)).getShortcutsAndWidgets().getChildCount();
        nearestCell[0] = (shortcutsSize - 1) % contentView.getCountX();
        nearestCell[1] = (shortcutsSize - 1) / contentView.getCountX();
    }

    /**
     * Only the edge-scroll alarm is cleared here, and its listener is detached before cancelling;
     * the page-hover alarm is cancelled separately.
     */
    private void cancelHoverAlarm() {
        if (edgeAlarm.alarmPending()) {
            edgeAlarm.setOnAlarmListener(null);
            edgeAlarm.cancelAlarm();
        }
    }

    AlarmListener exitAlarmListener = new AlarmListener() {
        @Override
        public void onAlarm(AlarmTimer alarm) {
            completeDragExit();
        }
    };

    /**
     * Closes the folder and clears the drag state. needsRefresh makes onFolderClosed recompute the
     * grid and pages.
     */
    public void completeDragExit() {
        launcher.closeFolder();
        pendingDragItem = null;
        mCurrentDragView = null;
        suppressAddCallbacks = false;
        needsRefresh = true;
        externalDragActive = false;
    }

    /**
     * A drag that leaves the folder before finishing closes it after 400 ms unless onDragEnter
     * comes first; a finished drag does not arm the close.
     */
    @Override
    public void onDragExit(DragObject d) {
        CfwLog.e(String.format("d:%s", d));
        if (!d.dragComplete) {
            exitAlarm.setOnAlarmListener(exitAlarmListener);
            exitAlarm.setAlarm(400);
        }
        pageHoverAlarm.cancelAlarm();
        hoverState = hoverNone;
        hoverPage = 0;
        cancelHoverAlarm();
    }

    /**
     * Ends a drag that started in this folder. If an uninstall result is pending, the call is
     * saved as deferredDropRunnable and replayed by onUninstallActivityReturned. Otherwise it
     * restores the grid or empties the folder, then resets the drag state and saves all positions.
     */
    @Override
    public void onDropCompleted(final View target, final DragObject d, final boolean isFlingToDelete,
            final boolean success) {
        CfwLog.e(String.format("target:%s, d:%s, isFlingToDelete:%s, success=%s", target, d, isFlingToDelete, success));
        if(awaitingUninstall) {
            LauncherLog.d("Launcher.Folder", "Deferred handling drop because waiting for uninstall.");
            deferredDropRunnable = new Runnable() {
                @Override
                public void run() {
                    onDropCompleted(target, d, isFlingToDelete, success);
                    deferredDropRunnable = null;
                }
            };
        } else {
            // During the replay deferredDropRunnable is still set, since it is cleared only after
            // the nested call returns, so that call sees the uninstall path.
            boolean uninstalledPendingItem =
                    deferredDropRunnable != null;
            boolean droppedOnOriginalCell = false;
            
            // A successful drop counts, unless it follows an uninstall that did not succeed.
            if (success &&
                (!uninstalledPendingItem ||
                (uninstalledPendingItem && uninstallSucceeded))) {
                droppedOnOriginalCell = true;
            }

            if (droppedOnOriginalCell) {
                if (closeAfterDrop && !dropNotified && target != this) {
                    onFolderEmpty();
                }
            } else {
                // On failure the grid is resized to the current count, and the drag object is
                // passed to the folder icon's onDrop.
                setupContentForNumItems(getItemCount());
                folderIcon.onDrop(d);

            }

            // If the item went elsewhere and the exit close is still pending, the folder is closed
            // now instead of waiting; a failed drop sets keepOpenAfterDrop so onFolderClosed does
            // not empty the folder.
            if (target != this) {
                if (exitAlarm.alarmPending()) {
                    exitAlarm.cancelAlarm();
                    if (!success) {
                        keepOpenAfterDrop = true;
                    }

                    completeDragExit();
                }
            }

            closeAfterDrop = false;
            dragStarted = false;
            dropNotified = false;
            pendingDragItem = null;
            mCurrentDragView = null;
            suppressAddCallbacks = false;
            hoverPage = 0;
            // Each view's page and cell is rewritten after every drop, so shifts made during the
            // drag are saved.
            updateItemPositionsInDatabase();
            cancelHoverAlarm();
            updateCellDimensionIfNeeded(false);
        }
    }

    /**
     * Draws the children first, then the edge arrow for hoverPage 1 (left) or 2 (right) over them,
     * spanning the height between the top and bottom padding.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        updateTitleColors();
        
        if (hoverPage == 0)
			return;

        if (hoverPage == 1) {

            Drawable arrow = LauncherApp.getInstance().getResourceManager().getFilteredDrawable(R.drawable.page_hover_left_holo);
            arrow.setBounds(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + arrow.getIntrinsicWidth(), getPaddingTop() + getHeight() - (getPaddingBottom() + getPaddingTop()));
            arrow.draw(canvas);

        } else if (hoverPage == 2) {

            Drawable arrow = LauncherApp.getInstance().getResourceManager().getFilteredDrawable(R.drawable.page_hover_right_holo);
            int aLeft = getWidth() - getPaddingRight() - arrow.getIntrinsicWidth();
            int aTop = getPaddingTop();
            arrow.setBounds(aLeft, aTop, aLeft + arrow.getIntrinsicWidth(), aTop + getHeight() - (getPaddingBottom() + getPaddingTop()));
            arrow.draw(canvas);
        }

    }


    // Returns 1 when hovering the left scroll zone, 2 for the right one, 0 otherwise
    protected int getEdgeScrollDirection(int x, int y) {
        // Returns 0 with fewer than two pages or outside the vertical range. Otherwise a point
        // within scrollZone of the left edge gives 1, and one within scrollZone of the right edge
        // gives 2. For example, width 400 and zone 30 give 1 for x < 30 and 2 for x > 370.
        if ((contentView.getPageCount() <= 1) || y <= 0 || y >= getHeight()) {
            return 0;
        }

        if (x < scrollZone) {
            return 1;
        } else if (x > (getWidth() - scrollZone)) {
            return 2;
        }
        return 0;
    }

    private static String folderName;
    private static String folderHintText;
    private boolean externalDragActive;
    private Runnable deferredDropRunnable;
    private boolean awaitingUninstall;
    private boolean uninstallSucceeded;

	private InputMethodManager inputMethodManager;

    /**
     * Called before an uninstall prompt; while the flag is set, onDropCompleted saves its work for
     * later.
     */
    public void deferCompleteDropAfterUninstallActivity() {
        awaitingUninstall = true;
    }

    /**
     * Replays a saved drop completion, which then reads uninstallSucceeded.
     */
    public void onUninstallActivityReturned(boolean success) {
        awaitingUninstall = false;
        uninstallSucceeded = success;

        if (deferredDropRunnable != null) {
            deferredDropRunnable.run();
        }
    }

    @Override
    public float getIntrinsicIconScaleFactor() {
        return 1f;
    }

    @Override
    public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return true;
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    /**
     * Saves every view's cell, and a page computed from its reading-order index, in one batch.
     * With 16 items per page, index 17 gives page 17 / 16 + 1 = 2.
     */
    private void updateItemPositionsInDatabase() {
        final ArrayList<View> list = getItemsInReadingOrder();
        ArrayList<ContentProviderOperation> createOperations = new ArrayList<ContentProviderOperation>();
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            ItemInfo info = (ItemInfo) v.getTag();
                createOperations.add(LauncherModel.getContentOperatorUpdate(LauncherModel.getContentValueToMoveItem(launcher, info, this.info.id, i
                    / contentView.getMaxItemsCountPerPage() + 1, info.cellX, info.cellY)));
        }
        LauncherModel.applyBatchSafely(launcher, createOperations);
    }

    /**
     * Adds a row for every item in reading order, using the same page formula as
     * updateItemPositionsInDatabase.
     */
    public void addItemLocationsInDatabase() {
        final ArrayList<View> list = getItemsInReadingOrder();
        for (int i = 0; i < list.size(); i++) {
            View v = list.get(i);
            ItemInfo info = (ItemInfo) v.getTag();
            LauncherModel.addItemToDatabase(launcher, info, this.info.id, i
                / contentView.getMaxItemsCountPerPage() + 1, info.cellX, info.cellY, false);
        }
    }

    /**
     * Moves item to position index of the folder's reading order; the items after it move on one
     * place, and the new places are saved.
     */
    public void placeItemAt(ShortcutInfo item, int index) {
        View view = contentView.getViewForInfo(item);
        if (view == null) {
            return;
        }
        ArrayList<View> list = new ArrayList<View>(getItemsInReadingOrder());
        list.remove(view);
        // The index is clamped to the list: with 5 other views, an index of 9 puts the item last
        // and -2 puts it first.
        list.add(Math.max(0, Math.min(index, list.size())), view);
        arrangeItemViews(list);
        updateItemPositionsInDatabase();
    }

    /** True once the folder was taken off the home screen (its last item went). */
    public boolean isDestroyed() {
        return destroyed;
    }

    protected void setDestroyed() {
        destroyed = true;
    }

    /**
     * Has effect only while a drag from this folder is active.
     */
    public void notifyDrop() {
        if (dragStarted) {
            dropNotified = true;
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    /**
     * Adjusts columns and rows one step at a time until neither changes, then lays the views out
     * in reading order. Starting from 0 x 0 with 5 items and a 4 x 4 bound: 1 x 1, 2 x 1, 2 x 2, 3
     * x 2, then stop.
     */
    private void setupContentDimensions(int count) {

        ArrayList<View> list = getItemsInReadingOrder();

        int countX = contentView.getCountX();
        int countY = contentView.getCountY();

        boolean done = false;
        while (!done) {
            int oldCountX = countX;
            int oldCountY = countY;
            if (countX * countY < count) {
                // Current grid is too small, expand it
                if ((countX <= countY || countY == maxCountY) && countX < maxCountX) {
                    countX++;
                } else if (countY < maxCountY) {
                    countY++;
                }
                // A grid with zero rows gets one row together with its first column.
                if (countY == 0) countY++;
            } else if ((countY - 1) * countX >= count && countY >= countX) {
                countY = Math.max(0, countY - 1);
            } else if ((countX - 1) * countY >= count) {
                countX = Math.max(0, countX - 1);
            }
            done = countX == oldCountX && countY == oldCountY;
        }

        contentView.setGridSize(countX, countY);

        arrangeItemViews(list);

    }

    public boolean isFull() {
        return false;
    }

    float getPivotXForIconAnimation() {
        return pivotX;
    }

    float getPivotYForIconAnimation() {
        return pivotY;
    }

    /**
     * Sizes the grid for count items, gives the folder custom-position DragLayer params if it has
     * none, then lets the subclass place it.
     */
    protected void setupContentForNumItems(int count) {
        setupContentDimensions(count);

        DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();
        if (lp == null) {
            lp = new DragLayer.DragLayerParams(0, 0);
            lp.customPosition = true;
            setLayoutParams(lp);
        }

        updateLayoutForOpen();
    }

    /**
     * At least 5 pixels, so the measure specs for the content are never zero.
     */
    private int getContentAreaHeight() {
        return Math.max(contentView.getDesiredHeight(), 5);
    }
    
    private int getContentAreaWidth() {
        return Math.max(contentView.getDesiredWidth(), 5);
    }

    /**
     * Total height: padding, content, title and the full indicator area with its margins.
     */
    protected int getFolderHeight() {
        return getPaddingTop() + getPaddingBottom() + getContentAreaHeight() + titleHeight + indicatorAreaHeight;
    }

    /**
     * Sizes the folder from the content's desired size. The content and the title get exact specs,
     * and the indicator gets its fixed height with an unspecified width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + contentView.getDesiredWidth();
        int height = getFolderHeight();

        int contentWidthSpec = MeasureSpec.makeMeasureSpec(getContentAreaWidth(),
                MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(getContentAreaHeight(),
                MeasureSpec.EXACTLY);
        contentView.measure(contentWidthSpec, contentHeightSpec);

        int titleHeightSpec = MeasureSpec.makeMeasureSpec(titleHeight, MeasureSpec.EXACTLY);
        titleLayout.measure(contentWidthSpec, titleHeightSpec);

        int indicatorHeightSpec = MeasureSpec.makeMeasureSpec(pageIndicatorHeight, MeasureSpec.EXACTLY);
        pageIndicator.measure(MeasureSpec.UNSPECIFIED, indicatorHeightSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Lets the content view place the views in list order, and marks the reading-order cache
     * dirty.
     */
    private void arrangeItemViews(ArrayList<View> list) {
        contentView.arrangeChildren(list, launcher, info);
        readingOrderDirty = true;
    }

    public int getItemCount() {
        return contentView.getItemCount();
    }

    public View getItemAt(int index) {
        return contentView.getItemAt(index);
    }

    /**
     * Subclasses set the folder's size and position here; it runs whenever the item count changes
     * and before the open animation.
     */
    protected abstract void updateLayoutForOpen();
    /**
     * Clears the folder's new-item badge flag and saves it, restoring the -303 category as
     * doneEditingFolderName does, then notifies the open listener.
     */
    protected void onFolderOpened(){
    	 if (launcher != null &&
				 info.needNBadge) {
            
            boolean isRemovefolderCategory = info.categoryId == -303;
            info.needNBadge = false;
            LauncherModel.updateItemInDatabase(launcher, info);

            if (isRemovefolderCategory) {
            	resetFolderCategory();
			}
        }

        if (openFinishListener != null) {
            openFinishListener.onFinishFolderOpen();
        }
    }
    /**
     * Detaches the folder from the drag layer and the drop targets, and returns focus to the
     * folder icon. It also runs any relayout that was put off, and decides what to do if the
     * folder is now empty.
     */
    protected void onFolderClosed(){
    	DragLayer parent = (DragLayer) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        dragController.removeDropTarget(this);
        clearFocus();
        folderIcon.requestFocus();
        if (needsRefresh) {
            setupContentForNumItems(getItemCount());
            updatePageCount(); // To remove empty pages
            updateIndicatorVisibility();
            needsRefresh = false;
        }

        // With no items and no drag, the folder is emptied at once. During a drag, emptying waits
        // for onDropCompleted through closeAfterDrop. If the last drop failed, it is not emptied.
        if (getItemCount() < 1) {
            if (!dragStarted && !keepOpenAfterDrop) {
                onFolderEmpty();
            } else if (dragStarted) {
                closeAfterDrop = true;
            }
        }
        keepOpenAfterDrop = false;
    }
    protected abstract void onFolderEmpty();

    boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Points every focus direction from the name editor to the last item's id; nothing changes
     * when the folder is empty.
     */
    private void updateNextFocusIds() {
        View lastItem = getItemAt(getItemCount() - 1);
        View firstItemInNextRow = getItemAt(getItemCount() - 1);

        if (lastItem != null) {
            nameEditor.setNextFocusDownId(lastItem.getId());
            nameEditor.setNextFocusRightId(lastItem.getId());
            nameEditor.setNextFocusLeftId(lastItem.getId());
            nameEditor.setNextFocusUpId(lastItem.getId());
        }
    }

    /**
     * Puts the pending item into dragStartCell, animating the drag view onto its view. Items
     * dropped from outside the workspace and folders also close the folder when the animation
     * ends.
     */
    @Override
    public void onDrop(DragObject d) {
        CfwLog.e(String.format("d:%s", d));
        // If a page scroll is still running, the drop first settles on the page nearest the screen
        // centre.
        if(contentView.isPageMoving() && (contentView.getCurrentPage() != contentView.getPageNearestToCenterOfScreen())) {
            contentView.setCurrentPage(contentView.getPageNearestToCenterOfScreen());
            contentView.pageEndMoving();
        }

        // Close the folder after the drop when the item came from outside the workspace and folders
        final Runnable onCompleteRunnable;
        if(d.dragSource != launcher.getWorkspace() && !(d.dragSource instanceof Folder)) {
            onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    launcher.closeFolder();
                    launcher.exitDragModeDelayed(true, 400, null);
                }
            };
        } else {
            onCompleteRunnable = null;
        }

        // Add the item to the folder
        final ShortcutInfo item = pendingDragItem;
        View newView = null;
        // An external item gets a new view, while an internal one reuses the view removed at the
        // long press.
        if (externalDragActive) {
            item.cellX = dragStartCell[0];
            item.cellY = dragStartCell[1];
            newView = createViewForItem(item);
        } else {
            newView = mCurrentDragView;
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) newView
                    .getLayoutParams();
            item.cellX = lp.cellX = dragStartCell[0];
            item.cellY = lp.cellY = dragStartCell[1];
            contentView.addViewToCellLayout(newView, -1, (int) item.id, lp, true);
        }

        final DragView dragView = d.dragView;
        final View destView = newView;
        if (dragView.hasDrawn()) {
            // The folder's scale is set to 1 only during the animateViewIntoPosition call, so the
            // target position is worked out at full size.
            final float scaleOrig = getScaleX();
            final float scaleYOrig = getScaleY();
            setScaleX(1.0f);
            setScaleY(1.0f);
            launcher.getDragLayer().animateViewIntoPosition(dragView, destView, onCompleteRunnable, null);
            setScaleX(scaleOrig);
            setScaleY(scaleYOrig);
        } else {
            // If nothing was drawn, the view is simply shown without waiting for an animation.
            d.deferDragViewCleanupPostAnimation = false;
            destView.setVisibility(View.VISIBLE);
        }

        readingOrderDirty = true;
        setupContentDimensions(getItemCount());
        if (externalDragActive) {
            // The new item's page comes from the item count: with 16 per page, 17 items give (17 -
            // 1) / 16 + 1 = 2.
            LauncherModel.addOrMoveItemInDatabase(launcher, item,
                    info.id, (getItemCount() - 1) / contentView.getMaxItemsCountPerPage() + 1, item.cellX,
                    item.cellY);
            if (d.dragSource != this) {
                updateItemPositionsInDatabase();
            }
            externalDragActive = false;
        }
        // onAdd returns early while this is set, because the view was created above.
        suppressAddCallbacks = true;
        this.info.add(item);
        suppressAddCallbacks = false;
        cancelHoverAlarm();
        startMoveHintAnimations();
    }

    public void hideItem(ShortcutInfo item) {
        View v = getViewForItem(item);
        if (v != null) v.setVisibility(View.INVISIBLE);
    }

    public void showItem(ShortcutInfo item) {
        View v = getViewForItem(item);
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a view for an item added to the FolderInfo from outside a drop. If no free cell is
     * found, it grows the grid by one slot and searches again, then saves the item.
     */
    @Override
    public void onAdd(ShortcutInfo item) {
        readingOrderDirty = true;
        if (suppressAddCallbacks) return; // item is being added by onDrop()

        if (!findFreeCellFor(item)) {
            // If no cell has been found, we recreate the item layout so we can fit the new
            // shortcut
            setupContentForNumItems(getItemCount() + 1);
            findFreeCellFor(item);
        }

        createViewForItem(item);
        saveItemToDatabase(item);

        updateIndicatorVisibility();
    }

    /**
     * The page number counts the new view: with 16 per page and 16 items after adding, (16 - 1) /
     * 16 + 1 = 1.
     */
    protected void saveItemToDatabase(ShortcutInfo item) {
        LauncherModel.addOrMoveItemInDatabase(launcher, item, info.id, (getItemCount() - 1) / contentView.getMaxItemsCountPerPage() + 1,
                item.cellX, item.cellY);
    }

    @Override
    public void onAdd(FolderInfo info, List<? extends ShortcutInfo> item) {
    }


    /**
     * Removes the view of an item dropped from the FolderInfo, except the one being dragged. It
     * resizes the grid, or defers that while an animation runs, and trims pages.
     */
    @Override
    public void onRemove(ShortcutInfo item) {
        readingOrderDirty = true;
        if (item == pendingDragItem) return; // item is moved within a folder
	
        View v = getViewForItem(item);
        contentView.removeFolderItem(v);
		

        if (animationState == AnimationState.EXPANDING) {
            needsRefresh = true;
        } else {
            setupContentForNumItems(getItemCount());
        }

        // The empty check runs before the page trim, so onFolderEmpty sees the folder as it was.
        if (getItemCount() < 1) onFolderEmpty();
        updatePageCount();
        updateIndicatorVisibility();
    }

    @Override
    public void onRemove(FolderInfo info, List<? extends ShortcutInfo> item) {
    }

    public void removeItem(ShortcutInfo item) {
        info.remove(item);
        LauncherModel.deleteItemFromDatabase(launcher, item);
    }

    protected View getViewForItem(ShortcutInfo info) {
        return contentView.getViewForInfo(info);
    }

    /**
     * Moves item to position in the folder's content list and in the view order, marks entries
     * whose cell changed, and re-arranges the views.
     */
    protected void moveItemToPosition(ShortcutInfo item, int position){
    	
    	// update folder info
    	this.info.contents.remove(item);
    	
        if(position < this.info.contents.size()) {
        	this.info.contents.add(position, item);
        }else {
        	this.info.contents.add(item);
        }

		int itemCount = this.info.contents.size();
        
        int cellCountX = contentView.getCountX();
        int cellCountY = contentView.getCountY();
        
		int numItemsInPage = (cellCountX * cellCountY);
		for (int i = 0; i < itemCount; i++) {
            ShortcutInfo info = this.info.getContents().get(i);
            boolean dataChage = false;
			
			// These positions use 0-based pages: with a 4 x 4 grid, i = 18 gives page 1, slot 2,
			// cell (2, 0).
			int newScreenId = i / numItemsInPage;
                    
			int newIndexInscreen = i % numItemsInPage;
            int newCellX = newIndexInscreen % cellCountX;
            int newCellY = newIndexInscreen / cellCountX;

            if(info.screenId != newScreenId
				|| info.cellX != newCellX
				|| info.cellY != newCellY) {
                dataChage = true;
            }
            
            info.cellX = newCellX;
            info.cellY = newCellY;
            info.screenId = newScreenId;
            if(dataChage) {
                // Only entries whose position changed are flagged; unchanged ones keep their
                // existing flag.
                info.requiresDbUpdate = true;
            }
        }
        
    	
    	// update the item views
    	ArrayList<View> items = getItemsInReadingOrder();

		// The list edited here is the cached reading-order list itself, and readingOrderDirty is
		// set after the edit so the next read rebuilds it.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getTag().equals(item)) {
				View view = items.get(i);
				items.remove(i);

				if (position < items.size()) {
					items.add(position, view);
				} else {
					items.add(view);
				}
				break;
			}
		}

        readingOrderDirty = true;
        
    	// Recomputes positions with 1-based pages and saves those that differ.
    	assignCellPositions(this.info.getContents());
        
        arrangeItemViews(items);
        
    }

    @Override
    public void onItemsChanged() {
        updateNextFocusIds();
        updateCellDimensionIfNeeded(true);
    }

    /**
     * A folder with one item gets cells twice the profile width. Cell sizes are reset only when
     * page 0's width differs, and not during an animation while a drag is under way.
     */
    public void updateCellDimensionIfNeeded(boolean isAnimating) {
        // Update cell width depending on the number of apps

        DeviceProfile grid = LauncherApp.getInstance().getDynamicGrid().getDeviceProfile();
        int cellWidth = grid.folderCellWidthPx;
        if (this.getInfo().getContents().size() == 1) {
            cellWidth = cellWidth * 2;
        }

        CellLayout folderContent = (CellLayout)contentView.getChildAt(0);

        // While animating, skip the relayout if a drag is in progress
        if (folderContent != null && folderContent.getCellWidth() != cellWidth
                && (!isAnimating || (isAnimating && !dragController.isDragging()))) {
            contentView.setCellDimensions(cellWidth,
                    grid.folderCellHeightPx + getResources().getDimensionPixelSize(R.dimen.workspace_icon_min_padding));
        }
        invalidate();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
    }

    /**
     * Counts pages at 16 items each: 17 items need 2. At most one trailing page is removed per
     * call, and nothing is removed when there are no items.
     */
    public void updatePageCount() {
        int newCount = (int) Math.ceil(getItemCount() / 16f);
        if (newCount > 0 && newCount < contentView.getChildCount())  {
            contentView.removeViewAt(contentView.getChildCount() - 1);
        }
    }

    /**
     * Rebuilds the cache by scanning each page row by row, skipping empty cells. The returned list
     * is the cache itself, so callers that edit it change the cache.
     */
    public ArrayList<View> getItemsInReadingOrder() {
        if (readingOrderDirty) {
            itemsInReadingOrder.clear();
            for (int j = 0; j < contentView.getChildCount(); j++) {
                for (int i = 0; i < ((CellLayout) contentView.getChildAt(j)).getCountY(); i++) {
                    for (int k = 0; k < ((CellLayout) contentView.getChildAt(j)).getCountX(); k++) {
                        View v = ((CellLayout) contentView.getChildAt(j)).getChildAt(k, i);
                        if (v != null) {
                            itemsInReadingOrder.add(v);
                        }
                    }
                }
            }
            readingOrderDirty = false;
        }
        return itemsInReadingOrder;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        launcher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == nameEditor && hasFocus) {
            startEditingFolderName();
        }
    }

    @Override
    public void getHitRectRelativeToDragLayer(Rect outRect) {
        getHitRect(outRect);
    }

    public void setInitPage(int page) {
        initPage = page;
    }

    protected int initPage = 0;

    /**
     * Linear search of the folder's contents by item id; returns null when no item matches.
     */
    public View getViewForId(long itemId) {
        for (int i = 0; i < info.getContents().size(); i++) {
            ShortcutInfo info = (ShortcutInfo) this.info.getContents().get(i);
            if (itemId == info.id) {
                return getViewForItem(info);
            }
        }
        return null;
    }

    /**
     * Clears drag outlines on every page.
     */
    public void unflashAll() {
        for (int i = 0; i < contentView.getPageCount(); i++) {
            CellLayout cell = (CellLayout) contentView.getPageAt(i);
            cell.clearDragOutlines();
        }
    }

    // view currently being dragged out of the folder
    public View mCurrentDragView;

    @Override
    public void onAddRemove(FolderInfo info, List<? extends ShortcutInfo> added,
			List<? extends ShortcutInfo> removed) {
		
	}

    /**
     * Starts the move-hint animations on every page; onDragEnter completes and clears them through
     * completeAndClearMoveHintAnimations.
     */
    public void startMoveHintAnimations() {
        for (int i = 0; i < contentView.getPageCount(); i++) {
            FolderCellLayout cell = (FolderCellLayout) contentView.getPageAt(i);
            cell.startMoveHintAnimations();
        }
    }
    public void completeAndClearMoveHintAnimations() {
        for (int i = 0; i < contentView.getPageCount(); i++) {
            FolderCellLayout cell = (FolderCellLayout) contentView.getPageAt(i);
            cell.completeAndClearMoveHintAnimations();
        }
    }

    /**
     * A color of 0, or any API level before 21, takes the container drawable from the resource
     * manager. Otherwise it comes from the context resources, and the method returns if that
     * lookup fails. A nonzero color is applied as a color filter before the drawable becomes the
     * background.
     */
    public void applyFolderBGColor(int color){
    	LauncherApp app = LauncherApp.getInstance();
		Drawable bg;
		if (color == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			bg = app.getResourceManager().getDrawable(R.drawable.folder_container);
		} else {
			try {
				bg = mContext.getResources().getDrawable(R.drawable.folder_container);
			} catch (Resources.NotFoundException e) {
				LauncherLog.w("Launcher.Folder", "Failed to get bg drawable", e);
				return;
			}
		}
    	
        if(bg == null){
            LauncherLog.w("Launcher.Folder", "Failed to get bg drawable for Folder BG color");
        }else{
        	if (color != 0) {
        		bg.setColorFilter(ResourceManager.getColorFilter(color));
        	}
        	
        	setBackground(bg);
        }
    	
    }
    
}
