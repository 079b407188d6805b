package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/** The help page: every kind of command with an example. */
public class HelpView extends SubView {
	public HelpView(Context context) {
		super(context);
	}

	@Override
	protected void onInit() {
		title.setText("도움말");
		for (String example : IntroduceView.EXAMPLES) {
			TextView tv = text(16, Color.WHITE);
			tv.setText(example);
			content.addView(tv);
		}
		help.setText("닫기");
	}
}
