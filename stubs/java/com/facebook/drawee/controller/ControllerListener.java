// Stand-in for Fresco's controller listener (Fresco is a native-code renderer): the load events of one image.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
	void onSubmit(String id, Object callerContext);

	void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

	void onIntermediateImageSet(String id, INFO imageInfo);

	void onFailure(String id, Throwable throwable);

	void onRelease(String id);
}
