// Stand-in for Fresco's drawee hierarchy builder (Fresco is a native-code renderer).
package com.facebook.drawee.generic;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {
	final Resources mResources;
	int mPlaceholderResId;
	/**
	 * This starts at 0 here, whereas Fresco's builder starts with a 300 ms fade.
	 */
	int mFadeDuration;
	/**
	 * This starts null here, so no scale type is applied, whereas Fresco's builder defaults to
	 * CENTER_CROP.
	 */
	ScalingUtils.ScaleType mActualImageScaleType;
	RoundingParams mRoundingParams;

	public GenericDraweeHierarchyBuilder(Resources resources) {
		mResources = resources;
	}

	public GenericDraweeHierarchyBuilder setFadeDuration(int fadeDuration) {
		mFadeDuration = fadeDuration;
		return this;
	}

	public GenericDraweeHierarchyBuilder setPlaceholderImage(int placeholderResId) {
		mPlaceholderResId = placeholderResId;
		return this;
	}

	public GenericDraweeHierarchyBuilder setRoundingParams(RoundingParams roundingParams) {
		mRoundingParams = roundingParams;
		return this;
	}

	public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
		mActualImageScaleType = scaleType;
		return this;
	}

	public GenericDraweeHierarchy build() {
		return new GenericDraweeHierarchy(this);
	}
}
