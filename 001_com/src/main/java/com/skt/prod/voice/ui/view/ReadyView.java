package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** A message (an error or an answer) that turns into the introduction after a while. */
public class ReadyView extends SubView {
	public interface IntroduceListener {
		void showIntroduce();
	}

	private TextView message;
	private IntroduceListener introduceListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (introduceListener != null) introduceListener.showIntroduce();
		}
	};

	public ReadyView(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		message = text(20, Color.WHITE);
		content.addView(message);
	}

	public void setText(String msg) {
		message.setText(msg);
	}

	public String getText() {
		return message.getText().toString();
	}

	public void startTimer(int seconds) {
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, seconds * 1000L);
	}

	public void setIntroduceListener(IntroduceListener listener) {
		introduceListener = listener;
	}

	@Override
	public void release() {
		handler.removeCallbacks(timeout);
	}

	@Override
	public boolean handleBackkeyEvent() {
		return false;
	}
}
