/*
 * read parses the header and walks the block stream once. For each frame it records the position,
 * size, palette and timing, but leaves the LZW data compressed; getNextFrame decompresses a frame
 * only when it draws it. advance moves a pointer that wraps around. getNextFrame draws onto one
 * shared canvas, so frames must be fetched in order for their disposals to build on each other.
 * After a jump or a wrap to frame 0, the canvas starts blank and holds only the current frame.
 */
package com.cysanix.launcher.gifviewer;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Reads an animated GIF (87a or 89a) and hands out its frames one after another, each drawn over
 * the ones before as the frames' disposal methods say, with the delay of each frame.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;

	/**
	 * This is the largest LZW code table a GIF can use, 12-bit codes.
	 */
	private static final int MAX_STACK_SIZE = 4096;
	/**
	 * Used in milliseconds when a frame has no graphic control extension or its delay is 0.
	 */
	private static final int DEFAULT_DELAY = 100;

	private static class Frame {
		int x, y, width, height;
		boolean interlace;
		boolean transparency;
		int transIndex;
		int dispose;
		int delay;
		int[] colorTable;
		/**
		 * This is the offset in data of the frame's LZW minimum code size byte, where decoding
		 * starts later.
		 */
		int dataStart;
	}

	private byte[] data;
	private int pos;
	private int status;
	private int width;
	private int height;
	private int[] globalColorTable;
	private int bgIndex;
	private final ArrayList<Frame> frames = new ArrayList<Frame>();
	/**
	 * -1 means advance has not been called yet, so getNextDelay returns 0 and getNextFrame returns
	 * null.
	 */
	private int framePointer = -1;
	private int[] canvasPixels;
	private int[] previousPixels;
	/**
	 * This is the index of the frame last drawn onto canvasPixels; -1 means the canvas holds
	 * nothing to dispose.
	 */
	private int lastDrawn = -1;

	public int read(byte[] bytes) {
		data = bytes;
		pos = 0;
		frames.clear();
		framePointer = -1;
		lastDrawn = -1;
		status = STATUS_OK;
		try {
			readHeader();
			if (status == STATUS_OK) {
				readContents();
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// A cut-off file keeps the frames read so far.
			if (frames.isEmpty()) {
				status = STATUS_FORMAT_ERROR;
			}
		}
		if (status == STATUS_OK) {
			// The canvas is sized to the logical screen, not to any frame.
			canvasPixels = new int[width * height];
		}
		return status;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public void advance() {
		if (!frames.isEmpty()) {
			// With 3 frames the pointer goes -1, 0, 1, 2, 0, and so on.
			framePointer = (framePointer + 1) % frames.size();
		}
	}

	/** The delay of the current frame in milliseconds. */
	public int getNextDelay() {
		if (frames.isEmpty() || framePointer < 0) {
			return 0;
		}
		return frames.get(framePointer).delay;
	}

	/** The picture after the current frame is drawn. */
	public Bitmap getNextFrame() {
		if (frames.isEmpty() || framePointer < 0) {
			return null;
		}
		// The canvas is kept only when the previous frame was the last one drawn. For example,
		// after frame 1 is drawn, frame 2 builds on it; frame 0 or a skipped frame starts from
		// zero pixels.
		if (framePointer == 0 || lastDrawn != framePointer - 1) {
			// Start over from an empty picture.
			java.util.Arrays.fill(canvasPixels, 0);
			lastDrawn = -1;
		}
		if (lastDrawn >= 0) {
			// The previous frame's disposal is applied before the new frame is drawn, as GIF
			// requires.
			disposeFrame(frames.get(lastDrawn));
		}
		Frame frame = frames.get(framePointer);
		// The canvas is saved before drawing so that disposal 3 can later put back the picture as
		// it was before this frame.
		if (frame.dispose == 3) {
			previousPixels = canvasPixels.clone();
		}
		drawFrame(frame);
		lastDrawn = framePointer;
		return Bitmap.createBitmap(canvasPixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private void disposeFrame(Frame frame) {
		// The frame's rectangle is cleared, clipped to the screen.
		if (frame.dispose == 2) {
			// Back to the background: transparent.
			for (int y = frame.y; y < frame.y + frame.height && y < height; y++) {
				for (int x = frame.x; x < frame.x + frame.width && x < width; x++) {
					canvasPixels[y * width + x] = 0;
				}
			}
		} else if (frame.dispose == 3 && previousPixels != null) {
			System.arraycopy(previousPixels, 0, canvasPixels, 0, canvasPixels.length);
		}
	}

	private void drawFrame(Frame frame) {
		byte[] pixels = decodeImageData(frame);
		int[] colors = frame.colorTable;
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < frame.height; i++) {
			int line = i;
			if (frame.interlace) {
				if (iline >= frame.height) {
					pass++;
					switch (pass) {
						case 2:
							iline = 4;
							break;
						case 3:
							iline = 2;
							inc = 4;
							break;
						case 4:
							iline = 1;
							inc = 2;
							break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = line + frame.y;
			// Rows below the screen are skipped, and columns past the right edge end the row.
			if (y >= height) {
				continue;
			}
			int rowStart = y * width;
			for (int j = 0; j < frame.width; j++) {
				int x = frame.x + j;
				if (x >= width) {
					break;
				}
				int index = pixels[i * frame.width + j] & 0xff;
				// A transparent index leaves the earlier canvas pixel showing.
				if (frame.transparency && index == frame.transIndex) {
					continue;
				}
				// A pixel is not drawn when there is no palette or its index lies past the end of
				// the palette.
				if (colors != null && index < colors.length) {
					canvasPixels[rowStart + x] = colors[index];
				}
			}
		}
	}

	private void readHeader() {
		String id = "";
		for (int i = 0; i < 6; i++) {
			id += (char) read();
		}
		// The header is "GIF87a" or "GIF89a", but only the first three bytes are checked.
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			return;
		}
		width = readShort();
		height = readShort();
		int packed = read();
		boolean gctFlag = (packed & 0x80) != 0;
		// The size field n gives 2 << n entries: n = 0 gives 2, n = 7 gives 256.
		int gctSize = 2 << (packed & 7);
		bgIndex = read();
		read(); // pixel aspect ratio
		if (gctFlag) {
			globalColorTable = readColorTable(gctSize);
		}
	}

	private void readContents() {
		// pending collects a graphic control extension's values until the next image descriptor
		// takes them; a fresh Frame then starts for the image after it.
		Frame pending = new Frame();
		pending.delay = DEFAULT_DELAY;
		boolean done = false;
		while (!done && status == STATUS_OK) {
			int code = read();
			switch (code) {
				case 0x2C: { // image descriptor
					Frame frame = pending;
					frame.x = readShort();
					frame.y = readShort();
					frame.width = readShort();
					frame.height = readShort();
					int packed = read();
					boolean lctFlag = (packed & 0x80) != 0;
					frame.interlace = (packed & 0x40) != 0;
					int lctSize = 2 << (packed & 7);
					frame.colorTable = lctFlag ? readColorTable(lctSize) : globalColorTable;
					// The position is recorded before the data is skipped, so decodeImageData can
					// come back to it later.
					frame.dataStart = pos;
					read(); // LZW minimum code size
					skipBlocks();
					frames.add(frame);
					pending = new Frame();
					pending.delay = DEFAULT_DELAY;
					break;
				}
				case 0x21: { // extension
					int label = read();
					if (label == 0xF9) { // graphic control extension
						read(); // block size
						int packed = read();
						// Bits 2 to 4 of the packed byte hold the disposal method.
						pending.dispose = (packed & 0x1c) >> 2;
						pending.transparency = (packed & 1) != 0;
						// The field counts hundredths of a second: 5 gives 50 ms, and 0 falls back
						// to DEFAULT_DELAY.
						int delay = readShort() * 10;
						pending.delay = delay > 0 ? delay : DEFAULT_DELAY;
						pending.transIndex = read();
						read(); // block terminator
					} else {
						skipBlocks();
					}
					break;
				}
				case 0x3B: // trailer
					done = true;
					break;
				default:
					// Any other byte stops parsing with a format error.
					status = STATUS_FORMAT_ERROR;
					break;
			}
		}
	}

	/**
	 * Decompresses the LZW data of frame into one palette index per pixel.
	 */
	private byte[] decodeImageData(Frame frame) {
		int npix = frame.width * frame.height;
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] pixelStack = new byte[MAX_STACK_SIZE + 1];

		int p = frame.dataStart;
		int dataSize = data[p++] & 0xff;
		// For example, dataSize 8 gives clear 256, end 257, first free code 258, and codes start
		// at 9 bits.
		int clear = 1 << dataSize;
		int endOfInformation = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = dataSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			prefix[code] = 0;
			suffix[code] = (byte) code;
		}

		int datum = 0, bits = 0, count = 0, first = 0, top = 0, pi = 0, blockPos = 0;
		byte[] block = new byte[256];
		int i = 0;
		while (i < npix) {
			// top == 0 means the pixel stack is empty, so a new code must be read before the next
			// pixel can be popped.
			if (top == 0) {
				if (bits < codeSize) {
					// The data comes in sub-blocks: a count byte, then that many bytes. A zero
					// count or the end of data stops decoding, and the pixels not reached stay 0.
					if (count == 0) {
						count = p < data.length ? data[p++] & 0xff : 0;
						if (count <= 0) {
							break;
						}
						System.arraycopy(data, p, block, 0, Math.min(count, data.length - p));
						p += count;
						blockPos = 0;
					}
					// Bytes are packed into datum least significant bit first.
					datum += (block[blockPos++] & 0xff) << bits;
					bits += 8;
					count--;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code above the next free table entry cannot be valid, so decoding stops.
				if (code > available || code == endOfInformation) {
					break;
				}
				if (code == clear) {
					codeSize = dataSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a single palette index.
				if (oldCode == -1) {
					pixelStack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// This is the case of a code not yet in the table: its string is the previous
				// string plus that string's first index.
				if (code == available) {
					pixelStack[top++] = (byte) first;
					code = oldCode;
				}
				// The prefix chain is walked back, pushing each suffix; popping the stack then
				// gives the pixels in order.
				while (code > clear) {
					pixelStack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				// Decoding stops once the table is full.
				if (available >= MAX_STACK_SIZE) {
					break;
				}
				pixelStack[top++] = (byte) first;
				prefix[available] = (short) oldCode;
				suffix[available] = (byte) first;
				available++;
				// The code size grows when the next free code reaches a power of two. For example,
				// with size 9 and mask 511, available reaching 512 makes the mask 1023 and the
				// size 10.
				if (((available & codeMask) == 0) && (available < MAX_STACK_SIZE)) {
					codeSize++;
					codeMask += available;
				}
				oldCode = inCode;
			}
			// Each pass of the loop pops one pixel.
			top--;
			pixels[pi++] = pixelStack[top];
			i++;
		}
		return pixels;
	}

	private int[] readColorTable(int ncolors) {
		int[] tab = new int[ncolors];
		for (int i = 0; i < ncolors; i++) {
			int r = read();
			int g = read();
			int b = read();
			// Every palette entry is fully opaque ARGB.
			tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return tab;
	}

	/**
	 * Sub-blocks are skipped by their size bytes until a zero-size block ends them.
	 */
	private void skipBlocks() {
		int blockSize;
		do {
			blockSize = read();
			pos += blockSize;
		} while (blockSize > 0);
	}

	/**
	 * Reading past the end throws ArrayIndexOutOfBoundsException, which read(byte[]) catches.
	 */
	private int read() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// Values are little-endian, low byte first.
		return read() | (read() << 8);
	}
}
