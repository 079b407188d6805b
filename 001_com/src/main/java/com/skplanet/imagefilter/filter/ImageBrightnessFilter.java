/*
 * Changes image brightness on the GPU. A fragment shader reads a "brightness" uniform, and that
 * value is copied directly from the filter intensity. init() must run before the first draw so the
 * uniform location is known when the value is sent.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageBrightnessFilter extends ImageFilter {

    private int mBrightnessUniform;
    /**
     * Starts at 0.0. It changes only through setIntensity and is sent to the shader on every draw.
     */
    private float mBrightness;

    public ImageBrightnessFilter(ImageFilterContext context) {
        super(context);
        this.mBrightness=0.0f;
    }

    @Override
    protected void init() {
        super.init();
        mBrightnessUniform = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_brightness.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mBrightnessUniform, mBrightness);
    }

    private void setBrightness(float brightness) {
        this.mBrightness = brightness;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Brightness equals mIntensity one to one, so an intensity of 0 keeps the constructor
        // default of 0.0.
        setBrightness(mIntensity);
    }
}
