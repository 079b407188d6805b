/*
 * Bulges the image outward around a center point, using a fragment shader driven by aspect-ratio,
 * radius, center and scale uniforms. init() looks up the uniform locations, and the four field
 * values are sent on each draw. The aspect ratio follows the input texture size, and setIntensity
 * maps a single intensity onto both scale and radius.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageBulgeDistortionFilter extends ImageFilter {

    private int mRadiusUniform;
    private int mScaleUniform;
    private int mAspectRatioUniform;
    private int mCenterUniform;

    /**
     * Defaults to (0.5, 0.5). setCenter copies values into this array instead of keeping the
     * caller's array.
     */
    private float[] mCenter = {
            0.5f, 0.5f
    };
    private float mRadius;
    /**
     * Stays 0 until setInputSize is called for the first time.
     */
    private float mAspectRatio;
    private float mScale;

    public ImageBulgeDistortionFilter(ImageFilterContext context) {
        super(context);
        this.mRadius = 0.25f;
        this.mScale = 0.5f;
    }

    @Override
    protected void init() {
        super.init();

        mAspectRatioUniform = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
        mRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "radius");
        mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
        mScaleUniform = GLES20.glGetUniformLocation(getProgram(), "scale");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_bulgedistortion.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
        GLES20.glUniform1f(mRadiusUniform, mRadius);
        GLES20.glUniform2f(mCenterUniform, mCenter[0], mCenter[1]);
        GLES20.glUniform1f(mScaleUniform, mScale);
    }

    @Override
    protected void setInputSize(CGSize size, int texture) {
        super.setInputSize(size, texture);
        // The ratio is height divided by width, so an input 1000 wide and 2000 high gives 2.0.
        setAspectRatio(this.mInputTextureSize.height / this.mInputTextureSize.width);
    }

    @Override
    protected void setInputRotation(int rotationMode) {
        super.setInputRotation(rotationMode);
    }

    private void setAspectRatio(float aspectRatio) {
        this.mAspectRatio = aspectRatio;
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    public void setCenter(float[] center) {
        // Only the first two entries are read, and an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        this.mCenter[0] = center[0];
        this.mCenter[1] = center[1];
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // As intensity rises, scale falls and radius grows. With mIntensity 0.5, scale is 0.40 -
        // 0.05 = 0.35 and radius is 0.40. With mIntensity 1.0, scale is 0.30 and radius is 0.80.
        setScale(0.40f - (mIntensity * 0.1f));
        setRadius(0.80f * mIntensity);
    }
}
