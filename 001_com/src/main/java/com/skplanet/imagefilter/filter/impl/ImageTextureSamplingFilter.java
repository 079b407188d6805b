/*
 * Feeds a vertex shader the size of one texel so it can sample neighbouring texels. Each texel
 * size defaults to the reciprocal of the input size. It is recomputed when a new, non-zero input
 * size arrives, unless a caller has fixed it through its setter. init must look up the uniform
 * locations before setUniformsForProgramAtIndex pushes the two values on each uniform update.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageTextureSamplingFilter extends
		ImageFilter {

	private int mTexelWidthUniform;
	private int mTexelHeightUniform;
	private float mTexelWidth;
	private float mTexelHeight;
	
	private boolean bHasOverridenHeightFactor = false;
	private boolean bHasOverridenWidthFactor = false;

	public ImageTextureSamplingFilter(ImageFilterContext context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();
		
		mTexelWidthUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
		mTexelHeightUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
	}

	@Override
	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_nearbytexelsampling.vert");
	}
	
	@Override
	protected void setInputSize(CGSize size, int textureIndex) {
		
		// Copies mInputTextureSize before the superclass call, so the comparison below sees the
		// size as it was before this call.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);
		
		super.setInputSize(size, textureIndex);
		
		// Zero sizes are skipped, which also keeps a division by zero out of the texel values.
		if ( !CGSize.equalToSize(size, oldInputSize) &&
			 !CGSize.equalToSize(size, CGSize.zero()) ) {
			
			setTexelOffset(size);
		}
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mTexelWidthUniform, mTexelWidth);
		GLES20.glUniform1f(mTexelHeightUniform, mTexelHeight);
	}
	
	public void setTexelWidth(float width) {
		// The override flag is never cleared, so later size changes leave this value as set.
		bHasOverridenWidthFactor = true;
		mTexelWidth = width;
	}
	
	public void setTexelHeight(float height) {
		bHasOverridenHeightFactor = true;
		mTexelHeight = height;
	}
	
	private void setTexelOffset(CGSize size) {
		// Example: a 640x480 input gives a texel width of 1/640 = 0.0015625 and a height of 1/480
		// ≈ 0.00208.
		if (!bHasOverridenWidthFactor)
			mTexelWidth = 1.0f / size.width;

		if (!bHasOverridenHeightFactor)
			mTexelHeight = 1.0f / size.height;
	}
}
