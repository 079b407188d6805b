/*
 * Twists the image around a center point with a fragment shader that uses center, radius and angle
 * uniforms. The constructor sets the defaults, setBlurCenter and setRadius change the affected
 * area, and setIntensity drives only the angle. All three values are sent on each draw after
 * init() has resolved their locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSwirlFilter extends ImageFilter {

    private int mRadiusUniform;
    private int mCenterUniform;
    private int mAngleUniform;

    /**
     * Created in the constructor with (0.5, 0.5) and changed afterwards only by copying values
     * into it.
     */
    private float[] mCenter;
    private float mRadius;
    private float mAngle;

    public ImageSwirlFilter(ImageFilterContext context) {
        super(context);

        this.mCenter = new float[2];
        this.mCenter[0] = 0.5f;
        this.mCenter[1] = 0.5f;

        this.mRadius = 0.5f;
        this.mAngle = 1.0f;
    }

    @Override
    protected void init() {
        super.init();
        mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
        mRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "radius");
        mAngleUniform = GLES20.glGetUniformLocation(getProgram(), "angle");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_swirl.frag");
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform2f(mCenterUniform, mCenter[0], mCenter[1]);
        GLES20.glUniform1f(mRadiusUniform, mRadius);
        GLES20.glUniform1f(mAngleUniform, mAngle);
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
    }

    private void setAngle(float angle) {
        this.mAngle = angle;
    }

    public void setBlurCenter(float[] center) {
        // Copies just the first two entries, so the caller keeps ownership of its array. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        this.mCenter[0] = center[0];
        this.mCenter[1] = center[1];
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The angle is twice the intensity. mIntensity 0.5 gives 1.0, the constructor default, and
        // 1.0 gives 2.0.
        setAngle(mIntensity * 2.0f);
    }
}
