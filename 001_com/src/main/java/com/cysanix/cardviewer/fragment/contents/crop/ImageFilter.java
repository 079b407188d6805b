/*
 * Maps a numeric filter type to a new filter unit bound to a given canvas, and runs a filter unit
 * over a bitmap through a renderer. The thumbnail and name arrays are parallel and share their
 * indices with getFilter's type codes: index 0 is the unfiltered entry, and index n is the filter
 * that type n builds. processBitmap takes a unit from getFilter and either reuses the caller's
 * canvas and renderer or creates new ones sized to the bitmap.
 */
package com.cysanix.cardviewer.fragment.contents.crop;

import android.graphics.Bitmap;

import com.cysanix.cardviewer.R;
import com.skplanet.imagefilter.filters.AmatorkaFilter;
import com.skplanet.imagefilter.filters.BrightnessFilter;
import com.skplanet.imagefilter.filters.BulgeDistortionFilter;
import com.skplanet.imagefilter.filters.ColorInvertFilter;
import com.skplanet.imagefilter.filters.ContrastFilter;
import com.skplanet.imagefilter.filters.DawnFilter;
import com.skplanet.imagefilter.filters.EspressoFilter;
import com.skplanet.imagefilter.filters.GaussianBlurFilter;
import com.skplanet.imagefilter.filters.GrayscaleFilter;
import com.skplanet.imagefilter.filters.MilkyFilter;
import com.skplanet.imagefilter.filters.OvidFilter;
import com.skplanet.imagefilter.filters.PinchDistortionFilter;
import com.skplanet.imagefilter.filters.PixellateFilter;
import com.skplanet.imagefilter.filters.PolkaDotFilter;
import com.skplanet.imagefilter.filters.SepiaFilter;
import com.skplanet.imagefilter.filters.SketchbookFilter;
import com.skplanet.imagefilter.filters.SmoothToonFilter;
import com.skplanet.imagefilter.filters.SwirlFilter;
import com.skplanet.imagefilter.filters.ThresholdEdgeDetectionFilter;
import com.skplanet.imagefilter.filters.ToonFilter;
import com.skplanet.imagefilter.filters.VignetteFilter;
import com.skplanet.imagefilter.filters.core.FilterRenderer;
import com.skplanet.imagefilter.filters.core.FilterUnit;
import com.skplanet.imagefilter.FilterCanvas;

public class ImageFilter {

    /**
     * 22 thumbnails in the same order as sFilterNames. Adding a filter means adding it at the same
     * index in both arrays and in getFilter's switch.
     */
    public static final int[]     sFilterThumbRes      = { R.drawable.filter_normal, R.drawable.filter_amatorka,
        R.drawable.filter_brightness, R.drawable.filter_contrast, R.drawable.filter_dawn, R.drawable.filter_milky,
        R.drawable.filter_espresso, R.drawable.filter_grayscale, R.drawable.filter_sepia, R.drawable.filter_ovid,
        R.drawable.filter_vignette, R.drawable.filter_gaussianblur, R.drawable.filter_colorinvert,
        R.drawable.filter_bulgedistortion, R.drawable.filter_pinchdistortion, R.drawable.filter_skechbook,
        R.drawable.filter_smoothtoon, R.drawable.filter_polkadot, R.drawable.filter_pixellate, R.drawable.filter_toon,
        R.drawable.filter_thresholdedgedetection, R.drawable.filter_swirl };

    public static final String[]  sFilterNames         = { "normal", "amatorka", "brightness", "contrast", "dawn",
        "milky", "espresso", "grayscale", "sepia", "ovid", "vignette", "gaussianblur", "colorinvert", "bulgedistortion",
        "pinchdistortion", "skechbook", "smoothtoon", "polkadot", "pixellate", "toon", "thresholdedgedetection",
        "swirl"                                    };

    public static final int DRAWTYPE_COUNT            = 4;

    /**
     * Returns a new holder on each call. Type 0, or any value outside 1 to 21, leaves filterUnit
     * null and resid 0, so callers must treat a null unit as no filter. For example, type 8 gives
     * a SepiaFilter, matching sFilterNames[8], "sepia".
     */
    public Filter getFilter(int type, FilterCanvas canvas) {
        ImageFilter.Filter filter = new ImageFilter.Filter();

        switch (type) {
        case 1:
            filter.filterUnit = new AmatorkaFilter(canvas);
            break;
        case 2:
            filter.filterUnit = new BrightnessFilter(canvas);
            break;
        case 3:
            filter.filterUnit = new ContrastFilter(canvas);
            break;
        case 4:
            filter.filterUnit = new DawnFilter(canvas);
            break;
        case 5:
            filter.filterUnit = new MilkyFilter(canvas);
            break;
        case 6:
            filter.filterUnit = new EspressoFilter(canvas);
            break;
        case 7:
            filter.filterUnit = new GrayscaleFilter(canvas);
            break;
        case 8:
            filter.filterUnit = new SepiaFilter(canvas);
            break;
        case 9:
            filter.filterUnit = new OvidFilter(canvas);
            break;
        case 10:
            filter.filterUnit = new VignetteFilter(canvas);
            break;
        case 11:
            filter.filterUnit = new GaussianBlurFilter(canvas);
            break;
        case 12:
            filter.filterUnit = new ColorInvertFilter(canvas);
            break;
        case 13:
            filter.filterUnit = new BulgeDistortionFilter(canvas);
            break;
        case 14:
            filter.filterUnit = new PinchDistortionFilter(canvas);
            break;
        case 15:
            filter.filterUnit = new SketchbookFilter(canvas);
            break;
        case 16:
            filter.filterUnit = new SmoothToonFilter(canvas);
            break;
        case 17:
            filter.filterUnit = new PolkaDotFilter(canvas);
            break;
        case 18:
            filter.filterUnit = new PixellateFilter(canvas);
            break;
        case 19:
            filter.filterUnit = new ToonFilter(canvas);
            break;
        case 20:
            filter.filterUnit = new ThresholdEdgeDetectionFilter(canvas);
            break;
        case 21:
            filter.filterUnit = new SwirlFilter(canvas);
            break;
        }
        return filter;
    }

    /**
     * A null canvas is replaced by one the size of src, and a null renderer by a new one on that
     * canvas. A renderer that is passed in is reset and given src before the filter is set, so the
     * previous image is not rendered again. Nothing is returned, and a renderer or canvas created
     * here is not handed back to the caller.
     */
    public void processBitmap(Bitmap src, FilterUnit filterUnit, FilterCanvas co, FilterRenderer renderer) {
        if (co == null) {
            co = new FilterCanvas(src.getWidth(), src.getHeight());
        }

        if (renderer == null) {
            renderer = new FilterRenderer(co, src);
        }
        else {
            renderer.reset();
            renderer.setImage(src);
        }

        renderer.setFilter(filterUnit);
        renderer.render();
    }

    /**
     * Holds either a filter unit or a drawable resource id; getFilter in this class only ever sets
     * the unit.
     */
    public static class Filter {
        public FilterUnit              filterUnit;
        public int                      resid;
    }

    /**
     * Types 0 to 4 map to 0.2 up to 1.0 in steps of 0.2. Type 2 comes from the final fallback,
     * which every other value also reaches, negative or above 4. For example, 3 gives 0.8 and 7
     * gives 0.6.
     */
    public float getFilterStepValue(int type) {
        return type == 0 ? 0.2F : 
            type == 1 ? 0.4F : 
                type == 3 ? 0.8F : 
                    type == 4 ? 1.0F : 0.6F;
    }
}
