/*
 * Only passes the canvas to FilterUnit, which renders each frame and notifies its listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The grayscale filter.
 */
public class GrayscaleFilter extends FilterUnit {

	public GrayscaleFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
