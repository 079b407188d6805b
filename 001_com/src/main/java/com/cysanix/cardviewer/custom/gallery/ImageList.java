package com.cysanix.cardviewer.custom.gallery;

import android.content.ContentResolver;
import android.net.Uri;

import com.prinedex.gallery.IImage;
import com.prinedex.gallery.IImageList;

/**
 * The gallery pictures under a content address.
 */
public class ImageList {
	private final IImageList mList;
	private final ContentResolver mResolver;

	public ImageList(IImageList list, ContentResolver resolver) {
		mList = list;
		mResolver = resolver;
	}

	/** The picture at this address, or null. */
	public ImageItem getImageItem(Uri uri) {
		IImage image = mList.getImageForUri(uri);
		return image == null ? null : new ImageItem(image, uri, mResolver);
	}

	public void close() {
		mList.close();
	}
}
