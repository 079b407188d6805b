/*
 * A bottom action bar with search, move/delete, auto-folder and "more" buttons. One click
 * listener, guarded by TrayActionLock, handles all four buttons and forwards taps to the
 * ActionBarListener. A button that is not activated still takes taps but reports disabled()
 * instead of its action. setAllAppsSortTypeAndAdapter stores the current sort type and decides
 * from AppsCapabilities which buttons are active. "More" opens a fresh AppsSnowActionBarPopup, and
 * each choice in it closes the popup before being forwarded. Edit mode hides every button except
 * move, which turns into a finish button.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2.AllAppsSortType;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.ResourceManager;

public class AppsSnowActionBar extends FrameLayout {

    /**
     * Implemented by the owner of the bar; both button taps and popup choices end up here.
     */
    public interface ActionBarListener {
        void defaultSort();
        void recentInstallSort();
        void firstInstallSort();
        void verticalSort();
        void horizontalSort();

        void addFolder();
        void autoFolder();
        void delete();
        void search();
        void move();
        void disabled();

        void goUnusedApps();
        void goHidden();
        void goSetting();
        void goDiy();
    }

    private AppsSnowActionBarItem searchItem;
    private AppsSnowActionBarItem moveItem;
    private AppsSnowActionBarItem autoFolderItem;
    private AppsSnowActionBarItem moreItem;

    private AppsSnowActionBarPopup popup;
    /**
     * Last sort type set; each new popup gets it so the popup can reflect the current sort.
     */
    private AllAppsSortType sortSource;
    private ActionBarListener actionListener;

    private ResourceManager resourceManager;

    /**
     * Chooses the move item's label: move-and-delete when true, delete-only when false.
     */
    private boolean moveEnabled = false;
    /**
     * Remembered so that auto-folder visibility can be restored after edit mode or after a
     * temporary change through setAutoFolderActivated.
     */
    private boolean autoFolderAllowed;
    private boolean editMode = false;

    public AppsSnowActionBar(Context context) {
        super(context);

        initViews();
    }

    public AppsSnowActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public AppsSnowActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Shared by all three constructors; the layout is attached to this view, so the item ids
     * resolve through findViewById. Every item starts unbadged.
     */
    private void initViews() {
        setFitsSystemWindows(true);

        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.resourceManager = LauncherApp.getInstance().getResourceManager(true);

        inflate.inflate(R.layout.apps_snow_actionbar, this, true);

        searchItem = (AppsSnowActionBarItem)findViewById(R.id.search);
        searchItem.setData(R.drawable.ic_actionmode_search, getResources().getString(R.string.menu_search), false);
        searchItem.setOnClickListener(clickListener);

        moveItem = (AppsSnowActionBarItem)findViewById(R.id.move);
        moveItem.setData(R.drawable.ic_actionmode_edit, getResources().getString(R.string.menu_allapps_move_delete), false);
        moveItem.setOnClickListener(clickListener);

        autoFolderItem = (AppsSnowActionBarItem)findViewById(R.id.auto_folder);
        autoFolderItem.setData(R.drawable.ic_actionmode_autofolder_off, getResources().getString(R.string.menu_allapps_folder_auto), false);
        autoFolderItem.setOnClickListener(clickListener);


        moreItem = (AppsSnowActionBarItem)findViewById(R.id.more);
        moreItem.setData(R.drawable.ic_actionmode_more, getResources().getString(R.string.searchwidget_see_more), false);
        moreItem.setOnClickListener(clickListener);
        moreItem.setOnClickListener(clickListener);
    }

    public void setUserActionListener(ActionBarListener listener) {
        this.actionListener = listener;
    }

    /**
     * Returns true only when an open popup was dismissed, so the caller can consume the back press
     * in that case alone.
     */
    public boolean onBackPressed() {
        boolean returnValue = false;

        if(isPopupOpened()) {
            popup.dismiss();
            returnValue = true;
        }

        return returnValue;
    }

    public boolean isPopupOpened() {
        return popup != null && popup.isShowing();
    }

    public void closePopup() {
        if(popup != null) {
            popup.dismiss();
        }
    }


    /**
     * onoff picks the on or off icon; canuse is passed on as the item's badge flag, which draws
     * the badge over the icon.
     */
    public void setAutoFolderOnOff(boolean onoff, boolean canuse) {
        if( onoff ) {
            autoFolderItem.setData(R.drawable.ic_actionmode_autofolder_on, getResources().getString(R.string.menu_allapps_folder_auto), canuse);
        } else {
            autoFolderItem.setData(R.drawable.ic_actionmode_autofolder_off, getResources().getString(R.string.menu_allapps_folder_auto), canuse);
        }
    }

    /**
     * The capabilities object is read once here; later changes reach the bar only if this method
     * is called again.
     */
    public void setAllAppsSortTypeAndAdapter(AllAppsSortType type, AppsCapabilities capabilities) {
        sortSource = type;

        updateActionStates(capabilities.isSearchPossible(),
                capabilities.isMovePossible(),
                capabilities.isDeletePossible(),
                capabilities.isFolderAddPossible(),
                capabilities.isAutoFolderPossible());
    }

    private void updateActionStates(boolean canSearch, boolean canMove, boolean canDelete, boolean canAddFolder, boolean canAutoFolder) {
        searchItem.setActivated(canSearch);
        moveEnabled = canMove;
        // Active when either move or delete is possible. For example, canMove false and canDelete
        // true leaves the item active but labelled delete-only.
        moveItem.setActivated(canDelete | canMove);
        autoFolderItem.setActivated(canAutoFolder);
        autoFolderAllowed = canAutoFolder;
        updateMoveAndFolderItems();
    }

    /**
     * Each item has its own click listener, so the clickable state is pushed down to every item as
     * well as this frame.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        searchItem.setClickable(clickable);
        moveItem.setClickable(clickable);
        autoFolderItem.setClickable(clickable);
        moreItem.setClickable(clickable);
    }

    /**
     * Changes visibility only and leaves autoFolderAllowed alone; restoreAutoFolderActivated works
     * it out again from editMode and autoFolderAllowed.
     */
    public void setAutoFolderActivated(boolean autoFolder) {
        autoFolderItem.setVisibility(autoFolder? View.VISIBLE : View.GONE);
    }

    public void restoreAutoFolderActivated() {
        autoFolderItem.setVisibility(editMode || !autoFolderAllowed? View.GONE : View.VISIBLE);
    }

    /**
     * Entering edit mode swaps the move item to a finish label. Leaving it relies on
     * updateMoveAndFolderItems to restore the label and the auto-folder visibility from the stored
     * flags.
     */
    public void setEditMode(boolean toggle) {
        editMode = toggle;
        if( toggle ) {
            searchItem.setVisibility(View.GONE);
            autoFolderItem.setVisibility(View.GONE);
            moreItem.setVisibility(View.GONE);
            moveItem.setData(R.drawable.ic_actionmode_edit_finish, getResources().getString(R.string.menu_allapps_edit_finish), false);
        } else {
            searchItem.setVisibility(View.VISIBLE);
            moreItem.setVisibility(View.VISIBLE);
            updateMoveAndFolderItems();
        }
    }

    public boolean isMove() {
        return moveEnabled;
    }

    private void updateMoveAndFolderItems() {
        if( moveEnabled ) {
            moveItem.setData(R.drawable.ic_actionmode_edit, getResources().getString(R.string.menu_allapps_move_delete), false);
        } else {
            moveItem.setData(R.drawable.ic_actionmode_delete, getResources().getString(R.string.menu_allapps_delete), false);
        }

        if (autoFolderAllowed) {
            autoFolderItem.setVisibility(View.VISIBLE);
        } else {
            autoFolderItem.setVisibility(View.GONE);
        }
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // If another tray action holds the lock, the tap is dropped. Every branch falls
            // through to the release at the end, so the lock is not left held after a normal
            // return.
            if( !TrayActionLock.getInstance().tryAcquire() ) return;

            if (v.getId() == searchItem.getId()) {
                if (actionListener != null) {
                    if (searchItem.isActivated()) {
                        actionListener.search();
                    } else {
                        actionListener.disabled();
                    }
                }
            } else if (v.getId() == moveItem.getId()) {
                if (actionListener != null) {
                    if (moveItem.isActivated()) {
                        actionListener.move();
                    } else {
                        actionListener.disabled();
                    }
                }
            } else if (v.getId() == autoFolderItem.getId()) {
                if (actionListener != null) {
                    if (autoFolderItem.isActivated()) {
                        actionListener.autoFolder();
                    } else {
                        actionListener.disabled();
                    }
                }
            } else if (v.getId() == moreItem.getId()) {
                // Any open popup is closed before a new one replaces it, so there is at most one
                // popup.
                if (popup != null && isPopupOpened()) {
                    popup.dismiss();
                }

                popup =  new AppsSnowActionBarPopup(getContext());
                popup.setListener(popupListener);
                // Clears the field whenever the popup closes by any route, so isPopupOpened and
                // closePopup see it as gone.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popup = null;
                    }
                });

                popup.setSortType(sortSource);
                // A negative y offset of the button's height shifts the dropdown up so it covers
                // the "more" button instead of hanging below it.
                popup.showAsDropDown(moreItem, 0, -moreItem.getHeight());

                AppEventTracker.logEvent(getContext(), "Allapps menu popup");
            }

            TrayActionLock.getInstance().release();
        }
    };

    /**
     * Every choice dismisses the popup and then forwards; with no actionListener set, nothing
     * happens and the popup stays open. The popup's oldInstallSort maps to firstInstallSort.
     */
    private AppsSnowActionBarPopup.PopupListener popupListener = new AppsSnowActionBarPopup.PopupListener() {
        @Override
        public void defaultSort() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.defaultSort();
            }
        }

        @Override
        public void recentInstallSort() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.recentInstallSort();
            }
        }

        @Override
        public void oldInstallSort() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.firstInstallSort();
            }
        }

        @Override
        public void verticalSort() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.verticalSort();
            }
        }

        @Override
        public void horizontalSort() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.horizontalSort();
            }
        }

        @Override
        public void goUnusedApps() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.goUnusedApps();
            }
        }

        @Override
        public void goHidden() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.goHidden();
            }
        }

        @Override
        public void goSetting() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.goSetting();
            }
        }

        @Override
        public void goDiy() {
            if (actionListener != null) {
                popup.dismiss();
                actionListener.goDiy();
            }
        }
    };
}
