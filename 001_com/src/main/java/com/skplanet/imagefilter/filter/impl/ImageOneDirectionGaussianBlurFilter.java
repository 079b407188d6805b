/*
 * Single-axis Gaussian blur pass. A vertical flag picks the unit step (0,1) or (1,0), and that
 * step is divided by the input size to give per-texel offsets in texture coordinates. Offsets are
 * recomputed only when a new nonzero size arrives. blurSize and both offsets are sent as uniforms
 * on each draw.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageOneDirectionGaussianBlurFilter extends ImageFilter {

	private static String TAG = ImageOneDirectionGaussianBlurFilter.class.getSimpleName();

	private float mBlurSize;

	private int mBlurSizeUniform;
	private int mTexelWidthOffsetUniform; 
	private int mTexelHeightOffsetUniform;

	private float mTexelWidthOffset;
	private float mTexelHeightOffset;
	
	private float mTexelWidthValue;
	private float mTexelHeightValue;	

	private boolean bVertical;

	public ImageOneDirectionGaussianBlurFilter(ImageFilterContext context, boolean vertical) {
		super(context);

		mBlurSize = 1.0f;
		bVertical = vertical;
		
		if (bVertical) {
			mTexelWidthValue = 0.0f;
			mTexelHeightValue = 1.0f;
		} else {
			mTexelWidthValue = 1.0f;
			mTexelHeightValue = 0.0f;
		}
		
		// mInputTextureSize is zero here, so no offsets are computed. Both stay 0 until a nonzero
		// size arrives.
		setTexelOffset(mInputTextureSize);
	}

	@Override
	protected void init() {
		super.init();

		mBlurSizeUniform = GLES20.glGetUniformLocation(getProgram(), "blurSize");

		mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
		mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
	}
	
	@Override
	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_gaussianblur.vert");
	}

	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_gaussianblur.frag");
	}	
	
	@Override
	protected void setInputSize(CGSize newSize, int textureIndex) {
		CGSize oldSize = CGSize.zero();
		
		// The old size is copied into its own object before super.setInputSize runs, so the
		// comparison uses the size held before this call.
		oldSize.set(mInputTextureSize);
		
		super.setInputSize(newSize, textureIndex);
		
		// A zero size, as sent on detach, and an unchanged size both leave the offsets as they
		// are. A rotation change at the same size does not recompute them either.
		if(!CGSize.equalToSize(newSize, oldSize) && (!CGSize.equalToSize(newSize, CGSize.zero()))) {							
			mInputTextureSize = newSize;
			setTexelOffset(newSize);
		}
	}

	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mBlurSizeUniform, mBlurSize);

		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}

	public void setBlurSize(float blurSize) {
		mBlurSize = blurSize;
	}

	public float getBlurSize() {
		return mBlurSize;
	}
	
	// Input rotated by 90 degrees swaps the axes of a vertical pass
	private void setTexelOffset(CGSize newTexelSize) {
		// Guards the division against a zero size.
		if (!CGSize.equalToSize(newTexelSize, CGSize.zero())) {
			if (bVertical && mInputRotation == 90) {
				// For a vertical pass with a 480x640 input rotated 90, the width offset is 1/640
				// and the height offset is 0/480 = 0.
				mTexelWidthOffset = mTexelHeightValue / newTexelSize.height;
				mTexelHeightOffset = mTexelWidthValue / newTexelSize.width;
			} else {
				// For a horizontal pass with a 640-wide input, the width offset is 1/640 =
				// 0.0015625 and the height offset is 0.
				mTexelWidthOffset = mTexelWidthValue / newTexelSize.width;
				mTexelHeightOffset = mTexelHeightValue / newTexelSize.height;			
			}
		}
	}
}
