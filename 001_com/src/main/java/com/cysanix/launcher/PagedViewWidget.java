package com.cysanix.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A cell of the widget picker: the widget's preview, name and size in cells. A press held for a
 * short while tells the ShortPressListener, so the widget can be prepared before a drag starts.
 */
public class PagedViewWidget extends LinearLayout {

	interface ShortPressListener {
		void onShortPress(View v);

		void cleanUpShortPress(View v);
	}

	private static final int SHORT_PRESS_DELAY = 120;

	/** The one cell whose short press is being handled, so two cells never prepare at once. */
	private static PagedViewWidget shortPressTarget;

	private ImageView previewView;
	private ImageView overlayView;
	private TextView nameView;
	private TextView dimsView;
	private Object info;
	private Runnable onLayoutListener;
	private ShortPressListener shortPressListener;
	private boolean shortPressTriggered;

	private final Runnable checkForShortPress = new Runnable() {
		@Override
		public void run() {
			if (shortPressTarget != null) {
				return;
			}
			if (shortPressListener != null) {
				shortPressListener.onShortPress(PagedViewWidget.this);
				shortPressTarget = PagedViewWidget.this;
			}
			shortPressTriggered = true;
		}
	};

	public PagedViewWidget(Context context) {
		this(context, null);
	}

	public PagedViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		previewView = (ImageView) findViewById(R.id.widget_preview);
		overlayView = (ImageView) findViewById(R.id.widget_overlay);
		nameView = (TextView) findViewById(R.id.widget_name);
		dimsView = (TextView) findViewById(R.id.widget_dims);
	}

	public static void resetShortPressTarget() {
		shortPressTarget = null;
	}

	/** Whether a cell lets go of its preview when it leaves the window (off while a page is only moved elsewhere). */
	private static boolean deletePreviewsWhenDetachedFromWindow = true;

	public static void setDeletePreviewsWhenDetachedFromWindow(boolean value) {
		deletePreviewsWhenDetachedFromWindow = value;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (deletePreviewsWhenDetachedFromWindow) {
			resetImage();
		}
	}

	public void applyFromAppWidgetProviderInfo(AppWidgetProviderInfo info, int maxWidth, int[] cellSpan) {
		if (maxWidth > -1) {
			previewView.setMaxWidth(maxWidth);
		}
		nameView.setText(info.loadLabel(getContext().getPackageManager()));
		setDims(cellSpan);
	}

	public void applyFromHomeWidgetInfo(HomeWidgetItem info, int maxWidth, int[] cellSpan) {
		if (maxWidth > -1) {
			previewView.setMaxWidth(maxWidth);
		}
		nameView.setText(info.title);
		setDims(cellSpan);
	}

	private void setDims(int[] cellSpan) {
		if (dimsView != null && cellSpan != null) {
			dimsView.setText(cellSpan[0] + " \u00d7 " + cellSpan[1]);
		}
	}

	/**
	 * The room the preview has inside its view, {width, height}; 0 before the first layout.
	 */
	public int[] getPreviewSize() {
		return new int[] {
				previewView.getWidth() - previewView.getPaddingLeft() - previewView.getPaddingRight(),
				previewView.getHeight() - previewView.getPaddingTop() - previewView.getPaddingBottom() };
	}

	public void applyPreview(Drawable preview, int index) {
		previewView.setImageDrawable(preview);
	}

	public void resetImage() {
		previewView.setImageDrawable(null);
	}

	/**
	 * The item whose preview is being loaded for this cell; a late preview of another item is
	 * not applied.
	 */
	public void setInfo(Object info) {
		this.info = info;
	}

	public Object getInfo() {
		return info;
	}

	/**
	 * Marks the preview, e.g. with a download sign for a widget that still needs its app.
	 */
	public void setOverlayDrawable(Drawable background, Drawable icon) {
		if (overlayView != null) {
			overlayView.setBackgroundDrawable(background);
			overlayView.setImageDrawable(icon);
			overlayView.setVisibility(background != null || icon != null ? VISIBLE : GONE);
		}
	}

	public void setOnLayoutListener(Runnable r) {
		onLayoutListener = r;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (onLayoutListener != null) {
			Runnable listener = onLayoutListener;
			onLayoutListener = null;
			listener.run();
		}
	}

	void setShortPressListener(ShortPressListener listener) {
		shortPressListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			shortPressTriggered = false;
			postDelayed(checkForShortPress, SHORT_PRESS_DELAY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(checkForShortPress);
			if (shortPressTriggered && shortPressTarget == this && shortPressListener != null) {
				shortPressListener.cleanUpShortPress(this);
			}
			break;
		}
		// The cell takes the whole gesture so that it can start a drag.
		return true;
	}
}
