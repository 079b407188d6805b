/*
 * Keeps bitmaps in a two-level cache: an in-memory LRU sized as a share of the heap, backed by a
 * file storage. Lookups check memory first; a hit notifies OnCachingResultListener at once, while
 * a miss asks the file storage, whose results come back through the OnFileStoringListener methods
 * implemented here. A bitmap loaded from disk is put in memory before listeners hear of it, and an
 * absent one is reported as a page fault. Writes go to both levels, and one listener list serves
 * every notification path.
 */
package dravonia.yatoyato.ennlibs.cache;

import android.content.Context;
import android.graphics.Bitmap;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.storage.FileDirectory;
import dravonia.yatoyato.ennlibs.core.storage.FileStorage;
import dravonia.yatoyato.ennlibs.core.util.StringUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls Bitmap caching.
 */
public class BitmapCacheManager
        implements FileStorage.OnFileStoringListener<Bitmap> {
    /**
     * Constants
     */
    private static final String TAG = BitmapCacheManager.class.getSimpleName();
    /**
     * Fraction of Runtime.maxMemory() the memory cache may fill; 0.25 of a 256 MB heap allows 64
     * MB.
     */
    public static final float RATIO_MEMORY_CACHE_DEFAULT = 0.25F;
    public static final String NAME_FILE_STORAGE_DIRECTORY = "Bitmap";
    /**
     * 50 * 1024 * 1024 is 52,428,800 bytes, computed in int and widened to long.
     */
    public static final long SIZE_DISK_CACHE_DEFAULT = 50 * 1024 * 1024; // 50MB

    /**
     * Members
     */
    private BitmapMemoryCache mMemoryCache;
    private BitmapFileStorage mFileStorage;
    /**
     * CopyOnWriteArrayList makes each loop iterate a snapshot, so a listener may add or remove
     * itself inside a callback without a ConcurrentModificationException.
     */
    private List<OnCachingResultListener> mResultListenerList;

    /**
     * Result listener for caching
     */
    public interface OnCachingResultListener {
        void onCaptured(String key, Bitmap bitmap);
        void onPageFault(String key);
        void onFailed(String key, Throwable e);
    }

    /**
     * Constructors
     */
    public BitmapCacheManager(final Context context) {
        this(
                RATIO_MEMORY_CACHE_DEFAULT,
                NAME_FILE_STORAGE_DIRECTORY,
                SIZE_DISK_CACHE_DEFAULT,
                context
        );
    }

    public BitmapCacheManager(
            final float memoryRatio,
            final Context context) {
        this(
                memoryRatio,
                NAME_FILE_STORAGE_DIRECTORY,
                SIZE_DISK_CACHE_DEFAULT,
                context
        );
    }

    public BitmapCacheManager(
            final float memoryRatio,
            final String directoryName,
            final long directoryMaxSize,
            final Context context) {
        this(
                memoryRatio,
                new AndroidFileCacheDirectory(
                        directoryName,
                        directoryMaxSize,
                        context
                )
        );
    }

    /**
     * Every other constructor ends here. Registering this object with the file storage is what
     * lets disk results reach the memory cache and the listeners; without it none of the callbacks
     * below would be received.
     */
    public BitmapCacheManager(
            final float memoryRatio,
            final FileDirectory directory) {
        mMemoryCache = new BitmapMemoryCache(memoryRatio);
        mFileStorage = new BitmapFileStorage(directory);

        mResultListenerList = new CopyOnWriteArrayList<>();

        mFileStorage.addOnFileStoringListener(this);
    }

    /**
     * Implement OnFileStoringListener of FileStorage.
     */
    @Override
    public void onGetFileCompleted(
            final String storageName,
            final String fileName,
            final Bitmap bitmap) {
        // A null bitmap is treated as absent, so listeners get onPageFault rather than onFailed.
        if (bitmap == null) {
            onPageFault(fileName);
            StackLog.v(TAG, "Bitmap is unstored in disk, fileName: " + fileName);
        } else {
            // 取得したBitmapはメモリキャッシュする
            cacheMemoryBitmap(fileName, bitmap);
            // Memory is filled before notifying, so a listener that calls getMemoryBitmap from
            // onCaptured already finds the bitmap.
            onCaptureBitmap(fileName, bitmap);
            StackLog.v(TAG, "fileName: " + fileName);
        }
    }

    @Override
    public void onPutFileCompleted(
            final String storageName,
            final String fileName,
            final Bitmap bitmap) {
        if (bitmap == null) {
            StackLog.w(TAG, "Bitmap is null.");
        } else {
            StackLog.v(TAG, "fileName: " + fileName);
        }
    }

    @Override
    public void onGetFileCancelled(
            final String storageName,
            final String fileName,
            final Bitmap bitmap) {
        // A cancelled load has no receiver, so its bitmap is recycled to free its pixel memory at
        // once.
        if (bitmap != null) {
            bitmap.recycle();
        }
        StackLog.v(TAG, "fileName: " + fileName);
    }

    @Override
    public void onPutFileCancelled(
            final String storageName,
            final String fileName,
            final Bitmap bitmap) {
        StackLog.v(TAG, "fileName: " + fileName);
    }

    @Override
    public void onFileRemoved(final String storageName, final String fileName) {
        StackLog.v(TAG);
    }

    @Override
    public void onFileStorageCleared(final String storageName) {
        StackLog.v(TAG);
    }

    @Override
    public void onFileStoringFailed(
            final String storageName,
            final String fileName,
            final Throwable e) {
        // Storage errors reach listeners with the file name as the key.
        for (OnCachingResultListener listener : mResultListenerList) {
            listener.onFailed(fileName, e);
        }
        StackLog.e(TAG, "fileName: " + fileName, e);
    }

    /**
     * Notifies listeners of a captured bitmap.
     */
    protected void onCaptureBitmap(
            final String key,
            final Bitmap bitmap) {
        for (OnCachingResultListener listener : mResultListenerList) {
            listener.onCaptured(key, bitmap);
        }
    }

    /**
     * Notifies listeners that the bitmap is neither in memory nor in storage.
     */
    protected void onPageFault(final String key) {
        for (OnCachingResultListener listener : mResultListenerList) {
            listener.onPageFault(key);
        }
    }

    /**
     * Caches Bitmap in memory and in local storage.
     */
    public void cacheBitmap(
            final String key,
            final Bitmap bitmap) {
        // The memory write happens here directly; the disk write is only requested through the
        // file storage.
        cacheMemoryBitmap(key, bitmap);
        cacheDiskBitmap(key, bitmap);
    }

    private void cacheMemoryBitmap(
            final String key,
            final Bitmap bitmap) {
        // Puts only when the key is absent, so an existing entry is kept: caching a new bitmap
        // under a key already in memory leaves the old one there while the disk receives the new
        // one.
        if (!mMemoryCache.contains(key)) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private void cacheDiskBitmap(
            final String key,
            final Bitmap bitmap) {
        mFileStorage.requestToPutFile(key, bitmap);
    }

    /**
     * Gets bitmap from memory cache.
     */
    public Bitmap getMemoryBitmap(final String key) {
        // Keys rejected by StringUtils.isEmpty return null without touching the cache.
        return StringUtils.isEmpty(key) ? null : mMemoryCache.get(key);
    }

    /**
     * Gets bitmap from memory cache, and requests
     * to get from local storage if not exists.
     */
    public Bitmap getMemoryBitmapOrRequest(final String key) {
        if (StringUtils.isEmpty(key)) {
            throw new NullPointerException();
        }

        Bitmap bitmap;

        // On a miss the caller gets null now, and the bitmap later through onCaptured, or
        // onPageFault if storage has none.
        if (mMemoryCache.contains(key)) {
            bitmap = mMemoryCache.get(key);
        } else {
            requestBitmap(key);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Requests caching of indicated bitmaps.
     * If exists in memory, notifies listeners immediately,
     * otherwise requests loading from local storage.
     * @param keyArray Indicates bitmap key in array.
     * @return The number of valid keys.
     */
    public int requestBitmap(final String... keyArray) {
        // Counts keys that pass StringUtils.isEmpty; for keys a (in memory) and b (not), it calls
        // onCaptured for a before returning, asks storage for b, and returns 2. Duplicate keys are
        // counted and processed each time they appear.
        int i = 0;
        for (String key : keyArray) {
            if (!StringUtils.isEmpty(key)) {
                i++;
                if (mMemoryCache.contains(key)) {
                    onCaptureBitmap(key, mMemoryCache.get(key));
                } else {
                    mFileStorage.requestToGetFile(key);
                }
            }
        }
        return i;
    }

    /**
     * Releases all caches.
     */
    public void clearCache() {
        // Memory is cleared directly; the disk part is a request handed to the file storage.
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearMemoryCache() {
        mMemoryCache.clear();
    }

    public void clearDiskCache() {
        mFileStorage.requestToClearStorage();
    }

    /**
     * Methods for OnCachingResultListener
     */
    public void addOnCachingResultListener(OnCachingResultListener listener) {
        // A listener already present by equals is not added twice, so it is notified once per
        // event.
        if (!mResultListenerList.contains(listener)) {
            mResultListenerList.add(listener);
        }
    }

    public void removeOnCachingResultListener(OnCachingResultListener listener) {
        mResultListenerList.remove(listener);
    }
}
