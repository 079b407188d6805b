/*
 * Two-input filter whose second input is a fixed lookup image. An ImageFilterPicture built from a
 * bitmap or a classpath resource is attached at slot 1 and processed at once. Each draw also sets
 * the "intensity" uniform from mIntensity.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.ImageGLUtils;

import java.io.IOException;
import java.io.InputStream;

public class ImageLookupFilter extends ImageTwoInputFilter {

	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_lookup.frag");
	}
	
	private int mIntensityUniform;	
	
	private ImageFilterPicture mLookupImageSource;
	
	public ImageLookupFilter(ImageFilterContext context, Bitmap bitmap) {
		super(context);
		
		setLookupImage(bitmap);		
	}
		
	@Override
	protected void init() {
		super.init();
		
		mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity"); 
	}

	public ImageLookupFilter(ImageFilterContext context, String resourcePath) {
		super(context);
		
		setLookupImageFromRawResource(resourcePath);		
	}
	
	private void setLookupImage(Bitmap bitmap) {
		mLookupImageSource = new ImageFilterPicture(mContext ,bitmap);
		// Slot 1 is given explicitly, so the lookup image is the second input.
		mLookupImageSource.addTarget(this, 1);
		mLookupImageSource.processImage();
		
		setSecondFrameCheckDisabled(true);		
	}
	
	private void setLookupImageFromRawResource(String path) {
		// Loads the file from the classpath by absolute path.
		InputStream is = getClass().getResourceAsStream(path);
		
		Bitmap bitmap;
		
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				// A failure when closing is ignored, so the decoded bitmap is still used.
				is.close();
			} catch (IOException e) {
				
			}
		}
		
		setLookupImage(bitmap);		
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		// Sent on every draw, so setIntensity takes effect at the next render.
		GLES20.glUniform1f(mIntensityUniform, mIntensity);
	}
}
