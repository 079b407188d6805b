/*
 * Only passes the canvas to FilterUnit, which renders each frame and notifies its listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The pixellate filter.
 */
public class PixellateFilter extends FilterUnit {

	public PixellateFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
