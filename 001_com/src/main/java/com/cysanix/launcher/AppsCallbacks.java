package com.cysanix.launcher;

/**
 * A drawer view (and the drawer's folder and search panes) as the launcher drives it: shown,
 * hidden, scrolled and refreshed with the launcher's state, and as the source of the apps dragged
 * out of it (a DropTarget: told how the drop ended).
 */
public interface AppsCallbacks extends DropTarget {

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

	default void setupDefaultsDummy() {
	}

	default void scheduleRefresh() {
	}

	default boolean isSearchActive() {
		return false;
	}

	default void onSearchFinished() {
	}

	// An app dragged out of the drawer can be dropped on the uninstall and app-info targets; it is
	// not flung away.

	@Override
	default void onFlingToDeleteCompleted() {
	}

	@Override
	default boolean supportsFlingToDelete() {
		return false;
	}

	@Override
	default boolean supportsDeleteDropTarget() {
		return true;
	}

	@Override
	default boolean supportsAppInfoDropTarget() {
		return true;
	}

	@Override
	default float getIntrinsicIconScaleFactor() {
		return 1f;
	}
}
