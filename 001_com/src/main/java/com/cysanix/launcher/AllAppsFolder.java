package com.cysanix.launcher;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Folder shown in all apps. onItemUpdated accepts only AppInfo items.
 */
public class AllAppsFolder extends AbstractFolder {
    public AllAppsFolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Opens the delete confirmation. The result comes back through DialogResultListener under
        // the same "FolderDeleteDialog" tag.
        onOpenClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = FolderDeleteDialogFragment.newInstance();
                dialog.show(launcher.getFragmentManager(), "FolderDeleteDialog");
            }
        };
        
        onAddClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the chooser starts, so repeated taps while it is set open
                // no second chooser.
                if (!Launcher.isChooserOpen) {
                    Launcher.isChooserOpen = true;
                    launcher.setChooseAppFolder((FolderInfo) folderInfo);
                    Intent intent = new Intent(launcher, FolderAppChooseActivity.class);
                    intent.putExtra("folderId", folderInfo.id);
                    intent.putExtra("fromAllApps", true);
                    launcher.startActivityForResultSafely(intent, 15);
                }
            }
        };
    }
    
    public static class FolderDeleteDialogFragment extends DialogFragment {
        public static FolderDeleteDialogFragment newInstance() {
            FolderDeleteDialogFragment frag = new FolderDeleteDialogFragment();
            return frag;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            ViewGroup dialogView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.dialog_default, null);
            dialog.setContentView(dialogView);
            TextView title = (TextView) dialogView.findViewById(R.id.title);
            title.setText(R.string.folder_delete);
            FrameLayout contentView = (FrameLayout) dialogView.findViewById(R.id.content);
            TextView warningText = (TextView) getActivity().getLayoutInflater().inflate(R.layout.dialog_widget_text, contentView, false);
            warningText.setText(R.string.folder_delete_description);
            contentView.addView(warningText);
            View btnOk = dialogView.findViewById(R.id.btn_preference_ok);
            View btnCancel = dialogView.findViewById(R.id.btn_preference_cancel);
            btnOk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the result is passed on. newInstance sets no
                    // arguments, so the listener receives null.
                    FolderDeleteDialogFragment.this.dismiss();

                    if (getActivity() instanceof DialogResultListener) {
                        ((DialogResultListener) getActivity()).onDialogResult("FolderDeleteDialog", getArguments());
                    }
                }
            });
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FolderDeleteDialogFragment.this.dismiss();
                }
            });
            
            return dialog;
        }
    }
    
    static AllAppsFolder inflateFolder(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (AllAppsFolder) inflater.inflate(com.cysanix.launcher.R.layout.allapps_user_folder, null);
    }

    @Override
    public void onItemUpdated(AppListModel model, ItemInfo item) {
        // Any item that is not an AppInfo throws IllegalArgumentException.
        if (!(item instanceof AppInfo))
            throw new IllegalArgumentException("item have to be 'ApplicationInfo' in 'AllAppsFolder'");
        
        super.onItemUpdated(model, item);
    }
    
    @Override
    public void onDrop(DragObject d) {
        dropLayout = pagedContent.getCurrentDropLayout();
        // A drop with no current layout is ignored. An item dragged out of this folder goes back
        // to its original cell; any other item is added to the folder.
        if (dropLayout != null) {
            AppInfo dropInfo = (AppInfo) d.dragInfo;
            
            if (dropInfo == currentDragInfo) {
                int insertToPage = pagedContent.indexOfPage(dropLayout);
                
                // The reorder preview is reset to the original cell, and the drop layout is taken
                // again from the insert page.
                if (pagedContent.isDragInProgress() || isPreviewing()) {
                    updateReorderPreview(originalCell, originalCell);
                    
                    dropLayout = (PagedViewCellLayout) pagedContent.getPageAt(insertToPage);
                }
                
                AppInfo itemInfo = (AppInfo) draggedView.getTag();
                AbstractCellLayout.LayoutParams lp = (AbstractCellLayout.LayoutParams) draggedView.getLayoutParams();
                // The item and its layout params both get the original cell, so model and view
                // agree.
                itemInfo.cellX = lp.cellX = originalCell[0];
                itemInfo.cellY = lp.cellY = originalCell[1];

                itemInfo.screenId = insertToPage;
                itemInfo.requiresDbUpdate = true;
                
                // The view id is the item id cast to int.
                dropLayout.addViewToCellLayout(draggedView, -1, (int)dropInfo.id, lp, true);
                
                final AbstractCellLayout target = dropLayout;
                // Runs after the drop animation ends, or on the next message when there is no
                // animation.
                Runnable resetAction = new Runnable() {
                    @Override
                    public void run() {
                        prepareForOpen();
                        
                        target.setBlockMultiSelDrawing(false);
                    }
                };
                if (d.dragView != null) {
                    // The final scroll is set before the animation starts; the snap follows it.
                    pagedContent.setFinalScrollForPageChange(insertToPage, false);
                    launcher.getDragLayer().animateViewIntoPosition(d.dragView, draggedView, resetAction);
                    pagedContent.snapToPage(insertToPage);
                } else {
                    // Without animation the drop is no longer pending, and the view is shown at
                    // once.
                    d.deferDragViewCleanupPostAnimation = false;
                    draggedView.setVisibility(View.VISIBLE);
                    post(resetAction);
                }
                
                // Content size is recomputed from the new item count.
                itemsDirty = true;
                setupContentDimensions(getItemCount());
                pendingReload = true;

                // onLongClick clears needsReposition, so a plain drag-and-drop leaves the view
                // selected with the top view hidden.
                if (!needsReposition) {
                	launcher.getEditModeHost().selectItem(draggedView, (AppInfo)draggedView.getTag());
                	
                	setVisibilityDimTopView(View.INVISIBLE);
                }
                
                folderInfo.notifyItemsChanged();
                
                if (launcher.getEditModeHost().isEditMode()) {
                    launcher.applyEditMode(draggedView);
                }
            } else {
                folderInfo.addItem(dropInfo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (!launcher.getEditModeHost().isEditMode()) {
            super.onClick(view);
        } else {
            Object tag = view.getTag();
            if (tag instanceof AppInfo) {
            	// In edit mode a tap toggles selection. At most 30 items can be selected; past
            	// that a toast is shown.
            	if (launcher.getEditModeHost().isInSelection(view)) {
            		launcher.getEditModeHost().selectItem(view, (AppInfo) view.getTag());
            	} else if (launcher.getEditModeHost().getSelectedCount() < 30) {
            		launcher.getEditModeHost().selectItem(view, (AppInfo) view.getTag());
            	} else {
            		launcher.showSelectionLimitToast();
            	}
            }
        }
    }
    
    @Override
    public boolean onLongClick(View v) {
        boolean isEditMode = launcher.getEditModeHost().isEditMode();

        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            // Long press on an app counts only in touch mode.
            if (!v.isInTouchMode()) return false;
            needsReposition = false;
            
            AllAppsHost host = launcher.getAllAppsHost();
            // On the all-apps screen with AppsCustomizePagedView as host, no drag starts.
            // Selection is cleared and multi-select drawing is blocked, then the super handler
            // runs.
            boolean blockSelection = (launcher.getEditModeHost() instanceof AppsCustomizePagedView) &&
                    (host != null && host.isLauncherOnAllApps());

            if (!blockSelection) {
            	return launcher.getEditModeHost().startDrag(v);
            } else {
            	pagedContent.clearSelection();
                pagedContent.setBlockMultiSelDrawing(true);
            }
        } else if (tag instanceof ShortcutInfo) {
            // Shortcuts consume the long press with no action.
            return true;
        }

        return super.onLongClick(v);
    }
    
    @Override
    public void beginRename() {
        // Selection is cleared before renaming starts.
        pagedContent.clearSelection();
        super.beginRename();
    }
    
    protected void prepareForOpen() {
        pagedContent.deactivateCells();
        
        // Selected apps that have a view in this folder are removed through ItemMover.
        for (AppInfo appInfo : launcher.getEditModeHost().getSelectedAppInfos()) {
            View draggedViewTemp = findViewForItem(appInfo);
            if (draggedViewTemp != null)
                ItemMover.onItemRemoved(launcher, draggedViewTemp, appInfo);
        }
    }

    @Override
    protected void saveIfPending() {
        super.saveIfPending();
        
        prepareForOpen();
        if (launcher != null)
            pagedContent.setEditMode(launcher.getEditModeHost().isEditMode());
    }

    @Override
    public void finishClose() {
        super.finishClose();
        
        pagedContent.clearSelection();
        pagedContent.deactivateCells();
        pagedContent.setEditMode(false);
    }
    
    /** The drawer folder keeps no placeholder while it is laid out. */
    @Override
    protected void updateLayoutPlaceholder() {
    }

    @Override
    protected void updateLayout() {
        DragLayer.DragLayerParams lp = (DragLayer.DragLayerParams) getLayoutParams();
        int lw = getPaddingLeft() + getPaddingRight() + pagedContent.getPageContentWidth();
        int lh = getPaddingTop() + getPaddingBottom() + pagedContent.getPageContentHeight() + headerHeight + positionMarkerHeight;

        DragLayer dragLayer = (DragLayer) launcher.findViewById(R.id.drag_layer);

        Rect dragLayerRect = new Rect();
        
        // Scale is set to 1 only while the icon's rect is read, so the position uses its unscaled
        // size. The old scale is restored right after.
        float iconScaleX = folderIcon.getScaleX();
        float iconScaleY = folderIcon.getScaleY();
        folderIcon.setScaleX(1.0f);
        folderIcon.setScaleY(1.0f);
        dragLayer.getViewRect(folderIcon, dragLayerRect);
        folderIcon.setScaleX(iconScaleX);
        folderIcon.setScaleY(iconScaleY);

        int folderX = dragLayerRect.centerX();
        int folderY = dragLayerRect.centerY();
        
        // Top-left corner of the folder when it is centred on the icon.
        int cellX = folderX - lw / 2;
        int cellY = folderY - lh / 2;
        
        View referScreen;
        EditModeHost host = launcher.getEditModeHost();
        if (host instanceof AppsIndexedView) {
            referScreen = (View) launcher.getEditModeHost();
        } else if (host instanceof AppsCustomizePagedView) {
            AppsCustomizeCellLayout currentLayout = launcher.getAllAppsView().getCurrentDropLayout();
            if (currentLayout == null) {
                // Without a current page, or with an unknown host, the layout params are left
                // unchanged.
                return;
            }
            referScreen = currentLayout.getChildrenLayout();
        } else if (host instanceof AppsSimplePagedView) {
            PagedViewCellLayout currentLayout = ((AppsSimplePagedView) host).getCurrentDropLayout();
            if (currentLayout == null) {
                return;
            }
            referScreen = currentLayout.getChildrenLayout();
        } else {
            return;
        }
        
        Rect referScreenRect = new Rect();
        dragLayer.getViewRect(referScreen, referScreenRect);
        
        // Keep the folder inside the visible page
        int left = Math.min(Math.max(referScreenRect.left, cellX), referScreenRect.left + referScreenRect.width() - lw);
        // Example: page left 0, width 1080, lw 800, cellX 500 gives min(max(0, 500), 280) = 280.
        int top = Math.min(Math.max(referScreenRect.top, cellY), referScreenRect.top + referScreenRect.height() - lh);
        
        // A folder at least as large as the page is centred on it instead, so its offset can go
        // negative. Width 1000 and lw 1100 give left - 50.
        if (lw >= referScreenRect.width())
            left = referScreenRect.left + (referScreenRect.width() - lw) / 2;
        if (lh >= referScreenRect.height())
            top = referScreenRect.top + (referScreenRect.height() - lh) / 2;

        // The pivot is the icon centre in folder coordinates, so the folder scales from the icon.
        // Example: cellX 500, left 280, lw 800 gives 620.
        int pivotX = cellX - left + lw / 2;
        int pivotY = cellY - top + lh / 2;
        setPivotX(pivotX);
        setPivotY(pivotY);
        // The icon's pivot is placed at the same relative point. 620 / 800 of a 100 px icon gives
        // 77.
        int rpx = (int) (((float) pivotX / (float)lw) * folderIcon.getMeasuredWidth());
        int rpy = (int) (((float) pivotY / (float)lh) * folderIcon.getMeasuredHeight());
        folderIcon.setPivotX(rpx);
        folderIcon.setPivotY(rpy);
        
        lp.width = lw;
        lp.height = lh;
        lp.x = left;
        lp.y = top;
    }

	@Override
	void prepareForRemoval() {
	    verticalDivider.setVisibility(View.VISIBLE);
	}
    
    @Override
    protected void onNearlyEmpty() {
        // The dismissed flag makes this run once. It also removes the icon's drag handler and
        // closes the folder if this folder is open.
        if (!((FolderInfo)folderInfo).dismissed) {
            launcher.getEditModeHost().expandFolder((FolderInfo) folderInfo, false);
            if (folderIcon instanceof DragHandler)
                dragController.removeDropTarget((DragHandler) folderIcon);
            if (launcher.getOpenFolder() == AllAppsFolder.this)
                launcher.closeFolder(false);
        }
    }

    @Override
    void applyIcons(AppListModel model) {
        super.applyIcons(model);
        
        if (addButton != null)
        	addButton.setImageDrawable(launcher.getIconTheme().getDrawable(R.drawable.folder_app_add2));
        
        if (closeButton != null)
        	closeButton.setImageDrawable(launcher.getIconTheme().getDrawable(R.drawable.folder_delete));
        
        if (moreButton != null) {
            moreButton.setImageDrawable(launcher.getIconTheme().getDrawable(R.drawable.folder_more));
        }
    }

    public void setMoreButtonEnabled(boolean enabled) {
        // INVISIBLE keeps the button's space in the layout.
        if (moreButton != null)
            moreButton.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }
    
    @Override
    public boolean isValidFolderName(final String newName) {
        // An unchanged name returns false. When a rename leaves a category name, or moves to one,
        // a notice dialog (type 0 or 1) is shown and false is returned. This happens while its
        // preference is still true, which is the default.
        if (newName == null || !newName.equals(folderInfo.title)) {
            if (CategoryHelper.isCategoryEnabled(mContext)) {
                boolean isCatFolder = folderInfo.title == null ? false : CategoryHelper.isCategoryName(mContext, folderInfo.title.toString());

                if (isCatFolder) {
                    if (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getBoolean("dialog.category.changed_categoryfolder", true)) {
                        Bundle args = new Bundle();
                        args.putInt("type", 0);
                        args.putLong("id", folderInfo.id);
                        args.putString("title", newName);
                        
                        launcher.showDialogFragment("CategoryNotifyDialog", args);
                        return false;
                    }
                } else if (CategoryHelper.isCategoryName(mContext, newName)) {
                    if (com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(mContext).getBoolean("dialog.category.changed_tocategoryfolder", true)) {
                        Bundle args = new Bundle();
                        args.putInt("type", 1);
                        args.putLong("id", folderInfo.id);
                        args.putString("title", newName);
                        
                        launcher.showDialogFragment("CategoryNotifyDialog", args);
                        return false;
                    }
                }
            }
            return true;
        }
        
        return false;
    }
}
