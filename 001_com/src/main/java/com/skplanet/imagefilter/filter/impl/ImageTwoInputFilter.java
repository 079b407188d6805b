/*
 * Combines two input textures in one shader pass. The first texture goes through the superclass's
 * source texture; the second is kept here and bound to texture unit 3. Input slots fill in order:
 * index 0 until a non-zero first texture is set, then index 1. A frame is passed on only after
 * frames arrive on both inputs, and then both arrival flags reset for the next pair. Either check
 * can be disabled so that one input alone triggers the frame.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class ImageTwoInputFilter extends ImageFilter {

	private static String TAG = ImageTwoInputFilter.class.getSimpleName();

	/**
	 * Full-quad texture coordinates for the second input, given as four (s, t) corners.
	 */
	private static final float imageTextureCoorndinates2[] = {
				0.0f, 0.0f, 
				1.0f, 0.0f, 
				0.0f, 1.0f,
				1.0f, 1.0f };
	
    private int mFilterInputTextureUniform2;
    private int mFilterSourceTexture2 = 0;
    private FloatBuffer mTexCoordBuffer2;
    
    private int mFilterTextureCoordinateAttribute2;

    private boolean bHasSetFirstTexture = false;
    
    private boolean bHasReceivedFirstFrame = false;
	private boolean bHasReceivedSecondFrame = false;

	private boolean bSecondFrameCheckDisabled = false;
	private boolean bFirstFrameCheckDisabled = false;
    
	public ImageTwoInputFilter(ImageFilterContext context) {
		super(context);
		
		// 32 bytes hold the eight floats of the array at four bytes each, and the position is
		// rewound to 0 so reads start at the first coordinate.
		mTexCoordBuffer2 = ByteBuffer.allocateDirect(32).
				order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoordBuffer2.put(imageTextureCoorndinates2);
		((Buffer) mTexCoordBuffer2).position(0);
	}
	
	@Override
	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_twoinput.vert");
	}
	
	protected void setFirstFrameCheckDisabled(boolean bFlag) {
		bFirstFrameCheckDisabled = bFlag;
	}
	
	protected void setSecondFrameCheckDisabled(boolean bFlag) {
		bSecondFrameCheckDisabled = bFlag;
	}

	@Override
	protected void init() {
		super.init();

		mFilterInputTextureUniform2 = GLES20.glGetUniformLocation(
				getProgram(), "sTexture2");
	}

	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFilterSourceTexture2);

		// Hardcode sTexture2 to texture unit 3 here for now
		GLES20.glUniform1i(mFilterInputTextureUniform2, 3);
	}
	
	@Override
	protected int getNextAvailableTextureIndex() {
		// Once slot 0 holds a texture, the next input goes to slot 1.
		return bHasSetFirstTexture ? 1 : 0;
	}
	
	@Override
	protected void setInputTexture(int textureId, int textureIndex) {
		if (textureIndex == 0) {
			setFilterSourceTexture(textureId);

			// A zero id leaves the flag unset, so slot 0 stays the next available slot.
			if (textureId != 0)
				bHasSetFirstTexture = true;
		} else {
			mFilterSourceTexture2 = textureId;
		}
	}
	
	@Override
	protected void setInputSize(CGSize sizeNew, int textureIndex) {
		
		// Only the first input's size is recorded; sizes for index 1 are ignored.
		if (textureIndex == 0) {
			super.setInputSize(sizeNew, textureIndex);
		
			// A zero-sized first input frees slot 0 again for the next texture.
			if (CGSize.equalToSize(mInputTextureSize, CGSize.getZero())) {
				bHasSetFirstTexture = false;
			}
		}
	}
	
	@Override
	protected void newFrameReady(int texIndex) {
		// Example: with both checks on, a frame on 0 sets only the first flag. A frame on 1 then
		// sets the second flag, super.newFrameReady(0) fires, and both flags clear. With the
		// second check disabled, every frame on 0 fires at once.
		if (!bHasReceivedFirstFrame || !bHasReceivedSecondFrame) {
	        if (texIndex == 0) {
	        	bHasReceivedFirstFrame = true;
	        	if (bSecondFrameCheckDisabled) {
	        		bHasReceivedSecondFrame = true;
	        	}
	        }
	        else {
	        	bHasReceivedSecondFrame = true;
	        	if (bFirstFrameCheckDisabled) {
	        		bHasReceivedFirstFrame = true;
	        	}
	        }
	        
	        if (bHasReceivedFirstFrame && bHasReceivedSecondFrame) {
	            super.newFrameReady(0);
	            bHasReceivedFirstFrame = false;
	            bHasReceivedSecondFrame = false;
	        }
	    }
	}
}
