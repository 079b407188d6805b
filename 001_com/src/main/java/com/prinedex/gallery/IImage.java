package com.prinedex.gallery;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * One picture of an image list.
 */
public interface IImage {

    /** A small bitmap of the picture, turned upright when rotateAsNeeded; null if none. */
    Bitmap thumbBitmap(boolean rotateAsNeeded);

    /** A fresh stream of the picture's bytes; the caller closes it. */
    InputStream fullSizeImageData();

    /** The picture decoded with at most maxNumberOfPixels pixels (minSideLength as for Util.computeSampleSize). */
    Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels);

    String getDataPath();

    String getTitle();

    long getDateTaken();
}
