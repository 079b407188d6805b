package com.skt.prod.voice.ui.widget.list.app;

public interface ItemClickListener {
	void onItemClick(int position);
}
