package com.cysanix.launcher;

import android.animation.Animator;

import com.cysanix.launcher.search.SearchAnimations;

/**
 * Open and close animations of the full search view when it opens on its own (not from the
 * widget's own morph): the home screen steps back through SearchAnimations, and the view starts
 * or stops its "popular now" rolling when the animation ends.
 */
public class SearchWidgetAnimator {

	/**
	 * The launcher's lifecycle, as the full search view follows it.
	 */
	public interface LauncherStateCallback {
		void onLauncherCreated(Launcher launcher);

		void onLauncherResumed(Launcher launcher);

		void onLauncherPaused(Launcher launcher);

		void onLauncherDestroyed(Launcher launcher);
	}

	public static Animator createOpenAnimator(Launcher launcher, SearchWidgetFullView fullView) {
		return SearchAnimations.animateOpen(launcher, null, 0, 0, 0, 0, new FullViewListener(fullView),
				300, 200, false);
	}

	public static Animator createCloseAnimator(Launcher launcher, SearchWidgetFullView fullView) {
		return SearchAnimations.animateCloseWithoutSearchWidgetAnimation(launcher,
				new FullViewListener(fullView));
	}

	public static Animator createInstantCloseAnimator(Launcher launcher, SearchWidgetFullView fullView) {
		return SearchAnimations.animateCloseWithoutSearchWidgetAnimationImmediately(launcher,
				new FullViewListener(fullView));
	}

	private static class FullViewListener implements SearchAnimations.SearchAnimationListener {
		private final SearchWidgetFullView fullView;

		FullViewListener(SearchWidgetFullView fullView) {
			this.fullView = fullView;
		}

		@Override
		public void onHomeWidgetSearchFirstAnimationOpenFinished(Launcher launcher) {
		}

		@Override
		public void onHomeWidgetSearchFirstAnimationCloseFinished(Launcher launcher) {
		}

		@Override
		public void onHomeWidgetSearchAnimationOpenFinished(Launcher launcher) {
			fullView.setHomeWidgetSearchAnimationOpen(true);
			fullView.setRollingPaused(false);
			fullView.setTextHistoryAndStartRolling();
		}

		@Override
		public void onHomeWidgetSearchAnimationCloseFinished(Launcher launcher) {
			fullView.setHomeWidgetSearchAnimationOpen(false);
			fullView.setRollingPaused(true);
			fullView.stopRolling();
			fullView.clearRealtimePopular();
		}
	}
}
