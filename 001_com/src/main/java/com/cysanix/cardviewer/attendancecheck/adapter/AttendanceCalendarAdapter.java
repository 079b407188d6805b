package com.cysanix.cardviewer.attendancecheck.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The month of a check-in event as a grid of days: the first firstDayOffset cells are the blank
 * days before the 1st; each day shows its number and its state ("Y" checked in).
 */
public class AttendanceCalendarAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<String> mStatus;
	private final int mFirstDayOffset;

	public AttendanceCalendarAdapter(Context context, ArrayList<String> status, int firstDayOffset) {
		mContext = context;
		mStatus = status;
		mFirstDayOffset = firstDayOffset;
	}

	@Override
	public int getCount() {
		return mStatus.size();
	}

	@Override
	public Object getItem(int position) {
		return mStatus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		cell.setGravity(Gravity.CENTER);
		String status = mStatus.get(position);
		if (position < mFirstDayOffset || status == null) {
			cell.setText("");
		} else {
			int day = position - mFirstDayOffset + 1;
			cell.setText("Y".equals(status) ? day + " \u2713" : String.valueOf(day));
		}
		return cell;
	}
}
