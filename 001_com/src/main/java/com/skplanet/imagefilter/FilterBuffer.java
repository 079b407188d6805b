package com.skplanet.imagefilter;

/**
 * An offscreen canvas: filter output stays in bitmaps and is never shown by the canvas itself.
 */
public class FilterBuffer extends FilterCanvas {

	public FilterBuffer(int width, int height) {
		super(width, height);
	}
}
