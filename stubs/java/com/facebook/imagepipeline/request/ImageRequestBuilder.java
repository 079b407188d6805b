// Stand-in for Fresco's image request builder (Fresco is a native-code renderer).
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
	private final Uri mSourceUri;
	private ResizeOptions mResizeOptions;

	private ImageRequestBuilder(Uri sourceUri) {
		mSourceUri = sourceUri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
		mResizeOptions = resizeOptions;
		return this;
	}

	/**
	 * Fresco's build validates the source URI and throws on a bad one, but this stub accepts any
	 * URI.
	 */
	public ImageRequest build() {
		return new ImageRequest(mSourceUri, mResizeOptions);
	}
}
