package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A widget on the home screen: a long press on it reaches the Launcher (to move or resize it)
 * rather than only the widget's own views.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			if (getParent() != null && hasWindowFocus() && !longPressTriggered) {
				longPressTriggered = performLongClick();
			}
		}
	};
	private boolean longPressTriggered;

	public LauncherAppWidgetHostView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A long press that already fired takes the rest of the gesture.
		if (longPressTriggered) {
			longPressTriggered = false;
			return true;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longPressTriggered = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			break;
		}
		return false;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		removeCallbacks(longPress);
		longPressTriggered = false;
	}
}
