/*
 * Adds only its type; FilterUnit does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The milky filter.
 */
public class MilkyFilter extends FilterUnit {

	public MilkyFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
