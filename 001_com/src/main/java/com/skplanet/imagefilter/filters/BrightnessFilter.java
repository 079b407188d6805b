/*
 * Adds only its type; FilterUnit does the rendering and listener work with the given canvas.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The brightness filter.
 */
public class BrightnessFilter extends FilterUnit {

	public BrightnessFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
