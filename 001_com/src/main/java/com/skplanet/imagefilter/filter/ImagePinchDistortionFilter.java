/*
 * Pinches the image toward a center point with a fragment shader that uses aspect-ratio, radius,
 * scale and center uniforms. init() resolves the uniform locations, and each draw sends the four
 * field values. setInputSize refreshes the aspect ratio when the size really changes, and
 * setIntensity controls only the scale.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePinchDistortionFilter extends ImageFilter {

    private int mRadiusUniform;
    private int mScaleUniform;
    private int mAspectRatioUniform;
    private int mCenterUniform;

    private float[] mCenter = {
            0.5f, 0.5f
    };
    private float mRadius;
    private float mAspectRatio;
    private float mScale;

    public ImagePinchDistortionFilter(ImageFilterContext context) {
        super(context);
        // Radius keeps this value, because setRadius is private and setIntensity does not call it.
        this.mRadius = 1.0f;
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
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_pinchdistortion.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
        GLES20.glUniform1f(mRadiusUniform, mRadius);
        GLES20.glUniform1f(mScaleUniform, mScale);
        // Sends both center entries as a single vec2, with count 1 starting at offset 0.
        GLES20.glUniform2fv(mCenterUniform, 1, mCenter, 0);
    }

    @Override
    protected void setInputSize(CGSize size, int texture) {
        // The current size is copied before the super call so the new size can be compared with
        // the previous one afterwards.
        CGSize oldInputSize = CGSize.zero();
        oldInputSize.set(this.mInputTextureSize);

        super.setInputSize(size, texture);

        // The recompute is skipped when the size is unchanged or zero. An input 1000 wide and 2000
        // high yields an aspect ratio of 2.0.
        if (!(CGSize.equalToSize(size, oldInputSize)) && !(CGSize.equalToSize(size, CGSize.zero()))) {
            this.mAspectRatio = this.mInputTextureSize.height / this.mInputTextureSize.width;
        }
    }

    private void setRadius(float radius) {
        this.mRadius = radius;
    }

    private void setScale(float scale) {
        this.mScale = scale;
    }

    public void setCenter(float[] center) {
        this.mCenter[0] = center[0];
        this.mCenter[1] = center[1];
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Scale is twice the intensity, so mIntensity 0.25 gives 0.5, the constructor default.
        setScale(mIntensity * 2.0f);
    }
}
