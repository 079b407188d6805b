/*
 * Vertical slider from 0 to 100, built as a FrameLayout with a draggable thumb image and a text
 * label that follows it. onMeasure derives the track from the padding and the thumb height.
 * dispatchDraw paints the background bar and the filled part below the thumb before the children.
 * Dragging moves the thumb within the track. Each thumb move recomputes progress from the thumb's
 * translation, updates the label and notifies the listener. A progress value set before
 * measurement is held by pendingSync and applied at layout.
 */
package com.cysanix.launcher.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

public class VerticalSeekbar extends FrameLayout {
	
	public interface ProgressChangedListener {
		public void onProgressChanged(VerticalSeekbar seekbar, int progress);
	}
	
	/**
	 * Set in onMeasure; an empty rect tells setProgress that no geometry exists yet.
	 */
	private Rect trackRect = new Rect();
	/**
	 * Reused for every hit test, so a touch allocates nothing.
	 */
	private Rect thumbRect = new Rect();
	
	
	private Drawable barColorDrawable;
	private Drawable barBgDrawable;
	private Drawable controlDrawable;
	
	private ImageView thumbView;
	private TextView valueText;
	
	/**
	 * Thumb top limits used by moveThumbBy. They sit half a thumb above the track ends, so the
	 * thumb's centre runs along the track.
	 */
	private int minThumbY;
	private int maxThumbY;
	private int touchSlop;
	
	private float downX;
	/**
	 * Reset after each applied move, so each move event adds only the distance since the previous
	 * one.
	 */
	private float downY;
	
	private int progress = 0;
	
	private boolean dragging = false;
	private boolean touchingThumb = false;
	
	/**
	 * Stays true until a layout has placed the thumb for the current progress.
	 */
	private boolean pendingSync = true;
	
	private ProgressChangedListener progressListener;

	public VerticalSeekbar(Context context) {
		super(context);
		
		init();
	}
	
	public VerticalSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public VerticalSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		Context context = getContext();
		Resources rs = getResources();
		
		barColorDrawable = rs.getDrawable(R.drawable.theme_bar_color);
		barBgDrawable = rs.getDrawable(R.drawable.theme_bar_bg);
		controlDrawable = rs.getDrawable(R.drawable.theme_btn_control);
		
		
		thumbView = new ImageView(context);
		thumbView.setImageDrawable(controlDrawable);
		addView(thumbView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                		FrameLayout.LayoutParams.WRAP_CONTENT));
		
		valueText = new TextView(context);
		valueText.setText("0");
		valueText.setGravity(19);
		valueText.setTextColor(0xffd883ff);
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32f);
		// The label is as tall as the thumb drawable, so it lines up beside the thumb.
		addView(valueText,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						controlDrawable.getIntrinsicHeight()));
		
		setClickable(true);
		
		ViewConfiguration conf = ViewConfiguration.get(context);
		// Movement within the system touch slop does not start a drag.
		touchSlop = conf.getScaledTouchSlop();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// The track is inset by half a thumb at top and bottom. Height 500, padding 0 and a 60 px
		// thumb give a track from 30 to 470, 440 px tall.
		final int trackTop = getPaddingTop() + thumbView.getMeasuredHeight() / 2;
		final int trackLeft = getPaddingLeft();
		final int trackBottom = getPaddingBottom() + thumbView.getMeasuredHeight() / 2;
		
		trackRect.set(trackLeft, trackTop, trackLeft + thumbView.getMeasuredWidth(), getMeasuredHeight() - trackBottom);
		
		// With a 60 px drawable and that track, the thumb top ranges from 0 to 440.
		minThumbY = trackRect.top - controlDrawable.getIntrinsicHeight() / 2;
		maxThumbY = trackRect.bottom - controlDrawable.getIntrinsicHeight() / 2;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		final int x = thumbView.getRight();
		final int y = thumbView.getTop();
		// Keeps the label to the right of the thumb, level with its top.
		valueText.layout(x, y, x + valueText.getWidth(), y + valueText.getHeight());
		
		if (pendingSync) {
			// Same mapping as setProgress: a 440 px track at progress 25 puts the thumb 330 px
			// below its layout top.
			setThumbY( thumbView.getTop() + ( trackRect.height() - ( trackRect.height() * (progress / 100.0f) ) ) );
			pendingSync = false;
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Rect cr = trackRect;
		
		final int barBgX = trackRect.left + (trackRect.width() - barBgDrawable.getIntrinsicWidth()) / 2;
		barBgDrawable.setBounds(barBgX, cr.top, barBgX + barBgDrawable.getIntrinsicWidth(), cr.bottom);
		barBgDrawable.draw(canvas);
		
		final int barColorX = trackRect.left + (trackRect.width() - barColorDrawable.getIntrinsicWidth()) / 2;
		// The filled bar starts in proportion to progress. At progress 25 with a 440 px track, its
		// top is 330 px down, so the bottom quarter is coloured.
		final int barColorTop = trackRect.top + (int)(trackRect.height() * ( ( 100 - progress ) / 100.0f ));
		barColorDrawable.setBounds(barColorX, barColorTop, barColorX + barColorDrawable.getIntrinsicWidth(), cr.bottom);
		barColorDrawable.draw(canvas);
		
		// Children are drawn after the bars, so the thumb and label sit on top of them.
		super.dispatchDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			
			// Drags start only from a press on the thumb; moves from elsewhere are ignored.
			touchingThumb = isInThumb((int)downX, (int)downY);
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchingThumb = false;
			dragging = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (touchingThumb) {
				int diffY = (int)(event.getY() - downY);
				if (!dragging) {
					if (Math.abs(diffY) > touchSlop) {
						dragging = true;
						// Removes the slop on the first drag step, so the thumb does not jump by
						// the slop distance.
						diffY = diffY > 0 ? diffY - touchSlop : diffY + touchSlop;
					}
				}
				
				if (dragging) {
					moveThumbBy(diffY);
					
					downY = (int)event.getY();
				}
			}
			break;
		}
		
		// Every event is consumed, so the following move and up events keep arriving.
		return true;
	}
	
	private boolean isInThumb(int x, int y) {
		// getX and getY include the translation, so the rect is where the thumb is actually drawn.
		thumbRect.set((int) thumbView.getX(), (int) thumbView.getY(), (int) thumbView.getX() + thumbView.getWidth(), (int) thumbView.getY() + thumbView.getHeight());
		
		boolean contains = thumbRect.contains(x, y);
		
		return contains;
	}
	
	private void moveThumbBy(int dy) {
		setThumbY(Math.max(minThumbY, Math.min(maxThumbY, thumbView.getY() + dy)));
	}
	
	private void setThumbY(float y) {
		thumbView.setY(y);
		valueText.setY(thumbView.getY());
		
		float translateY = thumbView.getTranslationY();
		// Progress comes from the translation. With a 440 px track and a translation of 110, (440
		// - 110) / 440 * 100 = 75; the label shows the value limited to 0..100.
		final int p = (int)(( trackRect.height() - translateY ) / (float)trackRect.height() * 100.0f);
		valueText.setText("" + Math.max(0, Math.min(100, p) ));
		
		progress = p;
		
		invalidate();
		
		if (progressListener != null) {
			progressListener.onProgressChanged(this, progress);
		}
	}
	
	public void setProgress(int progress) {
		// Clamped to 0..100 before it positions the thumb.
		this.progress = Math.max(0, Math.min(100, progress));
		
		// An empty track means the view is not measured yet, so placement waits for onLayout.
		if (!trackRect.isEmpty()) {
			setThumbY( thumbView.getTop() + ( trackRect.height() - ( trackRect.height() * (this.progress / 100.0f) ) ) );
		} else {
			pendingSync = true;
		}
		
		invalidate();
	}
	
	public void setOnSeekbarListener(ProgressChangedListener listener) {
		this.progressListener = listener;
	}
	
	public int getProgress() {
		return progress;
	}
	
}
