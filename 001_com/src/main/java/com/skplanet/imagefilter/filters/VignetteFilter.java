/*
 * Only passes the canvas to FilterUnit, which does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The vignette filter.
 */
public class VignetteFilter extends FilterUnit {

	public VignetteFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
