/*
 * Renders app icons into square bitmaps sized by the app_icon_size dimension, alongside small
 * helpers for byte text, launcher intents and the overlay check. The Bitmap overload re-renders
 * only bitmaps of the wrong size, and it does so through the Drawable overload. That overload fits
 * the drawable in the square keeping its aspect ratio, may draw a base beneath and a mask on top,
 * and may shrink the icon toward a quarter or an edge. Sizes are read once into statics, and
 * drawing shares one static Canvas and Rect under a lock on the canvas.
 */
package com.cysanix.launcher.batteryheadset;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;

import com.cysanix.launcher.R;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;

public class AppIconUtils {

    /**
     * Truncates to two decimals before formatting: 1,500,000 gives 1.50 MB, 2,048 gives
     * (int)204.8/100 = 2.04 KB, and 500 gives 500 bytes. The default locale picks the decimal
     * sign.
     */
    public static String formatBytes(Context context, double bytes){
        String fmtString = "";
        if(bytes > 1000*1000){
        	fmtString = String.format("%.2f MB", ((int)(bytes/1000)/1000f));
        } else if(bytes > 1024){
        	fmtString = String.format("%.2f KB", ((int)(bytes/10)/100f));
        } else {
        	fmtString = String.format("%d bytes", ((int)bytes));
        }
        return fmtString;
    }
    
    public static void LOGI(String tag, String msg) {
    }

    public static Intent makeIntentFromComponentName(ComponentName cn, int flag) {
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(cn);
        launchIntent.setFlags(flag);
        return launchIntent;
    }
    
	private static int iconWidth = -1;

	private static int iconHeight = -1;

	public static int sIconTextureWidth = -1;

	public static int sIconTextureHeight = -1;

	private static final Rect sOldBounds = new Rect();

	private static final Canvas sCanvas = new Canvas();

	/**
	 * Returns the bitmap as it is when it already has the texture size. Otherwise it re-renders
	 * it, so a 192x192 input with a 96-pixel texture becomes a new 96x96 bitmap. When asked, it
	 * recycles the input, after which the caller must not use it.
	 */
	public static Bitmap createIconBitmap(Bitmap icon, Context context, boolean isRecycledWhenChanged) {

		if (iconWidth == -1) {
			iconWidth = (int) context.getResources().getDimension(R.dimen.app_icon_size);
			sIconTextureWidth= iconWidth;

			iconHeight = iconWidth;
			sIconTextureHeight = iconHeight;
		}

		int textureWidth = sIconTextureWidth;
		int textureHeight = sIconTextureHeight;

		int sourceWidth = icon.getWidth();
		int sourceHeight = icon.getHeight();
		if (sourceWidth != textureWidth || sourceHeight != textureHeight) {

			final Resources resources = context.getResources();
			BitmapDrawable bm = new BitmapDrawable(resources, icon);

			Bitmap newIcon = createIconBitmap(bm, context);

			if (isRecycledWhenChanged) icon.recycle();

			icon = newIcon;
		}

		return icon;
	}

	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		return createIconBitmap(icon, context, null, null, 1.0f, 0);
	}

	/**
	 * Returns a new texture-sized ARGB bitmap, or null if allocating it runs out of memory. Scale
	 * 1.0f and gravity 0, as the short overload passes, just center the fitted icon.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context,
		Bitmap iconBase, Bitmap iconMask, float iconScale, int extraGravity) {
		synchronized (sCanvas) { // we share the statics :-(

			if (iconWidth == -1)
				initIconSize(context);

			int width = iconWidth;
			int height = iconHeight;

			if (icon instanceof PaintDrawable) {
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(width);
				painter.setIntrinsicHeight(height);
			} else if (icon instanceof BitmapDrawable) {
				// Ensure the bitmap has a density.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap.getDensity() == Bitmap.DENSITY_NONE)
					bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();

			// Keeps the aspect ratio: with 96 pixels and a 200x100 source, ratio 2 gives height
			// 48, so below left is 0 and top is 24. A drawable without a positive intrinsic size
			// fills the whole square.
			if (sourceWidth > 0 && sourceHeight > 0) {

				final float ratio = (float) sourceWidth / sourceHeight;

				if (sourceWidth > sourceHeight) {
					height = (int) (width / ratio);
				} else if (sourceHeight > sourceWidth) {
					width = (int) (height * ratio);
				}
			}

			final int textureWidth = sIconTextureWidth;
			final int textureHeight = sIconTextureHeight;
			final int left = (textureWidth - width) / 2;
			final int top = (textureHeight - height) / 2;
			Bitmap bitmap = null;
			
			try {
				bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);				
			}catch(java.lang.OutOfMemoryError e){
				System.gc();
				Log.w("Utils", "Failed to create bitmap", e);
				return null;
			}
			
			final Canvas canvas = sCanvas;
			canvas.setBitmap(bitmap);
			if (iconBase != null) {
				float s = Math.min(width / (float)iconBase.getWidth(), height / (float)iconBase.getHeight());
				canvas.save();
				canvas.scale(s, s, width * 0.5f, height * 0.5f);
				canvas.drawBitmap(iconBase, (width - iconBase.getWidth()) * 0.5f, (height - iconBase.getHeight()) * 0.5f, null);
				canvas.restore();
			}

			int rectLeft = left;
			int rectTop = top;

			int rectWidth = width;
			int rectHeight = height;

			// Only a scale from 0 up to below 1 shrinks the icon: width 96 at 0.5 gives (int)48.5
			// = 48, centered at left + 24. Any other scale keeps the fitted rectangle.
			if (iconScale >= 0.0f && iconScale < 1.0f) {
				rectWidth = (int) (rectWidth * iconScale + 0.5f);
				rectHeight = (int) (rectHeight * iconScale + 0.5f);

				int centerLeft = left + ((width - rectWidth) / 2);
				int centerTop = top + ((height - rectHeight) / 2);

				rectLeft = 0;
				rectTop = 0;

				int finalWidth;
				int finalHeight;

				// quadrant of the texture the scaled icon is placed in
				switch (extraGravity & 0xf00) {
					// 256 is the bottom-right quarter, 512 bottom-left, 1024 top-right and 2048
					// top-left. The centered spot shifts by a quarter of the texture.
					// rectLeft/rectTop become that quarter's corner for START/TOP, and
					// finalWidth/finalHeight give its far edge for END/BOTTOM.
					case 256:
						centerLeft += textureWidth / 4;
						centerTop += textureWidth / 4;
						rectLeft = textureWidth / 2;
						rectTop = textureHeight / 2;
						finalHeight = textureHeight;
						finalWidth = textureWidth;
						break;
					case 512:
						centerLeft -= textureWidth / 4;
						centerTop += textureWidth / 4;
						rectLeft = 0;
						rectTop = textureHeight / 2;
						finalWidth = textureWidth / 2;
						finalHeight = textureHeight;
						break;
					case 1024:
						centerLeft += textureWidth / 4;
						centerTop -= textureWidth / 4;
						rectLeft = textureWidth / 2;
						finalHeight = textureHeight / 2;
						finalWidth = textureWidth;
						rectTop = 0;
						break;
					case 2048:
						centerLeft -= textureWidth / 4;
						centerTop -= textureHeight / 4;
						finalWidth = textureWidth / 2;
						finalHeight = textureHeight / 2;
						rectTop = 0;
						rectLeft = 0;
						break;
					default:
						finalHeight = textureHeight;
						finalWidth = textureWidth;
						break;
				}

				// START keeps the corner set above, END puts the right edge at finalWidth (96 - 48
				// = 48 for the full texture), and anything else centers. The vertical switch below
				// follows the same rule.
				switch (extraGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
					case Gravity.START:
						break;
					case Gravity.END:
						rectLeft = finalWidth - rectWidth;
						break;
					default:
						rectLeft = centerLeft;
						break;
				}

				switch(extraGravity & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.TOP:
						break;
					case Gravity.BOTTOM:
						rectTop = finalHeight - rectHeight;
						break;
					default:
						rectTop = centerTop;
						break;
				}
			}

			// The bounds are borrowed for drawing and then put back, so whoever else holds the
			// drawable sees them unchanged.
			sOldBounds.set(icon.getBounds());
			icon.setBounds(rectLeft, rectTop, rectLeft + rectWidth, rectTop + rectHeight);
			icon.draw(canvas);
			icon.setBounds(sOldBounds);

			if (iconMask != null) {
				int w = textureWidth - iconMask.getWidth();
				int h = textureHeight - iconMask.getHeight();
				canvas.drawBitmap(iconMask, w / 2, h / 2, null);
			}

			canvas.setBitmap(null);

			return bitmap;
		}
	}

	private static void initIconSize(Context context) {
		final Resources resources = context.getResources();
		final float sDensity = resources.getDisplayMetrics().density;

		iconWidth = (int) resources.getDimension(R.dimen.app_icon_size);
		sIconTextureWidth= iconWidth;

		iconHeight = iconWidth;
		sIconTextureHeight = iconHeight;
	}

    /**
     * Below API 23 overlays need no runtime grant, so true is returned; later versions ask
     * CompatibilitySupport.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return CompatibilitySupport.canDrawOverlays(context);
    }
}
