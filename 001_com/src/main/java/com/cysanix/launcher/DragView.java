package com.cysanix.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.view.View;

/**
 * The floating picture of a dragged item: it lives in the DragLayer and follows the touch point,
 * held at the point where the item was grabbed (the registration point).
 */
public class DragView extends View {
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final int registrationX;
	private final int registrationY;
	private final DragLayer dragLayer;
	private Rect dragRegion;
	private int removeDelay;
	private float initialScale;
	private boolean hasDrawn;

	/**
	 * @param registrationX the x of the touch point relative to the bitmap's left
	 * @param registrationY the y of the touch point relative to the bitmap's top
	 */
	public DragView(Launcher launcher, Bitmap bitmap, int registrationX, int registrationY,
			int left, int top, int width, int height, float initialScale) {
		super(launcher);
		this.dragLayer = launcher.getDragLayer();
		this.bitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
		this.registrationX = registrationX;
		this.registrationY = registrationY;
		this.initialScale = initialScale;
		this.dragRegion = new Rect(0, 0, width, height);
		setScaleX(initialScale);
		setScaleY(initialScale);
		measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		hasDrawn = true;
		canvas.drawBitmap(bitmap, 0f, 0f, paint);
	}

	/** True once the view was drawn on the screen. */
	public boolean hasDrawn() {
		return hasDrawn;
	}

	/** Tints the picture with color; 0 takes the tint away. */
	public void setColor(int color) {
		paint.setColorFilter(color != 0 ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP) : null);
		invalidate();
	}

	public float getInitialScale() {
		return initialScale;
	}

	public void updateInitialScaleToCurrentScale() {
		initialScale = getScaleX();
	}

	public Rect getDragRegion() {
		return dragRegion;
	}

	public void setDragRegion(Rect r) {
		dragRegion = r;
	}

	/**
	 * Adds the view to the DragLayer at the touch point (x, y).
	 */
	public void show(int touchX, int touchY) {
		DragLayer.DragLayerParams lp = new DragLayer.DragLayerParams(bitmap.getWidth(), bitmap.getHeight());
		lp.customPosition = true;
		setLayoutParams(lp);
		dragLayer.addView(this);
		move(touchX, touchY);
	}

	/**
	 * Moves the view so that its registration point is at (x, y) in DragLayer coordinates.
	 */
	public void move(int touchX, int touchY) {
		setTranslationX(touchX - registrationX);
		setTranslationY(touchY - registrationY);
	}

	/** Keeps the view on screen for ms after remove is called (a drop that is tried again). */
	public void setRemoveDelayTime(int ms) {
		removeDelay = ms;
	}

	public void remove() {
		if (removeDelay > 0) {
			dragLayer.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getParent() != null) {
						dragLayer.removeView(DragView.this);
					}
				}
			}, removeDelay);
			return;
		}
		if (getParent() != null) {
			dragLayer.removeView(this);
		}
	}
}
