package com.cysanix.cardviewer.custom.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finds the gallery's pictures and adds cropped pictures to it.
 */
public class ImageManager {

	public static ImageList makeImageList(ContentResolver resolver, Uri uri, int sort) {
		return new ImageList(com.prinedex.gallery.ImageManager.makeImageList(resolver, uri, sort), resolver);
	}

	/**
	 * Saves the picture as a JPEG file named fileName in the directory and adds it to the gallery;
	 * its gallery address. degree[0] is set to the picture's rotation (0).
	 */
	public static Uri insertImage(ContentResolver resolver, Uri source, String mimeType, Object location, String directory,
			String fileName, Bitmap bitmap, byte[] jpegData, int[] degree) throws IOException {
		File dir = new File(directory);
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			if (jpegData != null) {
				out.write(jpegData);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} finally {
			out.close();
		}
		if (degree != null && degree.length > 0) {
			degree[0] = 0;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
