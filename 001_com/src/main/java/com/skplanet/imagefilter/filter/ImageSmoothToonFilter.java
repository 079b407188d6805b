/*
 * Blurs the image and then applies the toon effect to the blurred result, by chaining a Gaussian
 * blur filter into a toon filter within one group. The group keeps its own copies of blur size,
 * threshold and quantization levels. Each setter updates both the field and the child filter, so
 * the getters report exactly what the children were given.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;

public class ImageSmoothToonFilter extends ImageFilterGroup {

    private ImageGaussianBlurFilter mBlurFilter;
    private ImageToonFilter mToonFilter;

    private float mBlurSize;
    private float mThreshold;
    private float mQuantizationLevels;

    public ImageSmoothToonFilter(ImageFilterContext context) {
        super(context);
        init();
    }

    /**
     * Called from the constructor. The defaults below are pushed into the children right after the
     * chain is wired, so the children start with 0.5, 0.2 and 10.0 rather than their own defaults.
     */
    protected void init() {
        mBlurFilter = new ImageGaussianBlurFilter(mContext);
        mToonFilter = new ImageToonFilter(mContext);

        addFilter(mBlurFilter);
        addFilter(mToonFilter);

        mBlurFilter.addTarget(mToonFilter);

        setInitialFilter(mBlurFilter);
        setTerminalFilter(mToonFilter);

        mBlurSize = 0.5f;
        mThreshold = 0.2f;
        mQuantizationLevels = 10.0f;

        mBlurFilter.setBlurSize(mBlurSize);
        mToonFilter.setThreshold(mThreshold);
        mToonFilter.setQuantizationLevels(mQuantizationLevels);
    }

    protected void setBlurSize(float newValue) {
        this.mBlurSize = newValue;
        mBlurFilter.setBlurSize(mBlurSize);
    }

    protected float getBlurSize() {
        return mBlurSize;
    }

    protected void setThreshold(float newValue) {
        this.mThreshold = newValue;
        mToonFilter.setThreshold(mThreshold);
    }

    protected float getThreshold() {
        return mThreshold;
    }

    protected void setQuantizationLevels(float newValue) {
        this.mQuantizationLevels = newValue;
        mToonFilter.setQuantizationLevels(mQuantizationLevels);
    }

    protected float getQuantizationLevels() {
        return mQuantizationLevels;
    }
}
