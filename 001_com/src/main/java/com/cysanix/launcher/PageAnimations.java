package com.cysanix.launcher;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * The one-shot animation of the icons of a drawer page as it is filled: prepare() is told the
 * page's size, then each icon is animated in by animateIcon(), staggered by its place on the page.
 */
public abstract class PageAnimations {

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
			icon.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(delay).setDuration(duration)
					.setInterpolator(new DecelerateInterpolator()).start();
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
			icon.animate().alpha(1f).translationY(0f).setStartDelay(delay).setDuration(duration)
					.setInterpolator(new DecelerateInterpolator()).start();
			return delay;
		}
	}
}
