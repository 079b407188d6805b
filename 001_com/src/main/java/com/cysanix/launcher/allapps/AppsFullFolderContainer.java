/*
 * Shows app folders as full-screen pages: a ViewPager whose pages each hold a ScrollView with a
 * four-column icon grid, kept in step with a Gallery of folder names. open fills the shared
 * folders list and both adapters, and close empties them. With more than one folder the pager list
 * gets a copy of the last folder in front and of the first at the end, so pager index i+1 shows
 * folders[i]. In move mode a long press starts a drag that this view also receives as a drop
 * target. Alarms delay reordering, edge scrolling and exit, and each reorder renumbers cells row
 * by row and writes them through LauncherModel.
 */
package com.cysanix.launcher.allapps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AlarmListener;
import com.cysanix.launcher.AlarmTimer;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.DragController;
import com.cysanix.launcher.Folder;
import com.cysanix.launcher.DragView;
import com.cysanix.launcher.DropTarget;
import com.cysanix.launcher.DropTarget2;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.ItemInfo;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.PagedViewIcon;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutAndWidgetContainer;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.BitmapUtils;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import android.support.v4.view.ViewPager;

import dravonia.yatoyato.ennlibs.cache.AndroidFileCacheDirectory;
import dravonia.yatoyato.ennlibs.cache.BitmapCacheManager;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;
import dravonia.yatoyato.ennlibs.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFullFolderContainer extends FrameLayout implements
		PagedViewIcon.IconPressedListener, DropTarget, DropTarget2 {

	/**
	 * Column count for every folder grid; a list index maps to cellX = index % 4 and cellY = index
	 * / 4, so index 9 lands on cell (1, 2).
	 */
	public static final int CELLX_COUNT = 4;
	/**
	 * Milliseconds the pointer must rest on a new cell in onDragOver before moveAlarm previews the
	 * reorder there.
	 */
	private static final int MOVE_DELAY = 150;

	private Launcher launcher;

	private FolderActionListener userActionListener;

	private View folderNameDot;

	private Gallery folderNameGallery;

	private ViewPager contentPager;

	private View moreButton;

	private EditText folderNameEdit;

	private AppsFullFolderContainerMenuPopup menuPopup;

	private View exitDropTarget;

	/**
	 * Folders shown by both adapters, in gallery order; the pager adapter builds its wrapped copy
	 * from this list on each refresh.
	 */
	private ArrayList<FolderInfo> folders = new ArrayList<FolderInfo>();
	/**
	 * Rounds a loaded bitmap's corners with radius 20 and sets the result on the ImageView passed
	 * as the tag; a null bitmap is handed on unrounded.
	 */
	private DrawingViewWork.BitmapAttachable bitmapAttachable;
	private RemoteBitmapProvider bitmapProvider;

	public AppsFullFolderContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AppsFullFolderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppsFullFolderContainer(Context context) {
		super(context);
		init();
	}

	private void init() {

		bitmapAttachable = new DrawingViewWork.BitmapAttachable() {
			@Override
			public void onAttachBitmap(Bitmap bitmap, View tag) {
				Bitmap b = bitmap;
				if (b != null) {
					b = BitmapUtils.getRoundedCornerBitmap(b, 20);
				}

				((ImageView) tag).setImageDrawable(ResourceUtils
						.convertToDrawable(getContext(), b));
			}
		};

		if (bitmapProvider == null) {
			bitmapProvider = new RemoteBitmapProvider(new BitmapCacheManager(
					.5f, new AndroidFileCacheDirectory("Bitmap",
							100 * 1024 * 1024, getContext())), getContext());
		}

		// Height of the band at the top and bottom edges that getHoverZone treats as a scroll zone
		// while dragging.
		scrollZone = getResources().getDimensionPixelSize(
				R.dimen.scroll_zone);

		// Must run before the init steps below, because each of them looks up its views by id in
		// this inflated layout.
		inflate(getContext(), R.layout.apps_full_folder_container, this);

		initFolderNameGallery();
		initContentPager();
		initMenuAndNameEdit();
		initExitDropTarget();
	}

	private void initFolderNameGallery() {

		folderNameDot = findViewById(R.id.folder_name_dot);

		folderNameGallery = (Gallery) findViewById(R.id.folder_name_layout);
		folderNameGallery.setSpacing(0);
		// Marks the gallery as the source of the next selection change; returning false leaves the
		// touch to the gallery itself.
		folderNameGallery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				pagerSource = 2;
				return false;
			}
		});
		folderNameGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							final View view, int position, long id) {

						final View container = parent;

						// Converts the adapter position into an index among the gallery's visible
						// children so the selected name gets 21dip text and the rest 17dip.
						int offset = position - parent.getFirstVisiblePosition();
						for (int i = 0, count = parent.getChildCount(); i < count; ++i) {
							View child = parent.getChildAt(i);
							if (child instanceof TextView) {
								((TextView) child).setTextSize(
										TypedValue.COMPLEX_UNIT_DIP,
										i == offset ? 21 : 17);
							}
							// Each child is measured with unspecified specs and its width set to
							// the measured width, so the item shrinks or grows to fit its new text
							// size.
							int wSpec = MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED);
							int hSpec = MeasureSpec.makeMeasureSpec(0,
									MeasureSpec.UNSPECIFIED);

							Gallery.LayoutParams lp = (Gallery.LayoutParams) child
									.getLayoutParams();
							lp.width = LayoutParams.WRAP_CONTENT;

							child.measure(wSpec, hSpec);
							lp.width = child.getMeasuredWidth();
							child.requestLayout();
						}

						// The gallery relayout is posted so it runs after the children's width
						// changes from this pass have been applied.
						container.post(new Runnable() {
							@Override
							public void run() {
								container.requestLayout();
							}
						});

						// Only a selection the user made on the gallery moves the pager; the +1
						// skips the leading wrap page when there are several folders.
						if (pagerSource == 2) {
							if (hasMultipleFolders()) {
								contentPager.setCurrentItem(position + 1);
							} else {
								contentPager.setCurrentItem(position);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
	}
	
    private ViewGroup currentPageLayout;
	
	private void initContentPager() {

		contentPager = (ViewPager) findViewById(R.id.folder_content_pager);
		// Marks the pager as the source, so onPageSelected updates the gallery instead of waiting
		// for it.
		contentPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, 
					MotionEvent event) {
				pagerSource = 1;
				return false;
			}
		});
		contentPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {

						// Pager page 0 is the copy of the last folder and page count-1 the copy of
						// the first, so those select the matching gallery item; other pages map to
						// folder position-1.
						if (hasMultipleFolders()) {
							int count = contentPager.getAdapter().getCount();
							if (position == 0) {
								folderNameGallery.setSelection(
										folders.size() - 1, true);
							} else if (position == count - 1) {
								folderNameGallery.setSelection(0, true);
							} else {

								// When the gallery started the change it is already on the right
								// item, so it is not set again and the badge is not cleared here.
								if (pagerSource != 2) {
									folderNameGallery.setSelection(position - 1,
											true);
									
									clearNBadge(folders.get(position - 1));

								}

								// The more button is hidden for the recent-app folder and while
								// any edit mode is active.
								if ((CategoryDatabase.CATEGORY_ID_RECENTAPP != folders.get(position - 1).categoryId) && !isEditMode()) {
									moreButton.setVisibility(View.VISIBLE);
								} else {
									moreButton.setVisibility(View.GONE);
								}
							}
						} else {
							if (pagerSource != 2) {
								folderNameGallery.setSelection(position, true);
								clearNBadge(folders.get(position));

							}
							if ((CategoryDatabase.CATEGORY_ID_RECENTAPP != folders.get(position).categoryId) && !isEditMode()) {
								moreButton.setVisibility(View.VISIBLE);
							} else {
								moreButton.setVisibility(View.GONE);
							}
						}
						// Swiping to another page abandons an unfinished rename.
						if (isFolderNameMode()) {
							releaseEditMode();

						}
						AppEventTracker.logEvent(getContext(), "Allapps autofolder viewer");

					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// Cached so onDrop and onDragOver can tell whether the pager is still
						// moving (0 means idle).
						pageScrollState = state;
						if (hasMultipleFolders()) {
							// When scrolling comes to rest on a wrap page, jump without animation
							// to the real page it copies: with 3 folders the count is 5, page 0
							// jumps to 3 and page 4 jumps to 1.
							if (0 == state) {
								int count = contentPager.getAdapter()
										.getCount();
								if (contentPager.getCurrentItem() == 0) {
									contentPager.setCurrentItem(contentPager
											.getAdapter().getCount() - 2, false);
								} else if (contentPager.getCurrentItem() == count - 1) {
									contentPager.setCurrentItem(1, false);
								}
							}
						}
					}
				});
	}

	private void initMenuAndNameEdit() {

		moreButton = findViewById(R.id.more_button);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while a popup exists does nothing; the dismiss listener clears menuPopup
				// so the next tap builds a fresh one.
				if (menuPopup == null) {
					if (menuPopup != null && isPopupOpened()) {
						menuPopup.dismiss();
					}

					menuPopup = new AppsFullFolderContainerMenuPopup(
							getContext());
					menuPopup.setActionListener(menuListener);
					menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							menuPopup = null;
						}
					});
					// The negative vertical offset of the button's height puts the popup's top
					// level with the button's top.
					menuPopup.showAsDropDown(moreButton, 0, -moreButton.getHeight());
				}
							

			}
		});


		folderNameEdit = (EditText) findViewById(R.id.folder_name_edit);
		// Returning false from onCreateActionMode keeps the text selection action bar from opening
		// on the name field.
		folderNameEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
		folderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done action saves the typed name; other actions fall through to
				// default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					commitFolderName();
					return true;
				}
				return false;
			}
		});
		folderNameEdit.setSelectAllOnFocus(true);
		// Keeps the existing input type and adds no-suggestions and capitalise-words flags.
		int inputType = folderNameEdit.getInputType();
		inputType = inputType 
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS;		
		folderNameEdit.setInputType(inputType);
	}
	

	private void initExitDropTarget() {

		exitDropTarget = findViewById(R.id.exit_droptarget);

	}

	public boolean isPopupOpened() {
		return menuPopup != null && menuPopup.isShowing();
	}

	/**
	 * Must run before any mode check or page build, because it is the only place launcher,
	 * dragController and modeState are assigned.
	 */
	public void open(Launcher launcher, FolderInfo openedFolder,
			ArrayList<FolderInfo> folders, DragController dragController,
			TrayModeProvider pLoadTask) {

		opened = true;

		setVisibility(View.VISIBLE);

		this.launcher = launcher;
		this.dragController = dragController;
		this.modeState = pLoadTask;

		int primaryTextColor = launcher.getAllAppsIconSetting().getTextColor();
		int secondaryTextColor = ResourceManager.getMultiplyColor(0xff9e9e9e,
				primaryTextColor);

		// The selected state maps to the primary icon text colour and every other state to a
		// grey-multiplied secondary colour.
		nameTextColors = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected }, new int[] {}, },
				new int[] { primaryTextColor, secondaryTextColor, });

		// Rebuilds both adapters, so the pager starts on its first page before the loop below
		// picks the requested folder.
		setFolders(folders);

		// The requested folder is matched by id, not by reference; if none matches, the pager
		// stays on its first page.
		if (openedFolder != null) {
			for (int i = 0; i < this.folders.size(); i++) {
				if (this.folders.get(i).id == openedFolder.id) {
					// Programmatic source, so onPageSelected syncs the gallery and clears the
					// badge; the badge is also cleared here directly.
					pagerSource = 0;
					clearNBadge(this.folders.get(i));
					if (hasMultipleFolders()) {
						contentPager.setCurrentItem(i + 1, false);
					} else {
						contentPager.setCurrentItem(i, false);
					}
					break;
				}
			}
		}

		FolderInfo selectedFolder = getCurrentFolder();
		if (selectedFolder != null ) {
			if ((CategoryDatabase.CATEGORY_ID_RECENTAPP != selectedFolder.categoryId) && !isEditMode()) {
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Dismisses any open popup or confirm dialog and then resets all folder and drag state, which
	 * also unregisters this view as a drop target.
	 */
	public void close() {
		opened = false;

		setVisibility(View.GONE);

		if (isPopupOpened()) {
			menuPopup.dismiss();
		}

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		resetFolderState();
	}

	/**
	 * Sorts the caller's list in place when the all-apps sort type is DEFAULT, then copies it; in
	 * edit mode the recent-app folder is left out.
	 */
	private void setFolders(ArrayList<FolderInfo> folders) {
		this.folders.clear();
		
		if (Gestures.Settings2.AllAppsSortType.DEFAULT == Gestures.Settings2.getAllAppsType(getContext())) {
			Collections.sort(folders, LauncherModel.getScreenComparator());
		}

		for (FolderInfo item : folders) {

			// removing recently favorite app folder when on the edit mode
			if( !isEditMode() || ( isEditMode() && CategoryDatabase.CATEGORY_ID_RECENTAPP != item.categoryId)){
				this.folders.add(item);
			}
		}

		// Fresh adapters are created rather than notified, so both widgets rebuild from the new
		// list.
		folderNameGallery.setAdapter(new FolderNameAdapter());
		contentPager.setAdapter(new FolderPagerAdapter());
	}
	
	// Clears the folder's N badge once the folder has been viewed
	private boolean nBadgeShown = false;
	/**
	 * Persists the cleared flag only when it was set, and records in nBadgeShown that a badge was
	 * cleared since the last reset.
	 */
	private void clearNBadge(FolderInfo info) {
		if (info.needNBadge ) {
			nBadgeShown = true;
			info.needNBadge = false;
			LauncherModel.updateItemInDatabase(getContext(), info);
		}
	}


	/**
	 * Does nothing until open has set the adapters. A folder with a matching id replaces the
	 * stored one and gets a position update per item; an unknown folder is appended.
	 */
	public void addOrModifiedFolder(final FolderInfo folder) {

		if (contentPager.getAdapter() != null) {
			
			final Context context = launcher.getApplicationContext();
			final ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			boolean bModified = true;
			for (int i = 0; i < folders.size(); i++) {
				if (folders.get(i).id == folder.id) {
					folders.set(i, folder);
					
					LauncherLog.debug("DropTarget", "addOrModifiedFolder folder: " + folder.toString());
					for (int j = 0; j < folder.getContents().size(); j++) {
						if( CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId){
							ShortcutInfo item = folder.getContents().get(j);
							if ( item != null) {
								// Each item is written to screen 1 at its row-major cell, so the
								// sixth item (j = 5) goes to cell (1, 1).
								ContentValues values = LauncherModel.getContentValueToMoveItem(
										context,
										item,
										folder.id,
										1,
										j % CELLX_COUNT,
										(int) (j / CELLX_COUNT));
								operations.add(LauncherModel.getContentOperatorUpdate(values));
							}
						}
					}
					
					bModified = false;
				}
			}
			if (bModified) {
				this.folders.add(folder);
			}
			
			// All queued updates are applied as one batch; the list is empty for the recent-app
			// folder, which stores no positions.
			LauncherModel.applyBatchSafely(context, operations);
			
			((BaseAdapter) folderNameGallery.getAdapter())
					.notifyDataSetChanged();
			// The pager adapter rebuilds its wrapped list and, through POSITION_NONE, recreates
			// every page.
			contentPager.getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Removes only the first folder with a matching id, then refreshes both widgets.
	 */
	public void removeFolder(FolderInfo folder){
		if (contentPager.getAdapter() != null) {
			for (int i = 0; i < folders.size(); i++) {
				FolderInfo targetFolder = folders.get(i);
				if (targetFolder.id == folder.id) {
					folders.remove(targetFolder);
					break;
				}
			}
			((BaseAdapter) folderNameGallery.getAdapter())
					.notifyDataSetChanged();
			contentPager.getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Rebuilds every page from the folders' current contents; nothing is removed here.
	 */
	public void removeApps(ArrayList<ComponentName> components) {
		if (contentPager.getAdapter() != null) {

			((BaseAdapter) folderNameGallery.getAdapter())
					.notifyDataSetChanged();
			contentPager.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public boolean isDropEnabled() {
		return true;
	}

	private int scrollZone;
	/**
	 * One of the HORIZONTAL_HOVER_ZONE values, recomputed on each onDragOver and read when
	 * scrollAlarm fires.
	 */
	private int hoverZone;
	private boolean dragInside;
	private DragController dragController;
	private TrayModeProvider modeState;
	private boolean opened;
	private ColorStateList nameTextColors;
	/**
	 * Drag state set by the long-click handler in move mode and cleared in onDropCompleted;
	 * dragFolder is the folder the item was dragged from.
	 */
	private ShortcutInfo dragItem;
	private FolderInfo dragFolder;
	private View draggedView;
	private boolean itemDropped = false;
	/**
	 * Cell under the drag centre; either coordinate can be -1 when no area is found, which
	 * isValidTargetCell rejects.
	 */
	private int targetCell[] = new int[2];
	/**
	 * Last target seen in onDragOver; set to -1 on enter so the first move over any cell counts as
	 * a change.
	 */
	private int lastTargetCell[] = new int[2];
	/**
	 * Cell the dragged item currently occupies in the data; moveItemToCell updates it after each
	 * reorder.
	 */
	private int dragCell[] = new int[2];
	private AlarmTimer moveAlarm = new AlarmTimer();
	private AlarmTimer dragExitAlarm = new AlarmTimer();
	protected boolean dragging = false;
	private boolean targetChanged = false;
	private AlarmTimer scrollAlarm = new AlarmTimer();
	/**
	 * 0 when code changed the page, 1 after a pager touch, 2 after a gallery touch.
	 */
	private int pagerSource = 0;
	private int pageScrollState = 0;
	private int columnCount = 4;

	@Override
	public void onDrop(final DragObject dragObject) {

		// The page is looked up again because the pager may have changed pages during the drag.
		currentPageLayout = getCurrentPageLayout();

		if (currentPageLayout == null) {

			return;
		}

		final CellLayout cl = getCellLayoutAtDropTargetPageLayout();

		// The drop goes to the folder whose page holds the grid, found from the pager index stored
		// on the grid.
		FolderInfo targetPageInfo = folders.get(toContentIndex(cl.getPosition()));

		ShortcutInfo item = (ShortcutInfo) dragObject.dragInfo;

		// The item dragged from this container is put back into the grid; an item from elsewhere
		// is only added to the target folder's data.
		if (item == dragItem && draggedView != null) {

			// Applies the pending reorder now rather than waiting for moveAlarm, so dragCell holds
			// the final cell before the view is re-added.
			if (0 != pageScrollState
					|| isValidTargetCell()) {
				commitItemToCell(dragCell, targetCell);
			}

			CellLayout.LayoutParams lp = (CellLayout.LayoutParams) draggedView
					.getLayoutParams();
			item.cellX = lp.cellX = dragCell[0];
			item.cellY = lp.cellY = dragCell[1];
			item.requiresDbUpdate = true;

			// Re-inserts the detached icon view at the cell chosen above, with the item id as its
			// view id.
			cl.addViewToCellLayout(draggedView, -1, (int) item.id, lp, true);
			if (isMoveMode() && cl instanceof AppsFullFolderCellLayout ) {
				((AppsFullFolderCellLayout)cl).completeAndClearMoveHintAnimations();
				((AppsFullFolderCellLayout)cl).startMoveHintAnimations();
			}
			// If the drag view was drawn it animates into the icon's slot; otherwise the icon is
			// shown at once and the drag view is not kept for a cleanup animation.
			if (dragObject.dragView.hasDrawn()) {
				launcher.getDragLayer().animateViewIntoPosition(
						dragObject.dragView, draggedView, null);
			} else {
				dragObject.deferDragViewCleanupPostAnimation = false;
				draggedView.setVisibility(View.VISIBLE);
			}

			itemDropped = true;

			if (!targetChanged) {
			} else {
			}
			targetPageInfo.itemsChanged();
		} else {
			targetPageInfo.add((ShortcutInfo)dragObject.dragInfo);
			
		}

		// Rewrites every position of the source folder and, when different, of the target folder,
		// since both may have been renumbered.
		addItemToDBWithoutBindingBatch(getContext(), dragFolder);
		if (targetPageInfo != dragFolder) {
			addItemToDBWithoutBindingBatch(getContext(), targetPageInfo);
		}

		dragInside = false;
	}

	@Override
	public void onDragEnter(DragObject dragObject) {

		// Cancelling the exit alarm here means re-entering within its 800 ms keeps
		// completeDragExit from removing the item.
		lastTargetCell[0] = -1;
		lastTargetCell[1] = -1;
		dragExitAlarm.cancelAlarm();
		hoverZone = 0;
		
		currentPageLayout = getCurrentPageLayout();

		CellLayout currentCellLayout = getCellLayoutAtDropTargetPageLayout();
		FolderInfo targetPageInfo = folders
				.get(toContentIndex(contentPager.getCurrentItem()));
		// An item that is not in the folder of the current page came from another page, so it is
		// moved into this grid straight away rather than after the move delay.
		boolean contained = dragItem != null
				&& targetPageInfo.contains(dragItem);

		if (dragItem != null && !contained) {
			float[] dragViewLocation = getDragCenter(dragObject);

			targetCell = currentCellLayout.findNearestArea(
					(int) dragViewLocation[0], (int) dragViewLocation[1], 1, 1,
					targetCell);

			currentCellLayout.getCountX();

			moveAlarm.cancelAlarm();
			moveItemToCell(dragCell, targetCell, true);

		}

		dragInside = true;
		currentCellLayout.completeAndClearMoveHintAnimations();
	}

	/**
	 * Both coordinates must be non-negative; findNearestArea can leave -1 when no cell fits.
	 */
	public boolean isValidTargetCell() {
		return targetCell[0] > -1 && targetCell[1] > -1;
	}

	@Override
	public void onDragOver(DragObject dragObject) {
		ViewGroup previousPageLayout = currentPageLayout;
		currentPageLayout = getCurrentPageLayout();

		// A change of zone drops any pending scroll or exit action and redraws.
		int newHoverZone = getHoverZone((int) dragObject.x, (int) dragObject.y);
		if (hoverZone != newHoverZone) {
			hoverZone = newHoverZone;
			scrollAlarm.cancelAlarm();
			invalidate();
		}
		// Cell tracking is skipped on the call that arms an edge-scroll alarm, and also while the
		// pager is scrolling.
		if (!startEdgeScroll()) {
			if (0 == this.pageScrollState) {
				float[] dragViewLocation = getDragCenter(dragObject);

				if (currentPageLayout != null) {
					targetCell = getCellLayoutAtDropTargetPageLayout()
							.findNearestArea((int) dragViewLocation[0],
									(int) dragViewLocation[1], 1, 1,
									targetCell);

					// A new page or new cell restarts the 150 ms moveAlarm, so a preview happens
					// only after the pointer rests for that long.
					if (previousPageLayout != currentPageLayout
							|| targetCell[0] != lastTargetCell[0]
							|| targetCell[1] != lastTargetCell[1]) {
						moveAlarm.cancelAlarm();
						moveAlarm.setOnAlarmListener(moveAlarmListener);
						moveAlarm.setAlarm(MOVE_DELAY);
						lastTargetCell[0] = targetCell[0];
						lastTargetCell[1] = targetCell[1];
						targetChanged = true;
					}
				}
			} else {
				scrollAlarm.cancelAlarm();
			}
		}
	}

	@Override
	public void onDragExit(DragObject dragObject) {

		// Only a drag that leaves without being dropped takes the item out of its source folder
		// and stores the new positions; the alarm finishes the exit after 800 ms unless
		// onDragEnter cancels it.
		if (!dragObject.dragComplete) {

			dragExitAlarm.setOnAlarmListener(exitAlarmListener);
			dragExitAlarm.setAlarm(800);

			ItemInfo info = (ItemInfo) dragObject.dragInfo;
			dragFolder.remove((ShortcutInfo) info);
			addItemToDBWithoutBindingBatch(getContext(), dragFolder);
		}

		moveAlarm.cancelAlarm();
		hoverZone = 0;
		scrollAlarm.cancelAlarm();
		dragInside = false;
	}

	@Override
	public void onFlingToDelete(DragObject dragObject, int x, int y,
			PointF vec) {
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		// Accepts only item types 100, 0 and 1; any other type is refused.
		int itemType = ((ItemInfo) dragObject.dragInfo).itemType;
		return itemType == 100
				|| itemType == 0
				|| itemType == 1;
	}

	@Override
	public void getHitRectRelativeToDragLayer(Rect outRect) {
		// Uses the view's hit rect in its parent's coordinates as its area in the drag layer.
		getHitRect(outRect);
	}

	@Override
	public void getLocationInDragLayer(int[] loc) {
		launcher.getDragLayer().getLocationInDragLayer(this, loc);
	}

	@Override
	public void iconPressed(PagedViewIcon icon) {

	}

	@Override
	public boolean supportsFlingToDelete() {
		return false;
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
	public float getIntrinsicIconScaleFactor() {
		return 1.0f;
	}

	@Override
	public void onFlingToDeleteCompleted() {
	}

	public void setUserActionListener(FolderActionListener userActionListener) {
		this.userActionListener = userActionListener;
	}

	/**
	 * Runs on this container as drag source; a failed drop is handled as a drop back into the
	 * folders.
	 */
	@Override
	public void onDropCompleted(View target, DragObject dragObject,
			boolean flungToDelete, boolean success) {

		if (!success) {
			
			targetChanged = true;

			
			// With no folders left there is no page to drop on, so the drop goes to the all-apps
			// folder icon of the source folder when it has one, otherwise to the all-apps view.
			if (folders.size() == 0) {
				
				View view = launcher.getAllAppsView().getViewForTag(dragFolder);
				if (view instanceof AllAppsFolderIcon) {
					((AllAppsFolderIcon) view).onDrop(dragObject);
				} else {
					launcher.getAllAppsView().onDrop(dragObject);
				}
			} else {
				
				onDrop(dragObject);
			}

			// A move mode that was entered from this container, or a forced move-and-delete, ends
			// here and every instantiated page stops its move hints.
			if (launcher.getAllAppsView().isMoveModeByFullFolder()
					|| (isMoveMode() && isDeleteMode())) {
				releaseEditMode();
				launcher.getAllAppsView().setMoveModeByFullFolder(false);
				if (contentPager != null) {
					// Each pager child holds a ScrollView whose first child is the grid.
					for (int i = 0; i < contentPager.getChildCount(); ++i) {
						View v = ((ViewGroup) contentPager.getChildAt(i))
								.getChildAt(0);
						if (v instanceof ScrollView) {
							v = ((ScrollView) v).getChildAt(0);
							
							if (v instanceof AppsFullFolderCellLayout) {
								((AppsFullFolderCellLayout)v).completeAndClearMoveHintAnimations();
							}
						}
					}
				}

			}
		}

		// Clears all drag state whatever the outcome, so the next long click starts fresh.
		dragging = false;
		dragFolder = null;
		this.dragItem = null;
		this.draggedView = null;
		itemDropped = false;
		hoverZone = 0;
		if (this.currentPageLayout != null) {
		}
		currentPageLayout = null;
		scrollAlarm.cancelAlarm();
		// The exit target slides away only while the container is visible; otherwise it is hidden
		// at once.
		animateExitDropTarget(getVisibility() == View.VISIBLE);
	}
	
	/**
	 * Pager children are not kept in page order, so each page is matched by the position stored on
	 * its grid; null means the current page is not instantiated.
	 */
	private ViewGroup getCurrentPageLayout() {

		int currentPage = contentPager.getCurrentItem();
		int childCount = contentPager.getChildCount();

		for (int i = 0; i < childCount; ++i) {
			ViewGroup pageLayout = (ViewGroup) contentPager.getChildAt(i);
			Integer pageValue = getCellLayoutAt(i).getPosition();
			if (pageValue != null && currentPage == pageValue) {
				return pageLayout;
			}
		}

		return null;
	}

	/**
	 * Converts the drag centre into grid coordinates: subtracts the name gallery's height, then
	 * adds the page's scroll offset minus its top padding. With y 500, gallery height 100, scrollY
	 * 300 and padding 20 the result is 300 - 20 + 400 = 680.
	 */
	private float[] getDragCenter(DragObject dragObject) {
		float[] dragViewLocation = Folder.computeDragCenter(
				dragObject.x, dragObject.y, dragObject.xOffset,
				dragObject.yOffset, dragObject.dragView, null);
		dragViewLocation[1] -= folderNameGallery.getHeight();

		if  (currentPageLayout != null) {
			float original = dragViewLocation[1];
			dragViewLocation[1] = currentPageLayout.getScrollY() - currentPageLayout.getPaddingTop() + original;
		}		
		return dragViewLocation;
	}

	/**
	 * Passes alarm false, so a preview for the cell the item already occupies does nothing.
	 */
	private void previewItemAtCell(int[] temp, int[] targetCell) {
		moveItemToCell(temp, targetCell, false);
	}

	/**
	 * Reorders data, not views: the item is taken out of its source and target lists and inserted
	 * at the target's row-major index, then the whole target folder is renumbered.
	 */
	private void moveItemToCell(final int temp[], int targetCell[],
			boolean alarm) {
		if (currentPageLayout == null) {
			return;
		}
		if (this.dragItem == null) {
			return;
		}

		CellLayout cl = getCellLayoutAtDropTargetPageLayout();

		ShortcutInfo item = this.dragItem;
		// Row-major index of the target cell: cell (2, 1) with 4 columns gives index 6.
		int idx = targetCell[1] * cl.getCountX() + targetCell[0];
		FolderInfo targetPageInfo = folders.get(toContentIndex(cl
				.getPosition()));

		boolean atSamePlace = item.cellX == targetCell[0]
				&& item.cellY == targetCell[1];
		if (alarm || !atSamePlace) {
			if (targetPageInfo != this.dragFolder) {
				this.dragFolder.contents.remove(item);
			}
			targetPageInfo.contents.remove(item);
			// An index past the end appends instead, and idx is pulled back to the last slot so
			// the cell set below matches.
			if (idx < targetPageInfo.contents.size()) {
				targetPageInfo.contents.add(idx, item);
			} else {
				targetPageInfo.contents.add(item);
				idx = targetPageInfo.contents.size() - 1;
			}
			int countX = cl.getCountX();
			for (int i = 0; i < targetPageInfo.contents.size(); i++) {
				
				ShortcutInfo repositionItem = targetPageInfo.getContents().get(i);

				int newX = i % countX;
				int newY = i / countX;
				if (repositionItem.cellX != newX || repositionItem.cellY != newY) {
					// Only items whose cell actually changed are flagged for a database write.
					repositionItem.requiresDbUpdate = true;
				}
				repositionItem.cellX = newX;
				repositionItem.cellY = newY;
				repositionItem.screenId = 0;
			}

			// update grid
			int newRows = (targetPageInfo.contents.size() - 1) / countX + 1;
			int oldRows = cl.getCountY();
			if (oldRows != newRows) {
				cl.setGridSize(cl.getCountX(), newRows);
			}

			// Runs with the old cell in temp before temp is overwritten, so neighbours slide from
			// the vacated cell towards the target.
			animateNeighborsAside(temp, targetCell);

			temp[0] = idx % countX;
			temp[1] = idx / countX;
			item.cellX = temp[0];
			item.cellY = temp[1];
			item.screenId = 0;
		}
	}

	/**
	 * Zones are checked in order: outside the view or no folders gives none, then the visible exit
	 * target strip, then the top band below the header, then the bottom band.
	 */
	private int getHoverZone(int x, int y) {
		exitDropTarget.setSelected(false);

		if (folders.size() < 1 || y <= 0 || y >= getHeight()) {
			return HORIZONTAL_HOVER_ZONE_NONE;
		}

		// The top band starts below the name gallery and page padding when a page is known, so
		// edge scrolling doesn't fire over the header.
		int padding = currentPageLayout != null
				? folderNameGallery.getHeight() + currentPageLayout.getPaddingTop() + scrollZone
				: scrollZone;


		// Let the header area above the cell layout area act as exit zone.
		if (exitDropTarget.getVisibility() == View.VISIBLE
				&& y < exitDropTarget.getHeight()
				&& x > exitDropTarget.getLeft() && x < exitDropTarget.getRight()) {
			exitDropTarget.setSelected(true);
			return HORIZONTAL_HOVER_ZONE_EXIT;
		}

		if (y < padding) {
			return HORIZONTAL_HOVER_ZONE_PREVIOUS_PAGE;
		} else if (y > getHeight() - scrollZone) {
			return HORIZONTAL_HOVER_ZONE_NEXT_PAGE;
		} else {
			return HORIZONTAL_HOVER_ZONE_NONE;
		}
	}

	/**
	 * Here the first array is the empty cell and the second the destination; each neighbour
	 * between them animates into the empty cell, which then moves to that neighbour's old spot, so
	 * the first array is changed in place.
	 */
	private void animateNeighborsAside(int[] targetCell, int[] temp) {
		if (currentPageLayout == null) {
			return;
		}

		if (dragItem == null) {
			return;
		}

		CellLayout cellLayout = getCellLayoutAtDropTargetPageLayout();

		boolean after = isAfter(temp, targetCell);
		final int countX = cellLayout.getCountX();

		// Each successful move delays the next by a shrinking step, truncated to int: 0, 30, 57,
		// 81 ms.
		int delay = 0;
		float delayAmount = 30;
		if (after) {
			// xStart is a row: when the empty cell is in the last column the walk starts on the
			// next row.
			int xStart = targetCell[0] >= countX - 1 ? targetCell[1] + 1
					: targetCell[1];
			for (int y = xStart; y <= temp[1]; ++y) {
				// The empty cell's row starts just after it, other rows at column 0; rows before
				// the destination row run to the last column. With 4 columns, empty (3, 0) and
				// destination (1, 1), views at (0, 1) and (1, 1) move in turn.
				int initX = y == targetCell[1] ? targetCell[0] + 1 : 0;
				int endX = y < temp[1] ? countX - 1 : temp[0];

				for (int x = initX; x <= endX; ++x) {
					View view = cellLayout.getChildAt(x, y);
					if (cellLayout.animateChildToPosition(view, targetCell[0],
							targetCell[1], 150, delay, true, true)) {
						targetCell[0] = x;
						targetCell[1] = y;
						delay += delayAmount;
						delayAmount *= 0.9;
					}
				}
			}
		} else {
			// Mirrors the forward case, walking backwards from just before the empty cell down to
			// the destination.
			int xStart = targetCell[0] == 0 ? targetCell[1] - 1 : targetCell[1];
			for (int y = xStart; y >= temp[1]; --y) {
				int initX = y == targetCell[1] ? targetCell[0] - 1 : countX - 1;
				int endX = y > temp[1] ? 0 : temp[0];
				for (int x = initX; x >= endX; --x) {
					View view = cellLayout.getChildAt(x, y);
					if (cellLayout.animateChildToPosition(view, targetCell[0],
							targetCell[1], 150, delay, true, true)) {
						targetCell[0] = x;
						targetCell[1] = y;
						delay += delayAmount;
						delayAmount *= 0.9;
					}

				}
			}
		}
	};

	/**
	 * True when a is strictly after b in row-major order: a later row, or the same row and a later
	 * column.
	 */
	boolean isAfter(int a[], int b[]) {
		return (a[1] > b[1] || (a[1] == b[1] && a[0] > b[0]));
	}

	/**
	 * Maps the pager index back to a folder, subtracting 1 for the leading wrap page; wrap pages
	 * and empty lists give null.
	 */
	public FolderInfo getCurrentFolder() {

		int folderIndex = hasMultipleFolders() ? contentPager.getCurrentItem() - 1
				: contentPager.getCurrentItem();
		
		if (folders.size() > 0 && folderIndex >= 0 && folders.size() > folderIndex) {
			return folders.get(folderIndex);
		} else {
			return null;
		}
	}

	/**
	 * Returns the container to its closed state: empty adapters, no drop-target registration, no
	 * pending move or scroll, no forced modes and no badge record.
	 */
	private void resetFolderState() {
		folders.clear();

		folderNameGallery.setAdapter(new FolderNameAdapter());
		contentPager.setAdapter(new FolderPagerAdapter());

		if (dragController != null) {
			dragController.removeDropTarget(AppsFullFolderContainer.this);
		}

		moveAlarm.cancelAlarm();
		hoverZone = 0;
		scrollAlarm.cancelAlarm();
		pagerSource = 0;

		deleteModeForced = false;
		moveModeForced = false;

		// Leaving name mode through setFolderNameMode also restores the gallery and hides the
		// keyboard.
		if (isFolderNameMode()) {
			setFolderNameMode(false);
		}

		folderNameMode = false;
		
		nBadgeShown = false;
	}

	private boolean startEdgeScroll() {
		// Arms the alarm only when the pointer is in a zone and none is pending, so holding in a
		// zone repeats the action about every 400 ms.
		if (hoverZone != HORIZONTAL_HOVER_ZONE_NONE
				&& !scrollAlarm.alarmPending()) {

			scrollAlarm.setOnAlarmListener(new AlarmListener() {
				@Override
				public void onAlarm(AlarmTimer alarm) {
					// The zone is read when the alarm fires, not when it was armed.
					switch (hoverZone) {
					case HORIZONTAL_HOVER_ZONE_PREVIOUS_PAGE:
						
						if (currentPageLayout != null ) {
							
							AppsFullFolderCellLayout cellLayout = (AppsFullFolderCellLayout) AppsFullFolderContainer.this
									.getCellLayoutAtDropTargetPageLayout();
							
							// Scrolls by one cell height, whether the page's first child is the
							// ScrollView or the page itself is one.
							if (currentPageLayout.getChildAt(0) instanceof ScrollView) {
								((ScrollView) currentPageLayout.getChildAt(0)).smoothScrollBy(0,
										-cellLayout.getCellHeight());
							} else {
								((ScrollView) currentPageLayout).smoothScrollBy(0,
										-cellLayout.getCellHeight());
							}

						}
						break;
					case HORIZONTAL_HOVER_ZONE_NEXT_PAGE:
						if (currentPageLayout != null ) {
							
							AppsFullFolderCellLayout cellLayout = (AppsFullFolderCellLayout) AppsFullFolderContainer.this
									.getCellLayoutAtDropTargetPageLayout();
							
							if (currentPageLayout.getChildAt(0) instanceof ScrollView) {
								((ScrollView) currentPageLayout.getChildAt(0)).smoothScrollBy(0,
										cellLayout.getCellHeight());	
								
							} else {
								((ScrollView) currentPageLayout).smoothScrollBy(0,
										cellLayout.getCellHeight());								
							}

							
						}
						break;
					case HORIZONTAL_HOVER_ZONE_EXIT:
						// Hovering over the exit target asks the listener to move the drag back to
						// all apps.
						if (userActionListener != null) {
							userActionListener.moveToAllApps();
						}
						break;
					}
				}				
			});
			scrollAlarm.setAlarm(400);
			
			// True tells onDragOver to skip cell tracking on this call.
			return true;
		}
		return false;
	}

	/**
	 * Runs from the exit alarm; removes the dragged item from its source folder.
	 */
	public void completeDragExit() {
		if (this.dragItem != null) {
			dragFolder.remove(this.dragItem);
		}
	}

	/**
	 * Cancels the pending preview so it can't run after this move has been applied.
	 */
	protected void commitItemToCell(int[] temp, int[] targetCell) {
		if (currentPageLayout == null) {
			return;
		}
		if (this.dragItem == null) {
			return;
		}

		this.moveAlarm.cancelAlarm();
		moveItemToCell(temp, targetCell, true);
	}

	/**
	 * Prepends the items to the current page's folder and renumbers every item from cell (0, 0).
	 */
	public void addItemToCurrentFolder(List<ShortcutInfo> infos) {
		FolderInfo targetPageInfo = folders.get(toContentIndex(contentPager
				.getCurrentItem()));

		targetPageInfo.contents.addAll(0, infos);
		resetCellPositions(targetPageInfo.getContents());

		targetPageInfo.itemsChanged();

	}

	/**
	 * Renumbers items row by row on screen 0: the fifth item (cellPos 4) goes to (0, 1).
	 */
	private void resetCellPositions(List<ShortcutInfo> items) {
		int cellPos = 0;
		for (ShortcutInfo item : items) {
			item.screenId = 0;
			item.cellX = cellPos % CELLX_COUNT;
			item.cellY = cellPos / CELLX_COUNT;
			cellPos++;
		}
	}

	/**
	 * Fires MOVE_DELAY ms after the last target change and previews the move only for a valid
	 * cell.
	 */
	AlarmListener moveAlarmListener = new AlarmListener() {
		public void onAlarm(AlarmTimer alarm) {
			if (isValidTargetCell()) {
				previewItemAtCell(dragCell, targetCell);
			}
		}
	};

	AlarmListener exitAlarmListener = new AlarmListener() {
		public void onAlarm(AlarmTimer alarm) {
			completeDragExit();
		}
	};

	private static final int HORIZONTAL_HOVER_ZONE_NONE = 0;
	private static final int HORIZONTAL_HOVER_ZONE_PREVIOUS_PAGE = 3;
	private static final int HORIZONTAL_HOVER_ZONE_NEXT_PAGE = 4;
	private static final int HORIZONTAL_HOVER_ZONE_EXIT = 5;

	/**
	 * Item id whose icon dispatchDraw scrolls to and highlights; -1 means none is pending.
	 */
	private long flashedItemId = -1;

	private OnClickListener iconClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof PagedViewIcon) {
				// In edit mode a tap copies the shortcut's fields into a new AppInfo and hands it
				// to the listener instead of launching the app.
				if (isEditMode()) {
					Object tag = v.getTag();
					if (tag instanceof ShortcutInfo && isEditMode()) {
						if (null != userActionListener) {
							ShortcutInfo info = (ShortcutInfo) v.getTag();
							
							AppInfo appinfo = new AppInfo();
							appinfo.id = info.id;
							appinfo.cellX = info.cellX;
							appinfo.cellY = info.cellY;
							appinfo.componentName = info.getIntent().getComponent();
							appinfo.container = info.container;
							appinfo.firstInstallTime =info.firstInstallTime;
							appinfo.flags = info.flags;
							appinfo.setIconBitmap(info.getIcon(LauncherApp.getInstance().getIconCache()));
							appinfo.intent = info.getIntent();
							appinfo.itemType = info.itemType;
							appinfo.title = info.title;
							
							userActionListener.selectAppToTray(v, appinfo); 
						}
					}

				} else {
					launcher.onClick(v);
					
					// After a launch from the recent-app folder, the tapped app, matched by
					// component, is moved to the front and every page is rebuilt.
					FolderInfo currentFolder = folders.get(toContentIndex(contentPager.getCurrentItem()));
					if (CategoryDatabase.CATEGORY_ID_RECENTAPP == currentFolder.categoryId) {
						
						ShortcutInfo targetInfo = (ShortcutInfo) v.getTag();
						ShortcutInfo info = null;
						
						int total = currentFolder.getContents().size();
						int findIndex = 0;
						
						for (findIndex = 0; findIndex < total; findIndex++) {
							info = currentFolder.getContents().get(findIndex);
							if (info.getIntent().getComponent().equals(targetInfo.getIntent().getComponent())) {
								break;
							}
						}
						
						if (findIndex < total) {
							currentFolder.getContents().remove(findIndex);
							
						}
						
						currentFolder.getContents().add(0, info);
						
						contentPager.getAdapter().notifyDataSetChanged();
					}
				}
			}
		}
	};

	private boolean moveModeForced = false;
	private boolean deleteModeForced = false;
	private boolean folderNameMode = false;
	private OnLongClickListener iconLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			boolean ret = true;

			Object tag = v.getTag();
			FolderInfo currentFolder = folders.get(toContentIndex(contentPager.getCurrentItem()));
			// In the recent-app folder outside edit mode a long click is consumed with no drag.
			if (isEditMode() || CategoryDatabase.CATEGORY_ID_RECENTAPP != currentFolder.categoryId) {
				
				//normal drag
				if (tag instanceof ShortcutInfo) {
					ShortcutInfo shortcutInfo = (ShortcutInfo) tag;

					if (!v.isInTouchMode()) {
						return false;
					}

					if (isEditMode()) {

						if (isMoveMode()) {

							// Removing before adding keeps this container registered only once as
							// a drop target.
							dragController.removeDropTarget(AppsFullFolderContainer.this);
							dragController.addDropTarget(AppsFullFolderContainer.this);

							launcher.getWorkspace().onDragStartedWithItem(v);
							launcher.getWorkspace().beginDragShared(v,
									AppsFullFolderContainer.this,
									dragController);

							dragItem = shortcutInfo;
							draggedView = v;
							dragFolder = currentFolder;

							// The drag starts from the item's stored cell, which moveItemToCell
							// then updates as it reorders.
							dragCell[0] = shortcutInfo.cellX;
							dragCell[1] = shortcutInfo.cellY;

							((ViewGroup) ((ViewGroup) v.getParent())
									.getParent()).removeView(v);
							dragging = true;
							targetChanged = false;

							showExitDropTarget();
						} else {
							// Edit mode without move mode can't drag, so only a toast is shown.
							Toast.makeText(
									launcher,
									R.string.move_impossible_toast,
									Toast.LENGTH_LONG).show();
						}

					} else {
						// Outside edit mode the drag is handed to the all-apps view.
						launcher.getAllAppsView().startDrag(v);
					}
				}
			}
			return ret;
		}
	};

	private void showExitDropTarget() {
		exitDropTarget.setVisibility(View.VISIBLE);
		// A target still on screen is first placed its own height above the top so it can slide
		// down to y = 0.
		if (exitDropTarget.getY() >= 0) {
			exitDropTarget.setY(-exitDropTarget.getHeight());
		}
		ObjectAnimator oa = ObjectAnimator.ofFloat(exitDropTarget, "y",
				new float[] { 0 });
		oa.setDuration(200);
		oa.start();
	}

	/**
	 * Slides the target up by its height in 175 ms and hides it when the animation ends; with show
	 * false it is hidden at once.
	 */
	private void animateExitDropTarget(boolean show) {
		if (!show) {
			exitDropTarget.setVisibility(View.INVISIBLE);
		} else {
			ObjectAnimator oa = ObjectAnimator.ofFloat(exitDropTarget, "y",
					new float[] { -exitDropTarget.getHeight() });
			oa.setDuration(175);
			oa.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					exitDropTarget.setVisibility(View.INVISIBLE);
				}
			});
			oa.start();
		}
	}

	/**
	 * Any of move, delete, rename or folder-add mode counts as edit mode; the forced flags add to
	 * the states from modeState.
	 */
	public boolean isEditMode() {
		return isMoveMode() || isDeleteMode() || isFolderNameMode() || modeState.isFolderAddMode();
	}
	
	private boolean isMoveMode() {
		return modeState.isMoveMode() || moveModeForced;
	}
	
	private boolean isDeleteMode() {
		return modeState.isDeleteMode() || deleteModeForced;
	}

	private boolean isFolderNameMode() {
		return folderNameMode;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

		// Once hidden, every instantiated page stops and clears its move hint animations.
		if (visibility != View.VISIBLE) {
			if (contentPager != null) {
				for (int i = 0; i < contentPager.getChildCount(); ++i) {
					((AppsFullFolderCellLayout) getCellLayoutAt(i)).completeAndClearMoveHintAnimations();
				}
			}
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

		// canvas.save returns a non-zero count, so sc stays 0 only when no clip was pushed.
		int sc = 0;
		if (child == folderNameGallery && moreButton.getVisibility() == View.VISIBLE) {
			sc = canvas.save();
			Rect rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			// Clips the name gallery to end where the more button begins, so names don't draw
			// under it.
			rect.right = getWidth() - moreButton.getWidth();
			rect.bottom = child.getBottom();
			canvas.clipRect(rect, Region.Op.INTERSECT);
		}

		boolean ret = super.drawChild(canvas, child, drawingTime);

		if (sc != 0) {
			canvas.restoreToCount(sc);
		}

		return ret;	
	}

	/**
	 * Leaves rename and the forced modes, reloads folders from the all-apps view (which may bring
	 * back the recent-app folder) and returns to the folder that was current before.
	 */
	public void releaseEditMode() {
		if (isFolderNameMode()) {
			setFolderNameMode(false);
		} 
		
		moveModeForced = false;
		deleteModeForced = false;
		folderNameMode = false;
		
		FolderInfo currentFolderInfo = getCurrentFolder();
		
		setFolders(launcher.getAllAppsView().getFolders());

		((BaseAdapter) folderNameGallery.getAdapter()).notifyDataSetChanged();
		contentPager.getAdapter().notifyDataSetChanged();
		
		// The old folder is found in the reloaded list with indexOf, then selected in both
		// widgets, with +1 for the wrap page.
		int currentFolderPos = folders.indexOf(currentFolderInfo);

		folderNameGallery.setSelection(currentFolderPos);
		contentPager.setCurrentItem(hasMultipleFolders() ? currentFolderPos + 1
				: currentFolderPos);	
		
		
		if (isOpened() && currentFolderInfo != null) {
			if ((CategoryDatabase.CATEGORY_ID_RECENTAPP == currentFolderInfo.categoryId)) {
				moreButton.setVisibility(View.GONE);

			} else {
				moreButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Based on visibility, not on the opened flag.
	 */
	public boolean isOpened() {
		return getVisibility() == View.VISIBLE;
	}

	public void flashIcon(long itemId) {
		flashedItemId = itemId;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Runs after children draw so the icon views exist; a page not yet built leaves
		// flashedItemId set and the next draw tries again.
		if (-1 != flashedItemId) {
			int currentPage = contentPager.getCurrentItem();
			// Finds the ScrollView by the Integer tag set in instantiateItem.
			View page = contentPager.findViewWithTag(currentPage);
			if (page != null) {
				ScrollView scrollView = (ScrollView) page;
				View view = findIconByItemId(scrollView, flashedItemId);

				// scroll to target icon

				Rect rect = new Rect();
				// An empty rect offset into the scroll view's coordinates gives the icon's top,
				// which becomes the scroll position.
				scrollView.offsetDescendantRectToMyCoords(view, rect);
				scrollView.scrollTo(0, rect.top);

				FlashedIconVisualizer.visualizeFlashedIcon(view, false);
				flashedItemId = -1;
			}
		}
	}

	/**
	 * Clears drag outlines on the current page's grid; nothing happens when that page isn't
	 * instantiated.
	 */
	public void unflashAll() {

		int currentPage = contentPager.getCurrentItem();
		View page = contentPager.findViewWithTag(currentPage);

		ScrollView scrollView = (ScrollView) page;
		CellLayout cellLayout = scrollView != null ? (CellLayout) scrollView.getChildAt(0) : null;
		if (cellLayout != null) {
			cellLayout.clearDragOutlines();
		}

	}
	
	private boolean hasMultipleFolders() {
		return 1 < folders.size();
	}

	private class FolderPagerAdapter extends PagerAdapter {

		private ArrayList<FolderInfo> items;

		public FolderPagerAdapter() {
			items = new ArrayList<FolderInfo>();
			refreshItems();
		}

		/**
		 * Wraps the list for looping: folders [A, B, C] become [C, A, B, C, A]; a single folder is
		 * used as is.
		 */
		private void refreshItems() {
			if (folders.size() > 0) {
				
				if (hasMultipleFolders()) {
					items.clear();
					items.add(folders.get(folders.size() - 1));
					items.addAll(folders);
					items.add(folders.get(0));
				} else {
					items.clear();
					items.addAll(folders);
				}
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Builds a new grid inside the page's ScrollView; the position stored on it is what
		 * getCurrentPageLayout and onDrop use to find the folder.
		 */
		public void updateItem(ScrollView view, int position) {

			AppsFullFolderCellLayout cellLayout = new AppsFullFolderCellLayout(
					getContext());

			view.addView(cellLayout);

			cellLayout.removeAllViews();
			cellLayout.setPadding(
					getResources().getDimensionPixelSize(
							R.dimen.apps_autofolder_layout_padding),
					0,
					getResources()
							.getDimensionPixelSize(
									R.dimen.apps_autofolder_layout_padding), 0);

			// Cell width splits the screen width minus horizontal padding across 4 columns; cell
			// height comes from a dimension resource.
			cellLayout
					.setCellDimensions(
							LauncherApp
									.getInstance()
									.getDynamicGrid()
									.getDeviceProfile()
									.calculateCellWidth(
											getResources().getDisplayMetrics().widthPixels
													- cellLayout
															.getPaddingLeft()
													- cellLayout
															.getPaddingRight(),
											CELLX_COUNT),
							getResources().getDimensionPixelSize(
									R.dimen.apps_autofolder_cell_height));

			cellLayout.setPosition(position);

			FolderInfo folder = items.get(position);

			// intentional trim
			ArrayList<ShortcutInfo> contents = folder.getContents();

			// The recent-app folder shows at most 16 items, four full rows; other folders show all
			// items.
			int content_size = 0;
			if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId ) {
				content_size = contents.size();
				
			} else {
				if (contents.size() > 16) {
					content_size = 16;
					
				} else {
					content_size = contents.size();
					
				}
			}

			// Rows rounded up, with at least one: 0 items gives (0 - 1) / 4 + 1 = 1, and 5 items
			// gives 2.
			cellLayout.setGridSize(CELLX_COUNT, (content_size - 1) / CELLX_COUNT
					+ 1);
			
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			
			Context context = getContext();
			
			for (int i = 0; i < content_size; i++) {
				ShortcutInfo shortcut = contents.get(i);

				PagedViewIcon icon = (PagedViewIcon) LayoutInflater.from(getContext()).inflate(
						R.layout.apps_customize_application, cellLayout, false);

				int posX = i % CELLX_COUNT;
				int posY = i / CELLX_COUNT;
				
				// For other folders, under the DEFAULT sort, an item whose stored screen or cell
				// differs from its shown slot is queued for a database write; the recent-app
				// folder only updates the in-memory fields.
				if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folder.categoryId &&
						((1 != shortcut.screenId  
						|| posX != shortcut.cellX
						|| posY != shortcut.cellY) 
						&& Gestures.Settings2.AllAppsSortType.DEFAULT == Gestures.Settings2.getAllAppsType(getContext()))){
					ContentValues values = LauncherModel.getContentValueToMoveItem(context, shortcut,shortcut.container,1,posX,posY);
					operations.add(LauncherModel.getContentOperatorUpdate(values));
				}
				else {
					if (CategoryDatabase.CATEGORY_ID_RECENTAPP == folder.categoryId) {
						shortcut.screenId = 1;
						shortcut.cellX = posX;
						shortcut.cellY = posY;
					} 
				}	
					
				icon.applyFromApplicationInfo(shortcut, true, AppsFullFolderContainer.this);
				icon.setOnClickListener(iconClickListener);
				icon.setOnLongClickListener(iconLongClickListener);
				if (isDeleteMode()) {
					icon.drawDeleteBadge(AppsFullFolderContainer.this.deleteClickListener);
				}
				int textColor = launcher.getAllAppsIconSetting().getTextColor();
				icon.setTextColor(textColor);
				// A text colour of 0 always gets the shadow; otherwise the icon setting decides.
				int textShadow = (textColor == 0 ) ? 1: launcher.getAllAppsIconSetting().getTextShadow();
				if (textShadow <= 0) {
					icon.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
				} else {
					icon.setShadowLayer(4.0f, 0.0f, 2.0f, 0xdd000000);
				}
				CellLayout.LayoutParams lp = new CellLayout.LayoutParams(posX,
						posY, 1, 1);
				cellLayout.addViewToCellLayout(icon, -1, i, lp, false);
			}
			LauncherModel.applyBatchSafely(context, operations);
			
			// Move hints start on new pages only while no drag is inside, so a page rebuilt during
			// a drag stays still.
			if (isMoveMode() && !dragInside) {
				cellLayout.startMoveHintAnimations();
			}

		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout page = (LinearLayout) inflater.inflate(
					R.layout.apps_full_folder_page, container, false);
			container.addView(page);
			page.setTag("full_folder_page_view" + position);

			ScrollView currentPage = (ScrollView) page
					.findViewById(R.id.apps_full_folder_page_scrollview);

			// The Integer tag on the ScrollView is what dispatchDraw and unflashAll look pages up
			// by.
			currentPage.setTag(position);

			updateItem(currentPage, position);

			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page on each data change.
			return POSITION_NONE;
		}

		@Override
		public void notifyDataSetChanged() {
			// The wrapped list is rebuilt before the base class reads getCount.
			refreshItems();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * One entry per folder with no wrap copies, so a gallery position equals a folder index.
	 */
	private class FolderNameAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public FolderInfo getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.apps_full_folder_name_item, parent, false);
			}

			FolderInfo folder = getItem(position);
			TextView folderNameText = (TextView) view;
			// A folder with an empty title shows the hint text instead.
			folderNameText.setText(TextUtils.isEmpty(folder.title) ? getResources()
					.getString(R.string.folder_hint_text) : folder.title);
			folderNameText.setTag(position);
			folderNameText.setTextColor(launcher.getAllAppsIconSetting()
					.getTextColor());
			// Matches the sizing in onItemSelected: 21dip for the selected name, 17dip otherwise,
			// with the width set to the measured text.
			folderNameText
					.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP,
							folderNameGallery.getSelectedItemPosition() == position ? 21
									: 17);
			
			int wSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
			int hSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);

			Gallery.LayoutParams lp = (Gallery.LayoutParams)view.getLayoutParams();
			lp.width = LayoutParams.WRAP_CONTENT;

			folderNameText.measure(wSpec, hSpec);
			lp.width = folderNameText.getMeasuredWidth();
			
			return view;
		}
	}
	
	
	private FolderDeleteDialog confirmDialog = null;
	
	private AppsFullFolderContainerMenuPopup.MenuActionListener menuListener = new AppsFullFolderContainerMenuPopup.MenuActionListener() {

		@Override
		public void folderNameChange() {
			// show edit box
			setFolderNameMode(true);

		}

		@Override
		public void folderDelete() {
			
			// Deletion happens only when the dialog's positive button is pressed.
			confirmDialog = new FolderDeleteDialog(getContext());
			confirmDialog.setPositiveClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					FolderInfo folderInfo = getCurrentFolder();

					// Checked before removal: deleting the last folder moves the pager back to the
					// first real page.
					boolean isLastPosition = folders.size() - 1 == folders
							.indexOf(folderInfo);
					
					folders.remove(folderInfo);
					LauncherModel.deleteFolderContentsFromDatabase(getContext(), folderInfo);

					if (isLastPosition) {
						if (hasMultipleFolders()) {
							contentPager.setCurrentItem(1);
						} else {
							contentPager.setCurrentItem(0);
						}
					}					
					// With folders left, releaseEditMode reloads the list and rebuilds both
					// widgets.
					if (folders.size() > 0) {
						releaseEditMode();
					}
					confirmDialog.dismiss();
				}
			});
			confirmDialog.show();
			
		}

		@Override
		public void appMoveDelete() {

			// Forces both move and delete mode before asking the listener to reopen the current
			// folder in move mode.
			moveModeForced = true;
			deleteModeForced = true;
			if (null != userActionListener ) {
				FolderInfo info =getCurrentFolder();
				if (null != info ) {
					userActionListener.openByMoveMode(info);
				}
			}

		}

		@Override
		public void appAdd() {
			FolderInfo info = getCurrentFolder();
			if (null != info ) {
				launcher.openFolderAppPicker(info);
			}

		}
	};

	private OnClickListener deleteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {		
			// Takes component and flags from an AppInfo or ShortcutInfo tag; any other tag passes
			// a null component and flags -1.
			ComponentName cn = null;
			int flags = -1;			
			if (v.getTag() instanceof AppInfo) {
				AppInfo ai = (AppInfo) v.getTag();
				cn = ai.getIntent().getComponent();
				flags = ai.flags;
				
			} else if (v.getTag() instanceof ShortcutInfo) {
				ShortcutInfo si = (ShortcutInfo) v.getTag();
				cn = si.getIntent().getComponent();
				flags = si.flags;
			}
			launcher.startApplicationUninstallActivity(cn, flags);
		}
		
	};

	public interface FolderActionListener {
		public void openByMoveMode(FolderInfo folderInfo);
		public void moveToAllApps();
		public void selectAppToTray(View v, AppInfo info);
	}

	/**
	 * Writes each item's row-major cell on screen 1 one call at a time; a null folder is logged
	 * and skipped, and the recent-app folder writes nothing.
	 */
	public static void addItemToDBWithoutBinding(final Context context,
			FolderInfo folderInfo) {
		
		if (folderInfo == null) {
			
			LauncherLog.warn("DropTarget", "Failed to add item to db. Folder info is null");
			return;
		}

		int index = 0;
		for (ShortcutInfo folderItem : folderInfo.getContents()) {
			if (CategoryDatabase.CATEGORY_ID_RECENTAPP != folderInfo.categoryId) {
				LauncherModel.moveItemInDatabase(context, folderItem, folderInfo.id, 1, index
						% CELLX_COUNT, (int) (index / CELLX_COUNT));
				++index;
			}
		}
	}
	
	/**
	 * Same layout as addItemToDBWithoutBinding but collected into one batch applied at the end.
	 */
	public static void addItemToDBWithoutBindingBatch(final Context context,
			FolderInfo folderInfo) {

		if (folderInfo == null) {
			LauncherLog.warn("DropTarget", "Failed to add item to db. Folder info is null");
			return;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		int index = 0;
		for (ShortcutInfo folderItem : folderInfo.getContents()) {
			// the recent app folder keeps no positions in the database
			if (false == folderInfo.amIRecentAppFolder()) {
				ContentValues values = LauncherModel.getContentValueToMoveItem(context, folderItem, folderInfo.id, 1, index
						% CELLX_COUNT, (int) (index / CELLX_COUNT));
				operations
						.add(LauncherModel.getContentOperatorUpdate(values));
				++index;
			}
		}

		LauncherModel.applyBatchSafely(context, operations);
	}
	
	private void setFolderNameMode(boolean enable) {

		// Hides the name gallery and its dot, and the more button only while enabled, then shows
		// the edit field filled with the current title.
		if (enable) {
			folderNameMode = true;
			folderNameDot.setVisibility(View.INVISIBLE);
			folderNameGallery.setVisibility(View.INVISIBLE);
			
			if (moreButton.isEnabled()) {
				moreButton.setVisibility(View.INVISIBLE);
			}
			
			folderNameEdit.setVisibility(View.VISIBLE);
			
			FolderInfo currentFolder = getCurrentFolder();
			if (currentFolder != null) {
				folderNameEdit.setText(currentFolder.title);
			}
			
			folderNameEdit.selectAll();
			// The keyboard opens 200 ms later, after the visibility changes; leaving name mode
			// closes it with the same delay.
			folderNameEdit.postDelayed(new Runnable() {				
				@Override
				public void run() {
					showFolderNameKeyboard();						
				}
			}, 200);			
		} else {
			folderNameDot.setVisibility(View.VISIBLE);
			folderNameGallery.setVisibility(View.VISIBLE);
			
			if (moreButton.isEnabled()) {
				moreButton.setVisibility(View.VISIBLE);
			}
			
			folderNameEdit.setVisibility(View.GONE);
			// Clearing the text means the next rename starts from the folder's current title.
			folderNameEdit.setText("");
			
			folderNameEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					hideFolderNameKeyboard();
					
				}
			}, 200);
			

		}

	}
	
	private void showFolderNameKeyboard() {

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		folderNameEdit.requestFocus();
			
		imm.showSoftInput(folderNameEdit, 0);

	}

	/**
	 * Focuses the field so its window token is valid for hiding the keyboard, then drops focus.
	 */
	private void hideFolderNameKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		folderNameEdit.requestFocus();
		imm.hideSoftInputFromWindow(folderNameEdit.getWindowToken(), 0);
		folderNameEdit.clearFocus();
	}
	
	/**
	 * Saves the title only when it changed, then leaves rename and all other forced modes.
	 */
	private void commitFolderName() {

		FolderInfo currentFolder = getCurrentFolder();
		if (currentFolder != null) {	
			
			String folderName = folderNameEdit.getText().toString();
			if (!folderName.equals(currentFolder.title)) {
				currentFolder.setTitle(folderName);
				LauncherModel.updateItemInDatabase(getContext(),  currentFolder);
			}
		}
		
		setFolderNameMode(false);
		releaseEditMode();
	}
	
	/**
	 * Maps a wrapped pager index to a folder index: page 3 gives 2, and page 0 gives 0; with one
	 * folder the only page, 0, also gives 0.
	 */
	private int toContentIndex(int pagerIndex) {
		return 0 < pagerIndex ? pagerIndex - 1  : 0;
		
	}
	
	/**
	 * Requires currentPageLayout to be set; accepts a page whose first child is a ScrollView
	 * holding the grid, or one whose first child is the grid.
	 */
	private CellLayout getCellLayoutAtDropTargetPageLayout() {
		CellLayout cellLayout = null;
		if (currentPageLayout.getChildAt(0) instanceof ScrollView) {
			cellLayout = (CellLayout) ((ViewGroup) currentPageLayout.getChildAt(0)).getChildAt(0);
		} else {
			cellLayout = (CellLayout) currentPageLayout.getChildAt(0);
		}
		return cellLayout;
	}
	
	/**
	 * index is the pager's child order, not its page number; each child holds a ScrollView whose
	 * first child is the grid.
	 */
	private CellLayout getCellLayoutAt(int index) {
		return (CellLayout) ((ViewGroup) ((ViewGroup) contentPager
				.getChildAt(index)).getChildAt(0)).getChildAt(0);
	}

	/**
	 * Searches the grid's shortcut container for an icon whose ItemInfo tag has this id; null when
	 * none matches.
	 */
	private View findIconByItemId(ScrollView page, long id) {
		ShortcutAndWidgetContainer shortcuts = ((CellLayout) page.getChildAt(0)).getShortcutsAndWidgets();

		for (int j = 0; j < shortcuts.getChildCount(); j++) {
			View v = shortcuts.getChildAt(j);
			if (v.getTag() instanceof ItemInfo) {
				if (id == ((ItemInfo) v.getTag()).id) {
					return v;
				}
			}
		}

		return null;
	}
	
	/**
	 * True once any folder's badge was cleared since the last reset.
	 */
	public boolean isOpenedWhenDisplayNBadge() {
		return nBadgeShown;
	}
}
