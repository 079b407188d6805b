// Stand-in for Fresco's rounding parameters (Fresco is a native-code renderer): the corner radii are kept, not drawn.
package com.facebook.drawee.generic;

public class RoundingParams {
	private final float[] mCornersRadii = new float[4];

	public RoundingParams setCornersRadius(float radius) {
		return setCornersRadii(radius, radius, radius, radius);
	}

	public RoundingParams setCornersRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		mCornersRadii[0] = topLeft;
		mCornersRadii[1] = topRight;
		mCornersRadii[2] = bottomRight;
		mCornersRadii[3] = bottomLeft;
		return this;
	}

	public float[] getCornersRadii() {
		return mCornersRadii;
	}
}
