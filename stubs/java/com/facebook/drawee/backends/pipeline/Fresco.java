// Stand-in for Fresco's entry point (Fresco is a native-code renderer): initialization and controller builders.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class Fresco {
	private static ImagePipelineConfig sConfig;

	public static void initialize(Context context, ImagePipelineConfig config) {
		sConfig = (config != null) ? config : ImagePipelineConfig.newBuilder(context).build();
	}

	public static boolean hasBeenInitialized() {
		return sConfig != null;
	}

	public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
		return new PipelineDraweeControllerBuilder();
	}
}
