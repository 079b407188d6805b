/*
 * Renders the image as dots laid on the pixellate grid. It reuses the parent's block-width and
 * aspect-ratio handling and adds a "dotScaling" uniform that is sent on each draw.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePolkaDotFilter extends ImagePixellateFilter {
    private int mDotScalingUniform;
    private float mDotScaling;

    public ImagePolkaDotFilter(ImageFilterContext context) {
        super(context);
        // Stays at 1.0, because setDotScaling is private and setIntensity does not call it.
        this.mDotScaling = 1.0f;
    }

    @Override
    protected void init() {
        super.init();
        mDotScalingUniform = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_polkadot.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mDotScalingUniform, mDotScaling);
    }

    private void setDotScaling(float newValue) {
        this.mDotScaling = newValue;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Applies the parent's rule for block width. mIntensity 0.3 gives 0.03, still subject to
        // the one-pixel floor.
        super.setFractionalWidthOfAPixel(mIntensity / 10.f);
    }
}
