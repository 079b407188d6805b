// Stand-in for Fresco's drawee controller (Fresco is a native-code renderer): the request and listener that a SimpleDraweeView loads.
package com.facebook.drawee.controller;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * This class is concrete and only holds the request and listener, whereas Fresco's
 * AbstractDraweeController is abstract and runs the image loading itself.
 */
public class AbstractDraweeController implements DraweeController {
	private static int sNextId;

	private final String mId;
	private final ImageRequest mImageRequest;
	private final ControllerListener<? super ImageInfo> mControllerListener;

	public AbstractDraweeController(ImageRequest imageRequest, ControllerListener<? super ImageInfo> controllerListener) {
		synchronized (AbstractDraweeController.class) {
			mId = "controller_" + (sNextId++);
		}
		mImageRequest = imageRequest;
		mControllerListener = controllerListener;
	}

	public String getId() {
		return mId;
	}

	public ImageRequest getImageRequest() {
		return mImageRequest;
	}

	public ControllerListener<? super ImageInfo> getControllerListener() {
		return mControllerListener;
	}
}
