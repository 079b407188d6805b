/*
 * Adds only its type; FilterUnit does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The toon filter.
 */
public class ToonFilter extends FilterUnit {

	public ToonFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
