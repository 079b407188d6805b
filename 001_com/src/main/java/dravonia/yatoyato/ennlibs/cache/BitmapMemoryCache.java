/*
 * An LRU cache of bitmaps keyed by string whose limit is in bytes, set as a fraction of the
 * maximum heap, with sizeOf giving the byte cost of each bitmap and touches and evictions logged.
 */
package dravonia.yatoyato.ennlibs.cache;

import android.graphics.Bitmap;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.storage.LogicalLruCache;

/**
 * Controls Bitmap caching in Heap area.
 * Implementation of LRU-object cache.
 */
public class BitmapMemoryCache extends LogicalLruCache<String, Bitmap> {
    public static final float RATIO_MEMORY_BITMAP_CACHE_USING_DEFAULT = 0.25F;
    private static final String TAG = BitmapMemoryCache.class.getSimpleName();

    /**
     * Constructor
     */
    public BitmapMemoryCache() {
        this(RATIO_MEMORY_BITMAP_CACHE_USING_DEFAULT);
    }

    /**
     * @param memRatio Indicates ratio against heap area.
     */
    public BitmapMemoryCache(float memRatio) {
        // With a 256 MB maxMemory and ratio 0.25 the limit is 67,108,864 bytes; the product is
        // cast to int.
        super((int) (Runtime.getRuntime().maxMemory() * memRatio));
    }

    /**
     * DEBUG
     */
    @Override
    public void onTouch(final String key, final Bitmap bitmap) {
        super.onTouch(key, bitmap);

        // Logged after super.onTouch has run, so the figures show the cache as that call left it.
        StackLog.v(TAG, String.format(
                "limitSize: %d, size: %d, count: %d, key: %s.",
                getLimitSize(), size(), count(), key));
    }

    /**
     * DEBUG
     */
    @Override
    public void onEvict(final String key, final Bitmap bitmap) {
        super.onEvict(key, bitmap);

        StackLog.v(TAG, String.format(
                "limitSize: %d, size: %d, count: %d, key: %s.",
                getLimitSize(), size(), count(), key));
    }

    /**
     * Implement sizeOf method of LogicalLruCache.
     */
    @Override
    public long sizeOf(Bitmap value) {
        // Bytes per row times rows: a 100x50 ARGB_8888 bitmap has 400 bytes per row, so 400 * 50 =
        // 20,000.
        return value.getRowBytes() * value.getHeight();
    }
}
