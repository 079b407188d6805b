package com.cysanix.cardviewer.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

/**
 * The status bar and screen sizes of the viewer: its colour in the home's colour, and the top
 * padding of screens drawn under a translucent status bar (asked for under several names).
 */
public class StatusBarUtils {

	public static boolean isColorSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** Paints the status bar in the colour of a colour resource. */
	public static void setStatusBarColor(Activity activity, int colorResId) {
		if (activity == null || !isColorSupported()) {
			return;
		}
		try {
			setColor(activity, activity.getResources().getColor(colorResId));
		} catch (android.content.res.Resources.NotFoundException e) {
			// not a colour resource: left as it is
		}
	}

	public static void applyHomeColor(Activity activity, int colorResId) {
		setStatusBarColor(activity, colorResId);
	}

	/** Paints the status bar in a colour value. */
	public static void setColor(Activity activity, int color) {
		if (activity == null || !isColorSupported()) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	public static void applyColor(Activity activity, int color) {
		setColor(activity, color);
	}

	/** Whether the activity draws under a translucent status bar. */
	public static boolean hasStatusBar(Activity activity) {
		return activity != null && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Moves a screen's content below a translucent status bar. */
	public static void adjustStatusBar(View view) {
		if (view != null && view.getContext() instanceof Activity && hasStatusBar((Activity) view.getContext())) {
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(view.getContext()), view.getPaddingRight(), view.getPaddingBottom());
		}
	}

	public static void adjustForStatusBar(View view) {
		adjustStatusBar(view);
	}

	public static void adjustView(View view) {
		adjustStatusBar(view);
	}

	public static void apply(View view) {
		adjustStatusBar(view);
	}

	public static void applyStatusBarPadding(View view) {
		adjustStatusBar(view);
	}

	public static void setupStatusBar(View view) {
		adjustStatusBar(view);
	}

	/** The bottom of a view in the window (the title bar's bottom is where the cards start). */
	public static int getViewBottom(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[1] + view.getHeight();
	}

	/** Makes a view take every touch, so that nothing under it can be touched. */
	public static void setBlocking(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static int getDisplayWidth(Activity activity) {
		return getScreenWidth(activity);
	}

	public static void setViewHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	/** Sets a list's height and measures it at once, so that its measured height is the new one. */
	public static void setListViewHeight(Activity activity, ListView listView, int height) {
		setViewHeight(listView, height);
		listView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(activity), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

	/** The off-card footer spans the screen's width. */
	public static void updateFooterLayout(Activity activity, View footer) {
		ViewGroup.LayoutParams params = footer.getLayoutParams();
		if (params == null) {
			footer.setLayoutParams(new ViewGroup.LayoutParams(getScreenWidth(activity), ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			params.width = getScreenWidth(activity);
			footer.setLayoutParams(params);
		}
	}
}
