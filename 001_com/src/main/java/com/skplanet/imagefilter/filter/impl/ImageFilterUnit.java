/*
 * Base for filter stages that read input textures at numbered slots and write to an output texture
 * of their own. Downstream stages are kept in two parallel lists: the target and the slot it reads
 * this output at. The abstract methods are the input side that a producer drives. It sets texture
 * and size per slot, may set rotation, then signals newFrameReady. Detaching sends size zero and
 * texture 0, and removeTarget also calls endProcessing.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageFilterUnit {

	private static String TAG = "ImageFilterOutput";
	
	protected ImageFilterContext mContext;
	protected int mOutputTexture;
	protected List<ImageFilterUnit> mTargets;
	/**
	 * Entry i is the input slot of target i in mTargets; both lists change together.
	 */
	protected List<Integer> mTargetTextureIndices;
	
	protected CaptureListener mCaptureListener;
	protected Bitmap mOutputBitmap;
	
	protected CGSize mInputTextureSize;
		
	/**
	 * Stored as given by setIntensity; subclasses such as the lookup filter read it when setting
	 * uniforms.
	 */
	protected float mIntensity;
	
	/**
	 * Callback that receives a Bitmap through onCapture; a group forwards it to its terminal
	 * filter.
	 */
	public interface CaptureListener {
		public void onCapture(Bitmap bitmap);
	}
	
	ImageFilterUnit(ImageFilterContext context) {
		mTargets =  new ArrayList<ImageFilterUnit>();
		mTargetTextureIndices = new ArrayList<Integer>();
		
		mContext = context;
		mCaptureListener = null;
		
		// Starts at zero size, the same value used to signal a detached input.
		mInputTextureSize = CGSize.zero();
	}

	protected void setInputTextureForTarget(ImageFilterUnit target, int inputTextureIndex) {
		target.setInputTexture(mOutputTexture, inputTextureIndex);
	}

	protected int getOutputTexture() {
		return mOutputTexture;
	}

	protected boolean isOutputTextureExist() {
		return mOutputTexture > 0;
	}

	protected void notifyTargetsAboutNewOutputTexture() {
		for(ImageFilterUnit target : mTargets) {
			int textureIndexOfTarget = mTargets.indexOf(target);
			setInputTextureForTarget(target, mTargetTextureIndices.get(textureIndexOfTarget));
		}
	}

	public void addTarget(ImageFilterUnit target) {
		final int nextAvailableTextureIndex = target.getNextAvailableTextureIndex();

		addTarget(target, nextAvailableTextureIndex);

		if(isOutputTextureExist()) {
			setInputTextureForTarget(target, nextAvailableTextureIndex);
		}
	}
	
	protected void addTarget(ImageFilterUnit target, final int  textureLocation) {
		// A duplicate target is ignored and keeps its original slot.
		if(!mTargets.contains(target)) {
			setInputTextureForTarget(target, textureLocation);
			mTargets.add(target);
			mTargetTextureIndices.add(Integer.valueOf(textureLocation));
		}
	}

	public void removeTarget(ImageFilterUnit target) {
		if(mTargets.contains(target)) {
			final int indexOfTarget = mTargets.indexOf(target);
			final int textureIndexOfTarget = mTargetTextureIndices.get(indexOfTarget);
			target.setInputSize(CGSize.zero(), textureIndexOfTarget);
			target.setInputTexture(0, textureIndexOfTarget);

			// The int argument selects List.remove(int), so the slot entry is removed by position.
			mTargetTextureIndices.remove(indexOfTarget);
			mTargets.remove(target);
			
			target.endProcessing();
		}
	}

	/**
	 * Detaches each target without calling endProcessing on it.
	 */
	public void removeAllTargets(){
		for(ImageFilterUnit target : mTargets) {
			int indexOfTarget = mTargets.indexOf(target);
			int textureIndexOfTarget = mTargetTextureIndices.get(indexOfTarget);

			target.setInputSize(CGSize.zero(), textureIndexOfTarget);
			target.setInputTexture(0, textureIndexOfTarget);
		}

		mTargets.clear();
		mTargetTextureIndices.clear();
	}

	protected void initializeOutputTextureIfNeeded() {
		if(!isOutputTextureExist()) {
			// Unlike ImageFilterSource, the new id is not pushed to existing targets here. They
			// get it through notifyTargetsAboutNewOutputTexture or when added.
			mOutputTexture = mContext.getGLResource().generateOutputTexture();
		}
	}	
	
	protected void deleteOutputTexture() {
		if(isOutputTextureExist()) {
			mContext.getGLResource().deleteOutputTexture(mOutputTexture);
			mOutputTexture = 0;
		}
	}	

	public void setCaptureListener(CaptureListener captureListener) {
		mCaptureListener = captureListener;
	}
	
	public CaptureListener getCaptureListener() {
		return mCaptureListener;
	}
	
	public void setIntensity(float intensity) {
		mIntensity = intensity;
	}	
	
	protected abstract void newFrameReady(int textureIndex);
	protected abstract void setInputTexture(int inputTexture, int textureIndex);
	/**
	 * Chooses the slot used when a producer attaches this unit through addTarget(target).
	 */
	protected abstract int getNextAvailableTextureIndex();
	protected abstract void setInputSize(CGSize newSize, int textureIndex);
	protected abstract void setInputRotation(int rotation);
	protected abstract void endProcessing();
	protected abstract void informTargetsAboutNewFrame();
}
