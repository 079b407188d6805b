/*
 * Holds one Volley request queue and one image loader for the whole process, built from the
 * application context the first time getInstance runs. Requests from addRequest and image loads
 * through the loader share that queue, and cancelAllRequests cancels requests by tag. The loader
 * keeps decoded bitmaps in an in-memory LRU cache whose limit and entry sizes are both counted in
 * bytes.
 */
package com.cysanix.cfw.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cysanix.cfw.INetworkManager;

public class NetworkManager implements INetworkManager {
    private static final String TAG = "NetworkManager";
    private static NetworkManager sInstance = null;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private NetworkManager() {
        mContext = CFWApplication.getContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(mContext));
    }

    public static synchronized NetworkManager getInstance() {
        if(sInstance == null) {
            sInstance = new NetworkManager();
        }

        return sInstance;
    }

    @Override
    public Request addRequest(Request request) {
        return mRequestQueue.add(request);
    }

    @Override
    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    @Override
    public void cancelAllRequests(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    // Room for three full screens of 4-byte pixels
    public int getCacheSize(Context ctx) {
        // Example: a 1080 x 1920 display gives 1080*1920*4 = 8,294,400 bytes per screen and a
        // cache limit of 24,883,200 bytes.
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        final int screenBytes = screenWidth * screenHeight * 4;

        return screenBytes * 3;
    }

    /**
     * Inner rather than static so the Context constructor can call the enclosing getCacheSize.
     * ImageLoader asks getBitmap before fetching a URL and calls putBitmap after decoding.
     */
    class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        public BitmapCache(Context ctx) {
            this(getCacheSize(ctx));
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return measureBitmap(key, value);
        }

        protected int measureBitmap(String key, Bitmap value) {
            // Counts the bytes the bitmap's rows hold, in the same units as the limit, so eviction
            // starts once the stored bitmaps exceed that byte total.
            return value.getRowBytes() * value.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }
}
