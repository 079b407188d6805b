/*
 * Builds the home-screen filter for a numeric type, which is either a drawable overlay resource or
 * a filter unit bound to a canvas, and runs a filter unit over a bitmap. The 26-entry thumbnail
 * and name arrays are parallel and indexed by the same type code that getFilter takes: 0 is
 * unfiltered, 1 to 4 are the default overlays, and 5 to 25 are filter units. processBitmap renders
 * a unit from getFilter, reusing the caller's canvas and renderer when they are given, or creating
 * new ones sized to the bitmap.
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

public class LauncherImageFilter {

    /**
     * The order differs from ImageFilter, so a type code does not name the same filter in both
     * classes; for example, type 5 is amatorka here but milky there.
     */
    public static final int[]     sFilterThumbRes      = { R.drawable.filter_normal, R.drawable.filter_default_reflected,
            R.drawable.filter_default_radial, R.drawable.filter_default_black, R.drawable.filter_default_white,
            R.drawable.filter_amatorka, R.drawable.filter_milky, R.drawable.filter_contrast,
            R.drawable.filter_brightness, R.drawable.filter_dawn, R.drawable.filter_toon,
            R.drawable.filter_skechbook, R.drawable.filter_smoothtoon, R.drawable.filter_thresholdedgedetection,
            R.drawable.filter_vignette, R.drawable.filter_grayscale, R.drawable.filter_sepia, R.drawable.filter_ovid,
            R.drawable.filter_espresso, R.drawable.filter_colorinvert, R.drawable.filter_bulgedistortion,
            R.drawable.filter_pinchdistortion, R.drawable.filter_gaussianblur, R.drawable.filter_polkadot,
            R.drawable.filter_swirl, R.drawable.filter_pixellate };

    public static final String[]  sFilterNames         = { "normal", "default_reflected", "default_radial",
            "default_black", "default_white", "amatorka", "milky", "contrast", "brightness", "dawn", "toon",
            "skechbook", "smoothtoon", "thresholdedgedetection", "vignette", "grayscale", "sepia", "ovid", "espresso",
            "colorinvert", "bulgedistortion", "pinchdistortion", "gaussianblur", "polkadot", "swirl", "pixellate" };

    /**
     * Equals the number of overlay types, 1 to 4, that getFilter returns as a resource id rather
     * than a filter unit.
     */
    public static final int       DRAWTYPE_COUNT            = 4;

    /**
     * A caller tells the two kinds apart by which field is set: resid is non-zero for types 1 to
     * 4, filterUnit is non-null for types 5 to 25, and both stay empty otherwise.
     */
    public static class Filter {
        public FilterUnit filterUnit;
        public int                      resid;
    }

    public Filter getFilter(int type, FilterCanvas canvas) {
        LauncherImageFilter.Filter filter = new LauncherImageFilter.Filter();
        // Types 1-4 are drawable overlays; the others need a canvas for their filter unit.
        if (type > 4 && canvas == null) {
            return filter;
        }
        // For example, type 3 sets home_filter_03 and matches sFilterNames[3], "default_black",
        // while type 13 builds a ThresholdEdgeDetectionFilter, matching "thresholdedgedetection".
        // Type 0 and values outside 1 to 25, negatives included, fall through with nothing set.
        switch (type) {
        case 1:
            filter.resid = R.drawable.home_filter_01;
            break;
        case 2:
            filter.resid = R.drawable.home_filter_02;
            break;
        case 3:
            filter.resid = R.drawable.home_filter_03;
            break;
        case 4:
            filter.resid = R.drawable.home_filter_04;
            break;
        case 5:
            filter.filterUnit = new AmatorkaFilter(canvas);
            break;
        case 6:
            filter.filterUnit = new MilkyFilter(canvas);
            break;
        case 7:
            filter.filterUnit = new ContrastFilter(canvas);
            break;
        case 8:
            filter.filterUnit = new BrightnessFilter(canvas);
            break;
        case 9:
            filter.filterUnit = new DawnFilter(canvas);
            break;
        case 10:
            filter.filterUnit = new ToonFilter(canvas);
            break;
        case 11:
            filter.filterUnit = new SketchbookFilter(canvas);
            break;
        case 12:
            filter.filterUnit = new SmoothToonFilter(canvas);
            break;
        case 13:
            filter.filterUnit = new ThresholdEdgeDetectionFilter(canvas);
            break;
        case 14:
            filter.filterUnit = new VignetteFilter(canvas);
            break;
        case 15:
            filter.filterUnit = new GrayscaleFilter(canvas);
            break;
        case 16:
            filter.filterUnit = new SepiaFilter(canvas);
            break;
        case 17:
            filter.filterUnit = new OvidFilter(canvas);
            break;
        case 18:
            filter.filterUnit = new EspressoFilter(canvas);
            break;
        case 19:
            filter.filterUnit = new ColorInvertFilter(canvas);
            break;
        case 20:
            filter.filterUnit = new BulgeDistortionFilter(canvas);
            break;
        case 21:
            filter.filterUnit = new PinchDistortionFilter(canvas);
            break;
        case 22:
            filter.filterUnit = new GaussianBlurFilter(canvas);
            break;
        case 23:
            filter.filterUnit = new PolkaDotFilter(canvas);
            break;
        case 24:
            filter.filterUnit = new SwirlFilter(canvas);
            break;
        case 25:
            filter.filterUnit = new PixellateFilter(canvas);
            break;
        }
        return filter;
    }

    /**
     * Only filter units are rendered here; types 1 to 4 carry just a resource id and no unit. A
     * null canvas becomes one the size of src, and a renderer that is passed in is reset and given
     * src before the filter is set. Nothing is returned, and a renderer or canvas created here is
     * not handed back.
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
     * Same step table as ImageFilter. Types 0, 1, 3 and 4 give 0.2, 0.4, 0.8 and 1.0, and every
     * other type, 2 included, gives 0.6; for example, type 9 gives 0.6.
     */
    public float getFilterStepValue(int type) {
        return type == 0 ? 0.2F : 
            type == 1 ? 0.4F : 
                type == 3 ? 0.8F :  
                    type == 4 ? 1.0F : 0.6F;
    }
}
