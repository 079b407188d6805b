package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.cysanix.launcher.preferences.Gestures;

import java.util.ArrayList;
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

	/**
	 * Whether the zoom over the index view shows the initials as a grid: in the horizontal title
	 * sort, as the generation-B drawer does; else as a list.
	 */
	public static boolean useGridLayout(Context context) {
		return Gestures.Settings2.getAllAppsType(context) == Gestures.Settings2.AllAppsSortType.HORIZONTAL;
	}

	/**
	 * Puts a shortcut of each app on the home pages, in the first free cells (the apps taken out
	 * of a drawer view's list by its selection).
	 */
	public static void addAppsToHome(List<AppInfo> apps, Launcher launcher) {
		ArrayList<ItemInfo> shortcuts = new ArrayList<ItemInfo>();
		for (AppInfo app : apps) {
			shortcuts.add(app.makeShortcut());
		}
		LauncherApp.getInstance().getModel().addAndBindAddedWorkspaceApps(launcher, shortcuts);
	}
}
