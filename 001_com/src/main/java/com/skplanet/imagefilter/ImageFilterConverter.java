/*
 * Declares three static native routines that take an output int array, an input byte array, a
 * width and a height; the class loads their "converter" library when it is initialized.
 */
package com.skplanet.imagefilter;

public class ImageFilterConverter {

	static {
		System.loadLibrary("converter");
	}
	
	public static native void decodeYUV420SP(int[] out, byte [] in, int width, int height);

	public static native void YUV420SPtoRGB8888(int[] out, byte [] in, int width, int height);

	public static native void YUV420SPtoRGB8888NEW(int[] out, byte [] in, int width, int height);
}
