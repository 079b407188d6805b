package com.cysanix.launcher;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.cysanix.launcher.allapps.PageAnimator;

/**
 * The one-shot animation of the icons of a drawer page as it is filled: prepare() is told the
 * page's size, then each icon is animated in by animateIcon(), staggered by its place on the page.
 */
public abstract class PageAnimations extends PageAnimator {

	protected int itemCount;
	protected int cellCountX = 1;
	protected int cellCountY = 1;

	public void prepare(int itemCount, int cellCountX, int cellCountY) {
		this.itemCount = itemCount;
		this.cellCountX = Math.max(1, cellCountX);
		this.cellCountY = Math.max(1, cellCountY);
	}

	/** Animates the icon at the index (row by row) in; returns the delay before it starts. */
	public abstract int animateIcon(View icon, int index, int duration);

	/** The pages that take a PageAnimator (AppsCustomizePagedView's) run the same animation. */
	@Override
	public void preparePage(int childCount, int columnCount, int rowCount) {
		prepare(childCount, columnCount, rowCount);
	}

	@Override
	public int setupAnimation(View v, int index, int duration) {
		return animateIcon(v, index, duration) + duration;
	}

	/**
	 * Animates through the view's setters: the drawer icons (PagedViewIcon) keep the alpha they
	 * draw with in setAlpha, which a View.animate() alpha would pass by.
	 */
	static void animate(View icon, int delay, int duration, PropertyValuesHolder... values) {
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(icon, values);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	/** Icons fade in and grow to full size, one diagonal of the grid after the other. */
	public static class PageAnimationListener extends PageAnimations {
		@Override
		public int animateIcon(View icon, int index, int duration) {
			int x = index % cellCountX;
			int y = index / cellCountX;
			int delay = (x + y) * duration / (cellCountX + cellCountY);
			icon.setAlpha(0f);
			icon.setScaleX(0.8f);
			icon.setScaleY(0.8f);
			animate(icon, delay, duration, PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
					PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
			return delay;
		}
	}

	/** The first page shown: icons rise into place and fade in, row after row. */
	public static class PageAnimationStart extends PageAnimations {
		@Override
		public int animateIcon(View icon, int index, int duration) {
			int y = index / cellCountX;
			int delay = y * duration / cellCountY;
			icon.setAlpha(0f);
			icon.setTranslationY(icon.getResources().getDisplayMetrics().density * 24);
			animate(icon, delay, duration, PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
					PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f));
			return delay;
		}
	}
}
