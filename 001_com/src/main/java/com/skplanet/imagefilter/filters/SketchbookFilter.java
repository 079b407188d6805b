/*
 * Adds only its type; FilterUnit does the rendering and listener work with the given canvas.
 */
package com.skplanet.imagefilter.filters;

import com.skplanet.imagefilter.FilterCanvas;
import com.skplanet.imagefilter.filters.core.FilterUnit;

/**
 * The sketchbook filter.
 */
public class SketchbookFilter extends FilterUnit {

	public SketchbookFilter(FilterCanvas canvas) {
		super(canvas);
	}
}
