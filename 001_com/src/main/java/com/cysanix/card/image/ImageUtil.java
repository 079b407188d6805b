package com.cysanix.card.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Loads a photo card's cropped image and opens its source image.
 */
public class ImageUtil {
	/** Decodes the image at a file URI (or plain path); null when there is none. */
	public static Bitmap loadBitmap(String uri) {
		if (uri == null || uri.length() == 0) return null;
		String path = uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri;
		return BitmapFactory.decodeFile(path);
	}

	/** Shows the source image in an image viewer. */
	public static void openSrcUri(Activity activity, String uri) {
		if (activity == null || uri == null || uri.length() == 0) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(uri), "image/*");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
