/*
 * Extends ViewFlipper so that, when set circular on API 16 and later, the outgoing child slides up
 * and out while the incoming one follows from below, all clipped to a circle. onSizeChanged builds
 * both slides from the width and renders a mask with an opaque inscribed circle. showNext raises
 * the animating flag and the in-animation's end clears it; dispatchDraw applies the mask only
 * while the flag is raised.
 */
package com.cysanix.card.call.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class CallViewFlipper extends ViewFlipper {

	private boolean circular = false;
	private boolean animating = false;
	private int size = 0;
	/**
	 * Read only when onSizeChanged builds the animations, so a later change waits for the next
	 * size change.
	 */
	private int animationDuration = 800;

	private static final Paint MASK_PAINT = new Paint();

	static {
		// DST_IN keeps existing pixels only where the mask is opaque.
		MASK_PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		MASK_PAINT.setAntiAlias(true);
	}

	private Bitmap maskBitmap = null;

	public CallViewFlipper(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public CallViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void setIsCircular(boolean setToCircular) {
		circular = setToCircular;
	}

	public void setAnimationDuration(int duration) {
		animationDuration = duration;
	}

	@Override
	public void showNext() {
		animating = true;
		super.showNext();
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		if ((Build.VERSION.SDK_INT > 15) && circular && animating) {

			if (maskBitmap == null || maskBitmap.isRecycled()) {
				super.dispatchDraw(canvas);
				return;
			}

			// The offscreen layer keeps DST_IN from erasing what the window already holds outside
			// the children.
			final int sc = canvas.saveLayer(0, 0, size, size, null, Canvas.ALL_SAVE_FLAG);

			super.dispatchDraw(canvas);

			canvas.drawBitmap(maskBitmap, 0, 0, MASK_PAINT);
			canvas.restoreToCount(sc);

		}
		else {
			super.dispatchDraw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if ((Build.VERSION.SDK_INT > 15) && w > 0 && h > 0) {

			// Height is ignored: the slide distance and the square mask both use the width.
			size = w;

			TranslateAnimation animIn;
			TranslateAnimation animOut;

			animOut = new TranslateAnimation(0, 0, 0, -size);
			animOut.setDuration(animationDuration);
			animOut.setInterpolator(new AccelerateInterpolator(4));

			setOutAnimation(animOut);

			animIn = new TranslateAnimation(0, 0, size, 0);
			animIn.setDuration(animationDuration);
			// The new child waits until the old one has left, so with 800 ms a flip lasts 1600 ms.
			animIn.setStartOffset(animationDuration);
			animIn.setInterpolator(new DecelerateInterpolator(4));
			animIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) { }
			});

			setInAnimation(animIn);

			clear();

			maskBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

			Canvas maskCanvas = new Canvas(maskBitmap);
			Paint paint = new Paint();

			paint.setAntiAlias(true);
			// Transparent square, then an opaque circle of radius size/2 at its centre; size 200
			// gives radius 100 at (100, 100).
			paint.setARGB(0, 0, 0, 0);
			maskCanvas.drawRect(0, 0, size, size, paint);

			paint.setARGB(255, 0, 0, 0);
			maskCanvas.drawCircle(size / 2.0F, size / 2.0F, size / 2.0F, paint);
		}

		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void clear() {
		if (maskBitmap != null) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
	}

	public boolean isAnimation() {
		return animating;
	}

}
