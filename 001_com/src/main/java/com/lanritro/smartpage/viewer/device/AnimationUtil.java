/*
 * Static helpers for view fades, frame animations built from numbered drawable resources, and a
 * power-save check. The four fade methods all go through startFade, which runs an AlphaAnimation
 * between fully transparent and fully opaque, replaces any running animation on the view, and runs
 * the optional listener when the fade ends. createFrameAnimation builds each frame's resource name
 * by zero-padding the frame number to the width of the start string.
 */
package com.lanritro.smartpage.viewer.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.viewer.widget.SimpleAnimationListener;

public class AnimationUtil {
	public static void showFadeIn(View target, SimpleActionListener actionListener, long millis) {
		startFade(true, target, actionListener, millis);
	}

	public static void showFadeIn(View target, long millis) {
		showFadeIn(target, null, millis);
	}

	public static void showFadeOut(View target, SimpleActionListener actionListener, long millis) {
		startFade(false, target, actionListener, millis);
	}

	public static void showFadeOut(View target, long millis) {
		showFadeOut(target, null, millis);
	}

	/**
	 * When above is true the alpha goes from 0 to 1 (fade in); when it is false it goes from 1 to
	 * 0 (fade out).
	 */
	private static void startFade(boolean above, View target, final SimpleActionListener actionListener, long millis) {
		float fadelevel = above ? 0f : 1f;
		float fadelevel2 = !above ? 0f : 1f;
		AlphaAnimation myFadeInAnimation = new AlphaAnimation(fadelevel, fadelevel2);
		myFadeInAnimation.setDuration(millis);

		myFadeInAnimation.setAnimationListener(new SimpleAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener may be null, which is what the overloads without a listener pass.
				if (actionListener != null) {
					actionListener.doAction();
				}
			}
		});
		// Clearing first stops an earlier fade, so the new one starts from its own level instead
		// of running alongside the old one.
		target.clearAnimation();
		target.startAnimation(myFadeInAnimation);
	}

	/**
	 * @param context
	 *            : Context
	 * @param imageName
	 *            : before number ex) drawable/img_loading_00 => "img_loading_"
	 * @param startIdx
	 *            : start number in string format ex) drawable/img_loading_00 =>
	 *            "00", Base number for calculation
	 * @param endIdx
	 *            : end number in string format ex) drawable/img_loading_24 =>
	 *            "24", Base number for calculation
	 * @param duration
	 *            : duration time
	 */
	public static AnimationDrawable createFrameAnimation(Context context, String imageName, String startIdx, String endIdx, int duration, boolean oneShot) {
		Resources res = context.getResources();

		// The pad width comes from the start string. For example, "00" to "24" gives width 2 and
		// 25 frames, named img_loading_00 through img_loading_24.
		int len = startIdx.length();
		int start = Integer.valueOf(startIdx);
		int end = Integer.valueOf(endIdx);
		int length = end - start + 1;

		AnimationDrawable anim = new AnimationDrawable();
		anim.setOneShot(oneShot);
		for (int i = 0; i < length; i++) {
			int resId = res.getIdentifier(imageName + zeroPad(start + i, len), "drawable", context.getPackageName());
			anim.addFrame(res.getDrawable(resId), duration);
		}

		return anim;
	}

	private static String zeroPad(int i, int len) {
		String org = String.valueOf(i);
		// If the number is already as wide as len or wider, needDiff is zero or negative, so
		// nothing is added. For example, 7 with len 2 gives "07", and 123 with len 2 stays "123".
		int needDiff = len - org.length();
		StringBuilder sb = new StringBuilder();
		for (int j = 0; j < needDiff; j++) {
			sb.append("0");
		}
		return sb.toString() + org;
	}

	public static boolean isPowerSaveMode(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// The SDK check comes first and short-circuits, so isPowerSaveMode is only called from
		// Lollipop on. Older versions return false.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && powerManager.isPowerSaveMode();
	}

}
