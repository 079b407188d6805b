/*
 * Shows the listening prompt or the recognised words in one text view, with a loading indicator
 * below it. The text field keeps the words from the last setText. getText returns that field
 * rather than the view, so after onFadeOutUp shows other words, getText still gives the earlier
 * ones.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skt.prod.voice.ui.util.AnimationListener;
import com.skt.prod.voice.ui.util.TextAnim;
import com.skt.prod.voice.ui.widget.LoadingView;

/** The listening screen: the prompt, then the recognised words. */
public class ListenView extends SubView {
	public static final String DEFAULT_MSG = "무엇을 도와드릴까요?";

	private TextView message;
	private LoadingView loading;
	private String text = "";

	public ListenView(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		message = text(24, Color.WHITE);
		content.addView(message);
		loading = new LoadingView(context);
		content.addView(loading);
	}

	public void showDefaultMsg(AnimationListener listener) {
		setText(DEFAULT_MSG, Color.WHITE, new TextAnim.Builder(), listener);
	}

	public void setText(String msg) {
		text = msg;
		message.setText(msg);
	}

	/**
	 * Text and colour are set before the builder starts, so the animation runs on the new words.
	 */
	public void setText(String msg, int color, TextAnim.Builder builder, AnimationListener listener) {
		setText(msg);
		message.setTextColor(color);
		builder.start(message, listener);
	}

	public String getText() {
		return text;
	}

	public void startLoading() {
		loading.setVisibility(View.VISIBLE);
		loading.startLoading();
	}

	@Override
	public void stopLoading() {
		// Stopping also hides the indicator with GONE, so it takes no space. release only stops it
		// and leaves it visible.
		loading.stopLoading();
		loading.setVisibility(View.GONE);
	}

	@Override
	public void release() {
		loading.stopLoading();
	}

	/** The words move up and fade out; the listener hears the end. */
	public void onFadeOutUp(String msg, int color, int duration, AnimationListener listener) {
		message.setText(msg);
		message.setTextColor(color);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(message, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(message, "translationY", 0f, -message.getHeight()));
		set.setDuration(duration);
		if (listener != null) set.addListener(listener);
		set.start();
	}

	@Override
	public boolean handleBackkeyEvent() {
		// Returns true for every back key, whatever the screen shows.
		return true;
	}
}
