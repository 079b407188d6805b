package com.cysanix.card.call.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;

/**
 * Contact photos of the mini card and the tooltip; clear() drops the photos cached while the full
 * card was open.
 */
public class CallSessionHelper {
	public static void clear() {
		ContactImageResolver.clearCache();
	}

	public static Bitmap loadBitmap(ContentResolver resolver, Uri uri, int size) throws IOException {
		return ContactImageResolver.loadPhoto(resolver, uri, size);
	}

	public static Bitmap makeCircular(Bitmap bitmap) {
		return ContactImageResolver.makeCircularBitmap(bitmap);
	}
}
