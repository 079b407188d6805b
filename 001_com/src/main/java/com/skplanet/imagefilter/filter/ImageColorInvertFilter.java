/*
 * Inverts colors with a fragment shader and sends the filter's current intensity, unchanged, as
 * the "intensity" uniform on every draw.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageColorInvertFilter extends ImageFilter {

    private int mIntensityUniform;

    public ImageColorInvertFilter(ImageFilterContext context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Returns -1 if the shader has no active "intensity" uniform. OpenGL ES then ignores the
        // later glUniform1f call.
        mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_colorinvert.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mIntensityUniform, mIntensity);
    }
}
