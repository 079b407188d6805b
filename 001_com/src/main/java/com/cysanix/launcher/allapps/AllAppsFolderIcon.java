/*
 * Lays out, wires and positions a folder icon shown in the all-apps list. The static fromXml
 * builders inflate the icon, set its label, preview background, click target and ring animator.
 * They attach a popup AllAppsFolder only in manual mode for itemType 101 or in auto-folder POPUP
 * mode; otherwise an empty folder's contents are scheduled for deletion from the database.
 * computePreviewItemDrawingParams places the thumbnails returned by getPreviewIcon, either as a
 * 2x2 grid or as flat tiles plus a tilted fan sized by getCellCountX(). onDrop stores each dropped
 * item's slot in a four-column grid.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.launcher.BubbleTextView;
import com.cysanix.launcher.DropTarget2;
import com.cysanix.launcher.FolderIcon;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.DeviceProfile;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures.Settings2;

import java.util.ArrayList;
import java.util.List;

/**
 * Folder icon whose preview layout, drop placement and popup-folder wiring differ from the base
 * FolderIcon.
 */
public class AllAppsFolderIcon extends FolderIcon {

	/** 1 draws the preview as a flat 2x2 grid; otherwise by the folder's cell count. */
	private int previewType;
	public AllAppsFolderIcon(Context context) {
		super(context);
	}

	public AllAppsFolderIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDrop(DropTarget2.DragObject d) {
		// The base drop runs first so the dropped item is already in mFolderInfo's contents when
		// the slot is computed below.
		super.onDrop(d);

		// Items in the recent-apps category keep whatever position the base drop gave them; only
		// other categories are repositioned.
		if (!(CategoryDatabase.CATEGORY_ID_RECENTAPP == mFolderInfo.categoryId)) {
			// The newest item is taken to be the last entry of the contents list.
			int VisibleIndex = mFolderInfo.getContents().size() - 1;
			// 마지막으로 들어온 아이템을 다음 칸에 배치한다
			ShortcutInfo si = (ShortcutInfo) mFolderInfo.getContents().get(VisibleIndex);
			if (null != si && !(CategoryDatabase.CATEGORY_ID_RECENTAPP == mFolderInfo.categoryId)) {
				// 변경 X, Y
				si.cellX = VisibleIndex % 4;
				si.cellY = VisibleIndex / 4;

				// Persists the new cell inside this folder (container mFolderInfo.id) with screen
				// fixed to 1.
				LauncherModel.moveItemInDatabase(LauncherApp.getInstance().getContext(), si, mFolderInfo.id, 1L, si.cellX,
						si.cellY);
			}
		}
	}

	/**
	 * Builds a ready-to-use icon for folderInfo; repackedItem decides whether an empty non-popup
	 * folder has its contents deleted from the database.
	 */
	static public AllAppsFolderIcon fromXml(int resId, Launcher launcher, ViewGroup group, final FolderInfo folderInfo, IconCache iconCache,
			boolean repackedItem) {
		final LauncherApp app = LauncherApp.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

		// 폴더 아템 생성...
		final AllAppsFolderIcon icon = (AllAppsFolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);

		icon.setClipToPadding(false);
		final BubbleTextView folderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
		folderName.setText(folderInfo.title);
		folderName.setCompoundDrawablePadding(0);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) folderName.getLayoutParams();
		// Pushes the label down by the icon height plus its drawable padding so the text sits just
		// under the preview image.
		lp.topMargin = grid.iconSizePx + grid.iconDrawablePaddingPx;
		icon.setFolderName(folderName);
		ImageView previewBackground = (ImageView) icon.findViewById(R.id.preview_background);
		previewBackground.setBackgroundDrawable(app.getResourceManager().getDrawable(R.drawable.allapps_foldericon));
		icon.setPreviewBackground(previewBackground);

		icon.setTag(folderInfo);
		icon.setOnClickListener(launcher);
		icon.setFolderInfo(folderInfo);
		icon.setLauncher(launcher);
		icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));

		// A ring animator must exist before the icon is drawn or receives drag feedback; edit mode
		// can use EditModeFolderRingAnimator below instead.
		icon.mFolderRingAnimator = new FolderRingAnimator(launcher, icon);

		// 팝업으로 열리는 폴더인 경우에만 폴더 뷰를 붙인다

		if (!Settings2.isAutoFolderMode(launcher) && (101 == folderInfo.itemType)
				|| Settings2.isAutoFolderMode(launcher)
				&& (Settings2.AutoFolderMode.POPUP == Settings2.getAllAppsAutoFolderModeFolderType(launcher))) {
			// Reached when auto-folder mode is off and itemType is 101, or when it is on and its
			// folder type is POPUP (&& binds tighter than ||).
			final AllAppsFolder folder = AllAppsFolder.inflate2(launcher);
			folder.setDragController(launcher.getDragController());
			folder.setFolderIcon(icon);

			// bind and addfor the first time
			folder.addItemToDBWithoutBinding(folderInfo);
			// A folder colour of 0 means no tint: the drawable comes straight from the resource
			// manager; any other value tints the launcher's own folder_container drawable with a
			// colour filter.
			int FolderColor = app.getResourceManager().getFolderBgColor();
			Drawable folderContainer = null;
			if (FolderColor != 0) {
				folderContainer = launcher.getResources().getDrawable(R.drawable.folder_container);
				folderContainer.setColorFilter(app.getResourceManager().getColorFilter(FolderColor));
			} else {
				folderContainer = app.getResourceManager().getDrawable(R.drawable.folder_container);
			}
			folder.setBackgroundDrawable(folderContainer);
			icon.setFolder(folder);

			// Registers the icon so FolderInfo changes reach this icon's onAdd/onRemove overrides.
			folderInfo.addListener(icon);
			// Empty-folder handling is skipped while all-apps is in move mode, and otherwise
			// deferred by post so it runs after the current layout pass; the size is checked again
			// at that time.
			if (!launcher.getAllAppsView().isMoveMode()) {
				icon.post(new Runnable() {
					@Override
					public void run() {
						if (folderInfo.getContents().size() < 1) {
							folder.onFolderEmpty();
						}
					}
				});
			}
		} else {

			// Without a popup folder, an empty folder is cleared from the database only when
			// repackedItem is true.
			if (folderInfo.getContents().size() < 1 && repackedItem) {
				icon.post(new Runnable() {
					@Override
					public void run() {
						LauncherModel.deleteFolderContentsFromDatabase(launcher, folderInfo);
					}
				});

			}
		}
		return icon;
	}

	/**
	 * Same construction as the overload above, except that for non-popup folders an empty folder's
	 * contents are always scheduled for deletion.
	 */
	@Deprecated
	static public AllAppsFolderIcon fromXml(int resId, final Launcher launcher, ViewGroup group, final FolderInfo folderInfo, IconCache iconCache) {
		final LauncherApp app = LauncherApp.getInstance();
		DeviceProfile grid = app.getDynamicGrid().getDeviceProfile();

		// 폴더 아템 생성...
		final AllAppsFolderIcon icon = (AllAppsFolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);

		icon.setClipToPadding(false);
		final BubbleTextView folderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
		folderName.setText(folderInfo.title);
		folderName.setCompoundDrawablePadding(0);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) folderName.getLayoutParams();
		lp.topMargin = grid.iconSizePx + grid.iconDrawablePaddingPx;
		icon.setFolderName(folderName);
		ImageView previewBackground = (ImageView) icon.findViewById(R.id.preview_background);
		previewBackground.setBackgroundDrawable(app.getResourceManager().getDrawable(R.drawable.allapps_foldericon));
		icon.setPreviewBackground(previewBackground);

		icon.setTag(folderInfo);
		icon.setOnClickListener(launcher);
		icon.setFolderInfo(folderInfo);
		icon.setLauncher(launcher);
		icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
		icon.mFolderRingAnimator = new FolderRingAnimator(launcher, icon);

		// 팝업으로 열리는 폴더인 경우에만 폴더 뷰를 붙인다
		if (!Settings2.isAutoFolderMode(launcher) && 101 == folderInfo.itemType
				|| Settings2.isAutoFolderMode(launcher) && Settings2.AutoFolderMode.POPUP == Settings2.getAllAppsAutoFolderModeFolderType(launcher)) {
			final AllAppsFolder folder = AllAppsFolder.inflate2(launcher);
			folder.setDragController(launcher.getDragController());
			folder.setFolderIcon(icon);

			// bind and addfor the first time
			folder.addItemToDBWithoutBinding(folderInfo);
			int FolderColor = app.getResourceManager().getFolderBgColor();
			Drawable folderContainer = null;
			if (FolderColor != 0) {
				folderContainer = launcher.getResources().getDrawable(R.drawable.folder_container);
				folderContainer.setColorFilter(app.getResourceManager().getColorFilter(FolderColor));
			} else {
				folderContainer = app.getResourceManager().getDrawable(R.drawable.folder_container);
			}
			folder.setBackgroundDrawable(folderContainer);
			icon.setFolder(folder);

			folderInfo.addListener(icon);
			if (!launcher.getAllAppsView().isMoveMode()) {
				icon.post(new Runnable() {
					@Override
					public void run() {
						if (folderInfo.getContents().size() < 1) {
							folder.onFolderEmpty();
						}
					}
				});
			}
		} else {
			// No repackedItem flag here, so any empty non-popup folder triggers the deferred
			// database delete.
			if (folderInfo.getContents().size() < 1) {
				icon.post(new Runnable() {
					@Override
					public void run() {
						LauncherModel.deleteFolderContentsFromDatabase(launcher, folderInfo);
					}
				});
			}
		}
		return icon;
	}

	/**
	 * Ring animator whose outer and inner rings both use the filtered edit-mode overlay drawable
	 * instead of the base rings.
	 */
	static public class EditModeFolderRingAnimator extends FolderRingAnimator {
		public Drawable mOuterRingDrawable = null;
		public Drawable mInnerRingDrawable = null;

		public EditModeFolderRingAnimator(Launcher launcher, AllAppsFolderIcon folderIcon) {
			super(launcher, folderIcon);

			mOuterRingDrawable = LauncherApp.getInstance().getResourceManager()
					.getFilteredDrawable(R.drawable.allapps_foldericon_overlay_editmode);
			mInnerRingDrawable = LauncherApp.getInstance().getResourceManager()
					.getFilteredDrawable(R.drawable.allapps_foldericon_overlay_editmode);
		}
	}

	/**
	 * Chooses the thumbnail layout for preview slot index; a null params asks for a new
	 * DrawParams, otherwise params is filled in and returned.
	 */
	@Override
	protected DrawParams computePreviewItemDrawingParams(int index, DrawParams params) {
		if (previewType == 1) {
			return computeLinearPreviewParams(index, params);
		} else {
			return computeGridPreviewParams(index, params);
		}
	}

	/**
	 * Two-by-two layout: index 0 to 3 map to (0,0), (1,0), (0,1), (1,1).
	 */
	private DrawParams computeLinearPreviewParams(int index, DrawParams params) {
		final int padding = getResources().getDimensionPixelSize(R.dimen.folder_preview_padding);
		final int offsetX = mPreviewBackground.getLeft() + padding;
		// The top inset is twice the padding while the other sides use one padding, so the usable
		// height is the background height minus 3 paddings and the width minus 2.
		final int offsetY = mPreviewBackground.getTop() + 2 * padding;
		final int previewAreaWidth = mPreviewBackground.getRight() - padding - offsetX;
		final int previewAreaHeight = mPreviewBackground.getBottom() - padding - offsetY;

		// Each thumbnail fits 80% of a half cell; halves use integer division. With a 100x100
		// background at 0,0, padding 5 and previewSize 40: width 90, height 85, halves 45 and 42,
		// scale 42 / 40 * 0.8 = 0.84.
		float scale = Math.min(previewAreaWidth / 2, previewAreaHeight / 2) / (float) (previewSize) * 0.8f;
		float scaledOffsetThumbSize = (previewAreaWidth / 2 - scale * previewSize) * 0.5f;

		// Continuing the example, index 3 gives slot (1,1); the centring offset is (45 - 33.6) *
		// 0.5 = 5.7, so x = 5 + 45 + 5.7 = 55.7 and y = 10 + 42 + 5.7 = 57.7.
		int slotX = index % 2;
		int slotY = index / 2;
		float offsetX2 = offsetX + slotX * (previewAreaWidth / 2) + scaledOffsetThumbSize;
		float offsetY2 = offsetY + slotY * (previewAreaHeight / 2) + scaledOffsetThumbSize;

		// A new DrawParams takes the raw positions, while reused params store them relative to
		// mPreviewOffsetX/Y.
		if (null == params) {
			return new DrawParams(offsetX2, offsetY2, 0, 255, 0);
		} else {
			params.transX = offsetX2 - mPreviewOffsetX;
			params.transY = offsetY2 - mPreviewOffsetY;
			params.scale = scale;
			params.overlayAlpha = 255;
			return params;
		}
	}

	/**
	 * Same inset area as the 2x2 layout; the single-column case fans up to four tilted thumbnails,
	 * and wider grids show getCellCountX() - 1 flat tiles followed by a fan.
	 */
	private DrawParams computeGridPreviewParams(int index, DrawParams params) {
		final int padding = getResources().getDimensionPixelSize(R.dimen.folder_preview_padding);
		final int areaOffsetX = mPreviewBackground.getLeft() + padding;
		final int areaOffsetY = mPreviewBackground.getTop() + 2 * padding;
		final int areaWidth = mPreviewBackground.getRight() - padding - areaOffsetX;
		final int areaHeight = mPreviewBackground.getBottom() - padding - areaOffsetY;

		// 표시되는 개별 Thumbnail 위치 및 사이즈
		if (1 == getCellCountX()) {
			// The thumbnail fills the smaller side of the area, so its scaled size equals
			// min(areaWidth, areaHeight).
			float scale = (areaWidth < areaHeight ? areaWidth : areaHeight) / (float) (previewSize);

			float scaledOffsetThumbSize = (areaWidth - scale * previewSize) * 0.5f;

			// 실제 Item 갯수 +m Preview 갯수보다 작으면 배치를 변경한다
			int FolderPreviewNum = 4;
			int FolderContentNum;
			int VisibleIndex;
			FolderContentNum = mFolderInfo.getContents().size();
			VisibleIndex = FolderContentNum < FolderPreviewNum ? FolderContentNum : FolderPreviewNum;

			// The fan starts a quarter thumbnail left of the area and ends a quarter before its
			// right edge, so NewPreviewWidth equals areaWidth minus half a thumbnail. Example:
			// areaOffsetX 5, width 90, height 85, previewSize 40 give scale 2.125, thumbnail 85,
			// offset -16, end 73, width 46; with 3 items space is 46 / 2 = 23.
			int LimitedAreaOffset = (int) (areaOffsetX - (previewSize * scale) / 4);
			int LimitedAreaWidth = (int) (areaOffsetX + areaWidth - (previewSize * scale) / 4); // 왼쪽은
																								// -25%
																								// 붙임
			int NewPreviewWidth = (int) (LimitedAreaWidth - (previewSize * scale) / 2 - LimitedAreaOffset);

			// integer division of the width between the visible icons
			float space = FolderContentNum > 1 ? NewPreviewWidth / (VisibleIndex - 1) : (previewSize * scale) / 4;

			// With one item or none, space is a quarter thumbnail and the single thumbnail is
			// shifted right by that amount once more. More than one item keeps VisibleIndex at 2
			// or more, so the divisor is never 0.
			float OffsetX = LimitedAreaOffset + (index * space) - mPreviewOffsetX;
			OffsetX += FolderContentNum > 1 ? 0 : space;
			float OffsetY = areaOffsetY + scaledOffsetThumbSize - mPreviewOffsetY;

			if (null == params) {
				return new DrawParams(OffsetX, OffsetY, scale, 255, -50.f);
			} else {
				params.transX = OffsetX;
				params.transY = OffsetY;
				params.scale = scale;
				params.rotateY = -50.f;
				params.overlayAlpha = 255;
				return params;
			}
		} else {
			// The first getCellCountX() - 1 slots are flat tiles; later slots go into the tilted
			// fan at the right.
			int prev_index = (getCellCountX() - 1);
			if (index < prev_index) {
				float scale = (areaHeight) / (float) (previewSize);
				float scaledOffsetThumbSize = (areaHeight - scale * previewSize) * 0.5f;
				// The flat tiles are as wide as the area is tall and spread over areaWidth -
				// areaHeight. Example: width 90, height 30, three columns give space 60 / 2 = 30
				// and tiles at x offsets 0 and 30.
				float space = (areaWidth - areaHeight) / ((float) (getCellCountX() - 1));

				float OffsetX = areaOffsetX + (space * index) + (areaHeight - previewSize * scale) * 0.5f - mPreviewOffsetX;
				float OffsetY = areaOffsetY + scaledOffsetThumbSize - mPreviewOffsetY;

				if (null == params) {
					return new DrawParams(OffsetX, OffsetY, scale, 255, 0.f);
				} else {
					params.transX = OffsetX;
					params.transY = OffsetY;
					params.scale = scale;
					params.rotateY = 0.f;
					params.overlayAlpha = 255;
					return params;
				}
			} else {
				// Rebases the index so the first fan slot is 0. For three columns, overall indices
				// 2 to 5 become fan positions 0 to 3.
				index = index - prev_index;
				float scale = (areaHeight) / (float) (previewSize);

				// 실제 Item 갯수 +m Preview 갯수보다 작으면 배치를 변경한다
				int FolderPreviewNum = 4;
				int FolderContentNum;
				int VisibleIndex;
				// Only items beyond the flat tiles count toward the fan, capped at four.
				FolderContentNum = mFolderInfo.getContents().size() - (getCellCountX() - 1);
				VisibleIndex = FolderContentNum < FolderPreviewNum ? FolderContentNum : FolderPreviewNum;

				// The fan starts where the flat-tile span ends, less a quarter thumbnail, and uses
				// the same one-or-more-item spacing rule as the single-column fan.
				float AreaStartOffset = areaOffsetX + (areaWidth - areaHeight) - (previewSize * scale) / 4;
				int LimitedAreaEndOffset = (int) (areaOffsetX + areaWidth - (previewSize * scale) / 4); // 오른쪽은
																										// -25%
																										// 붙임
				int NewPreviewWidth = (int) (LimitedAreaEndOffset - (previewSize * scale) / 2 - AreaStartOffset);
				float space = FolderContentNum > 1 ? NewPreviewWidth / (VisibleIndex - 1) : (previewSize * scale) / 4;

				float OffsetX = AreaStartOffset + (space * index) - mPreviewOffsetX;
				OffsetX += FolderContentNum > 1 ? 0 : space;
				float OffsetY = areaOffsetY + (areaHeight - previewSize * scale) * 0.5f - mPreviewOffsetY;

				if (null == params) {
					return new DrawParams(OffsetX, OffsetY, scale, 255, -50.f);
				} else {
					params.transX = OffsetX;
					params.transY = OffsetY;
					params.scale = scale;
					params.rotateY = -50.f;
					params.overlayAlpha = 255;
					return params;
				}
			}
		}
	}

	/**
	 * Returns the thumbnails in folder order, at most 4 + (getCellCountX() - 1). That equals the
	 * flat tiles plus a four-slot fan, so every returned index has a slot in
	 * computeGridPreviewParams. Example: three columns and 10 items return 6 drawables.
	 */
	@Override
	public ArrayList<Drawable> getPreviewIcon() {
		ArrayList<Drawable> items = new ArrayList<Drawable>();

		int MaxPreviewNum = (int) (4 + (getCellCountX() - 1));
		int VisibleIndex = Math.min(mFolderInfo.getContents().size(), MaxPreviewNum);

		IconCache iconCache = LauncherApp.getInstance().getIconCache();
		// Every entry is cast to ShortcutInfo, so folder contents are expected to be shortcuts.
		for (int i = 0; i < mFolderInfo.getContents().size(); i++) {
			Drawable d = Utilities.createIconDrawable(((ShortcutInfo) mFolderInfo.getContents().get(i)).getIcon(iconCache));
			if (i < VisibleIndex) {
				items.add(d);
			}
		}

		return items;
	}

	/**
	 * Empty override: add notifications from the FolderInfo listener registered in fromXml cause
	 * no action here.
	 */
	@Override
	public void onAdd(FolderInfo folder, List<? extends ShortcutInfo> items) {

	}

	/**
	 * Empty override: remove notifications likewise cause no action here.
	 */
	@Override
	public void onRemove(FolderInfo folder, List<? extends ShortcutInfo> items) {

	}
}
