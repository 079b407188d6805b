/*
 * Draws a view into a bitmap, writes it as a PNG file in the cache folder, and opens a chooser
 * that sends the file as an image stream.
 */
package com.cysanix.cardviewer.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.cysanix.cardviewer.CardViewerOperator;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shares what a page shows: the view is drawn into a picture, saved in the cache folder and handed
 * to a chooser of apps that take an image.
 */
public class ShareHelper {

	public static void share(CardViewerOperator operator, View view) {
		// This short form names the file share_home.png.
		share(operator, view, "home", false);
	}

	public static void share(CardViewerOperator operator, View view, String name, boolean refresh) {
		Context context = view.getContext();
		// Each side is raised to at least 1, because createBitmap throws on a zero size. A view
		// with zero width or height is drawn into a 1-pixel-wide or 1-pixel-high image.
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The external cache is used when present, else the internal one. Characters other than
		// word characters, dot and dash become underscores: "my card" gives share_my_card.png, and
		// a null name gives share_card.png.
		File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
				"share_" + (name == null ? "card" : name.replaceAll("[^\\w.-]", "_")) + ".png");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
			// If the write fails, nothing is shared.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("image/png");
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		Intent chooser = Intent.createChooser(send, null);
		// NEW_TASK lets the chooser start even when the view's context is not an activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
