/*
 * Blurs in two separable passes: a vertical one-direction Gaussian filter feeds a horizontal one.
 * The group uses the first pass as its input and the second as its output. One blur size is copied
 * into both passes so they stay matched.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageOneDirectionGaussianBlurFilter;

public class ImageGaussianBlurFilter extends ImageFilterGroup {

    private static String TAG = "GaussianBlurFilter";

    private ImageOneDirectionGaussianBlurFilter mVerticalFilter;
    private ImageOneDirectionGaussianBlurFilter mHorizontalFilter;

    private float mBlurSize;

    public ImageGaussianBlurFilter(ImageFilterContext context) {
        super(context);
        this.mBlurSize = 1.0f;
        // The constructor builds the passes itself, so setBlurSize can be used as soon as
        // construction returns.
        init();
    }

    protected void init() {
        mVerticalFilter = new ImageOneDirectionGaussianBlurFilter(mContext, true);
        mHorizontalFilter = new ImageOneDirectionGaussianBlurFilter(mContext, false);

        addFilter(mVerticalFilter);
        addFilter(mHorizontalFilter);

        mVerticalFilter.addTarget(mHorizontalFilter);

        setInitialFilter(mVerticalFilter);
        setTerminalFilter(mHorizontalFilter);
    }

    void setBlurSize(float blurSize) {
        this.mBlurSize = blurSize;
        mVerticalFilter.setBlurSize(blurSize);
        mHorizontalFilter.setBlurSize(blurSize);
    }

    public float getBlurSize() {
        return mBlurSize;
    }

    @Override
    public void setIntensity(float intensity) {
        super.setIntensity(intensity);
        // Uses the raw argument rather than mIntensity. An intensity of 1.0 gives each pass a blur
        // size of 1.5.
        setBlurSize(1.5f * intensity);
    }
}
