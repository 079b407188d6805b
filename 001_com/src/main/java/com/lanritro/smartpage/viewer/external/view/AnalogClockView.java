/*
 * Animates a three-hand analog clock by reading the wall time once a second and rotating the hour,
 * minute and second images through that second's arc. start creates a Handler whose self-reposting
 * tick calls doRotate every 1000 ms. stop cancels the current animations and drops the Handler,
 * and restartAnimation requeues the tick only while a Handler exists.
 */
package com.lanritro.smartpage.viewer.external.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.viewer.R;

import java.util.Calendar;

public class AnalogClockView extends RelativeLayout {

	private Handler handler;
	private ImageView hourView;
	private ImageView minuteView;
	private ImageView secondView;
	private RotateAnimation secondAnimation;
	private RotateAnimation minuteAnimation;
	private RotateAnimation hourAnimation;

	public AnalogClockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context, attrs);
	}

	public AnalogClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	public AnalogClockView(Context context) {
		super(context);
		initViews(context, null);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Attaching the inflated layout to this view lets the findViewById calls below find the
		// three hand images.
		inflater.inflate(R.layout.view_analog_clock, this);

		hourView = (ImageView) findViewById(R.id.hour_imageview);
		minuteView = (ImageView) findViewById(R.id.min_imageview);
		secondView = (ImageView) findViewById(R.id.second_imageview);

	}

	/**
	 * 시계 시작
	 */
	public void start() {
		// The Handler binds to the calling thread's looper, and a delay of 0 runs the first tick
		// as soon as the queue reaches it.
		handler = new Handler();
		handler.postDelayed(tickRunnable, 0);
	}

	/**
	 * 시계 종료. handler와 animation 을 cancel 한다.
	 */
	public void stop() {
		cancelAnimation(hourAnimation);
		cancelAnimation(minuteAnimation);
		cancelAnimation(secondAnimation);

		if (handler != null) {
			handler.removeCallbacks(tickRunnable);
			handler.removeCallbacksAndMessages(null);

			handler = null;
		}
	}

	private Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {
			doRotate();

			// Reposting itself keeps the one-second cycle going until stop removes it.
			handler.postDelayed(tickRunnable, 1000);
		}
	};

	public void doRotate() {

		try {
			Calendar calendar = Calendar.getInstance();
			int hour = calendar.get(Calendar.HOUR);
			int min = calendar.get(Calendar.MINUTE);
			int sec = calendar.get(Calendar.SECOND);

			float secPos = 6 * sec;
			float nextSecPos = 6 * (sec + 1);
			float minPos = 6 * min;
			// Angles are 6 degrees per second or minute and 30 per hour on the 12-hour HOUR field.
			// At 3:30:15, secPos is 90, nextSecPos is 96, minPos is 180 and hourPos is 90+15=105.
			// The hour hand then runs from 105.125 to about 105.133, the minute hand from 181.5 to
			// 181.6, and the second hand from 90 to 96.
			float hourPos = 30 * hour + minPos / 12;

			hourAnimation = createRotation(hourPos + secPos / 720, hourPos + nextSecPos / 720);
			minuteAnimation = createRotation(minPos + secPos / 60, minPos + nextSecPos / 60);
			secondAnimation = createRotation(secPos, nextSecPos);

			hourView.startAnimation(hourAnimation);
			minuteView.startAnimation(minuteAnimation);
			secondView.startAnimation(secondAnimation);

		} catch (Exception e) {
			Log.e("AnalogClockView", e.toString());
		}
	}

	private RotateAnimation createRotation(float startPos, float endPos) {
		RotateAnimation anim = new RotateAnimation(startPos, endPos, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1000);
		// A linear interpolator, a 1000 ms duration and fill-after make each hand move through
		// exactly one second's arc and hold the end angle until the next tick's animation replaces
		// it.
		anim.setFillAfter(true);

		return anim;
	}

	protected void cancelAnimation(Animation anim) {
		if (anim != null) {
			anim.cancel();
		}
	}

	/**
	 * 멈춰있는 시계 재시작 시 사용
	 */
	public void restartAnimation() {
		// This only acts between start and stop, and removing the tick first keeps a single one
		// queued.
		if (handler != null) {
			handler.removeCallbacks(tickRunnable);
			handler.postDelayed(tickRunnable, 1);
		}
	}
}
