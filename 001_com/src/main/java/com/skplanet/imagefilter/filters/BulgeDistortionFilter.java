/*
 * Only hands the canvas to FilterUnit, which renders each frame and notifies its listener.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The bulge distortion filter.
 */
public class BulgeDistortionFilter extends FilterUnit {

	public BulgeDistortionFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
