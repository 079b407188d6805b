/*
 * Presents a chain of filter units to the rest of the pipeline as one ImageFilterUnit. Calls that
 * feed input (texture, size, rotation, new frame, end of processing) go to mInitialFilter. Calls
 * that deal with output (targets, capture listener) go to mTerminalFilter. Both must be set before
 * those calls are made. Subclasses register their members with addFilter so that setIntensity can
 * reach each of them.
 */
package com.skplanet.imagefilter.filter.impl;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.CGSize;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterGroup extends ImageFilterUnit {

	protected List<ImageFilterUnit> mFilters;
	protected ImageFilterUnit mTerminalFilter;
	protected ImageFilterUnit mInitialFilter;
	
	public ImageFilterGroup(ImageFilterContext context) {
		super(context);
		mFilters = new ArrayList<ImageFilterUnit>();
	}

	public void setInitialFilter(ImageFilterUnit filter) {
		mInitialFilter = filter;
	}
	
	public void setTerminalFilter(ImageFilterUnit filter) {
		mTerminalFilter = filter;
	}
	
	/**
	 * super stores the value in mIntensity, then the loop passes that stored value to each filter
	 * in mFilters. A filter added later keeps its own intensity until this is called again.
	 */
	@Override
	public void setIntensity(float intensity) {
		super.setIntensity(intensity);
		
		for (int i = 0 ; i < mFilters.size() ; ++i) {
			mFilters.get(i).setIntensity(mIntensity);
		}
	}
	
	protected void addFilter(ImageFilterUnit filter) {
		mFilters.add(filter);
	}
	
	protected ImageFilterUnit getFilterAtIndex(int index) {
		return mFilters.get(index);
	}
	
	protected int getFilterCount() {
		return mFilters.size();
	}
	
	/**
	 * The group keeps no targets or listener of its own. Its own target lists stay empty because
	 * every target call here is forwarded to mTerminalFilter.
	 */
	@Override
	public void setCaptureListener(CaptureListener captureListener) {
		mTerminalFilter.setCaptureListener(captureListener);
	}
	
	@Override
	public CaptureListener getCaptureListener() {
		return mTerminalFilter.getCaptureListener();
	}

	@Override
	public void addTarget(final ImageFilterUnit target) {
		mTerminalFilter.addTarget(target);
	}
	
	@Override
	public void removeTarget(ImageFilterUnit target) {
		mTerminalFilter.removeTarget(target);
	}
	
	@Override
	public void removeAllTargets(){
		mTerminalFilter.removeAllTargets();
	}
	
	@Override
	protected void newFrameReady(int textureIndex) {
		mInitialFilter.newFrameReady(textureIndex);
	}
	
	@Override
	protected void setInputTexture(int inputTexture, int textureIndex) {
		mInitialFilter.setInputTexture(inputTexture, textureIndex);
	}
	
	/**
	 * Always 0, so an upstream source that attaches this group through addTarget(target) uses slot
	 * 0, and that slot is then passed on to mInitialFilter.
	 */
	@Override
	protected int getNextAvailableTextureIndex() {
		return 0;
	}
	
	@Override
	protected void setInputSize(CGSize newSize, int textureIndex) {
		mInitialFilter.setInputSize(newSize, textureIndex);
	}
	
	@Override
	protected void setInputRotation(int rotation) {
		mInitialFilter.setInputRotation(rotation);
	}
	
	@Override
	protected void endProcessing() {
		mInitialFilter.endProcessing();
	}
	
	@Override
	protected void informTargetsAboutNewFrame() {
		
	}
}
