/*
 * Hosts a home widget and turns a press held for the long-press timeout into a long click on the
 * host, even when the widget's children handle touches themselves. onInterceptTouchEvent posts a
 * LongPressChecker on ACTION_DOWN and removes it on up or cancel; if the checker fires and
 * performLongClick succeeds, the next intercepted event is claimed so the children stop getting
 * the gesture. A failed widget is shown as a placeholder that asks the Launcher to pick a widget
 * when clicked.
 */
package com.cysanix.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

public class LauncherHomeWidgetHostView extends AppWidgetHostView {

	private LayoutInflater inflater;

	private boolean longPressTriggered;

	private LongPressChecker pendingLongPress;
	
	public LauncherHomeWidgetHostView(Context context) {
		super(context);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The placeholder replaces the platform error view; its click only acts when the view's
	 * context is a Launcher.
	 */
	@Override
	protected View getErrorView() {
		final View view = this.inflater.inflate(
				R.layout.homewidget_fake_layout, this, false);

		TextView oeTextView = (TextView) view
				.findViewById(R.id.homewidget_fake_layout_text);
		oeTextView.setText(R.string.homewidget_fake_backup_text);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = v.getContext();
				if(context instanceof Launcher) {
					((Launcher) context).pickAppWidgetForFakeWidget(v);
				}
			}
		});

		return view;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;

		// Once a long click has fired, the next event of the gesture is intercepted so children
		// get a cancel instead of a click, and the flag is cleared.
		if (this.longPressTriggered) {
			this.longPressTriggered = false;
			result = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.scheduleLongPress();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.longPressTriggered = false;
				if (this.pendingLongPress != null) {
					removeCallbacks(this.pendingLongPress);
				}
				break;
			}
		}

		return result;
	}
	
	private void scheduleLongPress() {
		this.longPressTriggered = false;
		if (this.pendingLongPress == null) {
			this.pendingLongPress = new LongPressChecker();
		}

		// Recording the attach count lets the checker skip firing if the view was detached and
		// reattached before the timeout.
		this.pendingLongPress.rememberWindowAttachCount();
		postDelayed(this.pendingLongPress, ViewConfiguration.getLongPressTimeout());
	}
	
	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		this.longPressTriggered = false;
		if (this.pendingLongPress != null) {
			removeCallbacks(this.pendingLongPress);
		}
	}

	class LongPressChecker implements Runnable {
		private int attachCount;

		@Override
		public void run() {
			// Fires only while attached to a parent, focused, in the same attachment and not
			// already triggered.
			if (LauncherHomeWidgetHostView.this.mParent != null && LauncherHomeWidgetHostView.this.hasWindowFocus()
					&& this.attachCount == LauncherHomeWidgetHostView.this.getWindowAttachCount() && !LauncherHomeWidgetHostView.this.longPressTriggered) {
				if (LauncherHomeWidgetHostView.this.performLongClick()) {
					LauncherHomeWidgetHostView.this.longPressTriggered = true;
				}
			}
		}

		public void rememberWindowAttachCount() {
			this.attachCount = LauncherHomeWidgetHostView.this.getWindowAttachCount();
		}
	}
	
	
	@Override
	public int getDescendantFocusability() {
		// Blocking descendant focus keeps focus on the host rather than on widget children.
		return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
       
    }
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
