/*
 * Only passes the canvas to FilterUnit, which does all rendering and listener work.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The contrast filter.
 */
public class ContrastFilter extends FilterUnit {

	public ContrastFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
