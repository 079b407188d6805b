// Stand-in for Fresco's image request (Fresco is a native-code renderer): a source URI and a decode size.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
	private final Uri mSourceUri;
	private final ResizeOptions mResizeOptions;

	ImageRequest(Uri sourceUri, ResizeOptions resizeOptions) {
		mSourceUri = sourceUri;
		mResizeOptions = resizeOptions;
	}

	public Uri getSourceUri() {
		return mSourceUri;
	}

	public ResizeOptions getResizeOptions() {
		return mResizeOptions;
	}
}
