package com.cysanix.cardviewer.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cfw.internal.NetworkManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Helpers of the card viewer (also asked for as com.cysanix.cardviewer.f.CommonUtils).
 */
public class CommonUtils {
	/** null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A dimension resource in pixels. */
	public static int dimenToPx(Context context, int dimenResId) {
		return context.getResources().getDimensionPixelSize(dimenResId);
	}

	/** Decodes the image at a file:// address (or a plain path); null when there is none. */
	public static Bitmap loadBitmap(String uri) {
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		return new File(path).exists() ? BitmapFactory.decodeFile(path) : null;
	}

	/**
	 * Downloads the image into the view and keeps a copy as saveFileName in the files dir, where
	 * loadBitmap finds it next time.
	 */
	public static void loadImage(final Activity activity, String url, final ImageView imageView, final String saveFileName) {
		NetworkManager.getInstance().addRequest(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(new File(activity.getFilesDir(), saveFileName));
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}));
	}

	/** Opens the address in a browser. */
	public static void openUrl(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens an app's page in the given store: T store by its product id (linkPath), Google Play by
	 * package name.
	 */
	public static void openStoreApp(Activity activity, StoreType store, String linkPath, String packageName) {
		String uri = store == StoreType.TSTORE ? "tstore://PRODUCT_VIEW/" + linkPath + "/0" : "market://details?id=" + packageName;
		openUrl(activity, uri);
	}
}
