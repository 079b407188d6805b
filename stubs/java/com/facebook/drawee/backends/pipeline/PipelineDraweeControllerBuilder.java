// Stand-in for Fresco's controller builder (Fresco is a native-code renderer).
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {
	private ImageRequest mImageRequest;
	private ControllerListener<? super ImageInfo> mControllerListener;

	PipelineDraweeControllerBuilder() {
	}

	/** The old controller is not reused: each build makes a new one. */
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		// Fresco's own builder reinitializes and returns an old pipeline controller passed here,
		// but this stub drops the argument.
		return this;
	}

	@SuppressWarnings("unchecked")
	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener controllerListener) {
		mControllerListener = controllerListener;
		return this;
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
		mImageRequest = imageRequest;
		return this;
	}

	public AbstractDraweeController build() {
		return new AbstractDraweeController(mImageRequest, mControllerListener);
	}
}
