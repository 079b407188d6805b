package com.cysanix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * The root view of the Launcher: it holds the workspace, the dock and the overlays, hands touches
 * to the DragController while a drag runs, and animates dropped views into place.
 */
public class DragLayer extends FrameLayout {
	public static final int ANIMATION_END_DISAPPEAR = 0;
	public static final int ANIMATION_END_FADE_OUT = 1;
	public static final int ANIMATION_END_REMAIN_VISIBLE = 2;

	private Launcher launcher;
	private DragController dragController;
	private final int[] tmpXY = new int[2];

	private ValueAnimator dropAnim;
	private View dropView;

	/** The resize frames shown around items that can be resized, and the one being dragged. */
	private final java.util.ArrayList<ItemResizeFrame> resizeFrames = new java.util.ArrayList<ItemResizeFrame>();
	private ItemResizeFrame currentResizeFrame;
	private int xDown;
	private int yDown;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMotionEventSplittingEnabled(false);
	}

	public void setup(Launcher launcher, DragController dragController) {
		this.launcher = launcher;
		this.dragController = dragController;
	}

	/**
	 * A child's position in the layer: x, y, width and height, when customPosition is set.
	 */
	public static class DragLayerParams extends FrameLayout.LayoutParams {
		public int x, y;
		public boolean customPosition = false;

		public DragLayerParams(int width, int height) {
			super(width, height);
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getWidth() {
			return width;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getHeight() {
			return height;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getX() {
			return x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public int getY() {
			return y;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams flp = child.getLayoutParams();
			if (flp instanceof DragLayerParams) {
				DragLayerParams lp = (DragLayerParams) flp;
				if (lp.customPosition) {
					child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
				}
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (dragController != null && dragController.dispatchKeyEvent(event))
				|| super.dispatchKeyEvent(event);
	}

	/**
	 * Shows a resize frame around itemView (of itemInfo, in cellLayout): dragging its edges
	 * changes the item's span.
	 */
	public void addResizeFrame(ItemInfo itemInfo, View itemView, CellLayout cellLayout) {
		ItemResizeFrame frame = new ItemResizeFrame(getContext(), itemInfo, itemView, cellLayout, this);
		DragLayerParams lp = new DragLayerParams(-1, -1);
		lp.customPosition = true;
		addView(frame, lp);
		resizeFrames.add(frame);
		frame.updateBounds(false);
	}

	public void clearAllResizeFrames() {
		for (ItemResizeFrame frame : resizeFrames) {
			frame.endTempCoords();
			removeView(frame);
		}
		resizeFrames.clear();
		currentResizeFrame = null;
	}

	public boolean hasResizeFrames() {
		return !resizeFrames.isEmpty();
	}

	/** A touch on a frame's edge starts resizing; a touch elsewhere takes the frames away. */
	private boolean handleResizeTouchDown(MotionEvent ev) {
		Rect hitRect = new Rect();
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		for (ItemResizeFrame frame : resizeFrames) {
			frame.getHitRect(hitRect);
			if (hitRect.contains(x, y) && frame.beginResizeAt(x - frame.getLeft(), y - frame.getTop())) {
				currentResizeFrame = frame;
				xDown = x;
				yDown = y;
				requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		clearAllResizeFrames();
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (launcher != null) {
				launcher.dismissHelpContentView();
			}
			if (!resizeFrames.isEmpty() && handleResizeTouchDown(ev)) {
				return true;
			}
		}
		if (dragController != null && dragController.onInterceptTouchEvent(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (currentResizeFrame != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				currentResizeFrame.resizeTo(x - xDown, y - yDown);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The span reached is settled, then saved; the frame starts over from it.
				currentResizeFrame.resizeTo(x - xDown, y - yDown);
				currentResizeFrame.finishResize();
				currentResizeFrame.commitResize(x - xDown, y - yDown);
				currentResizeFrame.resetResize();
				currentResizeFrame = null;
				break;
			}
			return true;
		}
		if (dragController != null && dragController.isDragging()) {
			return dragController.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * The rectangle of descendant in this layer's coordinates.
	 */
	public float getDescendantRectRelativeToSelf(View descendant, Rect r) {
		tmpXY[0] = 0;
		tmpXY[1] = 0;
		float scale = getDescendantCoordRelativeToSelf(descendant, tmpXY);
		r.set(tmpXY[0], tmpXY[1], (int) (tmpXY[0] + scale * descendant.getWidth()),
				(int) (tmpXY[1] + scale * descendant.getHeight()));
		return scale;
	}

	public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
		return Utilities.getDescendantCoordRelativeToParent(descendant, this, coord, false);
	}

	/** Maps coord from this layer into descendant's coordinates; returns the scale between them. */
	public float mapCoordInSelfToDescendent(View descendant, int[] coord) {
		return Utilities.mapCoordInSelfToDescendent(descendant, this, coord);
	}

	/** Where child lies in this layer, into loc; returns the scale between them. */
	public float getLocationInDragLayer(View child, int[] loc) {
		loc[0] = 0;
		loc[1] = 0;
		return getDescendantCoordRelativeToSelf(child, loc);
	}

	/**
	 * The rectangle of a direct child (such as a DragView) in this layer, without its scale.
	 */
	public void getViewRectRelativeToSelf(View v, Rect r) {
		int[] loc = new int[2];
		getLocationInWindow(loc);
		int x = loc[0];
		int y = loc[1];

		v.getLocationInWindow(loc);
		int vX = loc[0];
		int vY = loc[1];

		int left = vX - x;
		int top = vY - y;
		r.set(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
	}

	/** The rectangle of v in this layer; false, with r unchanged, when v is not inside the layer. */
	public boolean getViewRect(View v, Rect r) {
		if (!isDescendant(v)) {
			return false;
		}
		getDescendantRectRelativeToSelf(v, r);
		return true;
	}

	/** Whether v is this layer or lies inside it. */
	public boolean isDescendant(View v) {
		Object p = v;
		while (p instanceof View) {
			if (p == this) {
				return true;
			}
			p = ((View) p).getParent();
		}
		return false;
	}

	/**
	 * A picture of v put into this layer at its top-left, for animateView to move.
	 */
	public View createDropView(View v) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, v.getWidth()),
				Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		android.widget.ImageView clone = new android.widget.ImageView(getContext());
		clone.setImageBitmap(b);
		return addAnimationView(clone, v.getWidth(), v.getHeight());
	}

	/**
	 * A copy of iconView's picture put into this layer at its top-left, for animateView to move.
	 */
	public View addUserAnimationView(android.widget.ImageView iconView) {
		android.widget.ImageView copy = new android.widget.ImageView(getContext());
		copy.setImageDrawable(iconView.getDrawable());
		copy.setScaleType(iconView.getScaleType());
		return addAnimationView(copy, iconView.getWidth(), iconView.getHeight());
	}

	private View addAnimationView(View view, int width, int height) {
		DragLayerParams lp = new DragLayerParams(width, height);
		lp.customPosition = true;
		addView(view, lp);
		return view;
	}

	/** The view being animated by animateView, or null. */
	public View getAnimatedView() {
		return dropView;
	}

	public void clearAnimatedView() {
		if (dropAnim != null) {
			dropAnim.cancel();
		}
		if (dropView != null && dropView instanceof DragView) {
			((DragView) dropView).remove();
		}
		dropView = null;
		invalidate();
	}

	/**
	 * Moves the drag view onto child, where the dropped item now shows, and removes it there.
	 */
	public void animateViewIntoPosition(DragView dragView, final View child, final Runnable onFinishAnimationRunnable,
			View anchorView) {
		Rect from = new Rect();
		getViewRectRelativeToSelf(dragView, from);
		Rect to = new Rect();
		float scale = getDescendantRectRelativeToSelf(child, to);
		// The drag view is centred on the child's place.
		int toX = to.left - Math.round((dragView.getMeasuredWidth() - to.width()) / 2f);
		int toY = to.top - Math.round((dragView.getMeasuredHeight() - to.height()) / 2f);
		to.set(toX, toY, toX + dragView.getMeasuredWidth(), toY + dragView.getMeasuredHeight());
		child.setVisibility(INVISIBLE);
		Runnable onComplete = new Runnable() {
			@Override
			public void run() {
				child.setVisibility(VISIBLE);
				if (onFinishAnimationRunnable != null) {
					onFinishAnimationRunnable.run();
				}
			}
		};
		animateView(dragView, from, to, 1f, 1f, 1f, scale, scale, -1, null, null, onComplete,
				ANIMATION_END_DISAPPEAR, anchorView);
	}

	public void animateViewIntoPosition(DragView dragView, View child, Runnable onFinishAnimationRunnable) {
		animateViewIntoPosition(dragView, child, onFinishAnimationRunnable, null);
	}

	/**
	 * Moves the drag view so that its top left lands on pos (in this layer), scaling it to scaleX x
	 * scaleY and fading it to alpha; a duration below 0 picks one from the distance.
	 */
	public void animateViewIntoPosition(DragView dragView, final int[] pos, float alpha, float scaleX, float scaleY,
			int animationEndStyle, Runnable onFinishRunnable, int duration) {
		Rect from = new Rect();
		getViewRectRelativeToSelf(dragView, from);
		Rect to = new Rect(pos[0], pos[1], pos[0] + from.width(), pos[1] + from.height());
		animateView(dragView, from, to, alpha, 1f, 1f, scaleX, scaleY, duration, null, null, onFinishRunnable,
				animationEndStyle, null);
	}

	/**
	 * Moves view (a child of this layer) from the rectangle from to to, scaling it from the initial
	 * to the final scale and fading it to finalAlpha. A duration below 0 picks one from the
	 * distance.
	 */
	public void animateView(final View view, final Rect from, final Rect to, final float finalAlpha,
			final float initScaleX, final float initScaleY, final float finalScaleX, final float finalScaleY,
			int duration, final Interpolator motionInterpolator, final Interpolator alphaInterpolator,
			Runnable onCompleteRunnable, int animationEndStyle, View anchorView) {
		float dist = (float) Math.hypot(to.left - from.left, to.top - from.top);
		if (duration < 0) {
			duration = dist < 150 ? 200 : Math.min(400, Math.round(200 + dist / 4));
		}
		final TimeInterpolator interpolator = motionInterpolator != null ? motionInterpolator
				: new DecelerateInterpolator(1.5f);
		final float initAlpha = view.getAlpha();
		AnimatorUpdateListener updateCb = new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				float alphaPercent = alphaInterpolator == null ? percent
						: alphaInterpolator.getInterpolation(percent);
				float motionPercent = interpolator.getInterpolation(percent);
				view.setTranslationX(from.left + (to.left - from.left) * motionPercent);
				view.setTranslationY(from.top + (to.top - from.top) * motionPercent);
				view.setScaleX(initScaleX + (finalScaleX - initScaleX) * percent);
				view.setScaleY(initScaleY + (finalScaleY - initScaleY) * percent);
				view.setAlpha(initAlpha + (finalAlpha - initAlpha) * alphaPercent);
			}
		};
		animateView(view, updateCb, duration, null, onCompleteRunnable, animationEndStyle, anchorView);
	}

	public void animateView(final View view, AnimatorUpdateListener updateCb, int duration,
			TimeInterpolator interpolator, final Runnable onCompleteRunnable, final int animationEndStyle,
			View anchorView) {
		if (dropAnim != null) {
			dropAnim.cancel();
		}
		dropView = view;
		dropAnim = ValueAnimator.ofFloat(0f, 1f);
		dropAnim.setDuration(duration);
		if (interpolator != null) {
			dropAnim.setInterpolator(interpolator);
		}
		dropAnim.addUpdateListener(updateCb);
		dropAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (onCompleteRunnable != null) {
					onCompleteRunnable.run();
				}
				if (animationEndStyle != ANIMATION_END_REMAIN_VISIBLE && view.getParent() == DragLayer.this) {
					removeView(view);
				}
				if (dropView == view) {
					dropView = null;
				}
			}
		});
		dropAnim.start();
	}
}
