/*
 * Changes image contrast with a fragment shader. Its "contrast" uniform is derived from the filter
 * intensity and sent on every draw once init() has resolved the location.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageContrastFilter extends ImageFilter {

    private int mContrastUniform;
    private float mContrast;

    public ImageContrastFilter(ImageFilterContext context) {
        super(context);
        // Holds 1.0 until setIntensity is first called.
        this.mContrast=1.0f;
    }

    @Override
    protected void init() {
        super.init();
        mContrastUniform = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_contrast.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mContrastUniform, mContrast);
    }

    private void setContrast(float contrast) {
        this.mContrast = contrast;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Contrast is twice the intensity. mIntensity 0.5 gives 1.0, the same as the constructor
        // default, and 0 gives 0.
        setContrast(mIntensity * 2.0f);
    }
}
