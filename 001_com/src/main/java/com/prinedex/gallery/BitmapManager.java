/*
 * Singleton that builds 96-pixel square thumbnails on a background worker and caches them in a
 * shared static cache. getThumbnail returns a cached bitmap when both position and id match;
 * otherwise it queues the request on a single worker thread, and starts a fresh worker when the
 * previous one has drained its queue. The worker decodes the full image, crops it to a thumbnail,
 * stores it in the cache by position and reports that position through the callback. Separately, a
 * per-thread status map lets cancelThreadDecoding stop decodes made through decodeFileDescriptor.
 * stop cancels and joins the worker and recycles the cache.
 */
package com.prinedex.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class BitmapManager {
    private static final String TAG = "BitmapManager";
    /**
     * Static, but created by the private constructor, so it exists once instance() has run.
     */
    private static BitmapCache sThumbCache;
    /**
     * Edge length in pixels, passed as both width and height to extractThumbnail.
     */
    public static final int TARGET_SIZE_MICRO_THUMBNAIL = 96;
    
    private static BitmapManager sManager = null;

    private enum State {
        CANCEL, ALLOW
    };

    /**
     * Per-thread record: mOptions is set only while a decode runs, so that a cancel can reach it,
     * and the cancel loop keeps waiting while mThumbRequesting is true.
     */
    private static class ThreadStatus {
        public State mState = State.ALLOW;
        public BitmapFactory.Options mOptions;
        public boolean mThumbRequesting;

        public String toString() {
            String s;
            if (mState == State.CANCEL) {
                s = "Cancel";
            } else if (mState == State.ALLOW) {
                s = "Allow";
            } else {
                s = "?";
            }
            s = "thread state = " + s;
            s += ", options = " + mOptions;
            return s;
        }
    }

    public interface ThumbnailCallback {
        public void onThumbnailLoad(int position);
    }

    /**
     * Weak keys let the entry of a thread be dropped once nothing else references that Thread.
     */
    private final WeakHashMap<Thread, ThreadStatus> mThreadStatus =
            new WeakHashMap<Thread, ThreadStatus>();
    private ThumbnailThread mThumbnailThread;
    /**
     * Built lazily on first use and shared by every call to the two-argument getThumbnail.
     */
    private BitmapFactory.Options mDefaultOption;

    private BitmapManager() {
        sThumbCache = new BitmapCache();
    }

    private synchronized ThreadStatus getOrCreateThreadStatus(Thread t) {
        ThreadStatus status = mThreadStatus.get(t);
        if (status == null) {
            status = new ThreadStatus();
            mThreadStatus.put(t, status);
        }
        return status;
    }

    private synchronized void setDecodingOptions(Thread t, BitmapFactory.Options options) {
        ThreadStatus status = getOrCreateThreadStatus(t);
        status.mOptions = options;
    }

    synchronized void removeDecodingOptions(Thread t) {
        ThreadStatus status = mThreadStatus.get(t);
        status.mOptions = null;
    }

    /**
     * A thread with no entry is treated as allowed.
     */
    public synchronized boolean canThreadDecoding(Thread t) {
        ThreadStatus status = mThreadStatus.get(t);
        // allow decoding by default
        return (status == null) ? true : (status.mState != State.CANCEL);
    }

    public synchronized void allowThreadDecoding(Thread t) {
        ThreadStatus status = getOrCreateThreadStatus(t);
        status.mState = State.ALLOW;
    }

    /**
     * Marks the thread cancelled first, so canThreadDecoding refuses later decodes, and
     * requestCancelDecode aborts a decode in flight through its stored options. It then asks
     * MediaStore every 200 ms to cancel the thread's thumbnail requests for as long as
     * mThumbRequesting stays true. An interrupt ends the wait silently.
     */
    public synchronized void cancelThreadDecoding(Thread t, ContentResolver cr) {
        ThreadStatus status = getOrCreateThreadStatus(t);
        status.mState = State.CANCEL;
        if (status.mOptions != null) {
            status.mOptions.requestCancelDecode();
        }
        this.notifyAll();
        try {
            synchronized (status) {
                while (status.mThumbRequesting) {
                    MediaStore.Images.Thumbnails.cancelThumbnailRequest(cr, -1, t.getId());
                    MediaStore.Video.Thumbnails.cancelThumbnailRequest(cr, -1, t.getId());
                    status.wait(200);
                }
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Only empties the pending queue; an item already being decoded still completes, and the
     * worker ends when next() finds the queue empty.
     */
    public synchronized void cancel() {
        if (mThumbnailThread != null) {
            mThumbnailThread.cancel();
        }
    }
    
    /**
     * The join waits for the current item to finish. Clearing the cache then recycles every cached
     * thumbnail, so callers must not draw them after stop.
     */
    public synchronized void stop() {
        if (mThumbnailThread != null) {
                mThumbnailThread.cancel();
                try {
                    mThumbnailThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mThumbnailThread = null;
        }
        sThumbCache.clear();
    }

    public Bitmap checkThumbnail(int pos) {
        return sThumbCache.getBitmap(pos);
    }
    
    /**
     * Synchronous MediaStore MICRO_KIND thumbnail, decoded as ARGB_8888 without dithering.
     */
    public Bitmap getThumbnail(ContentResolver r, long id) {
        if (mDefaultOption == null) {   
            mDefaultOption = new BitmapFactory.Options();
            mDefaultOption.inDither = false;
            mDefaultOption.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        return MediaStore.Images.Thumbnails.getThumbnail(r, id, MediaStore.Images.Thumbnails.MICRO_KIND, mDefaultOption);
    }

    /**
     * Returns the cached bitmap, or null when loading has been scheduled; the callback later
     * receives pos once the thumbnail is cached.
     */
    public Bitmap getThumbnail(ContentResolver r, int pos, long id, String uri,
            ThumbnailCallback t) {
        
        Bitmap thumb = sThumbCache.getBitmap(pos, id);
        
        if (thumb == null) {
            // The callback is bound when a worker is created, so a different t passed later is
            // ignored until a new worker replaces this one.
            if (mThumbnailThread == null) {
                mThumbnailThread = new ThumbnailThread(t);
            }
            
            mThumbnailThread.setContentResolver(r);
            
            // queueIfActive fails once next() has set mFinished, because the run loop is exiting
            // and would never see the item. A worker that is not alive also lands here. A worker
            // in state NEW (just created) is simply queued and started; any other worker is joined
            // and replaced, because a Thread cannot be started twice.
            if (mThumbnailThread.isAlive() == false
                    || !mThumbnailThread.queueIfActive(pos, id, uri)) {
                if (mThumbnailThread.getState() != Thread.State.NEW) {
                    try {
                        mThumbnailThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mThumbnailThread = new ThumbnailThread(t);
                    mThumbnailThread.setContentResolver(r);
                }
                
                mThumbnailThread.queue(pos, id, uri);
                
                mThumbnailThread.start();
            }
        }
        
        return thumb;
    }
    
    public void recyleIfNeeded() {
        sThumbCache.recyleIfNeeded();
    }

    public static synchronized BitmapManager instance() {
        if (sManager == null) {
            sManager = new BitmapManager() ;
        }
        return sManager;
    }

    /**
     * Refuses when options.mCancel is already set or the thread has been cancelled. The options
     * are registered only for the length of the decode, so cancelThreadDecoding can call
     * requestCancelDecode on them.
     */
    public Bitmap decodeFileDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        if (options.mCancel) {
            return null;
        }
        Thread t = Thread.currentThread();

        if (!canThreadDecoding(t)) {
           Log.d(TAG, "Thread " + t + " is not allowed to decode.");
           return null;
        }

        setDecodingOptions(t, options);
        Bitmap b = BitmapFactory.decodeFileDescriptor(fd, null, options);
        removeDecodingOptions(t);
        return b;
    }
    
    private class ThumbnailThread extends Thread {
        /**
         * FIFO of requests, guarded by its own monitor rather than the manager's lock.
         */
        private ArrayList<ThumbnailData> mQueue;
        private ContentResolver mContentResolver;
        private ThumbnailCallback mThumbnailCallback;
        /**
         * Set by next() under the queue lock and never cleared, so a worker that has drained its
         * queue once refuses all later queueIfActive calls.
         */
        private boolean mFinished;

        private class ThumbnailData {
            long id;
            int position;
            String uri; 
            
            public ThumbnailData(int pos, long index, String url) {
                id = index;
                position = pos;
                uri = url;
            }
        }
        
        public ThumbnailThread(ThumbnailCallback t) {
            mQueue = new ArrayList<ThumbnailData>();
            mThumbnailCallback = t;
        }
        
        public void setContentResolver(ContentResolver cr) {
            mContentResolver = cr;
        }
        
        public void queue(int pos, long id, String uri) {
            synchronized (mQueue) {
                mQueue.add(new ThumbnailData(pos, id, uri));
            }
        }
        
        public void cancel() {
            synchronized (mQueue) {
                mQueue.clear();
            }
        }

        private boolean queueIfActive(int pos, long id, String uri) {
            synchronized (mQueue) {
                if (mFinished) {
                    return false;
                }
                mQueue.add(new ThumbnailData(pos, id, uri));
                return true;
            }
        }

        /**
         * Checking for empty and setting mFinished in one locked step means a concurrent
         * queueIfActive either adds its item before the check, so it gets served, or sees the flag
         * and returns false.
         */
        private ThumbnailData next() {
            synchronized (mQueue) {
                if (mQueue.isEmpty()) {
                    mFinished = true;
                    return null;
                }
                return mQueue.remove(0);
            }
        }
        
        public void run() {
            ThumbnailData data;
            while ((data = next()) != null) {
                
                // Requests without a resolver or uri are dropped without a callback.
                if (mContentResolver == null || data.uri == null) {
                    continue;
                }
                
                try {
                    // Tries the MediaStore loader first and falls back to a plain stream decode
                    // with default options when that yields null.
                    Bitmap bm = MediaStore.Images.Media.getBitmap(mContentResolver, Uri.parse(data.uri));
                    
                    if (bm == null) {
                        
                        InputStream is = mContentResolver.openInputStream(Uri.parse(data.uri));
                         
                        if (is != null) {
                            BitmapFactory.Options option = new BitmapFactory.Options();  
                            try {
                                bm = BitmapFactory.decodeStream(is, null, option );
                            } finally {
                                is.close();
                            }
                        }
                    }
                    
                    System.gc();
                    
                    if (bm == null) {
                        Log.d(TAG, "image is null. " + Uri.parse(data.uri));
                        continue;
                    }
                                                                                
                    // extractThumbnail scales and center-crops the image to 96 by 96.
                    Bitmap thumbBM = ThumbnailUtils.extractThumbnail(bm, TARGET_SIZE_MICRO_THUMBNAIL, TARGET_SIZE_MICRO_THUMBNAIL);

                    if (thumbBM != null) {
                        // Cached by position; the bitmap previously at that position moves to the
                        // recycle list until recyleIfNeeded runs.
                        sThumbCache.put(data.position, data.id, thumbBM);
                        
                        if (mThumbnailCallback != null) {
                            mThumbnailCallback.onThumbnailLoad(data.position);
                        } else {
                            Log.d(TAG, "thumbnail loaded but callback is null.");
                        }
                    } else {
                        Log.d(TAG, "load fall back failed image uri : " + data.uri);
                    }

                    // The full-size decode is recycled once the thumbnail has been taken from it.
                    bm.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    // retry with a downsampled decode
                    try {
                    	BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        InputStream is = mContentResolver.openInputStream(Uri.parse(data.uri));
                        Bitmap bm = null;
                        if (is != null) {
                            try {
                                bm = BitmapFactory.decodeStream(is, null, options);
                                if (bm == null){
                                    options.inSampleSize = 4;
                                    bm = BitmapFactory.decodeStream(is, null, options);
                                }
                            } finally {
                                is.close();
                            }
                        }
                   
                        if (bm == null) {
                            continue;
                        }
                                                                                    
                        Bitmap thumbBM = ThumbnailUtils.extractThumbnail(bm, TARGET_SIZE_MICRO_THUMBNAIL, TARGET_SIZE_MICRO_THUMBNAIL);

                        if (thumbBM != null) {
                            sThumbCache.put(data.position, data.id, thumbBM);
                            
                            if (mThumbnailCallback != null) {
                                mThumbnailCallback.onThumbnailLoad(data.position);
                            } else {
                                Log.d(TAG, "thumbnail loaded but callback is null.");
                            }
                        } else {
                            Log.d(TAG, "load fall back failed image uri : " + data.uri);
                        }

                        bm.recycle();
                        
                    } catch (FileNotFoundException fe) {
                        fe.printStackTrace();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    } catch (OutOfMemoryError oe){
                    	// After a second out-of-memory error the callback still fires with nothing
                    	// cached, so a listener may find hasBitmap false for that position.
                    	oe.printStackTrace();
                    	System.gc();
                    	if (mThumbnailCallback != null) {
                    	    mThumbnailCallback.onThumbnailLoad(data.position);
                    	}
                    }
                }
            }
        }
    }
}
