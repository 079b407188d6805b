package com.cysanix.cardviewer.custom.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import com.prinedex.gallery.MonitoredActivity;
import com.prinedex.gallery.Util;

import java.io.Closeable;

/**
 * Helpers of the photo crop screen, most handed on to the gallery's Util.
 */
public class ImageUtils {

	public static void closeSilently(Closeable c) {
		Util.closeSilently(c);
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		return Util.computeSampleSize(options, minSideLength, maxNumOfPixels);
	}

	/** Scales the picture to the target size (see Util.transform). */
	public static Bitmap resizeBitmap(Matrix scaler, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp, boolean recycle) {
		return Util.transform(scaler, source, targetWidth, targetHeight, scaleUp, recycle);
	}

	/** Runs the job off the main thread behind a progress dialog. */
	public static void runWithProgress(MonitoredActivity activity, String title, String message, Runnable job, Handler handler) {
		Util.startBackgroundJob(activity, title, message, job, handler);
	}

	/** -1 without external storage, else the number of pictures of about 400 KB that still fit. */
	public static int getStorageStatus() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -1;
		}
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return (int) (stat.getAvailableBytes() / 400000L);
		} catch (Exception e) {
			return -1;
		}
	}
}
