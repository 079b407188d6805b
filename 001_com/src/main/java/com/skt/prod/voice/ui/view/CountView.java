/*
 * Counts down before a call, showing a name, the remaining seconds and a cancel button. setConfig
 * must run before onInit and showCircleAnimation, since both read the number of seconds. The
 * listener given there is attached to the countdown animator, so it hears when the count reaches
 * zero. Cancelling goes through release, which detaches that listener first.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/** The countdown before a call, which can be cancelled. */
public class CountView extends SubView {
	private int second;
	private Animator.AnimatorListener listener;
	private TextView name;
	private TextView count;
	private TextView cancel;
	private ValueAnimator animator;

	public CountView(Context context) {
		super(context);
	}

	public void setConfig(int second, Animator.AnimatorListener listener) {
		this.second = second;
		this.listener = listener;
	}

	@Override
	protected void onInit() {
		name = text(24, Color.WHITE);
		count = text(40, Color.WHITE);
		count.setText(String.valueOf(second));
		cancel = button("취소");
		content.addView(name);
		content.addView(count);
		content.addView(cancel);
	}

	public void setTextName(String text) {
		name.setText(text);
	}

	public void showCircleAnimation() {
		// The value runs linearly from the given seconds down to 0 over that many seconds, so each
		// number stays about one second. For example, 5 gives 5000 ms. The 1000L keeps the
		// multiplication in long.
		animator = ValueAnimator.ofInt(second, 0);
		animator.setDuration(second * 1000L);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				count.setText(String.valueOf(a.getAnimatedValue()));
			}
		});
		if (listener != null) animator.addListener(listener);
		animator.start();
	}

	public void setCancelListener(final View.OnClickListener cancelListener) {
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the countdown before the caller's cancel handler runs.
				release();
				cancelListener.onClick(v);
			}
		});
	}

	@Override
	public void release() {
		if (animator != null) {
			// The listener is removed before cancel because cancelling an animator also fires its
			// end callback, which the caller would take as a finished count.
			if (listener != null) animator.removeListener(listener);
			animator.cancel();
			animator = null;
		}
	}
}
