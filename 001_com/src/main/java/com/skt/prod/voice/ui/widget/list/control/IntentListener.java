package com.skt.prod.voice.ui.widget.list.control;

import android.content.Intent;

public interface IntentListener {
	void onClickIntent(Intent intent);
}
