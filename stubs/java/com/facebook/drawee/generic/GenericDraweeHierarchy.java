// Stand-in for Fresco's drawee hierarchy (Fresco is a native-code renderer): placeholder, failure image and scale type.
package com.facebook.drawee.generic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchy {
	private final Resources mResources;
	private final int mPlaceholderResId;
	private int mFailureResId;
	private final ScalingUtils.ScaleType mActualImageScaleType;
	private final RoundingParams mRoundingParams;
	private final int mFadeDuration;

	GenericDraweeHierarchy(GenericDraweeHierarchyBuilder builder) {
		mResources = builder.mResources;
		mPlaceholderResId = builder.mPlaceholderResId;
		mActualImageScaleType = builder.mActualImageScaleType;
		mRoundingParams = builder.mRoundingParams;
		mFadeDuration = builder.mFadeDuration;
	}

	/**
	 * The scale type argument is ignored here, whereas Fresco draws the failure image with it.
	 */
	public void setFailureImage(int resourceId, ScalingUtils.ScaleType scaleType) {
		mFailureResId = resourceId;
	}

	public Drawable getPlaceholderImage() {
		return getDrawable(mPlaceholderResId);
	}

	public Drawable getFailureImage() {
		return getDrawable(mFailureResId);
	}

	public ScalingUtils.ScaleType getActualImageScaleType() {
		return mActualImageScaleType;
	}

	public RoundingParams getRoundingParams() {
		return mRoundingParams;
	}

	public int getFadeDuration() {
		return mFadeDuration;
	}

	private Drawable getDrawable(int resId) {
		return (resId != 0) ? mResources.getDrawable(resId, null) : null;
	}
}
