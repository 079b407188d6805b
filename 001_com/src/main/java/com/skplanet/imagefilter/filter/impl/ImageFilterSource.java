/*
 * Base for producers that write frames into one output texture and push them to downstream filter
 * units. processImage hands mRenderRunnable to the context, and the runnable calls prepareRender,
 * which subclasses override to fill the texture. Each target is stored together with the input
 * slot it reads this texture at. Attach, detach and new-frame calls all address the target through
 * that slot.
 */
package com.skplanet.imagefilter.filter.impl;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageFilterSource {

	private static String TAG = ImageFilterSource.class.getSimpleName();
	
	protected ImageFilterContext mContext;
	protected int mOutputTexture;
	protected List<ImageFilterUnit> mTargets;
	/**
	 * Parallel to mTargets: entry i is the input slot of target i. Every add and remove changes
	 * both lists at the same position.
	 */
	protected List<Integer> mTargetTextureIndices;
	
	protected CGSize mPixelSizeOfImage;
	protected boolean bTargetisOutput = false;			

	ImageFilterSource(ImageFilterContext context) {
		mContext = context;	
		mPixelSizeOfImage = CGSize.zero();
		
		mTargets = new ArrayList<ImageFilterUnit>();
		mTargetTextureIndices = new ArrayList<Integer>();
	}
	
	protected void setInputTextureForTarget(ImageFilterUnit target, int inputTextureIndex) {
		target.setInputTexture(mOutputTexture, inputTextureIndex);
	}
	
	protected int getOutputTexture() {
		return mOutputTexture;
	}
	
	protected boolean isOutputTextureExist() {
		// Texture id 0 means no texture; deleteOutputTexture sets it back to 0.
		return mOutputTexture > 0;
	}
	
	protected void notifyTargetsAboutNewOutputTexture() {
		for (ImageFilterUnit target : mTargets) {
			int textureIndexOfTarget = mTargets.indexOf(target);
			setInputTextureForTarget(target, mTargetTextureIndices.get(textureIndexOfTarget));
		}
	}
		
	public void processImage() {
		mContext.waitForSurfaceCreatingAndRun(mRenderRunnable);
	}
	
	protected void prepareRender() {
		informTargetsAboutNewFrame();
	}
	
	private Runnable mRenderRunnable = new Runnable() {
		@Override
		public void run(){
			prepareRender();
		}
	};

	public void addTarget(ImageFilterUnit target) {
		final int nextAvailableTextureIndex = target.getNextAvailableTextureIndex();
				
		addTarget(target, nextAvailableTextureIndex);
		
		if (isOutputTextureExist()) {
			setInputTextureForTarget(target, nextAvailableTextureIndex);
		}
	}
	
	protected void addTarget(ImageFilterUnit target, final int textureLocation) {
		// A target already present is ignored and keeps the slot it was first added with.
		if (!mTargets.contains(target)) {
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
			// indexOfTarget is a primitive int, so this calls List.remove(int) and removes by
			// position, not by value. The position is read before either list changes.
			mTargetTextureIndices.remove(indexOfTarget);
			mTargets.remove(target);	
			target.endProcessing();			
		}
	}
	
	/**
	 * Unlike removeTarget, this clears each target's size and texture but does not call
	 * endProcessing on it.
	 */
	public void removeAllTargets(){
		for (ImageFilterUnit target : mTargets) {
			int indexOfTarget = mTargets.indexOf(target);
			int textureIndexOfTarget = mTargetTextureIndices.get(indexOfTarget);
			
			target.setInputSize(CGSize.zero(), textureIndexOfTarget);
			target.setInputTexture(0, textureIndexOfTarget);
		}

		mTargets.clear();
		mTargetTextureIndices.clear();
	}	
			
	protected void informTargetsAboutNewFrame() {
		for (ImageFilterUnit target : mTargets) {
			// indexOf finds the same position as the loop, since addTarget never stores a target
			// twice.
			int indexOfTarget = mTargets.indexOf(target);
			int textureIndex = mTargetTextureIndices.get(indexOfTarget);
			
			target.setInputSize(mPixelSizeOfImage, textureIndex);
			target.newFrameReady(textureIndex);
		}
	}
	
	protected void initializeOutputTextureIfNeeded() {
		if(!isOutputTextureExist()) {
			// A newly generated id is pushed to every registered target so they read from it;
			// targets added later get it through addTarget.
			mOutputTexture = mContext.getGLResource().generateOutputTexture();
			notifyTargetsAboutNewOutputTexture();
		}
	}
	
	protected void deleteOutputTexture() {
		if (isOutputTextureExist()) {
			mContext.getGLResource().deleteOutputTexture(mOutputTexture);
			mOutputTexture = 0;
		}
	}
}
