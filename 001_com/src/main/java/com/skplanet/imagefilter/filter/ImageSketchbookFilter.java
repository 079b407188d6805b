/*
 * Produces a sketch look using its own vertex and fragment shaders. The shaders receive the size
 * of one texel in each direction plus the raw intensity. setInputSize recomputes the texel sizes
 * only when the input changes to a non-zero size. setUniformsForProgramAtIndex sends all three
 * values on each draw once init() has resolved their locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSketchbookFilter extends ImageFilter {

    private static String TAG = "ImageSketchbookFilter";

    private int mTexelWidthOffsetUniform;
    private int mTexelHeightOffsetUniform;
    private int mIntensityUniform;

    /**
     * Both offsets stay at 0 until the first non-zero input size arrives.
     */
    private float mTexelWidthOffset;
    private float mTexelHeightOffset;

    public ImageSketchbookFilter(ImageFilterContext context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
        mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
        mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity");
    }

    @Override
    protected String getVertexShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_vert_sketchbook.vert");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_sketchbook.frag");
    }

    @Override
    protected void setInputSize(CGSize size, int texture) {
        CGSize oldInputSize = CGSize.zero();
        // The old size is copied first because the comparison has to use the size held before the
        // super call.
        oldInputSize.set(this.mInputTextureSize);

        super.setInputSize(size, texture);

        if (!(CGSize.equalToSize(size, oldInputSize)) && !(CGSize.equalToSize(size, CGSize.zero()))) {
            setTexelOffset(size);
        }
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);

        GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
        GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
        GLES20.glUniform1f(mIntensityUniform, mIntensity);
    }

    private void setTexelOffset(CGSize size) {
        // Gives one texel as a fraction of each side. An input 1000 wide and 500 high gives 0.001
        // and 0.002.
        this.mTexelWidthOffset = 1.0f / size.width;
        this.mTexelHeightOffset = 1.0f / size.height;
    }
}
