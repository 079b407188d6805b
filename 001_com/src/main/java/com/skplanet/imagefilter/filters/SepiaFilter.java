/*
 * Only hands the canvas to FilterUnit, which does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The sepia filter.
 */
public class SepiaFilter extends FilterUnit {

	public SepiaFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
