/*
 * Shows a title and then cycles through the example commands, one every three seconds, on a
 * main-thread handler. startTimer begins the cycle and release stops it. HelpView also reads
 * EXAMPLES.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

/** The introduction: what can be asked, one example after another. */
public class IntroduceView extends SubView {
	static final String[] EXAMPLES = {
			"\"카메라 실행해 줘\"", "\"엄마에게 전화해 줘\"", "\"내일 날씨 어때?\"", "\"뉴욕 지금 몇 시야?\"",
			"\"광복절이 언제야?\"", "\"손전등 켜 줘\"", "\"7시에 알람 맞춰 줘\"", "\"3분 타이머\"", "\"집으로 안내해 줘\""
	};

	private TextView example;
	private int index;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps from the last example back to the first: index 8 of the nine
			// becomes 0.
			index = (index + 1) % EXAMPLES.length;
			example.setText(EXAMPLES[index]);
			// The runnable reposts itself, so the cycle only ends when its callbacks are removed.
			handler.postDelayed(this, 3000);
		}
	};

	public IntroduceView(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		title.setText("이렇게 말해 보세요");
		example = text(20, Color.WHITE);
		example.setText(EXAMPLES[0]);
		content.addView(example);
	}

	public void showTitleAnimation() {
		ObjectAnimator.ofFloat(title, "alpha", 0f, 1f).setDuration(300).start();
	}

	public void startTimer() {
		// Removing first keeps a repeated startTimer from running two chains, which would change
		// the example twice as often.
		handler.removeCallbacks(next);
		handler.postDelayed(next, 3000);
	}

	@Override
	public void release() {
		handler.removeCallbacks(next);
	}
}
