/*
 * Adds only its type; FilterUnit does the rendering and listener work with this canvas.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The color invert filter.
 */
public class ColorInvertFilter extends FilterUnit {

	public ColorInvertFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
