/*
 * Viewer-wide state held in a one-constant enum that registers itself with InstantSingletonManager
 * when created and empties itself in kill. It keeps plain flags, a set of keys marked read, a
 * lazily built white bitmap, and a lock-guarded count of data updates in progress that expires
 * after 15 seconds.
 */
package com.lanritro.smartpage.viewer.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;

import java.util.HashSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public enum SmartPageState implements InstantSingletonManager.SingleTon {
    INSTANCE;

    private SmartPageState() {
        InstantSingletonManager.getInstane().add(this);
        stateLock = new ReentrantReadWriteLock();
    }

    private float wallpaperBrightness;
    public void setWallpaperBrightness(float brightness) {
        wallpaperBrightness = brightness;
    }
    public float getWallpaperBrightness() { return wallpaperBrightness; }

    private HashSet<String> readKeys = new HashSet<String>();
    private Bitmap blankBitmap;

    /**
     * Recycles the bitmap and nulls the field, so the next getBlankWhiteBitmap call builds a new
     * bitmap.
     */
    public void clear(){
        readKeys.clear();
        if(blankBitmap != null && !blankBitmap.isRecycled()) {
            blankBitmap.recycle();
            blankBitmap = null;
        }
    }

    public void addRead(String key) {
        readKeys.add(key);
    }
    public boolean isRead(String key){
        return readKeys.contains(key);
    }

    /**
     * Built on first use as 100 by 100 ARGB_8888 filled white, then shared until clear runs.
     */
    public Bitmap getBlankWhiteBitmap() {
        if(blankBitmap == null) {
            blankBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(blankBitmap);
            canvas.drawColor(Color.WHITE);
        }
        return blankBitmap;
    }

    /* 보호 락에서 관리되는 data들 */
    private final long updateTimeoutMillis = 15 * 1000; // fallback time으로 15초 설정
    private final ReentrantReadWriteLock stateLock;
    private int updatingCount;
    private long updatingStartTime;

    /**
     * A negative count is reset to 0 before adding, and each call restamps the start time, so the
     * timeout runs from the latest increase; for example, a count of -1 followed by increase(2)
     * gives 2.
     */
    public void increaseDataUpdatingTransCount(int delta) {
        Lock writeLock = stateLock.writeLock();
        try {
            writeLock.lock();
            if (updatingCount < 0) { updatingCount = 0; }
            updatingCount += delta;
            updatingStartTime = System.currentTimeMillis();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Leaves the start time alone and can push the count below zero; the time is cleared only when
     * the count lands exactly on 0.
     */
    public void decreaseDataUpdatingTransCount() {
        Lock writeLock = stateLock.writeLock();
        try {
            writeLock.lock();
            -- updatingCount;
            if (updatingCount == 0) {
                updatingStartTime = 0;
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * A positive count older than 15 seconds counts as stale: after increase(1) with no decrease
     * this returns true until more than 15000 ms have passed, then zeroes the count and returns
     * false.
     */
    public boolean isUpdatingDataInSPUI() {
        Lock readLock = stateLock.readLock();
        try {
            readLock.lock();
            if (updatingCount > 0 && System.currentTimeMillis() - updatingStartTime > updateTimeoutMillis) {
                updatingCount = 0;
                updatingStartTime = 0;
            }
            return updatingCount > 0 ? true : false;
        } finally {
            readLock.unlock();
        }
    }

    private boolean playingGame;

    public void setPlayingGame(boolean onOff) {
        playingGame = onOff;
    }
    public boolean isPlayingGame() { return playingGame; };

    @Override
    public void kill() {
        clear();
    }
}
