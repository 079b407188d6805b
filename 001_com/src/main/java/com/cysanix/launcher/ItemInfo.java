/*
 * Holds a launcher item's database id, type, container, screen, cell position and spans, and
 * writes them into ContentValues for the favorites table. Saving goes through LauncherModel's
 * static helpers. An id of NO_ID leads to an insert and any other id to an update. The container
 * chooses between add-or-move and a plain add. Icons are stored as PNG bytes from flattenBitmap.
 */
package com.cysanix.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo.FavoritesColumn;
import com.cysanix.launcher.util.LauncherLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ItemInfo implements Cloneable {

	public static final int NO_ID = -1;
	/**
	 * Stays NO_ID until a database id is assigned; addOrMoveSelfInDatabaseAccordingToId inserts
	 * while it is NO_ID.
	 */
	public long id = NO_ID;

	public int itemType;

	public long container = NO_ID;

	public long screenId = -1;

	public int cellX = -1;
	public int cellY = -1;
	/**
	 * A new item spans one cell in each direction.
	 */
	public int spanX = 1;
	public int spanY = 1;

	/**
	 * Neither the copy constructor nor onAddToDatabase carries these, yet equals compares them.
	 */
	int minSpanX = 1;
	int minSpanY = 1;

	public CharSequence title;
	public CharSequence titleAlias;

	public boolean requiresDbUpdate = false;

	int[] dropPos = null;

	/**
	 * Bit flags: RESIZE_BOTH is 1|2 = 3, so each axis can be tested with a bitwise AND.
	 */
	int resizeMode = RESIZE_NONE;
	static final int RESIZE_NONE = 0;
	static final int RESIZE_HORIZONTAL = 1;
	static final int RESIZE_VERTICAL = 2;
	static final int RESIZE_BOTH = RESIZE_HORIZONTAL | RESIZE_VERTICAL;

	ItemInfo() {
	};

	/**
	 * The item's icon: a drawer app's own picture; a shortcut gives its own (ShortcutInfo); other
	 * items have none.
	 */
	public Bitmap getIcon(IconCache iconCache) {
		// The iconCache argument is not read here; only an AppInfo yields a bitmap, and every
		// other type returns null.
		if (this instanceof AppInfo) {
			return ((AppInfo) this).getIconBitmap();
		}
		return null;
	}

	/**
	 * Copies only id, type, container, screen, cells and spans; title, titleAlias, min spans,
	 * resizeMode and dropPos keep their defaults.
	 */
	ItemInfo(ItemInfo info) {
		id = info.id;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		screenId = info.screenId;
		itemType = info.itemType;
		container = info.container;
	}

	/**
	 * 하위 클래스에서 재정의하지 않으면 예외를 던진다.
	 */
	protected Intent getIntent() {
		throw new RuntimeException("Unexpected Intent");
	}

	/**
	 * 하위 클래스에서 재정의하지 않으면 예외를 던진다.
	 */
	protected Intent getRestoredIntent() {
		throw new RuntimeException("Unexpected Intent");
	}

	/**
	 * Writes the seven placement columns; id and titles are not written here.
	 */
	void onAddToDatabase(ContentValues values) {
		values.put(FavoritesColumn.ITEM_TYPE.getFieldName(), itemType);
		values.put(FavoritesColumn.CONTAINER.getFieldName(), container);
		values.put(FavoritesColumn.SCREEN.getFieldName(), screenId);
		values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), cellY);
		values.put(FavoritesColumn.SPANX.getFieldName(), spanX);
		values.put(FavoritesColumn.SPANY.getFieldName(), spanY);
	}

	/**
	 * Puts the given coordinates, not this item's fields, and leaves the fields unchanged.
	 */
	void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
		values.put(FavoritesColumn.CELLX.getFieldName(), cellX);
		values.put(FavoritesColumn.CELLY.getFieldName(), cellY);
	}

	/**
	 * bitmap 을 png 형식의 바이트 배열로 변환한다.
	 */
	static byte[] flattenBitmap(Bitmap bitmap) {
		// Try to guesstimate how much space the icon will take when serialized
		// to avoid unnecessary allocations/copies during the write.
		int size = bitmap.getWidth() * bitmap.getHeight() * 4;
		// The buffer starts at width*height*4 bytes, for example 9216 for a 48x48 bitmap, and
		// grows if the PNG is larger.
		ByteArrayOutputStream out = new ByteArrayOutputStream(size);
		byte[] result = null;
		try {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			result = out.toByteArray();
		} catch (IOException e) {
			// On failure the method returns null, and writeBitmap then stores a null ICON value.
			LauncherLog.w("Favorite", "Could not write icon");
		}
		return result;
	}

	static void writeBitmap(ContentValues values, Bitmap bitmap) {
		// With a null bitmap the ICON column is left out of values entirely.
		if (bitmap != null) {
			byte[] data = flattenBitmap(bitmap);
			values.put(FavoritesColumn.ICON.getFieldName(), data);
		}
	}

	void unbind() {
	}

	@Override
	public String toString() {
		return "Item(id= " + this.id + " type= " + this.itemType + " container= "
				+ this.container + " screen= " + screenId + " cellX= " + cellX
				+ " cellY= " + cellY + " spanX= " + spanX + " spanY= " + spanY
				+ " dropPos= " + (dropPos != null ? Arrays.toString(dropPos)
						: " null") + ")";
	}

	@Override
	public ItemInfo clone() throws CloneNotSupportedException {
		// Object.clone is shallow, so the clone shares the same dropPos array and title objects.
		return (ItemInfo) super.clone();
	}

	/**
	 * 현재 container 가 모든 애플리케이션(또는 그 폴더)이 아니면 DB 에 추가 또는 이동하고,
	 * 그렇지 않으면 새 항목으로 추가한다.
	 */
	public void addOrMoveSelfOnDBAccordingToContainerAndAllApps(Context context,
			long toContainer, long toScreenIndex) {
		// Keeps the item's current cellX and cellY as the target cell.
		addOrMoveSelfOnDBAccordingToContainerAndAllApps(context,
				toContainer, toScreenIndex, cellX, cellY);
	}

	public void addOrMoveSelfOnDBAccordingToContainerAndAllApps(Context context,
			long toContainer, long toScreenIndex, int cellX, int cellY) {
		// -200: all apps container
		if (-200L != container
				&& !LauncherModel.isAllAppsFolder(container)) {
			// Items outside the -200 container and its folders go through add-or-move.
			LauncherModel.addOrMoveItemInDatabase(context,
					this, toContainer, toScreenIndex, cellX, cellY);
		} else {
			// Items in the -200 container or its folders are always added as a new row.
			LauncherModel.addItemToDatabase(context,
					this, toContainer, toScreenIndex, cellX, cellY, false);
		}
	}

	public void addOrMoveSelfInDatabaseAccordingToId(Context context) {
		// Inserts at the item's current container, screen and cell; otherwise the existing row is
		// updated.
		if (NO_ID == this.id) {
			LauncherModel.addItemToDatabase(context, this,
					   container, screenId, this.cellX, this.cellY, false);
		} else {
			LauncherModel.updateItemInDatabase(context, this);
		}
	}

	private boolean hasItemType(int itemType) {
		return this.itemType == itemType;
	}

	public boolean amIApplication() {
		return hasItemType(0);
	}

	public boolean amIAllAppsApp() {
		return hasItemType(100);
	}

	public boolean amIShortcut() {
		return hasItemType(1);
	}

	public boolean amIAllAppsFolder() {
		return hasItemType(101);
	}

	public boolean amIAutoFolder() {
		return hasItemType(102);
	}

	public void removeSelfFromDBAndMap(Context context) {
		LauncherModel.deleteItemFromDatabase(context, this);
	}

	@Override
	public boolean equals(Object object) {
		if (object instanceof ItemInfo) {
			ItemInfo compare = (ItemInfo) object;
			// Titles are ignored, so two items that differ only in title are equal.
			return (this.id == compare.id
					&& this.container == compare.container
					&& this.itemType == compare.itemType
					&& this.cellX == compare.cellX
					&& this.cellY == compare.cellY
					&& this.screenId == compare.screenId
					&& this.spanX == compare.spanX
					&& this.spanY == compare.spanY 
					&& this.minSpanX == compare.minSpanX
					&& this.minSpanY == compare.minSpanY
					&& this.resizeMode == compare.resizeMode);
		} else {
			// Object.equals is an identity check, which is false for a non-ItemInfo argument or
			// null.
			return super.equals(object);
		}
	}
}
