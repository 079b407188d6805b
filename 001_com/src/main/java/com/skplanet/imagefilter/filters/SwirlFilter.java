/*
 * Adds only its type; FilterUnit does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The swirl filter.
 */
public class SwirlFilter extends FilterUnit {

	public SwirlFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
