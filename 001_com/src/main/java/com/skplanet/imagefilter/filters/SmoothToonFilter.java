/*
 * Only passes the canvas to FilterUnit, which renders each frame and notifies its listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The smooth toon filter.
 */
public class SmoothToonFilter extends FilterUnit {

	public SmoothToonFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
