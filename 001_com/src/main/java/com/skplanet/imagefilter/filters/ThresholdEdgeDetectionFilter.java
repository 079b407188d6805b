/*
 * Only hands the canvas to FilterUnit, which renders each frame and then notifies its listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The threshold edge detection filter.
 */
public class ThresholdEdgeDetectionFilter extends FilterUnit {

	public ThresholdEdgeDetectionFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
