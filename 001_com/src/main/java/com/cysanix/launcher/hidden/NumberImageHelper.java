package com.cysanix.launcher.hidden;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows a number as digit images: the drawable named prefix + digit (for example "charge_num_4")
 * goes into each digit view from the left. Digit views beyond the number's length are hidden. A
 * view given after the digit views is the plus sign, shown when the number has more digits than
 * there are digit views (the largest number that fits is shown then).
 */
public class NumberImageHelper {

	public static void setNumberImage(Context context, int number, String prefix, ImageView digit1, ImageView digit2, ImageView digit3) {
		setNumberImage(context, number, prefix, new ImageView[] {digit1, digit2, digit3}, null);
	}

	public static void setNumberImage(Context context, int number, String prefix, ImageView digit1, ImageView digit2, ImageView digit3, ImageView plus) {
		setNumberImage(context, number, prefix, new ImageView[] {digit1, digit2, digit3}, plus);
	}

	private static void setNumberImage(Context context, int number, String prefix, ImageView[] digitViews, ImageView plus) {
		int max = (int) Math.pow(10, digitViews.length) - 1;
		boolean over = number > max;
		String digits = String.valueOf(Math.max(0, Math.min(number, max)));
		for (int i = 0; i < digitViews.length; i++) {
			ImageView view = digitViews[i];
			if (view == null) continue;
			if (i < digits.length()) {
				int resId = context.getResources().getIdentifier(prefix + digits.charAt(i), "drawable", context.getPackageName());
				view.setImageResource(resId);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		if (plus != null) {
			plus.setVisibility(over ? View.VISIBLE : View.GONE);
		}
	}
}
