/*
 * Turns the device camera preview into a live frame source. prepareRender creates the output
 * texture and starts the preview with a callback. Each frame is converted from YUV420SP into
 * mCurImage, then an upload is queued through the context. After the upload, targets get rotation
 * 90, the preview size and a new frame. bProcessing drops frames while an upload is pending.
 */
package com.skplanet.imagefilter.filter.impl;

import android.hardware.Camera;
import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.ImageFilterConverter;

import java.nio.IntBuffer;

public class ImageFilterVideoCamera extends ImageFilterSource {

	private static String TAG = ImageFilterVideoCamera.class.getSimpleName();
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private int[] mCurImage;
	
	/**
	 * Set when a frame is taken and cleared on the queued runnable after upload, so frames
	 * arriving in between are skipped.
	 */
	private boolean bProcessing = false;

	public ImageFilterVideoCamera(ImageFilterContext context) {
		super(context);
	}

	@Override
	protected void prepareRender() {
		initializeOutputTextureIfNeeded();
		initCamera();
	}
		
	private void updateTexture() {
		mContext.queueEvent(new Runnable() {
			@Override
			public void run() {
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexture);
				GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, (int) mPixelSizeOfImage.width, (int) mPixelSizeOfImage.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, IntBuffer.wrap(mCurImage));
				informTargetsAboutNewFrame();	
				bProcessing = false;
			}
		});
	}	
	
	private void initCamera() {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		
		if (mPreviewCallback == null) {
	        // The preview size is read only when the callback is first built. A reopened camera
	        // reuses that size and that buffer.
	        Camera.Parameters parameters = mCamera.getParameters();
			mPixelSizeOfImage.width = parameters.getPreviewSize().width;
			mPixelSizeOfImage.height = parameters.getPreviewSize().height;
	        mCamera.setParameters(parameters);  

	        // One int per pixel, e.g. a 640x480 preview needs 307200 entries.
	        mCurImage = new int[(int) mPixelSizeOfImage.width * (int) mPixelSizeOfImage.height];
	        
			mPreviewCallback = new Camera.PreviewCallback() {
	            @Override
	            public void onPreviewFrame(byte[] data, Camera camera) {    
	            	if (!bProcessing) {
	            		bProcessing = true;
		            	ImageFilterConverter.YUV420SPtoRGB8888NEW(mCurImage, data,  (int) mPixelSizeOfImage.width,  (int) mPixelSizeOfImage.height);
		                updateTexture();
	            	}
	            }
		    };
		} 
		
		// An upload dropped with the surface would otherwise keep every frame of the new preview out.
		bProcessing = false;
		mCamera.startPreview();
        mCamera.setPreviewCallback(mPreviewCallback);
	}

	public void stopProcessing() {
		// The callback is removed before stopping and releasing, so no frame is converted for a
		// released camera. mCamera is then null, so initCamera opens a new one.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
	}	
	
	@Override
	protected void informTargetsAboutNewFrame() {

		for (ImageFilterUnit target : mTargets) {
			int indexOfTarget = mTargets.indexOf(target);
			int textureIndex = mTargetTextureIndices.get(indexOfTarget);

			// Rotation is sent before the size, so a target handling the size call already has the
			// rotation.
			target.setInputRotation(90);
			target.setInputSize(mPixelSizeOfImage, textureIndex);
			target.newFrameReady(textureIndex);
		}		
	}

	@Override
	public void removeAllTargets() {
		// stopProcessing needs an open camera, hence the null check.
		if (mCamera != null) {
			stopProcessing();
		}
		
		super.removeAllTargets();
	}

}
