/*
 * Shows an AppListModel's items in a paged grid under an editable title, and acts as both drag
 * source and drop target for those items. bindFolderInfo attaches a model and sizes the grid
 * through setupContentForNumItems, setupContentDimensions and updateLayoutSizes, which sorts the
 * contents and writes cell positions back to the database. During a drag, onLongClick starts it,
 * onDragEnter puts the item back into the list, onDragOver schedules reorderTimer, whose firing
 * runs reorderItems to move the item and slide the views, and onDropCompleted resets the drag
 * state and saves moved items. openState is 1 while an open or close animation runs, and model
 * callbacks arriving then only set pendingReload. Subclasses supply updateLayout, onNearlyEmpty
 * and prepareForRemoval, and FolderAnimationHelper attaches the folder to a DragLayer and animates
 * its icon.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Selection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.TFPositionMarker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click and long-click listener for the grid's app views, as editor-action and focus
 * listener for the title field, and as listener on the bound AppListModel.
 */
public abstract class AbstractFolder extends LinearLayout implements DragHandler, View.OnLongClickListener,
		TextView.OnEditorActionListener, AppListModel.AppListListener, ClearableMenuLifecycleHandler, AppsCallbacks,
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * FolderAnimationHelper.openFolder calls this before it adds the folder to the DragLayer; each
	 * subclass decides what it does.
	 */
	abstract void prepareForRemoval();

	/**
	 * Shared by all instances and loaded once by the first constructor; bindFolderInfo shows an
	 * empty title field when the model's title equals this text, so the hint appears instead.
	 */
	private static String folderName;
	/**
	 * commitRename puts this hint back on the title field; beginRename clears it.
	 */
	private static String folderHintText;

	private static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

	protected DragController dragController;
	protected Launcher launcher;
	protected AppListModel folderInfo;
	protected FolderAppsPagedView pagedContent;
	protected AbstractFolderIcon folderIcon;
	/**
	 * Stays -1 until the first open; prepareForOpen sets 0, each open or close animation sets 1
	 * while it runs, the end of opening sets 2, and a finished close sets 0 again.
	 */
	protected int openState = -1;
	/**
	 * Set by finishClose and by model callbacks that arrive while an animation runs;
	 * finishCloseNow then rebuilds the grid from scratch and clears it.
	 */
	protected boolean pendingReload = false;
	/**
	 * Measured title height plus the vertical padding of etcLayout; onMeasure adds it to the
	 * folder height, and computeDragPosition subtracts it so drag y is measured from the top of
	 * the grid.
	 */
	protected int headerHeight;
	/**
	 * Item count at the last updateLayoutSizes call; page data is rebuilt only when the new count
	 * differs, so setting this to 0 forces a rebuild whenever the folder has items.
	 */
	protected int lastContentSize;
	/**
	 * Cached list of first-page items, rebuilt by getItemsInReadingOrderOnFirstPage only while
	 * itemsDirty is set.
	 */
	private ArrayList<ItemInfo> itemsInReadingOrder = new ArrayList<ItemInfo>();
	/**
	 * Icon drawables keyed by item and filled on first request; onItemsChanged clears it, and so
	 * does the reading-order rebuild once it grows past one page plus a row.
	 */
	private HashMap<ItemInfo, Drawable> drawableCache = new HashMap<ItemInfo, Drawable>();
	/**
	 * Marks the reading-order cache stale; almost every path that changes contents or positions
	 * sets it.
	 */
	boolean itemsDirty = false;
	/**
	 * While true, onAdd and onAddAndRemove skip their layout work; onRemove and onContentsChanged
	 * ignore it.
	 */
	boolean suppressUpdates = false;

	/**
	 * Cell under the drag point on the current page; the hover timer sets both values to -1, which
	 * makes isPreviewing false so a reorder still pending for the old page does nothing.
	 */
	private int[] dropCell = new int[2];
	/**
	 * Cell that last scheduled a reorder; onDragEnter sets it to -1 so the first onDragOver always
	 * schedules one.
	 */
	private int[] lastDropCell = new int[2];
	/**
	 * Cell the dragged item occupies in the grid; shiftItemsAside advances it in place as views
	 * slide toward it, and reorderItems copies it back to the item.
	 */
	protected int[] originalCell = new int[2];
	/**
	 * Delays reordering: onDragOver reschedules it for REORDER_DELAY ms each time the target page
	 * or cell changes.
	 */
	private DelayTimer reorderTimer = new DelayTimer();
	/**
	 * Scheduled 800 ms after an unfinished drag leaves the folder; firing runs finishClose, and a
	 * drop on another target while it is pending runs finishClose at once.
	 */
	private DelayTimer closeTimer = new DelayTimer();

	protected ItemInfo currentDragInfo;
	protected View draggedView;
	protected boolean isDragging = false;
	/**
	 * Set by finishCloseNow when one item or none is left while a drag runs, so a successful drop
	 * that stayed inside the folder calls onNearlyEmpty.
	 */
	private boolean closeAfterDrag = false;
	/**
	 * Set when a drop fails while closeTimer is pending; keeps the next finishCloseNow from
	 * calling onNearlyEmpty, and that call clears it.
	 */
	private boolean emptiedDuringDrag = false;
	/**
	 * Upper bounds on grid columns and rows in setupContentDimensions; more items than this go
	 * onto further pages.
	 */
	protected int maxCountX;
	protected int maxCountY;
	protected boolean dragOutsideFolder = false;
	/**
	 * 0 when the drag is over no edge, 1 for the left edge, 2 for the right, as computed by
	 * getHoverRegion; drives the edge highlight in dispatchDraw and the page hover timer.
	 */
	protected int dropHoverState;
	protected boolean needsReposition = false;
	protected boolean suppressIconReturn = false;
	private boolean renaming = false;
	/**
	 * Item limit that isFull applies only when allowsOverflow is false.
	 */
	private int maxItems;
	protected ImageView verticalDivider;

	protected View.OnClickListener onOpenClickListener = null;
	protected View.OnClickListener onAddClickListener = null;
	private OnFinishFolderOpenListener onFinishOpenListener = null;

	/**
	 * While true, isFull always returns false, so acceptDrop checks only the item type.
	 */
	protected boolean allowsOverflow = true;

	private InputMethodManager inputMethodManager;
	/**
	 * Flips the page 400 ms after the drag starts resting in an edge region.
	 */
	private DelayTimer hoverTimer = new DelayTimer();
	protected PagedViewCellLayout dropLayout = null;

	/**
	 * 0 sorts by stored screen, row and column and is the only mode that writes positions to the
	 * database, 1 sorts by title, 2 keeps list order unchanged.
	 */
	protected int sortMode = 0;

	/**
	 * Subclasses may set these; every use checks for null. dimView fades in and out with the
	 * folder, and finishCloseNow removes it from the DragLayer.
	 */
	protected View dimView;
	protected View dimTopView;
	protected View dimBottomView;

	/**
	 * Returning false from onCreateActionMode keeps the text-selection action mode from starting
	 * on the title field.
	 */
	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		public void onDestroyActionMode(ActionMode mode) {
		}

		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
	};

	/**
	 * Runs the delayed reorder with notify false, and only while isPreviewing holds, so a page
	 * flip that reset dropCell cancels it.
	 */
	DelayTimer.OnFireListener reorderListener = new DelayTimer.OnFireListener() {
		public void onFire(DelayTimer v) {
			if (isPreviewing()) {
				previewReorder(originalCell, dropCell);
			}
		}
	};

	/**
	 * Fired by closeTimer when a drag has stayed outside the folder long enough.
	 */
	DelayTimer.OnFireListener closeListener = new DelayTimer.OnFireListener() {
		public void onFire(DelayTimer v) {
			finishClose();
		}
	};

	/**
	 * Lets onLayout apply setInitialStateToView once, after the first layout has given the folder
	 * a width for the button offset.
	 */
	private boolean needsInitialState = true;
	/**
	 * Orders by screen, then row (cellY), then column; e.g. screen 0 row 1 column 0 comes before
	 * screen 0 row 1 column 2, and both come after any item on screen 0 row 0. screenId is cast to
	 * int before comparing.
	 */
	private Comparator<ItemInfo> positionComparator = new Comparator<ItemInfo>() {
		@Override
		public int compare(ItemInfo lhs, ItemInfo rhs) {
			int lhScreen = (int) lhs.screenId;
			int rhScreen = (int) rhs.screenId;
			int lhCellX = lhs.cellX;
			int rhCellX = rhs.cellX;
			int lhCellY = lhs.cellY;
			int rhCellY = rhs.cellY;

			if (lhScreen < rhScreen) {
				return -1;
			} else if (lhScreen == rhScreen) {
				if (lhCellY < rhCellY) {
					return -1;
				} else if (lhCellY == rhCellY) {
					if (lhCellX < rhCellX) {
						return -1;
					} else if (lhCellX == rhCellX) {
						return 0;
					}
				}
			}

			return 1;
		}
	};

	/**
	 * Compares titles ignoring case; each title is cast to String.
	 */
	private Comparator<ItemInfo> alphabeticalComparator = new Comparator<ItemInfo>() {
		@Override
		public int compare(ItemInfo lhs, ItemInfo rhs) {
			return ((String) lhs.title).compareToIgnoreCase((String) rhs.title);
		}
	};

	/**
	 * Toggles between nameLayout and buttonLayout, which slide horizontally past each other.
	 */
	protected ImageView moreButton;
	private View horizontalDivider;
	/**
	 * Measured once in onFinishInflate and reused as the exact divider height in onMeasure.
	 */
	private int dividerHeight;
	private LinearLayout nameLayout;
	private LinearLayout buttonLayout;
	private View etcLayout;

	/**
	 * One listener per layout, reused by every show and hide animation through setTarget.
	 */
	private VisibilityAnimatorListener showButtonsListener = new VisibilityAnimatorListener();
	private VisibilityAnimatorListener showNameListener = new VisibilityAnimatorListener();
	private Animator runningAnimator;
	private int animDuration;

	/**
	 * Called at the end of the opening animation, after focus moves to the current page and a
	 * pending flag change is saved.
	 */
	public interface OnFinishFolderOpenListener {
		void onFinishFolderOpen();
	}

	public void setOnFinishFolderOpenListener(OnFinishFolderOpenListener listener) {
		onFinishOpenListener = listener;
	}

	public ItemInfo getCurrentDragInfo() {
		return currentDragInfo;
	}

	private final IconCache iconCache;
	/**
	 * Width in pixels of each left and right edge region tested by getHoverRegion.
	 */
	protected int scrollZone;

	public AbstractFolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAlwaysDrawnWithCacheEnabled(false);
		iconCache = LauncherApp.getInstance().getIconCache();

		Resources res = getResources();
		maxCountX = res.getInteger(R.integer.folder_max_count_x);
		maxCountY = res.getInteger(R.integer.folder_max_count_y);
		maxItems = res.getInteger(R.integer.folder_max_num_items);

		// A negative value in any of the three resources makes all three fall back to the
		// workspace grid; e.g. a 4 by 4 workspace gives 4 columns, 4 rows and 16 items.
		if (maxCountX < 0 || maxCountY < 0 || maxItems < 0) {
			maxCountX = LauncherModel.getCellCountX();
			maxCountY = LauncherModel.getCellCountY();
			maxItems = maxCountX * maxCountY;
		}

		inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		animDuration = res.getInteger(R.integer.config_folderAnimDuration);

		if (folderName == null) {
			folderName = res.getString(R.string.folder_name);
		}
		if (folderHintText == null) {
			folderHintText = res.getString(R.string.folder_hint_text);
		}
		// The context must be the Launcher activity; the cast throws otherwise.
		launcher = (Launcher) context;
		setFocusableInTouchMode(true);
		
		scrollZone = res.getDimensionPixelSize(R.dimen.scroll_zone);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The grid starts at 0 by 0 so the first setupContentDimensions grows it to fit whatever
		// contents get bound.
		pagedContent = (FolderAppsPagedView) findViewById(R.id.folder_content);
		pagedContent.setCellCount(0, 0);
		pagedContent.setAppsOnClickListener(this);
		pagedContent.setAppsOnLongClickListener(this);
		pagedContent.setup(launcher);

		nameEditText = (FolderEditText) findViewById(R.id.folder_name);
		nameEditText.setFolder(this);
		nameEditText.setOnFocusChangeListener(this);
		// Measures the title before any layout pass so headerHeight is known at once; an exact
		// height from the layout params wins, otherwise the unspecified spec gives the natural
		// height.
		if (nameEditText.getLayoutParams() != null && nameEditText.getLayoutParams().height > 0) {
			nameEditText.measure(0, MeasureSpec.makeMeasureSpec(nameEditText.getLayoutParams().height,
					MeasureSpec.EXACTLY));
		} else {
			nameEditText.measure(0, 0);
		}
		headerHeight = nameEditText.getMeasuredHeight();
		nameEditText.setCustomSelectionActionModeCallback(actionModeCallback);
		nameEditText.setOnEditorActionListener(this);
		nameEditText.setSelectAllOnFocus(true);
		nameEditText.setInputType(nameEditText.getInputType() | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS
				| android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		closeButton = (ImageView) findViewById(R.id.folder_close);
		// The close and add buttons get listeners only if a subclass set them before inflation
		// finished.
		if (closeButton != null && onOpenClickListener != null) {
			closeButton.setOnClickListener(onOpenClickListener);
		}
		addButton = (ImageView) findViewById(R.id.folder_add);
		if (addButton != null && onAddClickListener != null) {
			addButton.setOnClickListener(onAddClickListener);
		}

		etcLayout = findViewById(R.id.folder_etc_layout);
		nameLayout = (LinearLayout) findViewById(R.id.folder_name_layout);
		buttonLayout = (LinearLayout) findViewById(R.id.folder_button_container);
		// The header band is the title plus the padding of its container, which onMeasure sizes to
		// exactly headerHeight.
		headerHeight += etcLayout.getPaddingTop() + etcLayout.getPaddingBottom();

		verticalDivider = (ImageView) findViewById(R.id.folder_line_vertical);
		moreButton = (ImageView) findViewById(R.id.folder_more_button);
		if (moreButton != null) {
			moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isMoreVisible()) {
						hideMoreButtons(true);
					} else {
						showMoreButtons(true);
					}
				}
			});
		}

		positionMarker = (TFPositionMarker) findViewById(R.id.folder_pos);
		positionMarkerHeight = 0;
		// Optional page indicator; its height plus vertical margins are reserved below the grid in
		// onMeasure, and it becomes the paged view's scrolling indicator with a max count of 14.
		if (positionMarker != null) {
			positionMarkerHeight = positionMarker.getLayoutParams().height
					+ ((LinearLayout.LayoutParams) positionMarker.getLayoutParams()).topMargin
					+ ((LinearLayout.LayoutParams) positionMarker.getLayoutParams()).bottomMargin;
			positionMarker.setMarker(getResources().getDrawable(R.drawable.i_navi_on),
					getResources().getDrawable(R.drawable.i_navi_off));
			positionMarker.setMarkerMore(getResources().getDrawable(R.drawable.navi_off));
			positionMarker.setPositionMaxCount(14);
			positionMarker.setMarkerPadding(getResources().getDimensionPixelSize(R.dimen.position_marker_gap));
			pagedContent.setScrollingIndicator(positionMarker);
		}
		
		// The divider's natural height is taken once here; onMeasure only changes its width.
		horizontalDivider = findViewById(R.id.folder_horizontal_divider);
		horizontalDivider.measure(0, 0);
		dividerHeight = horizontalDivider.getMeasuredHeight();

	}

	@Override
	public void onClick(View v) {
		// Planet-category shortcuts are handed to PlanetShortcut and go no further. Any other
		// ItemInfo tag is launched with the view's screen bounds as the intent's source bounds;
		// e.g. a 96 by 120 view at (40, 300) gives Rect(40, 300, 136, 420).
		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo) {
			Intent intent = ((ShortcutInfo) tag).intent;

			if (intent.hasCategory("com.cysanix.launcher.shortcut.category.PLANET")) {
				PlanetShortcut ps = new PlanetShortcut(launcher);
				ps.startShortcut(v, launcher, intent);
				return;
			}
		}
		if (tag instanceof ItemInfo) {
			ItemInfo item = (ItemInfo) tag;
			int[] pos = new int[2];
			v.getLocationOnScreen(pos);
			item.getIntent().setSourceBounds(new Rect(pos[0], pos[1], pos[0] + v.getWidth(), pos[1] + v.getHeight()));
			launcher.startActivitySafely(v, item.getIntent(), item);
		}
	}

	public boolean onLongClick(View v) {

		// Return early if this is not initiated from a touch
		Object tag = v.getTag();
		if (!(tag instanceof ItemInfo))
			return true;

		ItemInfo item = (ItemInfo) tag;

		if (!v.isInTouchMode())
			return false;
		
		// The workspace starts the shared drag with this folder as source; the view's top compound
		// drawable becomes dragDrawable.
		launcher.getWorkspace().onDragStartedWithItem(v);
		launcher.getWorkspace().beginDragShared(v, this, dragController);
		dragDrawable = ((TextView) v).getCompoundDrawables()[1];

		// Records the drag: originalCell starts at the item's stored cell, the grandparent of the
		// view is asked to remove it, and the paged view learns which item is being dragged.
		itemsDirty = true;
		currentDragInfo = item;
		originalCell[0] = item.cellX;
		originalCell[1] = item.cellY;
		draggedView = v;
		((ViewGroup) v.getParent().getParent()).removeView(draggedView);
		isDragging = true;
		dragOutsideFolder = false;
		needsReposition = false;

		pagedContent.setDragInfo(item);

		return true;
	}

	public boolean isRenaming() {
		return renaming;
	}

	/**
	 * Runs when the title gains focus. The hint is cleared on a later UI pass, while renaming is
	 * set at once so onTitleChanged stops overwriting the text being typed.
	 */
	public void beginRename() {
		nameEditText.post(new Runnable() {
			@Override
			public void run() {
				nameEditText.setHint("");
			}
		});

		renaming = true;
	}

	/**
	 * Hides the soft keyboard before committing and announcing the new name.
	 */
	public void finishRename() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
		commitRename(true);
	}

	/**
	 * With isValidFolderName accepting every name, whatever was typed, even an empty string,
	 * becomes the title and is written to the database. Focus then moves from the title to the
	 * folder and the text selection collapses to the start.
	 */
	public void commitRename(boolean announce) {
		nameEditText.setHint(folderHintText);

		String newName = nameEditText.getText().toString();
		if (isValidFolderName(newName)) {
			folderInfo.setTitle(newName);

			LauncherModel.updateItemInDatabase(launcher, folderInfo);
		}

		if (announce) {
			sendAccessibilityAnnouncement(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(mContext
					.getString(R.string.folder_renamed), newName));
		}

		requestFocus();
		Selection.setSelection(nameEditText.getText(), 0, 0);

		renaming = false;
	}

	/**
	 * Accepts every name; commitRename consults it before saving, so a subclass can override it to
	 * refuse names.
	 */
	public boolean isValidFolderName(String name) {
		return true;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action commits; other actions return false so the editor handles them.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			finishRename();
			return true;
		}
		return false;
	}

	// Convenience methods to read the editable name
	public View getEditTextRegion() {
		return nameEditText;
	}

	FolderEditText nameEditText;
	protected TFPositionMarker positionMarker;
	protected int positionMarkerHeight;
	protected ImageView closeButton;
	protected ImageView addButton;
	/**
	 * Top compound drawable of the long-pressed item view, set by onLongClick.
	 */
	protected Drawable dragDrawable;

	public Drawable getDragDrawable() {
		return dragDrawable;
	}

	/**
	 * Consumes every touch, so touches on empty parts of the folder stop here instead of passing
	 * to views beneath it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

	/**
	 * Needs a current controller; the folder leaves the old one's drop targets before joining the
	 * new one, so it is never registered with both.
	 */
	public void swapDragController(DragController newController) {
		dragController.removeDropTarget((DragHandler) this);
		this.dragController = newController;
		this.dragController.addDropTarget((DragHandler) this);
	}

	void setFolderIcon(AbstractFolderIcon icon) {
		this.folderIcon = icon;
	}

	/**
	 * Returning true keeps children from adding their text to accessibility events; the folder's
	 * announcements come from sendAccessibilityAnnouncement.
	 */
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	AppListModel getInfo() {
		return folderInfo;
	}

	/**
	 * Needs the views found in onFinishInflate. Sizes the grid before handing the contents to the
	 * paged view, then registers as the model's listener so later changes arrive through the
	 * AppListListener callbacks.
	 */
	void bindFolderInfo(AppListModel folderInfo) {
		this.folderInfo = folderInfo;

		// Adjust grid size to fit the contents
		setupContentForNumItems(folderInfo.contents.size());

		pagedContent.setApps(folderInfo.contents);

		itemsDirty = true;
		updateFocusChain();
		folderInfo.addListener(this);

		if (folderName != null && folderInfo.title != null && !folderName.contentEquals(folderInfo.title)) {
			nameEditText.setText(folderInfo.title);
		} else {
			nameEditText.setText("");
		}

		ResourceManager resourceManager = LauncherApp.getInstance().getResourceManager();
		// A non-zero title color preference overrides the theme color; a non-zero shadow
		// preference adds a shadow of radius 4 offset 2 px down, and zero removes it.
		int folderTitleColor = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getInt("folder.item.title.color", 0);
		if (folderTitleColor != 0) {
			nameEditText.setTextColor(folderTitleColor);
		} else {
			nameEditText.setTextColor(resourceManager.getColor(R.color.folder_title_textcolor));
		}
		int titleShadow = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getInt("folder.item.title.shadow", 0);
		if (titleShadow != 0) {
			nameEditText.setShadowLayer(4, 0, 2, 0xdd000000);
		} else {
			nameEditText.setShadowLayer(0, 0, 0, 0x00000000);
		}

		nameEditText.setHintTextColor(resourceManager.getColor(R.color.folder_title_hint_textcolor));
		nameEditText.setHighlightColor(resourceManager.getColor(R.color.folder_title_highlight_color));
		if (horizontalDivider != null) {
			horizontalDivider.setBackgroundDrawable(resourceManager.getDrawable(R.drawable.folder_2pxbar));
		}
		if (verticalDivider != null) {
			verticalDivider.setImageDrawable(resourceManager.getDrawable(R.drawable.folder_vertical_divider));
		}
		applyIcons(folderInfo);
	}

	/** Puts the theme's pictures on the folder's own buttons for model; a kind of folder adds its own. */
	void applyIcons(AppListModel model) {
	}

	/**
	 * Only acts once the folder sits in a DragLayer; sets the start values, 80% size and fully
	 * transparent, that the open animation grows from.
	 */
	private void prepareForOpen() {
		if (!(getParent() instanceof DragLayer))
			return;

		setScaleX(0.8f);
		setScaleY(0.8f);
		setAlpha(0f);
		openState = 0;
	}

	/**
	 * Grows the folder to full size and opacity over animDuration. When the animation starts
	 * openState becomes 1 and the indicator is hidden; when it ends openState becomes 2, the
	 * current page takes focus, a pending flag change is saved, the finish listener runs and the
	 * indicator updates.
	 */
	public void animateOpen() {
		prepareForOpen();
		if (getParent() instanceof DragLayer) {
			updateLayout();
			Animator openFolderAnim = null;
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
			PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
			PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
			openFolderAnim = ObjectAnimator.ofPropertyValuesHolder(AbstractFolder.this, pvhAlpha, pvhScaleX, pvhScaleY);
			openFolderAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					sendAccessibilityAnnouncement(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, String.format(mContext
							.getString(R.string.folder_opened), pagedContent.getCellCountX(), pagedContent
							.getCellCountY()));
					openState = 1;
					setScrollIndicatorVisible(false);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					openState = 2;
					focusCurrentPage();
					saveIfPending();
					if (onFinishOpenListener != null) {
						onFinishOpenListener.onFinishFolderOpen();
					}
					updateScrollIndicator(false);
				}
			});
			openFolderAnim.setDuration(animDuration);
			openFolderAnim.start();

			// When the edit-mode host has selected apps, the top and bottom dim views are hidden
			// instead of fading dimView in.
			final List<AppInfo> currentMultiAppInfos = launcher.getEditModeHost() == null ? null : launcher.getEditModeHost()
					.getSelectedAppInfos();
			boolean validMultiAppInfos = (currentMultiAppInfos != null && currentMultiAppInfos.size() > 0);
			if (validMultiAppInfos) {
				setVisibilityDimTopView(View.INVISIBLE);
			} else {
				fadeInDimView();
			}
		}

	}

	private void fadeInDimView() {
		if (dimView != null) {
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(dimView, pvhAlpha);
			anim.setDuration(animDuration);
			anim.start();
		}
	}

	/**
	 * Does nothing unless accessibility is enabled; the event is filled from this view before the
	 * text is added.
	 */
	private void sendAccessibilityAnnouncement(int eventType, String text) {
		if (AccessibilityManager.getInstance(mContext).isEnabled()) {
			AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
			onInitializeAccessibilityEvent(event);
			event.getText().add(text);
			AccessibilityManager.getInstance(mContext).sendAccessibilityEvent(event);
		}
	}

	/**
	 * Gives focus to the page the paged view is showing, if it has any pages.
	 */
	private void focusCurrentPage() {
		if (pagedContent.getPageCount() > 0) {

			View child = pagedContent.getPageAt(pagedContent.getCurrentPage());
			if (child != null) {
				child.requestFocus();
			}
		}
	}

	/**
	 * Fades the folder out to 90% size; the end handler tears it down only if the model is not
	 * marked opened again, so a reopen during the fade keeps it attached. Without animation it
	 * tears down at once.
	 */
	public void closeFolder(boolean animate) {
		if (getParent() instanceof DragLayer) {
			if (animate) {

				PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
				PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 0.9f);
				PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 0.9f);
				ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(this, pvhAlpha, pvhScaleX, pvhScaleY);
				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (getInfo() == null || !getInfo().opened) {
							finishCloseNow();
							openState = 0;
						}
					}

					@Override
					public void onAnimationStart(Animator animation) {
						sendAccessibilityAnnouncement(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, mContext
								.getString(R.string.folder_closed));
						openState = 1;
					}
				});

				oa.setDuration(animDuration);
				oa.start();
				fadeOutDimView();
			} else {
				finishCloseNow();
				openState = 0;
			}
		}
	}

	private void fadeOutDimView() {
		if (dimView != null) {
			PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
			ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(dimView, pvhAlpha);
			anim.setDuration(animDuration);
			anim.start();
		}
	}

	/**
	 * Accepts only item types 100, 0 and 1, and only while isFull is false.
	 */
	public boolean acceptDrop(DragObject d) {
		final int itemType = ((ItemInfo) d.dragInfo).itemType;
		final boolean acceptable = itemType == 100
				|| itemType == 0
				|| itemType == 1;
		return acceptable && !isFull();
	}

	/**
	 * Takes the drag centre from Folder.computeDragCenter and moves it up by headerHeight; e.g. a
	 * centre at y 250 with a 60 px header becomes 190.
	 */
	private float[] computeDragPosition(DragObject dragInfo) {
		float[] dragPos = Folder.computeDragCenter(dragInfo.x, dragInfo.y, dragInfo.xOffset, dragInfo.yOffset,
				dragInfo.dragView, null);
		dragPos[1] -= headerHeight;
		return dragPos;
	}

	/**
	 * Entering cancels any pending close and clears hover and the last drop cell, so the next
	 * onDragOver schedules a fresh reorder.
	 */
	public void onDragEnter(DragObject d) {
		suppressIconReturn = false;
		lastDropCell[0] = -1;
		lastDropCell[1] = -1;
		closeTimer.cancel();
		dropHoverState = 0;
		dropLayout = pagedContent.getCurrentDropLayout();

		// Re-insert the dragged item at the cell under the drag position
		if (currentDragInfo != null && !folderInfo.contents.contains(currentDragInfo)) {
			int currentPage = pagedContent.indexOfPage(dropLayout);
			float[] dragPos = computeDragPosition(d);
			dropCell = dropLayout.findNearestArea((int) dragPos[0], (int) dragPos[1], 1, 1, dropCell);
			int index = currentPage * (pagedContent.getCellCountX() * pagedContent.getCellCountY()) + dropCell[0]
					+ dropCell[1] * pagedContent.getCellCountX();
			if (index < folderInfo.contents.size()) {
				folderInfo.contents.add(index, currentDragInfo);
			} else {
				folderInfo.contents.add(currentDragInfo);
				index = folderInfo.contents.size() - 1;
			}
			currentDragInfo.screenId = currentPage;
			currentDragInfo.cellX = index % pagedContent.getCellCountX();
			currentDragInfo.cellY = index / pagedContent.getCellCountX();

			// Regrows the grid for the new count and records the item's new cell as originalCell.
			setupContentForNumItems(getItemCount());
			originalCell[0] = currentDragInfo.cellX;
			originalCell[1] = currentDragInfo.cellY;
		}
	}

	/**
	 * Cancels any pending delayed reorder and applies the move at once with notify true, which
	 * forces the list move even when the cell looks unchanged.
	 */
	protected void updateReorderPreview(int[] originalCell, int[] targetCell) {
		if (dropLayout != null && currentDragInfo != null) {

			reorderTimer.cancel();
			PagedViewCellLayout prevDropLayout = dropLayout;

			int fromPage = pagedContent.indexOfPage(dropLayout.getChildrenLayout());
			reorderItems(originalCell, targetCell, true);

			// This local dropLayout shadows the field. If the page at the same index is now
			// another layout object, it gets the old layout's bounds at once.
			PagedViewCellLayout dropLayout = (PagedViewCellLayout) pagedContent.getPageAt(fromPage);

			if (dropLayout != null && prevDropLayout != dropLayout) {
				dropLayout.layout(prevDropLayout.getLeft(), prevDropLayout.getTop(), prevDropLayout.getRight(),
						prevDropLayout.getBottom());
			}
		}
	}

	/**
	 * Path used by the reorder timer; notify false lets reorderItems skip moves that would not
	 * change the list.
	 */
	private void previewReorder(int[] originalCell, int[] targetCell) {
		reorderItems(originalCell, targetCell, false);
	}

	/**
	 * Moves currentDragInfo within folderInfo.contents to the index of targetCell on the drop
	 * page, then renumbers every item's page and cell from its list position and flags those that
	 * changed with requiresDbUpdate for saveMovedItems.
	 */
	private void reorderItems(int[] originalCell, int[] targetCell, boolean notify) {
		if (dropLayout != null && currentDragInfo != null) {

			int page = pagedContent.indexOfPage(dropLayout.getChildrenLayout());
			// Does nothing when the drop layout is not one of the paged view's current pages.
			if (page < 0)
				return;

			final int offset = pagedContent.getCellCountX() * pagedContent.getCellCountY();
			final int pageFirstIndex = page * offset;

			// E.g. page 1 of a 4 by 3 grid has pageFirstIndex 12, and target cell (1, 2) gives 12
			// + 1 + 8 = 21. The item is found by equals, and fromIndex stays -1 when it is absent.
			int newIndex = pageFirstIndex + targetCell[0] + targetCell[1] * pagedContent.getCellCountX();
			int fromIndex = -1;
			for (int i = 0; i < folderInfo.contents.size(); i++) {
				if (folderInfo.contents.get(i).equals(currentDragInfo)) {
					fromIndex = i;
					break;
				}
			}

			// stayedInSamePosition compares against the item's stored page and cell;
			// movedToLastEmptyCell covers a drop on an empty cell past the end while the item is
			// already last, where the list would not change.
			boolean stayedInSamePosition = currentDragInfo.screenId == page && currentDragInfo.cellX == targetCell[0]
					&& currentDragInfo.cellY == targetCell[1];
			boolean movedToLastEmptyCell = newIndex >= folderInfo.contents.size()
					&& fromIndex == folderInfo.contents.size() - 1;
			if (notify || !stayedInSamePosition && !movedToLastEmptyCell) {
				folderInfo.contents.remove(currentDragInfo);

				if (newIndex < folderInfo.contents.size()) {
					folderInfo.contents.add(newIndex, currentDragInfo);
				} else {
					folderInfo.contents.add(currentDragInfo);
					newIndex = folderInfo.contents.size() - 1;
				}

				// update cell position:
				for (int i = 0; i < folderInfo.contents.size(); ++i) {
					final ItemInfo item = folderInfo.contents.get(i);
					final int page1 = i / offset;
					final int cellIndex = i % offset;
					final int cx = cellIndex % pagedContent.getCellCountX();
					final int cy = cellIndex / pagedContent.getCellCountX();
					if (item.screenId != page1 || item.cellX != cx || item.cellY != cy) {
						item.requiresDbUpdate = true;
					}
					item.cellX = cx;
					item.cellY = cy;
					item.screenId = page1;
				}

				// If the item stays on its page only that page's views slide aside; otherwise the
				// page is rebuilt from the list and laid out again.
				if (newIndex / offset == fromIndex / offset) {
					shiftItemsAside(originalCell, targetCell);
				} else {
					pagedContent.syncPageItems(page, true);
					pagedContent.requestLayout();
				}

				// targetCell is rewritten with the cell the item really took; e.g. appended at
				// index 17 on page 1 of a 4 by 3 grid gives dest 5, cell (1, 1). The item's own
				// cell is then taken from this.originalCell, which shiftItemsAside advances in
				// place when that is the array it was given.
				final int dest = newIndex - pageFirstIndex;

				targetCell[0] = dest % pagedContent.getCellCountX();
				targetCell[1] = dest / pagedContent.getCellCountX();
				currentDragInfo.cellX = this.originalCell[0];
				currentDragInfo.cellY = this.originalCell[1];
				currentDragInfo.screenId = page;
			}
		}
	}

	/**
	 * True when cella comes later in reading order, on a lower row or further right on the same
	 * row; e.g. (0, 2) is after (3, 1), and a cell is never after itself.
	 */
	boolean isAfterCell(int[] cella, int[] cellb) {
		return (cella[1] > cellb[1] || (cella[1] == cellb[1]) && (cella[0] > cellb[0]));
	}

	/**
	 * Slides each view between origin and target one cell toward the origin, in reading order, so
	 * the gap follows the drag. After each move cellOrigin takes the moved view's old cell, the
	 * next free one. Each 230 ms move starts later than the last by a step of 30 ms shrinking by
	 * 0.9, giving delays 0, 30, 57, 81 as the int sum truncates.
	 */
	private void shiftItemsAside(int[] cellOrigin, int[] cellTarget) {
		if (dropLayout != null && currentDragInfo != null) {
			int delay = 0;
			float dist = 30;
			boolean greaterThan = isAfterCell(cellTarget, cellOrigin);
			if (greaterThan) {
				// Here col holds a row index. When the origin is in the last column, forward
				// scanning begins on the next row.
				int startColumn = cellOrigin[0] >= pagedContent.getCellCountX() - 1 ? cellOrigin[1] + 1
						: cellOrigin[1];
				float forwardDist = 30;

				for (int col = startColumn; col <= cellTarget[1]; col++) {
					// On the origin's row scanning starts just after the origin, on later rows at
					// column 0; rows above the target's row run to the last column, and the
					// target's row stops at the target column.
					int startX = col == cellOrigin[1] ? cellOrigin[0] + 1 : 0;
					int endX = col < cellTarget[1] ? pagedContent.getCellCountX() - 1 : cellTarget[0];
					for (int i = startX; i <= endX; i++) {
						View v = dropLayout.getChildAtCell(i, col);
						if (dropLayout.animateChildToPosition(v, cellOrigin[0], cellOrigin[1], 230, delay)) {
							cellOrigin[0] = i;
							cellOrigin[1] = col;
							delay += forwardDist;
							forwardDist *= 0.9;
						}
					}
				}
			} else {
				// Backward case: when the origin is in column 0 scanning begins on the row above,
				// and each row runs right to left down to the target column on the target's row.
				int startCol = cellOrigin[0] == 0 ? cellOrigin[1] - 1 : cellOrigin[1];

				for (int col = startCol; col >= cellTarget[1]; col--) {
					int startX = col == cellOrigin[1] ? cellOrigin[0] - 1 : pagedContent.getCellCountX() - 1;
					int endX = col > cellTarget[1] ? 0 : cellTarget[0];
					for (int i = startX; i >= endX; i--) {
						View v = dropLayout.getChildAtCell(i, col);
						if (dropLayout.animateChildToPosition(v, cellOrigin[0], cellOrigin[1], 230, delay)) {
							cellOrigin[0] = i;
							cellOrigin[1] = col;
							delay += dist;
							dist *= 0.9;
						}
					}
				}
			}
		}
	}

	/**
	 * Updates the edge hover state, redrawing and restarting the hover timer on change. Unless
	 * pages are scrolling, it finds the nearest cell and reschedules the reorder when the page or
	 * cell changed, so a reorder fires only after the pointer rests on one cell for REORDER_DELAY,
	 * 150 ms.
	 */
	public void onDragOver(DragObject d) {
		final int hoverRegion = getHoverRegion(d.x, d.y);
		if (this.dropHoverState != hoverRegion) {
			this.dropHoverState = hoverRegion;
			hoverTimer.cancel();
			invalidate();
		}

		startPageHoverTimer();

		// While pages scroll the hover timer just started is cancelled and no cell is computed.
		if (pagedContent.isPageMoving()) {
			hoverTimer.cancel();

		} else {

			final float[] dragPos = computeDragPosition(d);

			// Apps may be reordered. We check what the touch position would
			// ideally result in, and if it is different from what our
			// current reorder position is then we start a new timer to realize
			// it.
			final int oldPage = dropLayout != null ? pagedContent.indexOfPage(dropLayout.getChildrenLayout()) : -1;
			// The drop layout follows the page currently shown, so a page flip counts as a change
			// even when the cell coordinates match.
			dropLayout = pagedContent.getCurrentDropLayout();

			if (this.dropLayout != null) {
				final int newPage = pagedContent.indexOfPage(dropLayout.getChildrenLayout());
				dropCell = dropLayout.findNearestArea((int) dragPos[0], (int) dragPos[1], 1, 1, dropCell);

				if (oldPage != newPage || dropCell[0] != lastDropCell[0] || dropCell[1] != lastDropCell[1]) {
					reorderTimer.cancel();
					reorderTimer.setOnFireListener(reorderListener);
					reorderTimer.schedule(REORDER_DELAY);
					lastDropCell[0] = dropCell[0];
					lastDropCell[1] = dropCell[1];
					needsReposition = true;
				}
			}
		}
	}

	/**
	 * Asks the launcher to close the folder, removes a still-dragged item from the model, clears
	 * the drag references and sets pendingReload so finishCloseNow rebuilds the grid.
	 */
	public void finishClose() {
		launcher.closeFolder();
		itemsDirty = true;
		if (currentDragInfo != null) {
			folderInfo.remove(currentDragInfo);
		}
		currentDragInfo = null;
		draggedView = null;
		suppressUpdates = false;
		pendingReload = true;
	}

	private static final int REORDER_DELAY = 150;

	public void onDragExit(DragObject d) {
		// Only an unfinished drag leaving the folder schedules a close; a completed drop does not.
		if (!d.dragComplete) {
			closeTimer.setOnFireListener(closeListener);
			closeTimer.schedule(800);
		}

		reorderTimer.cancel();
		dropHoverState = 0;
		hoverTimer.cancel();
	}

	public void setSuppressIconReturnOnDropFail(boolean suppress) {
		suppressIconReturn = suppress;
	}

	/**
	 * Runs on the folder as drag source. A failed drop hands the item back to the folder icon
	 * unless suppressed, and a pending closeTimer at that moment sets emptiedDuringDrag. A drop on
	 * another target while a close is pending finishes the close at once.
	 */
	public void onDropCompleted(View target, DragObject d, boolean success, boolean isPreInstall) {
		if (success) {
			if (closeAfterDrag && !dragOutsideFolder) {
				onNearlyEmpty();
			}
		} else {
			if (!suppressIconReturn) {
				folderIcon.onDrop(d);
			}
			if (closeTimer.isPending()) {
				emptiedDuringDrag = true;
			}
			pagedContent.setBlockMultiSelDrawing(false);
		}
		if (target != this) {
			if (closeTimer.isPending()) {
				closeTimer.cancel();
				finishClose();
			}
		}
		// Every drag field is reset whether the drop succeeded or not, and positions changed by
		// reorders are written last.
		closeAfterDrag = false;
		isDragging = false;
		dragOutsideFolder = false;
		itemsDirty = true;
		currentDragInfo = null;
		draggedView = null;
		suppressUpdates = false;
		dropHoverState = 0;
		dropLayout = null;

		pagedContent.setDragInfo(null);

		hoverTimer.cancel();
		saveMovedItems();
	}

	/**
	 * Only in sortMode 0: writes the position of each item in this folder flagged
	 * requiresDbUpdate, and clears the flag on every item, including ones in other containers.
	 */
	private void saveMovedItems() {
		if (sortMode == 0) {
			for (int i = 0; i < folderInfo.contents.size(); i++) {
				final ItemInfo item = folderInfo.contents.get(i);
				if (item.container == folderInfo.id && item.requiresDbUpdate) {
					LauncherModel.moveItemInDatabase(launcher, item, folderInfo.id, item.screenId, item.cellX,
							item.cellY);
				}
				item.requiresDbUpdate = false;
			}
		}
	}

	/**
	 * Mark the folder as dragged outside of its viewing area.
	 */
	public void markDragOutside() {
		if (isDragging) {
			dragOutsideFolder = true;
		}
	}

	public boolean isDropEnabled() {
		return true;
	}

	public DragHandler getDropTargetDelegate(DragObject d) {
		return null;
	}

	/**
	 * Grows or shrinks the grid one step per pass until a pass changes nothing. E.g. 5 items from
	 * 0 by 0 with maxima 4 by 4 go 1x1, 2x1, 2x2, 3x2 (columns by rows) and stop at 6 cells; then
	 * 2 items shrink 3x2 to 2x2 and 2x1. An empty folder ends at 0 by 0. Once both maxima are
	 * reached growth stops and extra items go onto further pages.
	 */
	protected void setupContentDimensions(int count) {

		int oldCountX = pagedContent.getCellCountX();
		int oldCountY = pagedContent.getCellCountY();
		
		boolean done = false;
		while (!done) {
			int newCountX = oldCountX;
			int newCountY = oldCountY;
			int capacity = oldCountX * oldCountY;
			if (count > capacity) {
				// Adds a row when columns outnumber rows or columns are at their maximum, as long
				// as rows are below maxCountY; otherwise adds a column.
				if ((oldCountX > oldCountY && oldCountY != maxCountY) || oldCountX >= maxCountX) {
					if (oldCountY < maxCountY) {
						newCountY = oldCountY + 1;
					}
				} else {
					newCountX = oldCountX + 1;
				}
				 
				// must not be zero.
				if(newCountY == 0) 
					newCountY++;
				
			} else {
				
				// Shrinking removes a row when the rest still holds count and rows are at least
				// columns, otherwise a column if the rest still holds count.
				if((oldCountY -1) * oldCountX >= count && oldCountY >= oldCountX) {
					newCountY = Math.max(0, oldCountY - 1);	
				} else if(oldCountY <= maxCountY && (oldCountX -1) * oldCountY >= count) {
					newCountX = Math.max(0, oldCountX - 1);
				}
			}

			done = newCountX == oldCountX && newCountY == oldCountY;
			oldCountX = newCountX;
			oldCountY = newCountY;
		}

		pagedContent.setCellCount(oldCountX, oldCountY);
		updateLayoutSizes(count);
	}

	/**
	 * Never true while overflow is allowed.
	 */
	public boolean isFull() {
		return !allowsOverflow && getItemCount() >= maxItems;
	}

	/**
	 * Installs DragLayer params with customPosition when none are set, then lets the subclass lay
	 * the folder out.
	 */
	protected void setupContentForNumItems(int count) {
		setupContentDimensions(count);
		final DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();
		if (lp == null) {
			final DragLayer.DragLayerParams dlp = new DragLayer.DragLayerParams(0, 0);
			dlp.customPosition = true;
			setLayoutParams(dlp);
		}

		updateLayout();
	}

	protected abstract void updateLayout();

	protected abstract void onNearlyEmpty();

	/**
	 * The size comes from the grid's page content plus padding, header and marker, not from the
	 * parent's specs, and each child gets exactly the grid width. E.g. padding 16 per side,
	 * content 300 by 400, header 60 and marker 20 give 332 by 512.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight() + pagedContent.getPageContentWidth();
		int height = getPaddingTop() + getPaddingBottom() + pagedContent.getPageContentHeight() + headerHeight
				+ positionMarkerHeight;

		pagedContent.measure(MeasureSpec.makeMeasureSpec(pagedContent.getPageContentWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(pagedContent.getPageContentHeight(), MeasureSpec.EXACTLY));

		final int etcHeight = headerHeight;

		etcLayout.measure(MeasureSpec.makeMeasureSpec(pagedContent.getPageContentWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(etcHeight, MeasureSpec.EXACTLY));

		if (positionMarker != null) {
			positionMarker.measure(MeasureSpec.makeMeasureSpec(pagedContent.getPageContentWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(positionMarkerHeight, MeasureSpec.EXACTLY));
		}

		horizontalDivider.measure(MeasureSpec.makeMeasureSpec(pagedContent.getPageContentWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(dividerHeight, MeasureSpec.EXACTLY));

		setMeasuredDimension(width, height);
	}

	/**
	 * The first layout gives the folder a width, which setInitialStateToView needs to park the
	 * button row off to the side.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (needsInitialState) {
			setInitialStateToView();
			needsInitialState = false;
		}
	}

	/**
	 * Sorts the contents unless sortMode is 2; in sortMode 0 each item's list position becomes its
	 * page and cell, and items that moved, are unsaved (id -1) or flagged are batched into one
	 * database move when the folder has an id. Page data is rebuilt only if the count changed or
	 * an unsaved item was seen.
	 */
	private void updateLayoutSizes(int count) {
		int oldCount = lastContentSize;
		lastContentSize = count;
		try {
			if (sortMode != 2) {
				Collections.sort(folderInfo.contents, sortMode == 1 ? alphabeticalComparator
						: positionComparator);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int pageSize = pagedContent.getCellCountX() * pagedContent.getCellCountY();
		// A 0 by 0 grid has no cells; page data is refreshed and the division by pageSize below is
		// avoided.
		if (pageSize == 0) {
			pagedContent.invalidatePageData();
			return;
		}

		final ArrayList<ItemInfo> updates = new ArrayList<ItemInfo>();
		boolean needsResort = false;
		for (int index = 0; index < folderInfo.contents.size(); ++index) {
			final ItemInfo item = folderInfo.contents.get(index);
			final int page = index / pageSize;
			final int cellIndex = index % pageSize;
			final int cx = cellIndex % pagedContent.getCellCountX();
			final int cy = cellIndex / pagedContent.getCellCountX();

			if (item.id == -1) {
				needsResort = true;
			}
			if (sortMode == 0 && (item.id == -1 || item.cellX != cx
					|| item.cellY != cy || item.screenId != page || item.requiresDbUpdate)) {
				item.requiresDbUpdate = false;
				item.cellX = cx;
				item.cellY = cy;
				item.screenId = page;
				if (folderInfo.id != -1) {
					LauncherModel.addItemMoveToBatch(launcher, item, folderInfo.id, item.screenId, item.cellX,
							item.cellY, updates);
				}
			}
		}

		if (updates.size() > 0) {
			LauncherModel.moveItemsInDatabase(getContext(), updates);
		}

		if (oldCount != count || needsResort) {
			pagedContent.invalidatePageData();
		}
	}
	
	public int getItemCount() {
		return folderInfo.contents.size();
	}

	public View getViewAtIndex(int index) {
		return null;
	}

	protected void saveIfPending() {
		// Flag value 2 is reset to 0 and the folder row rewritten once the opening animation has
		// ended.
		if (launcher == null)
			return;
		if (folderInfo.flags == 2) {
			folderInfo.flags = 0;
			LauncherModel.updateItemInDatabase(launcher, folderInfo);
		}
	}

	/**
	 * Removes the dim view and the folder from the DragLayer, leaves the drop targets, moves focus
	 * to the folder icon and returns to page 0 before rebuilding.
	 */
	protected void finishCloseNow() {
		DragLayer dragLayer = (DragLayer) getParent();
		if (dragLayer != null) {
			if (dimView != null) {
				dragLayer.removeView(dimView);
			}
			dragLayer.removeView(AbstractFolder.this);
			this.dragController.removeDropTarget((DragHandler) this);
			clearFocus();
			folderIcon.requestFocus();
			// Reset the scroll and focus
			pagedContent.setCurrentPage(0);

			// With pendingReload the grid is rebuilt fully, and zeroing lastContentSize forces
			// fresh page data whenever items remain; otherwise page data is only invalidated.
			if (pendingReload) {
				lastContentSize = 0;
				setupContentForNumItems(getItemCount());
				pendingReload = false;
			} else {
				pagedContent.invalidatePageData();
			}

			// One item or none left: onNearlyEmpty runs now if no drag is active and the folder
			// was not emptied by a failed drop, or after the drag through closeAfterDrag.
			if (getItemCount() <= 1) {
				if (!isDragging && !emptiedDuringDrag) {
					onNearlyEmpty();
				} else if (isDragging) {
					closeAfterDrag = true;
				}
			}
			emptiedDuringDrag = false;
		}
	}

	/**
	 * Points the title's focus in all four directions at the last item's view when getViewAtIndex
	 * finds one.
	 */
	private void updateFocusChain() {
		final View last = getViewAtIndex(getItemCount() - 1);
		getViewAtIndex(getItemCount() - 1);

		if (last != null) {
			nameEditText.setNextFocusDownId(last.getId());
			nameEditText.setNextFocusRightId(last.getId());
			nameEditText.setNextFocusLeftId(last.getId());
			nameEditText.setNextFocusUpId(last.getId());
		}
	}

	// AppListListener implementation
	@Override
	public void onAdd(AppListModel info, List<? extends ItemInfo> items) {
		// Each item gets its list index as screenId, so positionComparator keeps list order, and
		// all are flagged for a database write before updateLayoutSizes renumbers pages and cells.
		// Runs inline on the main thread, otherwise posted to it, since it touches views.
		itemsDirty = true;
		if (!suppressUpdates) {
			final List<ItemInfo> contents = folderInfo.contents;
			Runnable task = new Runnable() {
				public void run() {
					for (int i = 0; i < contents.size(); ++i) {
						ItemInfo item = contents.get(i);
						item.screenId = i;
						item.requiresDbUpdate = true;
					}
					setupContentForNumItems(getItemCount());
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				post(task);
			}
		}
	}

	/**
	 * Unlike onAdd it ignores suppressUpdates. During an animation only pendingReload is set;
	 * otherwise the grid resizes at once. One item or none left while not dragging calls
	 * onNearlyEmpty.
	 */
	@Override
	public void onRemove(AppListModel info, final List<? extends ItemInfo> appsBeingRemoved) {
		itemsDirty = true;
		Runnable task = new Runnable() {
			public void run() {
				if (openState == 1) {
					AbstractFolder.this.pendingReload = true;
				} else {
					setupContentForNumItems(getItemCount());
				}
				if (getItemCount() <= 1 && !isDragging) {
					onNearlyEmpty();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			post(task);
		}
	}

	/**
	 * New items get the current item count as screenId. When something was removed the resize
	 * happens once, in the removal branch, where an animation defers it through pendingReload.
	 */
	@Override
	public void onAddAndRemove(AppListModel info, final List<? extends ItemInfo> appsAdded,
			final List<? extends ItemInfo> appsRemoved) {
		itemsDirty = true;
		if (!suppressUpdates) {
			final boolean hasRemoved = appsRemoved != null && appsRemoved.size() > 0;
			Runnable task = new Runnable() {
				public void run() {
					if (appsAdded != null) {
						for (ItemInfo item : appsAdded) {
							item.screenId = getItemCount();
						}
						if (!hasRemoved) {
							setupContentForNumItems(getItemCount());
						}
					}
					if (hasRemoved) {
						if (openState == 1) {
							AbstractFolder.this.pendingReload = true;
						} else {
							setupContentForNumItems(getItemCount());
						}
						if (getItemCount() <= 1 && !isDragging) {
							onNearlyEmpty();
						}
					}
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				task.run();
			} else {
				post(task);
			}
		}
	}

	/**
	 * Refreshes icon and title both on the grid view holding the item and on the dragged view when
	 * the item is the one being dragged.
	 */
	@Override
	public void onItemUpdated(AppListModel info, ItemInfo item) {
		itemsDirty = true;
		View v = findViewForItem(item);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			tv.setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(item.getIcon(iconCache), 1f),
					null, null);
			tv.setText(item.title);
		}
		if (draggedView instanceof TextView && item == currentDragInfo) {
			TextView tv = (TextView) draggedView;
			tv.setCompoundDrawablesWithIntrinsicBounds(null, new ScaledIconDrawable(item.getIcon(iconCache), 1f),
					null, null);
			tv.setText(item.title);
		}
	}

	/**
	 * Always runs on the main thread; unlike onRemove it calls onNearlyEmpty even during a drag,
	 * and outside an animation it forces fresh page data by zeroing lastContentSize.
	 */
	@Override
	public void onContentsChanged(AppListModel info) {
		Runnable task = new Runnable() {
			public void run() {
				itemsDirty = true;
				if (openState == 1) {
					AbstractFolder.this.pendingReload = true;
				} else {
					lastContentSize = 0;
					setupContentForNumItems(getItemCount());
				}
				if (getItemCount() <= 1) {
					onNearlyEmpty();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			post(task);
		}
	}

	/**
	 * Scans every cell of every page and matches tags by identity; returns null when no view holds
	 * the item.
	 */
	protected View findViewForItem(ItemInfo info) {
		final int pageCount = pagedContent.getPageCount();
		for (int i = 0; i < pageCount; i++) {
			final AbstractCellLayout grid = (AbstractCellLayout) pagedContent.getPageAt(i);
			for (int y = 0; y < grid.getCellCountY(); y++) {
				for (int x = 0; x < grid.getCellCountX(); x++) {
					final View view = grid.getChildAtCell(x, y);
					if (view != null && view.getTag() == info) {
						return view;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Drops every cached drawable so new icons are built on request; the focus chain is updated on
	 * a later UI pass.
	 */
	@Override
	public void onItemsChanged(AppListModel info) {
		itemsDirty = true;
		drawableCache.clear();
		post(new Runnable() {
			@Override
			public void run() {
				updateFocusChain();
			}
		});
	}

	/**
	 * Text being typed during a rename is not overwritten by model title changes.
	 */
	@Override
	public void onTitleChanged(AppListModel appListModel, CharSequence charSequence) {
		if (nameEditText != null && !renaming) {
			nameEditText.setText(charSequence);
		}
	}

	/**
	 * Rebuilds only while itemsDirty: takes the first columns * rows items, e.g. 9 of 20 in a 3 by
	 * 3 grid, and makes sure each has a cached drawable. The cache is cleared first when it holds
	 * more than a page plus a row, 12 for 3 by 3. The same list object is returned each time.
	 */
	public ArrayList<ItemInfo> getItemsInReadingOrderOnFirstPage() {
		if (itemsDirty) {
			// Update itemsInReadingOrder
			itemsInReadingOrder.clear();
			int max = pagedContent.getCellCountX() * pagedContent.getCellCountY();
			if (drawableCache.size() > max + pagedContent.getCellCountX()) {
				drawableCache.clear();
			}
			for (int i = 0; i < folderInfo.contents.size() && i < max; ++i) {
				ItemInfo item = folderInfo.contents.get(i);
				itemsInReadingOrder.add(item);
				Drawable d = (Drawable) drawableCache.get(item);
				if (d == null) {
					d = new ScaledIconDrawable(item.getIcon(iconCache), 1f);
					drawableCache.put(item, d);
				}
			}
			itemsDirty = false;
		}
		return itemsInReadingOrder;
	}

	/**
	 * Returns null for an empty folder; otherwise also makes sure the last item has a cached
	 * drawable.
	 */
	public ItemInfo getLastItem() {
		final int count = folderInfo.contents.size();
		ItemInfo ret = null;
		if (count > 0) {
			ret = folderInfo.contents.get(count-1);

			Drawable d = (Drawable) drawableCache.get(ret);
			if (d == null) {
				d = new ScaledIconDrawable(ret.getIcon(iconCache), 1f);
				drawableCache.put(ret, d);
			}
		}
		return ret;
	}

	/**
	 * Builds and caches a scaled drawable on first request for an item.
	 */
	public Drawable getItemDrawable(ItemInfo item) {
		Drawable d = (Drawable) drawableCache.get(item);
		if (d == null) {
			Bitmap icon = item.getIcon(iconCache);
			d = new ScaledIconDrawable(icon, 1f);
			drawableCache.put(item, d);
		}
		return d;
	}

	/**
	 * Marks the cache stale and tells the paged view cell info is updated only in mode 0; the
	 * contents are re-sorted on the next updateLayoutSizes, not here.
	 */
	public void setSortMode(int mode) {
		sortMode = mode;
		itemsDirty = true;
		pagedContent.setCellInfoUpdated(mode == 0);
	}

	@Override
	public void getLocationInDragLayer(final int[] pos) {
		launcher.getDragLayer().getLocationInDragLayer(this, pos);
	}

	/** The folder lies in the DragLayer itself, so its hit rectangle is the layer's. */
	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		getHitRect(outRect);
	}

	/** A folder takes no fling; the remove target does. */
	@Override
	public void onFlingToDelete(DragObject d, int x, int y, PointF vec) {
	}

	/**
	 * Focus on the title starts a rename.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == nameEditText && hasFocus) {
			beginRename();
		}
	}

	/**
	 * Removes the item from the model, which notifies this folder, and deletes its database row.
	 */
	public void removeItem(ShortcutInfo info) {
		folderInfo.remove(info);
		LauncherModel.deleteItemFromDatabase(launcher, info);
	}

	/**
	 * Draws the edge highlight over the children, at the left or right inner edge per
	 * dropHoverState, spanning the grid height from the top padding.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dropHoverState != 0) {
			if (dropHoverState == 1) {
				Drawable d = LauncherApp.getInstance().getResourceManager().getDrawable(R.drawable.page_hover_left_holo);
				d.setBounds(getPaddingLeft(), getPaddingTop(),
						getPaddingLeft() + d.getIntrinsicWidth(), getPaddingTop() + pagedContent.getHeight());
				d.draw(canvas);
			} else if (dropHoverState == 2) {
				Drawable d = LauncherApp.getInstance().getResourceManager().getDrawable(R.drawable.page_hover_right_holo);
				int x = getWidth() - getPaddingRight() - d.getIntrinsicWidth();
				d.setBounds(x, getPaddingTop(), x + d.getIntrinsicWidth(), getPaddingTop() + pagedContent.getHeight());
				d.draw(canvas);
			}
		}
	}

	protected void setVisibilityDimTopView(int visibility) {
		if (dimTopView != null) {
			dimTopView.setVisibility(visibility);
		}
		if (dimBottomView != null) {
			dimBottomView.setVisibility(visibility);
		}
	}

	/**
	 * Same move and renumbering as reorderItems but without sliding views; an index past the end
	 * appends. Zeroing lastContentSize makes the following resize rebuild page data.
	 */
	protected void moveItemTo(ItemInfo item, int destIndex) {
		folderInfo.contents.remove(item);

		if (destIndex < folderInfo.contents.size()) {
			folderInfo.contents.add(destIndex, item);
		} else {
			folderInfo.contents.add(item);
		}

		// update cell position:
		final int offset = pagedContent.getCellCountX() * pagedContent.getCellCountY();
		for (int j = 0; j < folderInfo.contents.size(); ++j) {
			final ItemInfo it = folderInfo.contents.get(j);
			final int page = j / offset;
			final int cellIndex = j % offset;
			final int cx = cellIndex % pagedContent.getCellCountX();
			final int cy = cellIndex / pagedContent.getCellCountX();
			if (it.screenId != page || it.cellX != cx || it.cellY != cy) {
				it.requiresDbUpdate = true;
			}
			it.cellX = cx;
			it.cellY = cy;
			it.screenId = page;
		}

		itemsDirty = true;

		lastContentSize = 0;
		setupContentDimensions(getItemCount());
	}

	/**
	 * Slides buttonLayout to x 0 while nameLayout slides a full folder width right, both over 300
	 * ms with deceleration; the listeners show both during the slide and hide the name at the end
	 * unless cancelled. Without animation only visibility changes and nameLayout keeps its offset.
	 */
	public void showMoreButtons(boolean isAnimate) {
		if (isAnimate) {
			if (runningAnimator != null) {
				runningAnimator.cancel();
			}

			int buttonDistance = getWidth();

			buttonLayout.setTranslationY(0);
			nameLayout.setTranslationY(0);

			AnimatorSet animatorSet = new AnimatorSet();

			ObjectAnimator buttonsAnimator =
					ObjectAnimator.ofFloat(buttonLayout, "translationX", 0.0f);
			buttonsAnimator.setDuration(300);
			buttonsAnimator.setInterpolator(decelerateInterpolator);
			buttonsAnimator.addListener(showButtonsListener.setTarget(buttonLayout, View.VISIBLE));

			ObjectAnimator nameAnimator =
					ObjectAnimator.ofFloat(nameLayout, "translationX", buttonDistance);
			nameAnimator.setDuration(300);
			nameAnimator.setInterpolator(decelerateInterpolator);
			nameAnimator.addListener(showNameListener.setTarget(nameLayout, View.INVISIBLE));

			animatorSet.playTogether(buttonsAnimator, nameAnimator);
			animatorSet.start();
		} else {
			buttonLayout.setTranslationX(0);
			buttonLayout.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reverse of showMoreButtons: the buttons slide a folder width right and end invisible while
	 * the name slides back to 0 and stays visible.
	 */
	public void hideMoreButtons(boolean isAnimate) {
		if (isAnimate) {
			if (runningAnimator != null) {
				runningAnimator.cancel();
			}

			int buttonDistance = getWidth();

			buttonLayout.setTranslationY(0);
			nameLayout.setTranslationY(0);

			AnimatorSet animatorSet = new AnimatorSet();

			ObjectAnimator buttonsAnimator =
					ObjectAnimator.ofFloat(buttonLayout, "translationX", buttonDistance);
			buttonsAnimator.setDuration(300);
			buttonsAnimator.setInterpolator(decelerateInterpolator);
			buttonsAnimator.addListener(showButtonsListener.setTarget(buttonLayout, View.INVISIBLE));

			ObjectAnimator nameAnimator =
					ObjectAnimator.ofFloat(nameLayout, "translationX", 0.0f);
			nameAnimator.setDuration(300);
			nameAnimator.setInterpolator(decelerateInterpolator);
			nameAnimator.addListener(showNameListener.setTarget(nameLayout, View.VISIBLE));

			animatorSet.playTogether(buttonsAnimator, nameAnimator);
			animatorSet.start();
		} else {
			buttonLayout.setVisibility(View.INVISIBLE);
			nameLayout.setVisibility(View.VISIBLE);
		}
	}

	public boolean isMoreVisible() {
		return buttonLayout != null && buttonLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Parks the button row one folder width to the right and hidden, with the name at rest; run on
	 * first layout and by FolderAnimationHelper.openFolder.
	 */
	public void setInitialStateToView() {
		if (buttonLayout != null) {
			buttonLayout.setTranslationX(getWidth());
			buttonLayout.setVisibility(View.INVISIBLE);
		}
		if (nameLayout != null) {
			nameLayout.setTranslationX(0);
			nameLayout.setVisibility(View.VISIBLE);
		}
		setScrollIndicatorVisible(false);
	}

	/**
	 * Makes its target visible when an animation starts and applies hiddenVisibility when it ends
	 * uncancelled; cancelled resets at each start, so one instance serves every animation, and
	 * setTarget returns it for inline use.
	 */
	protected class VisibilityAnimatorListener extends AnimatorListenerAdapter {
		private View targetView;
		int hiddenVisibility;
		private boolean cancelled = false;

		public VisibilityAnimatorListener setTarget(View v, int hiddenVisibility) {
			this.targetView = v;
			this.hiddenVisibility = hiddenVisibility;
			return this;
		}

		public void onAnimationStart(Animator animation) {
			targetView.setVisibility(View.VISIBLE);
			cancelled = false;
		}

		public void onAnimationEnd(Animator animation) {
			if (!cancelled) {
				targetView.setVisibility(hiddenVisibility);
			}
		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			cancelled = true;
		}
	}

	protected void startPageHoverTimer() {
		// Schedules only while over an edge and when no flip is pending. After 400 ms it snaps one
		// page left for state 1 or right for state 2 and sets dropCell to -1, so isPreviewing
		// stays false until onDragOver finds a cell on the new page.
		if (dropHoverState != 0 && !hoverTimer.isPending()) {
			hoverTimer.setOnFireListener(new DelayTimer.OnFireListener() {
				public void onFire(DelayTimer v) {
					int hoverDir = dropHoverState == 1 ? -1 : 1;
					int currentPage = pagedContent.getCurrentPage() + hoverDir;
					pagedContent.snapToPage(currentPage);
					needsReposition = true;
					dropCell[0] = -1;
					dropCell[1] = -1;
				}
			});
			hoverTimer.schedule(400);
		}
	}

	/**
	 * Returns the page hover region for the passed coordinates.
	 * 
	 * @return 1 for left hover region, 0 for not hovering, 2 for right hover
	 *         region
	 */
	protected int getHoverRegion(int x, int y) {
		// With more than one page, y strictly inside the folder and x within scrollZone of a side
		// count as edges; e.g. width 600 and scrollZone 40: x 30 gives 1, x 570 gives 2, x 560
		// gives 0.
		if (pagedContent.getPageCount() > 1) {
			if (y > 0 && y < getHeight()) {
				if (x < scrollZone) {
					return 1;
				} else if (x > getWidth() - scrollZone) {
					return 2;
				}
			}
		}

		return 0;
	}
	
	public void prepareDragView(final ItemInfo info, final View view, final Rect outRect) {
		pagedContent.setDropInfo(info, view, outRect);
	}

	/**
	 * With several pages it snaps to the item's page; on a single page it asks the paged view to
	 * show the item's index. An item not found changes nothing.
	 */
	public void setFocusIcon(ItemInfo info) {
		int idx = pagedContent.indexOfApp(info);
		if (idx >= 0) {
			if (pagedContent.hasMultiplePages()) {
				idx = pagedContent.pageOfApp(info);
				pagedContent.snapToPage(idx, 1);
			} else {
				pagedContent.showItem(idx);
			}
		}
	}

	/**
	 * False after the hover timer has reset dropCell to -1.
	 */
	public boolean isPreviewing() {
		return dropCell[0] > -1 && dropCell[1] > -1;
	}

	@Override
	public boolean isDragAllowed() {
		return true;
	}

	@Override
	public void computeSmartSize(DragObject dragObject, int x, int y, PointF smartSize) {
	}

	@Override
	public void onDragSourceDone() {
		// The drag that started here has ended, so the launcher leaves spring-loaded drag mode.
		launcher.exitSpringLoadedDragMode();
	}
	
	/**
	 * Ignored with one page or none.
	 */
	public void setScrollIndicatorVisible(boolean visible) {
		if (pagedContent != null && positionMarker != null) {
			if (pagedContent.getPageCount() <= 1) {
				return;
			}
			pagedContent.showScrollingIndicator(visible);
		}
	}

	public void updateScrollIndicator(boolean hidden) {
		if (pagedContent != null && positionMarker != null) {
			// A single page or none always hides the indicator, whatever was asked.
			if (pagedContent.getPageCount() <= 1) {
				hidden = true;
			}
			pagedContent.updateScrollingIndicator(hidden);
		}
	}

	public void setupAppNameVisiblity(boolean animate) {
		if (pagedContent != null && launcher != null) {
			pagedContent.setupAppNameVisiblity(animate);
		}
	}

	protected abstract void updateLayoutPlaceholder();

	/**
	 * Static steps for opening a folder from its icon and closing it again; the model's opened
	 * flag is what the close and icon-in animation end handlers check.
	 */
	static class FolderAnimationHelper {
		static boolean isFolderOpen(AbstractFolderIcon icon) {
			return icon.mInfo.opened;
		}

		/**
		 * Order matters: prepareForRemoval, then the icon fades out, then the model is marked
		 * opened. The folder is added to the DragLayer and registered as a drop target only when
		 * it has no parent, and animateOpen needs that DragLayer parent, so it comes after the
		 * header is reset.
		 */
		static void openFolder(AbstractFolderIcon icon, final Launcher launcher, DragLayer dragLayer, DragController dragController) {
			final AbstractFolder folder = icon.mFolder;
			AppListModel info = folder.folderInfo;
			folder.prepareForRemoval();

			final AbstractFolderIcon fi = icon;
			animateIconOut(launcher, fi);
			info.opened = true;

			if (folder.getParent() == null) {
				dragLayer.addView(folder);
				dragController.addDropTarget((DragHandler) folder);
				folder.setDragController(dragController);
			} else {
				Log.w("Launcher.Folder", "Opening folder (" + folder
						+ ") which already has a parent (" + folder.getParent() + ").");
			}

			folder.setInitialStateToView();
			folder.animateOpen();
		}

		/**
		 * Clears opened first so the end handlers of both the folder and the icon animations see
		 * the folder closed. Needs the folder to have a parent, since it reads its grandparent.
		 */
		static void closeFolder(AbstractFolder folder, final Launcher launcher, boolean animate) {
			folder.getInfo().opened = false;

			ViewGroup parent = (ViewGroup) folder.getParent().getParent();
			if (parent != null) {

				final AbstractFolderIcon fi =
					(AbstractFolderIcon) findFolderIconView(folder, launcher);

				animateIconIn(launcher, fi);

				if (fi != null) {
					fi.invalidate();
				}
			}
			folder.closeFolder(animate);
		}

		/**
		 * FolderInfo icons are found through the edit-mode host, CategoryFolderInfo icons through
		 * the workspace; any other model gives null.
		 */
		private static View findFolderIconView(AbstractFolder folder, Launcher launcher) {
			if (folder.folderInfo instanceof FolderInfo) {
				return launcher.getEditModeHost().getViewForItem(folder.folderInfo);
			} else if (folder.folderInfo instanceof CategoryFolderInfo) {
				return launcher.getWorkspace().getViewForInfo(folder.folderInfo);
			}
			return null;
		}

		/**
		 * Fades the icon out while growing it to 1.5 times its size. For container -101 the cell
		 * layout gets a leave-behind at the icon's cell, its top at padding + lp.y + half the
		 * scaled preview; e.g. padding 8, y 100, preview 64 at scale 0.75 gives 132.
		 */
		private static void animateIconOut(Launcher launcher, AbstractFolderIcon fi) {
			if (fi != null) {

				Animator oa = null;

				PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 0f);
				PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.5f);
				PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.5f);
				AppListModel lpInfo = (AppListModel) fi.getTag();
				if (lpInfo.container == -101L) {
					CellLayout cl = (CellLayout) fi.getParent().getParent();
					CellLayout.LayoutParams lp = (CellLayout.LayoutParams) fi.getLayoutParams();
					final int extraBorderSize =
							(int) (AbstractFolderIcon.FolderPreview.previewSize * fi.getPreviewScale() / 2);
					int folderLeavebehindTop = fi.getPaddingTop() + lp.y
							+ extraBorderSize;
					cl.setFolderLeaveBehindCell(lp.cellX, lp.cellY,
							folderLeavebehindTop);
				}
				oa = ObjectAnimator.ofPropertyValuesHolder(fi, pvhAlpha, pvhScaleX, pvhScaleY);
				oa.setDuration(launcher.getResources().getInteger(R.integer.config_folderAnimDuration));
				oa.start();
			}
		}

		/**
		 * Fades the icon back to full size and opacity; at the end the leave-behind is cleared
		 * only if the folder was not reopened meanwhile.
		 */
		private static void animateIconIn(Launcher launcher, AbstractFolderIcon fi) {
			if (fi != null) {

				Animator oa = null;
				PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha", 1f);
				PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat("scaleX", 1f);
				PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat("scaleY", 1f);
				final AppListModel lpInfo = (AppListModel) fi.getTag();
				final CellLayout cl;
				if (lpInfo.container == -101L) {
					cl = (CellLayout) fi.getParent().getParent();
				} else {
					cl = null;
				}
				oa = ObjectAnimator.ofPropertyValuesHolder(fi, pvhAlpha, pvhScaleX, pvhScaleY);
				oa.setDuration(launcher.getResources().getInteger(R.integer.config_folderAnimDuration));

				oa.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (cl != null && !lpInfo.opened) {
							cl.clearFolderLeaveBehind();
						}
					}
				});
				oa.start();
			}
		}
	}
}
