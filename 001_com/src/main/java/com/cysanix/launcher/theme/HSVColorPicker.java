/*
 * Provides a touch view that turns a pointer position into an HSV color and reports it to a
 * listener. A hue/saturation picker maps x to hue and height to saturation, and a value picker
 * maps height to value with its pointer fixed at the horizontal center. Touch events call
 * movePointer, which clamps the point and calls computeColor to update the stored HSV and notify
 * the listener. The setters go the other way and place the pointer from stored HSV without
 * notifying. onMeasure re-runs that placement once sizes are known.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cysanix.launcher.Utilities;

/**
 * Touch view that picks either the hue/saturation (TYPE_HS) or the value (TYPE_V) of an HSV color.
 */
public class HSVColorPicker extends View {
	public static final int TYPE_HS = 0;
	public static final int TYPE_V = 1;

	/**
	 * Chooses which HSV parts a touch changes and how the pointer is placed; set it with setType
	 * before use.
	 */
	protected int type = TYPE_HS;

	public static final int TOUCH_STATE_REST = 0;
	public static final int TOUCH_STATE_SCROLLING = 1;

	private OnColorSelectedListener colorSelectedListener;
	private Drawable pointerDrawable;
	private Drawable foregroundDrawable;
	/**
	 * Pointer center in view pixels; movePointer clamps it to the view bounds.
	 */
	private int pointerX, pointerY;

	private int[] rgbBuffer = new int[3];

	protected int touchSlop;

	/**
	 * Current HSV state as computeColor produces it: hue 0..359, saturation and value 0..100. It
	 * starts at hue 0 with full saturation and value.
	 */
	private int hue = 0;
	private int saturation = 100;
	private int value = 100;

	private float lastX;
	private float lastY;
	private float downX;
	private float downY;

	private int touchState;

	public static int INVALID_COLOR = 0x7fffffff;

	public interface OnColorSelectedListener {
		public void onSelected(int color);
	}

	public HSVColorPicker(Context context) {
		this(context, null);
	}

	public HSVColorPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HSVColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		
		ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Places the pointer again from stored HSV once measured sizes exist. A setColor call made
		// before layout positions the pointer against a size of zero.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setHSV(this.hue, this.saturation, this.value);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The foreground is stretched over the whole view on top of the background. The pointer is
		// drawn afterwards, so it stays on top.
		if ( this.foregroundDrawable != null ) {
			this.foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
			this.foregroundDrawable.draw(canvas);
		}
		
		final Drawable d = this.pointerDrawable;
		if ( d != null ) {
			// The pointer is drawn at its intrinsic size, capped to the view size and centered on
			// (pointerX, pointerY), so near a border it can extend past the edge.
			int width = Math.min(getWidth(), d.getIntrinsicWidth());
			int height = Math.min(getHeight(), d.getIntrinsicHeight());

			int x = pointerX - (width / 2);
			int y = pointerY - (height / 2);
			
			d.setBounds(x, y, x + width, y + height);
			d.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if ( !isEnabled() )
			return false;
		
		switch (ev.getAction()) {
		// A down event selects the touched point at once, so a tap with no movement still picks a
		// color.
		case MotionEvent.ACTION_DOWN: {
			lastX = downX = ev.getX();
			lastY = downY = ev.getY();
			touchState = TOUCH_STATE_REST;
			movePointer((int)lastX, (int)lastY);
			break;
		}

		case MotionEvent.ACTION_MOVE: {
			final float x = ev.getX();
			final float y = ev.getY();
			final int xDiff = (int) Math.abs(x - lastX);
			final int yDiff = (int) Math.abs(y - lastY);

			// The first move switches to scrolling with no slop check, so every move after a down
			// updates the pointer.
			if (touchState == TOUCH_STATE_REST) {
				touchState = TOUCH_STATE_SCROLLING;
			}

			if (touchState == TOUCH_STATE_SCROLLING) {
				int pointerX = (int) x;
				int pointerY = (int) y;
				movePointer(pointerX, pointerY);

				lastX = x;
				lastY = y;
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		// Returns true for every action while enabled, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	/**
	 * Clamps the point to 0..width and 0..height, centers x for the value type, stores the
	 * pointer, then recomputes the color and reports it to the listener.
	 */
	public void movePointer(int x, int y) {
		if ( this.type == TYPE_V )
			x = getWidth() / 2;
		else
			x = Math.min(getWidth(), Math.max(0, x));
		y = Math.min(getHeight(), Math.max(0, y));

		this.pointerX = x;
		this.pointerY = y;
		notifySelected(this.pointerX, this.pointerY);

		invalidate();
	}

	protected void notifySelected(int x, int y) {
		int color = computeColor(x, y);

		if (colorSelectedListener != null) {
			colorSelectedListener.onSelected(color);
		}
	}

	/**
	 * Converts a pointer position into HSV, stores it, and returns the opaque RGB color. For the
	 * hue type, hue = round(x/width*360) mod 360 and saturation = round((height-y)/height*100).
	 * E.g. width 300, height 200, x 150, y 50 gives hue 180 and saturation 75. At x = width the
	 * hue wraps to 0. The value type sets only value, from y in the same way.
	 */
	protected int computeColor(int x, int y) {
		final int h = hue;
		final int s = saturation;
		final int v = value;

		int resultH = h;
		int resultS = s;
		int resultV = v;

		if ( this.type == TYPE_HS ) {
			resultH = Math.round(((float) x / (float) getMeasuredWidth()) * 360.f) % 360;
			resultS = Math.round(((float) (getHeight() - y) / getMeasuredHeight()) * 100.f);
		} else if ( this.type == TYPE_V) {
			resultV = Math.round(((float) (getHeight() - y) / getMeasuredHeight()) * 100.f);
		}
		
		this.hue = resultH;
		this.saturation = resultS;
		this.value = resultV;

		Utilities.hsv2rgb(this.hue, this.saturation, this.value, this.rgbBuffer);

		int intColor = 0xFF000000 | (rgbBuffer[0] << 16) | (rgbBuffer[1] << 8) | rgbBuffer [2]; 

		return intColor;
	}
	
	/**
	 * Stores all three parts and places the pointer as the inverse of computeColor, with hue
	 * across the width and saturation or value 100 at the top, 0 at the bottom. E.g. value 25 on a
	 * height of 200 puts pointerY at 150.
	 */
	public void setHSV(int hue, int saturation, int value) {
		this.hue = hue;
		this.saturation = saturation;
		this.value = value;

		if ( this.type == TYPE_HS ) {
			this.pointerX = Math.round( getMeasuredWidth() * (hue/ 360.f));
			this.pointerY = Math.round( getMeasuredHeight() * ((100 - saturation) / 100.f));
		} else if ( this.type == TYPE_V ) {
			this.pointerX = getMeasuredWidth() / 2;
			this.pointerY = Math.round( getMeasuredHeight() * ((100 - value) / 100.f));
		}

		invalidate();
	}
	
	/**
	 * Updates hue and saturation without notifying the listener; only a hue-type picker moves its
	 * pointer.
	 */
	public void setHS(int hue, int saturation) {
		this.hue = hue;
		this.saturation = saturation;

		if ( this.type == TYPE_HS ) {
			this.pointerX = Math.round( getMeasuredWidth() * (hue/ 360.f));
			this.pointerY = Math.round( getMeasuredHeight() * ((100 - saturation) / 100.f));
		}

		invalidate();
	}
	
	/**
	 * Updates value without notifying the listener; only a value-type picker moves its pointer.
	 */
	public void setV(int value) {
		this.value = value;

		if ( this.type == TYPE_V ) {
			this.pointerX = getMeasuredWidth() / 2;
			this.pointerY = Math.round( getMeasuredHeight() * ((100 - value) / 100.f));
		}

		invalidate();
	}

	
	/**
	 * Splits out the RGB channels, ignoring alpha, and takes hue, saturation and value from
	 * rgbBuffer as filled by Utilities.rgb2hsv.
	 */
	public void setColor(int color) {
		int r = ((color >> 16) & 0xFF);
		int g = ((color >> 8) & 0xFF);
		int b = (color & 0xFF);
		
		Utilities.rgb2hsv(r, g, b, this.rgbBuffer);
		setHSV(this.rgbBuffer[0], this.rgbBuffer[1], this.rgbBuffer[2]);
	}
	
	public int getHue() {
		return this.hue;
	}
	
	public int getSaturation() { 
		return this.saturation;
	}

	public int getValue() {
		return this.value;
	}
	
	/**
	 * Rebuilds the color from stored HSV without moving the pointer or notifying the listener.
	 */
	public int getColor() {
		Utilities.hsv2rgb(this.hue, this.saturation, this.value, this.rgbBuffer);
		
		int intColor = 0xFF000000 | (rgbBuffer[0] << 16) | (rgbBuffer[1] << 8) | rgbBuffer [2]; 

		return intColor;
	}

	/**
	 * Detaches the old drawable's callback before swapping; the new drawable appears on the next
	 * onDraw.
	 */
	public void setPointerDrawable(Drawable drawable) {
		if ( this.pointerDrawable != null ) {
			this.pointerDrawable.setCallback(null);
		}

		this.pointerDrawable = drawable;
	}

	public void setPointerResource(int drawableId) {
		setPointerDrawable(getResources().getDrawable(drawableId));
	}

	public void setOnColorSelectedListener(OnColorSelectedListener listener) {
		this.colorSelectedListener = listener;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setForegroundDrawable(Drawable drawable) {
		if ( this.foregroundDrawable != null ) {
			this.foregroundDrawable.setCallback(null);
		}

		this.foregroundDrawable = drawable;
	}

	public void setForegroundResource(int drawableId) {
		setForegroundDrawable(getResources().getDrawable(drawableId));
	}

}
