/*
 * Builds the app drawer's folder icon and animates items dropped onto it. createIcon inflates the
 * icon and either creates and binds a new AllAppsFolder or takes a given folder whose info must be
 * the same FolderInfo. It then puts in the edit-mode preview and registers the folder, the icon
 * and the auto-folder container as listeners on the info. A drop goes through onDrop, which
 * measures the icon's rect in the drag layer and passes it to animateOpen. animateOpen flies the
 * dragged view to the preview slot the item will take and adds the item to the model only after
 * the 400 ms flight, or at once when there is no view to fly.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class AllAppsFolderIcon extends AbstractFolderIcon {
    /**
     * The preview for drawer folders, whose outer and inner drawables are both the theme's
     * allapps_foldericon_overlay_editmode drawable.
     */
    public static class EditModeFolderInfo extends FolderPreview {
        public EditModeFolderInfo(Launcher launcher, AbstractFolderIcon folderIcon) {
            super(launcher, folderIcon);
            this.outerDrawable = launcher.getIconTheme().getDrawable(com.cysanix.launcher.R.drawable.allapps_foldericon_overlay_editmode);
            this.innerDrawable = launcher.getIconTheme().getDrawable(com.cysanix.launcher.R.drawable.allapps_foldericon_overlay_editmode);
        }
    }
    /**
     * Vertical shift of the preview in pixels; the constructor sets it to 6 dp, e.g. 18 px at
     * density 3.0.
     */
    private int previewVerticalOffset = 0;

    public AllAppsFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.previewVerticalOffset = (int) (6.0f * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getPreviewVerticalOffset() {
        return this.previewVerticalOffset;
    }

    /**
     * Items drawn in the preview are scaled to 70% in preview style 0 and to 90% in every other
     * style.
     */
    @Override
    protected float getScaleItemInPreview() {
        return this.mPreviewStyle == 0 ? 0.7f : 0.9f;
    }

    /**
     * With appsFolder null a new folder is inflated, set up and bound to folderInfo; otherwise the
     * given folder must already hold this very FolderInfo instance, or an IllegalArgumentException
     * is thrown.
     */
    static AllAppsFolderIcon createIcon(int layoutId, Launcher launcher, ViewGroup groupView, FolderInfo folderInfo, IconCache iconCache, AllAppsFolder appsFolder, DragController dragController, int sortMode) {
        AllAppsFolderIcon icon = (AllAppsFolderIcon) LayoutInflater.from(launcher).inflate(layoutId, groupView, false);
        icon.mFolderName.setAdjustTextOnLayoutEnabled(true);
        icon.mFolderName.setText(folderInfo.title);
        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.setContentDescription(String.format(launcher.getString(com.cysanix.launcher.R.string.folder_name_format), folderInfo.title));
        if (appsFolder == null) {
            AllAppsFolder folder = AllAppsFolder.inflateFolder(launcher);
            folder.setSortMode(sortMode);
            folder.setDragController(dragController);
            folder.setFolderIcon(icon);
            folder.bindFolderInfo(folderInfo);
            // A nonzero theme folder tint recolours the folder_container resource through a colour
            // filter; a zero tint uses the theme's own folder_container drawable untinted.
            int folderTintColor = launcher.getIconTheme().getFolderBgColor();
            Drawable background;
            if (folderTintColor != 0) {
                Drawable folderPreviewContainer = launcher.getResources().getDrawable(com.cysanix.launcher.R.drawable.folder_container);
                folderPreviewContainer.setColorFilter(com.cysanix.launcher.util.ResourceManager.getColorFilter(folderTintColor));
                background = folderPreviewContainer;
            } else {
                background = launcher.getIconTheme().getDrawable(com.cysanix.launcher.R.drawable.folder_container);
            }
            folder.setBackgroundDrawable(background);
            icon.mFolder = folder;
            // Auto folders get no more button.
            if (folderInfo.isAutoFolder) {
                folder.setMoreButtonEnabled(false);
            }
        } else if (appsFolder.getInfo() != folderInfo) {
            throw new IllegalArgumentException("OOPS! It's a bug!");
        } else {
            appsFolder.setFolderIcon(icon);
            icon.mFolder = appsFolder;
        }
        icon.preview = new EditModeFolderInfo(launcher, icon);
        // Listeners registered on this info before are dropped first, so only this icon, its
        // folder and the auto-folder container are registered afterwards.
        folderInfo.removeAllListeners();
        folderInfo.addListener(icon.mFolder);
        folderInfo.addListener(icon);
        folderInfo.addListener(launcher.getAllAppsHost().getAutoFolderContainer());
        icon.mPreviewBackground.setBackgroundDrawable(launcher.getIconTheme().getDrawable(com.cysanix.launcher.R.drawable.allapps_foldericon));
        return icon;
    }

    /** The drawer folder icon draws its preview from its model; a drag sets nothing on it. */
    @Override
    public void setPreviewCallback(DropTarget2.DragObject object) {
    }

    /**
     * The item's cell is set to -1, -1 before it joins the folder; the dragged view, when given,
     * flies from its rect in the drag layer to the preview slot numbered itemsCount.
     */
    @Override
    protected void animateOpen(final ItemInfo item, View icon, Rect spanRect, float initialScale, int itemsCount, Runnable onComplete) {
        item.cellX = -1;
        item.cellY = -1;
        if (icon != null) {
            DragLayer dragLayer = this.mLauncher.getDragLayer();
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(icon, from);
            Rect to = spanRect;
            float scale = initialScale;
            // With no target rect, this icon's rect is measured at scale 1 with the apps pane's
            // final transition transform applied, and both are restored afterwards; the returned
            // scale then sizes the flight.
            if (to == null) {
                to = new Rect();
                AppsCustomizePagedView appsCustomizePane = this.mLauncher.getAllAppsView();
                appsCustomizePane.setFinalTransitionTransform((View) getParent().getParent());
                float preScaleX = getScaleX();
                float preScaleY = getScaleY();
                setScaleX(1.0f);
                setScaleY(1.0f);
                scale = dragLayer.getDescendantRectRelativeToSelf(this, to);
                setScaleX(preScaleX);
                setScaleY(preScaleY);
                appsCustomizePane.resetTransitionTransform((View) getParent().getParent());
            }
            float alpha;
            float itemScale;
            int[] pos = new int[2];
            int numColumns = getCellCountX();
            int numRows = getCellCountY();
            int cellsCount = numColumns * numRows;
            // On a grid of more than one cell, the first cellsCount - 1 items fly to their own
            // cell at half alpha. E.g. on a 2x2 grid, a fourth item (itemsCount 3) goes to slot 3
            // - 3 = 0 of the last cell's stack.
            if (cellsCount > 1) {
                if (itemsCount < cellsCount - 1) {
                    itemScale = getCellPosition(itemsCount, pos);
                    alpha = 0.5f;
                } else {
                    // Items past the grid cells go into the last cell's preview stack
                    itemScale = getItemPosition(itemsCount - (cellsCount - 1), pos);
                    // The flying view fades fully out once its stack slot is at or past
                    // mMaxPreviewItems.
                    alpha = itemsCount - (cellsCount - 1) < this.mMaxPreviewItems ? 0.8f : 0.0f;
                }
            } else {
                // A one-cell grid stacks every item, with the same 0.8 or 0 alpha rule.
                itemScale = getItemPosition(itemsCount, pos);
                alpha = itemsCount < this.mMaxPreviewItems ? 0.8f : 0.0f;
            }
            // Preview positions are unscaled, so they are multiplied by the drag-layer scale; the
            // rect is then shifted so the dragged view's centre lands on that point.
            pos[0] = Math.round(pos[0] * scale);
            pos[1] = Math.round(pos[1] * scale);
            to.offset(pos[0] - (icon.getMeasuredWidth() / 2), pos[1] - (icon.getMeasuredHeight() / 2));
            // The view flies for 400 ms with decelerating motion and accelerating alpha, ending at
            // the preview item scale times the layer scale.
            dragLayer.animateView(icon, from, to, alpha, 1.0f, 1.0f, itemScale * scale, itemScale * scale, 400, new DecelerateInterpolator(2.0f), new AccelerateInterpolator(2.0f), onComplete, 0, null);
            // The item joins the model after the same 400 ms, so the preview changes only when the
            // flight is over.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    AllAppsFolderIcon.this.mInfo.add(item);
                }
            }, 400);
            return;
        }
        // With no view to animate, the item joins the model at once.
        mInfo.add(item);
    }

    /**
     * The dropped item is cast to AppInfo and placed after the items already in the folder, since
     * contents.size() is passed as its slot.
     */
    public void onDrop(DropTarget2.DragObject d) {
        AppInfo item = (AppInfo) d.dragInfo;
        ((AllAppsFolder) this.mFolder).prepareForOpen();
        Rect folderLocation = new Rect();
        this.mLauncher.getDragLayer().getDescendantRectRelativeToSelf(this, folderLocation);
        // The dragged view is animated only while this icon sits under the drag layer and a drag
        // view exists; otherwise its cleanup is not deferred and the item is added without a
        // flight.
        if (this.mLauncher.getDragLayer().isDescendant(this) && d.dragView != null) {
            animateOpen(item, d.dragView, folderLocation, 1.0f, this.mInfo.contents.size(), d.postAnimationRunnable);
            return;
        }
        d.deferDragViewCleanupPostAnimation = false;
        animateOpen(item, null, folderLocation, 1.0f, this.mInfo.contents.size(), d.postAnimationRunnable);
    }
}
