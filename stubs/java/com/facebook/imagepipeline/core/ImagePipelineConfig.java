// Stand-in for Fresco's image pipeline configuration (Fresco is a native-code renderer): holds the context only.
package com.facebook.imagepipeline.core;

import android.content.Context;

public class ImagePipelineConfig {
	private final Context mContext;

	private ImagePipelineConfig(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		private final Context mContext;

		private Builder(Context context) {
			mContext = context.getApplicationContext();
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(mContext);
		}
	}
}
