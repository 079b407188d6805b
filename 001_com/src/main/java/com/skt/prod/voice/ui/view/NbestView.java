/*
 * Lists the choices for an ambiguous command: app names for APP, or contacts with call and message
 * buttons for CALL. setConfig picks the title and must run before onInit. A tap reports only the
 * row's position in the list it came from, so the caller maps it back to its own items. The
 * handlers read the listener fields at tap time, so a listener can be set before or after the rows
 * are added.
 */
package com.skt.prod.voice.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skt.prod.voice.ui.data.CallItem;
import com.skt.prod.voice.ui.data.NbestItem;
import com.skt.prod.voice.ui.widget.list.app.ItemClickListener;
import com.skt.prod.voice.ui.widget.list.call.CallType;
import com.skt.prod.voice.ui.widget.list.call.ClickListener;

import java.util.ArrayList;

/** The list to choose from: apps to open, or contacts to call or message. */
public class NbestView extends SubView {
	public enum Type { APP, CALL }

	private Type type;
	private ItemClickListener appListener;
	private ClickListener callListener;

	public NbestView(Context context) {
		super(context);
	}

	public void setConfig(Type type) {
		this.type = type;
	}

	@Override
	protected void onInit() {
		title.setText(type == Type.APP ? "어떤 앱을 실행할까요?" : "누구에게 연락할까요?");
	}

	/**
	 * Hands out the row container itself, so callers can reach or change the row views directly.
	 */
	public LinearLayout getList() {
		return content;
	}

	public void setAppList(ArrayList<NbestItem> list) {
		for (int i = 0; i < list.size(); i++) {
			// The index is copied into a final variable for the click handler. A tap on the third
			// row reports 2.
			final int position = i;
			TextView item = text(18, Color.WHITE);
			item.setText(list.get(i).mAppName);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps made while no listener is set are ignored.
					if (appListener != null) appListener.onItemClick(position);
				}
			});
			content.addView(item);
		}
	}

	public void setAppItemClickListener(ItemClickListener listener) {
		appListener = listener;
	}

	public void setCallList(ArrayList<CallItem> list) {
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			// Each contact row holds the name with its number and two buttons. Both buttons report
			// the same position and differ only in DIAL or SMS.
			LinearLayout row = new LinearLayout(context);
			TextView name = text(18, Color.WHITE);
			name.setText(list.get(i).getName() + " " + list.get(i).getPhoneNumber());
			TextView dial = button("전화");
			TextView sms = button("문자");
			dial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callListener != null) callListener.onClickListener(CallType.DIAL, position);
				}
			});
			sms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callListener != null) callListener.onClickListener(CallType.SMS, position);
				}
			});
			row.addView(name);
			row.addView(dial);
			row.addView(sms);
			content.addView(row);
		}
	}

	public void setCallItemClickListenr(ClickListener listener) {
		callListener = listener;
	}
}
