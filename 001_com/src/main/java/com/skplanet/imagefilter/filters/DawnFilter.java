/*
 * Adds only its type; FilterUnit renders each frame and notifies the listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The dawn filter.
 */
public class DawnFilter extends FilterUnit {

	public DawnFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
