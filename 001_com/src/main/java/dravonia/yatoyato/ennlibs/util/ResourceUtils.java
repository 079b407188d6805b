package dravonia.yatoyato.ennlibs.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import dravonia.yatoyato.ennlibs.core.util.RandomUtils;

public class ResourceUtils {

	private ResourceUtils() {
		// 使用禁止
	}

	/**
	 * BitmapをDrawableに変換する。bitmapがnullの場合nullを返す。
	 */
	public static Drawable convertToDrawable(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return context == null ? new BitmapDrawable(bitmap)
				: new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * 指定したアルファ値でRGBがランダムな色を返す。
	 */
	public static int randomColor(int alpha) {
		return Color.argb(alpha, RandomUtils.randomInt(256), RandomUtils.randomInt(256), RandomUtils.randomInt(256));
	}
}
