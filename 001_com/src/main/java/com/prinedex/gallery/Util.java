package com.prinedex.gallery;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;


import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the crop screens: closing streams, sample sizes, scaling to an output size, running
 * a job off the main thread behind a progress dialog, and the free space for new pictures.
 */
public class Util {

    /** Bytes a picture is assumed to take when the free space is counted. */
    private static final long PICTURE_BYTES = 1500000L;

    private Util() {
    }

    public static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    /**
     * Power-of-two sample size for options' outWidth and outHeight: the smallest one whose decode
     * holds at most maxNumOfPixels pixels. With no pixel limit (-1) the image is sampled down
     * while its shorter side stays at least minSideLength.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        long w = options.outWidth;
        long h = options.outHeight;
        int sample = 1;
        if (w <= 0 || h <= 0) {
            return sample;
        }
        if (maxNumOfPixels > 0) {
            while ((w / sample) * (h / sample) > maxNumOfPixels) {
                sample *= 2;
            }
        } else if (minSideLength > 0) {
            while (Math.min(w, h) / (sample * 2) >= minSideLength) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * Returns source cut and scaled to targetWidth x targetHeight, keeping its aspect: it is scaled
     * to cover the target and the overflow is cut off the middle. Without scaleUp a source smaller
     * than the target is not enlarged but centred on a transparent bitmap of the target size. With
     * recycle the source is recycled when a new bitmap is returned.
     */
    public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth, int targetHeight,
            boolean scaleUp, boolean recycle) {
        int srcW = source.getWidth();
        int srcH = source.getHeight();
        Bitmap result;
        if (!scaleUp && (srcW < targetWidth || srcH < targetHeight)) {
            result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(result);
            int left = Math.max(0, (srcW - targetWidth) / 2);
            int top = Math.max(0, (srcH - targetHeight) / 2);
            Rect src = new Rect(left, top, left + Math.min(targetWidth, srcW), top + Math.min(targetHeight, srcH));
            int dx = (targetWidth - src.width()) / 2;
            int dy = (targetHeight - src.height()) / 2;
            Rect dst = new Rect(dx, dy, dx + src.width(), dy + src.height());
            c.drawBitmap(source, src, dst, null);
            c.setBitmap(null);
        } else {
            float scale = Math.max((float) targetWidth / srcW, (float) targetHeight / srcH);
            if (scaler == null) {
                scaler = new Matrix();
            }
            scaler.setScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(source, 0, 0, srcW, srcH, scaler, true);
            int x = Math.max(0, (scaled.getWidth() - targetWidth) / 2);
            int y = Math.max(0, (scaled.getHeight() - targetHeight) / 2);
            result = Bitmap.createBitmap(scaled, x, y, Math.min(targetWidth, scaled.getWidth()),
                    Math.min(targetHeight, scaled.getHeight()));
            if (scaled != source && scaled != result) {
                scaled.recycle();
            }
        }
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }

    /**
     * Runs job on its own thread while a progress dialog with message shows; the dialog is
     * dismissed on handler's thread when the job ends, and goes with the activity if that is
     * destroyed first.
     */
    public static void startBackgroundJob(MonitoredActivity activity, String title, String message,
            Runnable job, Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
        new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
    }

    private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements Runnable {
        private final MonitoredActivity activity;
        private final ProgressDialog dialog;
        private final Runnable job;
        private final Handler handler;
        private final Runnable cleanup = new Runnable() {
            public void run() {
                activity.removeLifeCycleListener(BackgroundJob.this);
                if (dialog.getWindow() != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };

        BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.job = job;
            this.handler = handler;
            activity.addLifeCycleListener(this);
        }

        public void run() {
            try {
                job.run();
            } finally {
                handler.post(cleanup);
            }
        }

        @Override
        public void onActivityDestroyed(MonitoredActivity activity) {
            cleanup.run();
            handler.removeCallbacks(cleanup);
        }

        @Override
        public void onActivityStopped(MonitoredActivity activity) {
            dialog.hide();
        }

        @Override
        public void onActivityStarted(MonitoredActivity activity) {
            dialog.show();
        }
    }

    /**
     * Number of pictures that still fit on external storage, or -1 when it is not mounted.
     */
    public static int calculatePicturesRemaining() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(dir.getPath());
            long free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            return (int) Math.min(Integer.MAX_VALUE, free / PICTURE_BYTES);
        } catch (Exception e) {
            return -1;
        }
    }
}
