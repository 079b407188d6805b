/*
 * Adds only its type; FilterUnit does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The polka dot filter.
 */
public class PolkaDotFilter extends FilterUnit {

	public PolkaDotFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
