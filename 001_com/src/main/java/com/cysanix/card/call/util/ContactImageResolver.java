package com.cysanix.card.call.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.cysanix.card.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The call card's images: the twelve character images, contact photos loaded and cut to a
 * circle, and a cache of the circles by photo.
 */
public class ContactImageResolver {
	private static final int[] CHARACTERS = { R.drawable.cv10_call_character_00, R.drawable.cv10_call_character_01,
			R.drawable.cv10_call_character_02, R.drawable.cv10_call_character_03, R.drawable.cv10_call_character_04,
			R.drawable.cv10_call_character_05, R.drawable.cv10_call_character_06, R.drawable.cv10_call_character_07,
			R.drawable.cv10_call_character_08, R.drawable.cv10_call_character_09, R.drawable.cv10_call_character_10,
			R.drawable.cv10_call_character_11 };
	private static final HashMap<Uri, Drawable> sCache = new HashMap<Uri, Drawable>();

	/** The character image for an index (taken modulo 12). */
	public static int getImageResource(int index) {
		return CHARACTERS[Math.abs(index) % CHARACTERS.length];
	}

	public static int getDefaultImageResId(int index) {
		return getImageResource(index);
	}

	/** The cached circle of the photo, or null when it is not cached. */
	public static synchronized Drawable getCachedDrawable(Uri photoUri, Drawable fallback) {
		return sCache.get(photoUri);
	}

	public static synchronized void cacheDrawable(Uri photoUri, Drawable drawable) {
		sCache.put(photoUri, drawable);
	}

	static synchronized void clearCache() {
		sCache.clear();
	}

	/** Decodes the photo scaled down to about size pixels. */
	public static Bitmap loadPhoto(ContentResolver resolver, Uri uri, int size) throws IOException {
		if (uri == null) throw new IOException("no photo");
		InputStream in = resolver.openInputStream(uri);
		if (in == null) throw new IOException("no photo: " + uri);
		try {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) throw new IOException("not an image: " + uri);
			if (size > 0 && bitmap.getWidth() > size) {
				bitmap = Bitmap.createScaledBitmap(bitmap, size, Math.max(1, bitmap.getHeight() * size / bitmap.getWidth()), true);
			}
			return bitmap;
		} finally {
			in.close();
		}
	}

	public static Bitmap makeCircularBitmap(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return out;
	}

	/** The character image as PNG bytes, for a contact's photo. */
	public static byte[] toPhotoBytes(Resources res, int index) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, getImageResource(index));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}
}
