package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import java.util.List;

/**
 * Lookups and animations the drawer views share over their items.
 */
public class AppUtils {

	/**
	 * The app of the component among items, or in the folders among them; null when there is none.
	 */
	public static AppInfo findAppByComponent(ComponentName component, List<? extends ItemInfo> items) {
		for (ItemInfo item : items) {
			if (item instanceof AppInfo && ((AppInfo) item).matches(component)) {
				return (AppInfo) item;
			}
			if (item instanceof FolderInfo) {
				AppInfo inFolder = findAppByComponent(component, ((FolderInfo) item).contents);
				if (inFolder != null) {
					return inFolder;
				}
			}
		}
		return null;
	}

	/** The animation of an icon dropped into its cell: it grows from half size and fades in. */
	public static Animator createDropAnimator(View view, Resources res) {
		view.setScaleX(0.5f);
		view.setScaleY(0.5f);
		view.setAlpha(0f);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 1f));
		anim.setDuration(res.getInteger(android.R.integer.config_mediumAnimTime));
		anim.setInterpolator(new OvershootInterpolator());
		return anim;
	}
}
