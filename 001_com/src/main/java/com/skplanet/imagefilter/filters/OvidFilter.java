/*
 * Only hands the canvas to FilterUnit, which does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The ovid filter.
 */
public class OvidFilter extends FilterUnit {

	public OvidFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
