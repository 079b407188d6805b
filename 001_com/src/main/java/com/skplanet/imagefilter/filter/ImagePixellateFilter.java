/*
 * Pixellates the image with a fragment shader that takes a block width, expressed as a fraction of
 * the texture width, plus the input aspect ratio. The aspect ratio is refreshed whenever the input
 * size changes. The block width comes from the intensity and is clamped to at least one pixel.
 * Both values are sent on each draw after init() has resolved their locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePixellateFilter extends ImageFilter {

    private static String TAG = "PixellateFilter";

    private int mFractionalWidthOfAPixelUniform;
    private int mAspectRatioUniform;
    private float mFractionalWidthOfAPixel;
    private float mAspectRatio;

    public ImagePixellateFilter(ImageFilterContext context) {
        super(context);
        // This default value does not pass through the one-pixel floor in
        // setFractionalWidthOfAPixel.
        this.mFractionalWidthOfAPixel = 0.05f;
    }

    @Override
    protected void init() {
        super.init();
        mFractionalWidthOfAPixelUniform = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
        mAspectRatioUniform = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_pixellate.frag");
    }

    @Override
    protected void setInputSize(CGSize size, int texture) {
        // Copied before the super call so the check below compares against the previous size. A
        // zero or unchanged size leaves the aspect ratio as it was.
        CGSize oldInputSize = CGSize.zero();
        oldInputSize.set(this.mInputTextureSize);

        super.setInputSize(size, texture);

        if (!(CGSize.equalToSize(size, oldInputSize)) && !(CGSize.equalToSize(size, CGSize.zero()))) {
            this.mAspectRatio = this.mInputTextureSize.height / this.mInputTextureSize.width;
        }
    }

    @Override
    protected void setUniformsForProgramAtIndex(int index) {
        super.setUniformsForProgramAtIndex(index);
        GLES20.glUniform1f(mFractionalWidthOfAPixelUniform, mFractionalWidthOfAPixel);
        GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
    }

    protected void setFractionalWidthOfAPixel(float newFractionalWidth) {
        float singlePixelSpacing;
        if (this.mInputTextureSize.width != 0.0f) {
            singlePixelSpacing = 1.0f / mInputTextureSize.width;
        } else {
            // When no width is known yet, a width of 2048 pixels is assumed so a lower bound still
            // exists.
            singlePixelSpacing = 1.0f / 2048.0f;
        }

        // For an input 1000 wide the floor is 0.001. A request of 0.0005 is raised to 0.001, while
        // a request of 0.05 is kept as is.
        if (newFractionalWidth < singlePixelSpacing) {
            this.mFractionalWidthOfAPixel = singlePixelSpacing;
        } else {
            this.mFractionalWidthOfAPixel = newFractionalWidth;
        }
    }

    private float getFractionalWidthOfAPixel() {
        return this.mFractionalWidthOfAPixel;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // The block width is one tenth of the intensity, so mIntensity 0.5 requests 0.05 of the
        // width.
        setFractionalWidthOfAPixel(mIntensity / 10.0f);
    }
}
