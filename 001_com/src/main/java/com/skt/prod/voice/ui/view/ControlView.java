/*
 * Lists the device settings a command touched, under a message title. LINK items become buttons
 * and the others plain text. Every row, of either kind, passes its item's intent to the listener
 * from setConfig when tapped.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.skt.prod.voice.ui.widget.item.ControlItem;
import com.skt.prod.voice.ui.widget.list.control.IntentListener;

import java.util.ArrayList;

/** The device settings a command touched; a LINK item opens its settings screen when tapped. */
public class ControlView extends SubView {
	private IntentListener intentListener;

	public ControlView(Context context) {
		super(context);
	}

	public void setConfig(IntentListener listener) {
		intentListener = listener;
	}

	@Override
	protected void onInit() {
	}

	public void setControlList(String msg, ArrayList<ControlItem> list) {
		title.setText(msg == null ? "" : msg);
		for (final ControlItem item : list) {
			// A button gets its title when it is made; a plain text view gets it on the next line,
			// so both kinds show the item's title.
			TextView tv = item.getControlType() == ControlItem.Type.LINK ? button(item.getTitle()) : text(18, Color.WHITE);
			if (item.getControlType() != ControlItem.Type.LINK) tv.setText(item.getTitle());
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intentListener.onClickIntent(item.getIntent());
				}
			});
			content.addView(tv);
		}
	}
}
