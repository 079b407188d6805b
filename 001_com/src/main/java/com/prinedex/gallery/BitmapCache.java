/*
 * Holds decoded thumbnails in a list indexed by position, and tags each slot with an image id so
 * that a lookup can reject a slot that was filled for another image. A bitmap that put replaces is
 * parked in a recycle list and freed only when recyleIfNeeded runs, while clear recycles every
 * cached bitmap at once.
 */
package com.prinedex.gallery;

import android.graphics.Bitmap;

import java.util.ArrayList;

class BitmapCache {

	private class CacheItem {
		long id;
		Bitmap bitmap;

		public CacheItem(long _id, Bitmap _bitmap) {
			this.id = _id;
			this.bitmap = _bitmap;
		}
	}

	/**
	 * The list index is the position; slots skipped by put hold placeholder items with id -1 and a
	 * null bitmap.
	 */
	private final ArrayList<CacheItem> mCache = new ArrayList<CacheItem>();
	/**
	 * Bitmaps displaced by put wait here, so recycling happens only when the caller invokes
	 * recyleIfNeeded.
	 */
	private final ArrayList<Bitmap> mRecycle = new ArrayList<Bitmap>();

	public BitmapCache() {
	}

	public synchronized Bitmap getBitmap(int position) {
		if (position >= 0 && position < mCache.size()) {
			return mCache.get(position).bitmap;
		}

		return null;
	}

	public void recyleIfNeeded() {
		synchronized (mRecycle) {
			while (!mRecycle.isEmpty()) {
				Bitmap old = mRecycle.remove(0);
				if (old != null)
					old.recycle();
			}
		}
	}

	/**
	 * Returns null when the slot belongs to another image, e.g. slot 3 stored for id 10 and asked
	 * for id 12.
	 */
	public synchronized Bitmap getBitmap(int position, long imageID) {
		if (position >= 0 && position < mCache.size()) {
			CacheItem ci = mCache.get(position);
			if (ci.id == imageID) {
				return ci.bitmap;
			}
		}
		return null;
	}

	public synchronized void put(int position, long imageID, Bitmap bitmap) {

		synchronized (mRecycle) {
			if (position >= 0 && position < mCache.size()) {
				CacheItem oldItem = mCache.get(position);
				if (oldItem != null) {
					if (oldItem.bitmap != null) {
						mRecycle.add(oldItem.bitmap);
						oldItem.bitmap = null;
					}
				}
			}
		}

		// E.g. size 2 and put at 5 adds placeholders at 2, 3 and 4, then the else branch appends
		// the real item at index 5.
		if (position > mCache.size()) {
			for (int j = mCache.size(); j < position; j++) {
				// empty slot
				mCache.add(j, new CacheItem(-1, null));
			}
		}

		if (position >= 0 && position < mCache.size()) {
			mCache.set(position, new CacheItem(imageID, bitmap));
		} else {
			mCache.add(position, new CacheItem(imageID, bitmap));
		}
	}

	public synchronized void clear() {
		for (CacheItem item : mCache) {
			if (item.bitmap != null) {
				item.bitmap.recycle();
			}
		}
		mCache.clear();
	}

	public synchronized boolean hasBitmap(int position) {
		if (position >= 0 && position < mCache.size()) {
			return (mCache.get(position).bitmap != null);
		}
		return false;
	}

	public synchronized long getBitmapId(int position) {
		if (position >= 0 && position < mCache.size()) {
			return mCache.get(position).id;
		}
		// Out-of-range positions give 0, unlike the -1 id of a placeholder slot.
		return 0;
	}
}
