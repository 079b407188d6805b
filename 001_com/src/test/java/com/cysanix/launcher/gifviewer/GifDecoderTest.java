package com.cysanix.launcher.gifviewer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The decoder behind animated theme icons: LZW data whose codes grow past the first code size, and
 * a second frame drawn over the first with a transparent colour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifDecoderTest {
	private static final int RED = 0xffff0000;
	private static final int BLUE = 0xff0000ff;
	private static final int GREEN = 0xff00ff00;

	/**
	 * 10 x 6, four colours (red, blue, green, black). Frame 1: stripes two pixels wide, each row
	 * shifted by two, 200 ms. Frame 2: a 3 x 2 green block at (4, 2) whose middle top pixel is the
	 * transparent index 3, 50 ms.
	 */
	private static final byte[] GIF = { 71, 73, 70, 56, 57, 97, 10, 0, 6, 0, -127, 0, 0, -1, 0, 0,
			0, 0, -1, 0, -1, 0, 0, 0, 0, 33, -7, 4, 0, 20, 0, 0, 0, 44, 0, 0, 0, 0, 10, 0, 6, 0, 0, 2,
			12, 4, 18, -122, -102, -41, -21, -104, -116, 20, -38, -121, 11, 0, 33, -7, 4, 1, 5, 0, 3, 0,
			44, 4, 0, 2, 0, 3, 0, 2, 0, 0, 2, 3, -44, -124, 82, 0, 59 };

	@Test
	public void decodesFramesOverEachOther() {
		GifDecoder decoder = new GifDecoder();
		assertEquals(GifDecoder.STATUS_OK, decoder.read(GIF));
		assertEquals(2, decoder.getFrameCount());
		assertEquals(10, decoder.getWidth());
		assertEquals(6, decoder.getHeight());

		decoder.advance();
		assertEquals(200, decoder.getNextDelay());
		Bitmap first = decoder.getNextFrame();
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 10; x++) {
				assertEquals("(" + x + "," + y + ")", ((x / 2 + y) % 2 == 0) ? RED : BLUE, first.getPixel(x, y));
			}
		}

		decoder.advance();
		assertEquals(50, decoder.getNextDelay());
		Bitmap second = decoder.getNextFrame();
		assertEquals(GREEN, second.getPixel(4, 2));
		assertEquals(GREEN, second.getPixel(6, 3));
		// The transparent pixel keeps the first frame's colour.
		assertEquals(RED, second.getPixel(5, 2));
		assertEquals(first.getPixel(0, 0), second.getPixel(0, 0));
	}

	@Test
	public void notAGif() {
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, new GifDecoder().read("PNG....".getBytes()));
	}
}
