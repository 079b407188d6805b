package com.cysanix.cardviewer.custom.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import com.prinedex.gallery.IImage;

import java.io.InputStream;

/**
 * One picture of the device's gallery, found by its content address.
 */
public class ImageItem {
	private final IImage mImage;
	private final Uri mUri;
	private final ContentResolver mResolver;

	public ImageItem(IImage image, Uri uri, ContentResolver resolver) {
		mImage = image;
		mUri = uri;
		mResolver = resolver;
	}

	/** The picture at most maxPixels large, its shorter side at least minSide (-1: any). */
	public Bitmap getBitmap(int minSide, int maxPixels) {
		return mImage.fullSizeBitmap(minSide, maxPixels);
	}

	public Bitmap getThumbnailBitmap(boolean rotateAsNeeded) {
		return mImage.thumbBitmap(rotateAsNeeded);
	}

	public InputStream openInputStream() {
		return mImage.fullSizeImageData();
	}

	public String getFilePath() {
		return mImage.getDataPath();
	}

	public Uri getContentUri() {
		return mUri;
	}

	public String getMimeType() {
		String type = mResolver.getType(mUri);
		return type == null ? "image/jpeg" : type;
	}
}
