/*
 * Holds a bitmap's pixels in a direct buffer in RGBA byte order and, on render, uploads them into
 * its output texture. It then tells targets a frame is ready. Targets added after an upload get
 * the size and a frame at once.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class ImageFilterPicture extends ImageFilterSource {
	ByteBuffer mByteBuffer;
	
	/**
	 * Set by prepareRender after the upload. It is cleared by setInputBitmap and removeAllTargets,
	 * so later targets wait for the next render.
	 */
	boolean bHasProcessedImage = false;	
	
	public ImageFilterPicture(ImageFilterContext context, Bitmap bitmap) {
		super(context);
				
		// A null bitmap leaves mByteBuffer null and the image size at zero.
		if (bitmap != null) {
			float w = bitmap.getWidth();
			float h = bitmap.getHeight();
			mPixelSizeOfImage.set(w, h);
			
			mByteBuffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
			mByteBuffer.order(ByteOrder.BIG_ENDIAN);
			IntBuffer intBuffer = mByteBuffer.asIntBuffer();
			
			int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
			
			bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
			
			// ARGB -> RGBA
			for (int i = 0 ; i < pixels.length ; ++i) {
				// The shift left by 8 moves R, G, B into the top three bytes, and >>> 24 brings
				// alpha to the lowest byte, so 0x80FF2010 becomes 0xFF201080. With big-endian
				// order the bytes are stored as R, G, B, A, which matches GL_RGBA with
				// GL_UNSIGNED_BYTE.
				intBuffer.put(pixels[i] << 8 | pixels[i] >>> 24);
			}   
		}
	}
	
	public void setInputBitmap(Bitmap bitmap) {
		mPixelSizeOfImage.set(bitmap.getWidth(), bitmap.getHeight());
		bHasProcessedImage = false;
		
		mByteBuffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
		mByteBuffer.order(ByteOrder.BIG_ENDIAN);
		IntBuffer intBuffer = mByteBuffer.asIntBuffer();
		
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];		
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		// ARGB -> RGBA
		for (int i = 0 ; i < pixels.length ; ++i) {
			intBuffer.put(pixels[i] << 8 | pixels[i] >>> 24);
		} 		
	}
	
	@Override
	protected void addTarget(ImageFilterUnit target, int textureLocation) {
		super.addTarget(target, textureLocation);
		
		// A target attached after an upload gets the size and a frame at its slot right away,
		// instead of waiting for the next processImage.
		if (bHasProcessedImage) {
			target.setInputSize(mPixelSizeOfImage, textureLocation);
			target.newFrameReady(textureLocation);
		}
	}	
	
	@Override
	public void removeAllTargets() {
		super.removeAllTargets();
		bHasProcessedImage = false;
	}
	
	@Override
	protected void prepareRender() {
		initializeOutputTextureIfNeeded();
		
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexture);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int) mPixelSizeOfImage.width, (int) mPixelSizeOfImage.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);		
		// clear() resets position and limit but keeps the bytes, so a later prepareRender uploads
		// the same pixels again.
		mByteBuffer.clear();
		bHasProcessedImage = true;
		
		super.prepareRender();
	}	
}
