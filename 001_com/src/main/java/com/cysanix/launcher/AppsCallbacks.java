package com.cysanix.launcher;

/**
 * A drawer view (and the drawer's folder and search panes) as the launcher drives it: shown,
 * hidden, scrolled and refreshed with the launcher's state.
 */
public interface AppsCallbacks {

	default void onLauncherShow(Launcher launcher, boolean animated, boolean fromState) {
	}

	default void onLauncherHide(Launcher launcher, boolean animated, boolean fromState) {
	}

	default void onLauncherScroll(Launcher launcher, float progress) {
	}

	default void onLauncherStateChanged(Launcher launcher, boolean show, boolean toWorkspace) {
	}

	/** True while the view takes no drags (e.g. a locked layout). */
	default boolean isLocked() {
		return false;
	}

	/** Whether the view's changes are committed by its host when it opens. */
	default void setCommitOnHost(boolean commitOnHost) {
	}

	default void clearApps() {
	}

	default void rebuildPages() {
	}

	default void scheduleRefresh() {
	}

	default void populatePageIfNeeded(int page, boolean immediate) {
	}

	default boolean isSearchActive() {
		return false;
	}

	default void onSearchFinished() {
	}
}
