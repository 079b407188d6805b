/*
 * Loads bitmaps on one background thread. Callers queue keys through getBitmap; the thread polls
 * the queue, asks the LoadListener to build each bitmap, stores it in an optional LRU cache and
 * reports it back through the listener's finish. getBitmap only returns what is cached at that
 * moment, so the first request for a key gets null and a call after the load finds it; with a
 * maxSize of 0 there is no cache and results arrive only through finish. The thread waits on this
 * object while the queue is empty and is woken by startLocked or stopLocked.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.cysanix.launcher.util.LauncherLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ImageLoader2<E> extends Thread {
    public ImageLoader2(LoadListener<E> l) {
        this(0, l);
    }

    /**
     * Null when maxSize is not positive; guarded by its own monitor, apart from the loader's lock.
     */
    LruMap<Object, Bitmap> cache;
    private LoadListener<E> listener;

    private ConcurrentLinkedQueue<E> queue;

    /**
     * stopped ends the run loop; once finished is set, queued keys are no longer loaded.
     */
    private boolean stopped, finished;

    public ImageLoader2(int maxSize, LoadListener<E> l) {
        if (l == null) {
            throw new IllegalArgumentException("ImageLoader: listener is a null.");
        }
        listener = l;
        queue = new ConcurrentLinkedQueue<E>();
        if (maxSize > 0) {
            cache = new LruMap<Object, Bitmap>(maxSize);
        }
    }

    public Bitmap getBitmap(E key) {
        Bitmap cached = null;
        LruMap<Object, Bitmap> c = cache;
        boolean hit = false;
        if (c != null) {
            // containsKey before get tells a missing key from one mapped to null; get in this
            // access-ordered map also marks the entry most recently used.
            synchronized (c) {
                hit = c.containsKey(key);
                if (hit) {
                    cached = c.get(key);
                }
            }
        }
        // Only a miss queues the key, and only a newly queued key wakes the thread, so repeated
        // requests for a pending key change nothing.
        if (!hit && add(key)) {
            startLocked();
        }
        return cached;
    }

    public synchronized void startLocked() {
        // The first call starts the thread; later calls wake it from wait() in run.
        if (getState() == Thread.State.NEW) {
            start();
        } else {
            this.notify();
        }
    }

    public synchronized void stopLocked() {
        stopped = true;
        this.notify();
    }

    public synchronized boolean add(E key) {
        // Keeps each key in the queue at most once.
        if (queue.contains(key)) {
            return false;
        }
        return queue.add(key);
    }

    public synchronized boolean remove(E key) {
        return queue.remove(key);
    }

    public synchronized void clear() {
        queue.clear();
    }

    public boolean containsCache(Bitmap bitmap) {
        // containsValue scans every entry, so its cost grows with the cache size.
        return cache == null ? false : cache.containsValue(bitmap);
    }

    public void clearCache(boolean recycle) {
        if (cache != null) {
            synchronized (cache) {
                if (recycle) {
                    for (Bitmap bitmap : cache.values()) {
                        bitmap.recycle();
                    }
                }
                cache.clear();
            }
        }
    }

    /**
     * Recycles every cached bitmap and drops the listener and cache. A load already running then
     * recycles its result, because finished is set.
     */
    public void finish() {
        // Holding the loader's lock means this waits for a load in progress to finish before
        // clearing.
        synchronized (this) {
            finished = true;
            clearCache(true);
            listener = null;
            cache = null;
        }
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            synchronized (this) {
                while (stopped == false) {
                    try {
                        sleep(0);
                    } catch (InterruptedException e) {
                    }
                    E key = queue.poll();
                    // On an empty queue the thread waits, releasing this lock until notify; key is
                    // still null after waking, so the loop just polls again.
                    if (key == null) {
                        wait();
                    }
                    if (key != null && listener != null && !finished) {
                        // loadBitmap runs with this lock held, so add, remove, clear and
                        // startLocked block until it returns.
                        Bitmap bitmap = listener.loadBitmap(key);
                        if (bitmap != null) {
                            if (cache != null && !finished) {
                                synchronized (cache) {
                                    cache.put(key, bitmap);
                                }
                            } else if (finished) {
                                bitmap.recycle();
                            }
                        }
                        if (listener != null) {
                            listener.finish(key, bitmap);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public LruMap<Object, Bitmap> getLruCache() {
        return cache;
    }

    public static interface LoadListener<E> {
        public Bitmap loadBitmap(E object);

        public void finish(E object, Bitmap bitmap);
    }

    /**
     * Access-ordered LinkedHashMap that drops the least recently used entry once size exceeds
     * maxSize; e.g. with maxSize 3, putting a fourth key evicts the entry touched longest ago,
     * after reporting it to the OnRemoveListener. Evicted values are not recycled here.
     */
    public static class LruMap<K, V> extends LinkedHashMap<K, V> {
        private int maxSize;
        private static final long serialVersionUID = 1;
        private OnRemoveListener<K, V> listener;

        public LruMap(int maxSize) {
            // Capacity maxSize + 1 with load factor 1 holds the one extra entry that exists just
            // before eviction without a resize.
            super(maxSize + 1, 1, true);
            this.maxSize = maxSize;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
            boolean isRemove = size() > maxSize;
            if (isRemove && listener != null) {
                listener.onRemove(eldest);
            }
            return isRemove;
        }

        public void setOnRemoveListener(OnRemoveListener<K, V> listener) {
            this.listener = listener;
        }

        public interface OnRemoveListener<K, V> {
            public void onRemove(Map.Entry<K, V> entry);
        }
    }

    /**
     * ArrayAdapter that shows each item's image through its own ImageLoader2, using the item
     * itself as the cache key; subclasses override loadBitmap, which runs on the loader thread,
     * and finish, which here return null and do nothing.
     */
    public static abstract class ImageAdapter<T> extends ArrayAdapter<T> implements LoadListener<T> {
        protected LayoutInflater inflater;
        protected final int layoutResId, imageViewId;
        protected Drawable defaultImage;
        protected ImageLoader2<T> imageLoader;

        public ImageAdapter(Context context, int resource, int imageViewId, int cacheMaxSize, List<T> objects) {
            super(context, resource, 0, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResId = resource;
            this.imageViewId = imageViewId;
            imageLoader = new ImageLoader2<T>(cacheMaxSize, this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A layoutResId of 0 or less makes each row a bare ImageView.
                if (layoutResId <= 0) {
                    view = new ImageView(getContext());
                } else {
                    view = inflater.inflate(layoutResId, parent, false);
                }
            }
            ImageView imageView = null;
            // An imageViewId of 0 or less means the row view itself must be the ImageView.
            if (imageViewId <= 0) {
                if (view instanceof ImageView) {
                    imageView = (ImageView) view;
                }
            } else {
                imageView = (ImageView) view.findViewById(imageViewId);
            }
            if (imageView == null) {
                LauncherLog.e("ImageAdapter<T>", "ImageView is a null");
            } else {
                // The default image goes in first, so a reused row does not keep the previous
                // item's picture while its own image loads.
                imageView.setImageDrawable(defaultImage);
                Bitmap bitmap = imageLoader.getBitmap(getItem(position));
                if (bitmap != null) {
                    Drawable d = imageView.getDrawable();
                    if (d != null && d != defaultImage) {
                        Bitmap oldBitmap = ((BitmapDrawable) d).getBitmap();
                        // null safe
                        if (imageLoader.containsCache(oldBitmap) == false) {
                            oldBitmap.recycle();
                        }
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
            return view;
        }

        public ImageLoader2<T> getImageLoader() {
            return imageLoader;
        }

        public void setDefaultImage(Drawable d) {
            defaultImage = d;
        }

        public Drawable getDefaultImage() {
            return defaultImage;
        }

        /**
         * Stops the loader thread, then recycles its cached bitmaps and drops its listener and
         * cache.
         */
        public void destory() {
            imageLoader.stopLocked();
            imageLoader.finish();
        }

        @Override
        public Bitmap loadBitmap(T key) {
            return null;
        }

        @Override
        public void finish(T key, Bitmap bitmap) {

        }
    }
}
