package com.skt.prod.voice.ui.widget.list.call;

public interface ClickListener {
	void onClickListener(CallType callType, int position);
}
