/*
 * Converts the image toward luminance with a fragment shader. The filter's intensity is passed
 * unchanged as the "intensity" uniform, whose location init() resolves first.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageGrayscaleFilter extends ImageFilter {

    private int mIntensityUniform;

    public ImageGrayscaleFilter(ImageFilterContext context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_luminance.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        // The value is sent again on every draw, so a change to intensity shows up on the next
        // draw.
        GLES20.glUniform1f(mIntensityUniform, mIntensity);
    }
}
