// Stand-in for Fresco's scale types (Fresco is a native-code renderer), mapped to ImageView's.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
	public enum ScaleType {
		CENTER_CROP(ImageView.ScaleType.CENTER_CROP),
		FIT_CENTER(ImageView.ScaleType.FIT_CENTER);

		private final ImageView.ScaleType mImageViewScaleType;

		ScaleType(ImageView.ScaleType imageViewScaleType) {
			mImageViewScaleType = imageViewScaleType;
		}

		public ImageView.ScaleType toImageViewScaleType() {
			return mImageViewScaleType;
		}
	}
}
