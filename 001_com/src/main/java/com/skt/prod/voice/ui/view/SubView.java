package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.skt.prod.voice.ui.util.AnimationListener;

/**
 * One screen of the voice overlay: a column with a title, its content, and the mic and help
 * buttons at the bottom.
 */
public abstract class SubView {
	protected final Context context;
	protected LinearLayout root;
	protected TextView title;
	protected LinearLayout content;
	protected TextView mic;
	protected TextView help;

	protected SubView(Context context) {
		this.context = context;
	}

	public void init() {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setBackgroundColor(0xCC1B1740);
		title = text(22, Color.WHITE);
		root.addView(title);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout bottom = new LinearLayout(context);
		mic = button("마이크");
		help = button("도움말");
		bottom.addView(mic);
		bottom.addView(help);
		root.addView(bottom);
		onInit();
	}

	/** Fills the content of the screen. */
	protected abstract void onInit();

	protected TextView text(int sp, int color) {
		TextView tv = new TextView(context);
		tv.setTextSize(sp);
		tv.setTextColor(color);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	protected TextView button(String label) {
		TextView tv = text(16, Color.WHITE);
		tv.setText(label);
		tv.setBackgroundColor(0xFF856DFF);
		tv.setPadding(24, 12, 24, 12);
		return tv;
	}

	public View getView() {
		return root;
	}

	public void showFaidInAnimation(AnimationListener listener) {
		Animator animator = ObjectAnimator.ofFloat(root, "alpha", 0f, 1f).setDuration(300);
		if (listener != null) animator.addListener(listener);
		animator.start();
	}

	public void setMicListener(View.OnClickListener listener) {
		mic.setOnClickListener(listener);
	}

	public void setHelpListener(View.OnClickListener listener) {
		help.setOnClickListener(listener);
	}

	/** Stops timers and loading when the screen is left. */
	public void release() {
	}

	public void stopLoading() {
	}

	/** True when the screen used the back key itself. */
	public boolean handleBackkeyEvent() {
		return true;
	}
}
