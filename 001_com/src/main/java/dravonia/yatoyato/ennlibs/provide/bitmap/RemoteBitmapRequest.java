/*
 * Downloads one image over a URLConnection and decodes it into a Bitmap. newResource() rebuilds
 * the URL with an encoded path and opens the stream. decodeBitmap() then reads the whole body into
 * memory in buffer-sized chunks, reporting progress after each, before decoding it with the stored
 * options. Malformed URLs and I/O errors are logged and yield null, as does data BitmapFactory
 * cannot decode.
 */
package dravonia.yatoyato.ennlibs.provide.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.core.request.ResourceRequest;
import dravonia.yatoyato.ennlibs.core.util.UriUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RemoteBitmapRequest extends ResourceRequest<Bitmap> {

	private static final String TAG = RemoteBitmapRequest.class.getSimpleName();

	private int mBufferSize;
	private BitmapFactory.Options mBitmapOptions;

	public RemoteBitmapRequest(String uri, int bufferSize, BitmapFactory.Options options) {
		super(uri);
		mBufferSize = bufferSize;
		mBitmapOptions = options;
	}

	public RemoteBitmapRequest(String uri, int bufferSize) {
		this(uri, bufferSize, new BitmapFactory.Options());
	}

	@Override
	public Bitmap newResource(String uri) {
		Bitmap bitmap = null;
		BufferedInputStream in = null;

		try {
			// The parsed URL only supplies its parts; the connection uses the rebuilt URL, whose
			// port is -1 when none was given.
			URL resourceUrl = new URL(uri);
			// パスをエンコードしたURLで接続します。encodePathは先頭の区切り文字を落とすため付け直します。
			URL encodedUrl = new URL(resourceUrl.getProtocol(), resourceUrl.getHost(), resourceUrl.getPort(),
					File.separator + UriUtils.encodePath(resourceUrl.getPath(), File.separator, "UTF-8")
							+ (resourceUrl.getQuery() != null ? "?" + resourceUrl.getQuery() : ""));
			URLConnection connection = encodedUrl.openConnection();
			connection.connect();
			// getContentLength() is -1 when the length is unknown, and then the stream buffer is
			// mBufferSize; otherwise it is the smaller of the two, e.g. a 1000-byte body with a
			// 16384-byte buffer gets a 1000-byte stream buffer.
			int contentLengthSize = connection.getContentLength();
			in = new BufferedInputStream(connection.getInputStream(),
					contentLengthSize > 0 ? Math.min(contentLengthSize, mBufferSize) : mBufferSize);
			bitmap = decodeBitmap(in, contentLengthSize);

		} catch (MalformedURLException e) {
			StackLog.e(TAG, e);
		} catch (ClassCastException e) {
			StackLog.e(TAG, e);
		} catch (IOException e) {
			StackLog.e(TAG, e);
		} finally {
			try {
				// in is still null if the failure came before the stream was opened; that
				// NullPointerException is caught and logged below.
				in.close();
			} catch (IOException e) {
				StackLog.e(TAG, e);
			} catch (NullPointerException e) {
				StackLog.e(TAG, e);
			}
		}

		return bitmap;
	}

	private Bitmap decodeBitmap(BufferedInputStream in, int contentLength){
		byte[] buffer = new byte[mBufferSize];
		int bytesRead = 0;
		int sizeRead = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream(mBufferSize);
		byte[] bitmapArray = null;

		try {
			// Reading stops at end of stream or once isEnable() returns false; in the second case
			// the bytes read so far are still decoded.
			while((bytesRead = in.read(buffer)) != -1 && isEnable()) {
				bos.write(buffer, 0, bytesRead);
				sizeRead += bytesRead;
				// Progress is the cumulative byte count against the reported length, which may be
				// -1.
				onProgressUpdate(sizeRead, contentLength, getId());
			}

			bitmapArray = bos.toByteArray();

		} catch (IOException e) {
			StackLog.e(TAG, e);
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				StackLog.e(TAG, e);
			}
		}

		// 読み込みに失敗した場合はデコードしない
		if (bitmapArray == null) {
			return null;
		}
		// decodeByteArray returns null for bytes it cannot decode, and newResource passes that
		// null back unchanged.
		return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length, mBitmapOptions);
	}

	public int getBufferSize() {return mBufferSize;}

	public BitmapFactory.Options getBitmapOptions() {return mBitmapOptions;}

	public void setBufferSize(int bufferSize) {mBufferSize = bufferSize;}

	public void setBitmapOptions(BitmapFactory.Options options) {mBitmapOptions = options;}

}
