package com.prinedex.gallery;

import android.net.Uri;

/**
 * Pictures that ImageManager opened; close it when done.
 */
public interface IImageList {

    IImage getImageForUri(Uri uri);

    void close();
}
