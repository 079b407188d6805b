/*
 * Shows the debug log lines in a RecyclerView, one code-built TextView per row. add appends a
 * LogData and reports only the new last position, so rows already on screen are not bound again.
 * onBindViewHolder writes "type : msg" and colours the row from the item's colour string.
 */
package com.skt.prod.voice.ui.recycler.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skt.prod.voice.ui.recycler.model.LogData;

import java.util.ArrayList;

/** The log lines, each "tag : message" in its colour. */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> {
	private final Context context;
	private final ArrayList<LogData> items = new ArrayList<LogData>();

	static class Holder extends RecyclerView.ViewHolder {
		final TextView text;

		Holder(TextView text) {
			super(text);
			this.text = text;
		}
	}

	public LogAdapter(Context context) {
		this.context = context;
	}

	public void add(LogData data) {
		items.add(data);
		notifyItemInserted(items.size() - 1);
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The row is built in code with no layout file, and setTextSize treats 12 as sp.
		TextView tv = new TextView(context);
		tv.setTextSize(12);
		return new Holder(tv);
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		LogData data = items.get(position);
		holder.text.setText(data.type + " : " + data.msg);
		try {
			// A colour that Color.parseColor rejects, such as "#12", throws
			// IllegalArgumentException, and the row falls back to white instead of crashing the
			// list.
			holder.text.setTextColor(Color.parseColor(data.color));
		} catch (IllegalArgumentException e) {
			holder.text.setTextColor(Color.WHITE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
