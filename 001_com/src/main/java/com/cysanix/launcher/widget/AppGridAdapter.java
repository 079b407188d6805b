/*
 * Lays out a list of resolved activities as a single-choice icon grid, four per row, where each
 * adapter position is a whole row rather than one app. The first topCount items form a top section
 * headed by a settings row. One row holding a search button follows, then the remaining items. A
 * cell tap or a result from the search activity sets selectedIndex and redraws every row; until
 * then the preset index is shown checked. getSelectInfo reports the chosen activity.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;

import java.util.List;

public class AppGridAdapter extends ArrayAdapter<ResolveInfo> {

	private final Context context;
	private List<ResolveInfo> items;

	/**
	 * Cells per row; the row arithmetic below also hardcodes 4, so the two must stay equal.
	 */
	private final int columns = 4;

	/**
	 * topRowCount counts the header row plus the top-section item rows, and is 0 when there is no
	 * top section.
	 */
	private int topCount, topRowCount;

	/**
	 * Both are indexes into items, not row positions; -1 means none.
	 */
	private int presetIndex = -1, selectedIndex = -1;

	public AppGridAdapter(Context context, List<ResolveInfo> objects,
			int topCount, int preset) {
		super(context,
				R.layout.widget_configure_subbody_iconwidget_item_layout,
				objects);
		this.context = context;
		this.items = objects;
		this.topCount = topCount;
		// applyPreset must run after topCount is set, because preset 2 reads it.
		applyPreset(preset);
		this.topRowCount = computeTopRowCount();
	}

	// 0: no preset, 1: first top app, 2: first app in bottom, else unchanged
	private void applyPreset(int preset) {
		switch (preset) {
		case 0:
			presetIndex = -1;
			break;
		case 1:
			presetIndex = 0;
			break;
		case 2:
			presetIndex = topCount; // first app in bottom
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return computeRowCount();
	}

	/**
	 * Example: topCount 5 gives 1 header + 1 full row + 1 partial row = 3; topCount 4 gives 1 + 1
	 * + 0 = 2.
	 */
	private int computeTopRowCount() {
		int count = (topCount == 0) ? 0 : 1 + (topCount / 4)
				+ ((topCount % 4) > 0 ? 1 : 0);
		return count;
	}

	/**
	 * Counts the top rows, one search row, then the bottom rows rounded up. Example: 10 items with
	 * topCount 5 gives 3 + 1 + 1 + 1 = 6, so position 0 is the header, 1-2 are top rows, 3 is
	 * search and 4-5 are bottom rows.
	 */
	private int computeRowCount() {
		return (topRowCount + 1) + ((items.size() - topCount) / 4)
				+ (((items.size() - topCount) % 4) > 0 ? 1 : 0);
	}
	
	/**
	 * Only an explicit selection counts, so while just the preset is shown checked this returns
	 * null.
	 */
	public ResolveInfo getSelectInfo() {
		return selectedIndex != -1 ? items.get(selectedIndex) : null;
	}

	/**
	 * Fills up to four cells from items[startIndex, endIndex); cells past endIndex are left as the
	 * layout inflated them.
	 */
	private void bindRow(LinearLayout layout, int rowPos, int startIndex,
			int endIndex) {
		int index = 0;
		while (index < columns && startIndex < endIndex) {
			final int position = startIndex;
			final CheckedRelativeLayout cell = (CheckedRelativeLayout) layout
					.getChildAt(index);
			cell.setVisibility(View.VISIBLE);
			ImageView iconView = (ImageView) cell
					.findViewById(R.id.widget_configure_subbody_iconwidget_top_item_imageview);
			TextView labelView = (TextView) cell
					.findViewById(R.id.widget_configure_subbody_iconwidget_top_item_textview);

			ResolveInfo info = items.get(startIndex++);
			Drawable icon = info.loadIcon(context.getPackageManager());
			String label = info.loadLabel(context.getPackageManager())
					.toString();

			iconView.setImageDrawable(icon);
			labelView.setText(label);

			// preset is conformed at first
			if (selectedIndex == -1) {
				// With no selection yet, only the preset cell is set, and the other cells keep
				// their inflated checked state.
				if (position == presetIndex) {
					cell.setChecked(true); //conform preset
				}
			} else if (selectedIndex == position) {
				cell.setChecked(true);
			} else {
				cell.setChecked(false);
			}			
				
			// A click records the item index and redraws all rows, so the previously checked cell
			// is cleared by the else branch above.
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cell.setChecked(true);
					selectedIndex = position;
					notifyDataSetChanged();
				}
			});

			index++;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is ignored, so no bound state
		// carries over between positions.
		View rowView = (inflater.inflate(
				R.layout.widget_configure_subbody_iconwidget_item_layout,
				parent, false));

		FrameLayout headerSettingView = (FrameLayout) rowView
				.findViewById(R.id.iconwidget_configure_item_top_layout_container);
		FrameLayout footerSettingView = (FrameLayout) rowView
				.findViewById(R.id.iconwidget_configure_item_bottom_layout_container);
		LinearLayout itemRowView = (LinearLayout) rowView
				.findViewById(R.id.iconwidget_app_list_row_container);
		
		// With topCount 0 this branch is skipped and position 0 becomes the search row.
		if (topCount > 0 && position < topRowCount) {
			// top rows < topRowCount
			if (position == 0) {
				// fisrt row for setting
				headerSettingView.setVisibility(View.VISIBLE);
				footerSettingView.setVisibility(View.GONE);
				itemRowView.setVisibility(View.GONE);
			} else {
				// top apps
				int startIndex = (position - 1) * columns;
				bindRow(itemRowView, position, startIndex, topCount);

				headerSettingView.setVisibility(View.GONE);
				footerSettingView.setVisibility(View.GONE);
				itemRowView.setVisibility(View.VISIBLE);
			}
		} else {
			if (position == topRowCount) {
				// row for search button
				headerSettingView.setVisibility(View.GONE);
				footerSettingView.setVisibility(View.VISIBLE);
				itemRowView.setVisibility(View.GONE);

				ImageView searchBtnView = (ImageView) footerSettingView
						.findViewById(R.id.iconwidget_app_search_btn);
				// Request code 27 is what onActivityResult below checks for; context must be an
				// Activity for the cast.
				searchBtnView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent(context.getApplicationContext(),
								IconWidgetAppSearchActivity.class);
						((Activity) context).startActivityForResult(in, 27);
					}
				});
			} else {
				// hidden rows >= topRowCount +1

				int startIndex = (position - (topRowCount + 1)) * columns
						+ topCount;
				// Example with topCount 5: position 4 gives (4 - 4) * 4 + 5, so the row starts at
				// item 5.
				bindRow(itemRowView, position, startIndex, items.size());

				headerSettingView.setVisibility(View.GONE);
				footerSettingView.setVisibility(View.GONE);
				itemRowView.setVisibility(View.VISIBLE);
			}
		}
		return rowView;
	}

	/**
	 * Matches on both package and activity class name. It returns -1 when the activity is absent,
	 * which clears the selection and shows the preset again.
	 */
	private int findItemIndex(String pkgName, String clsName) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).activityInfo.packageName.equals(pkgName)
					&& items.get(i).activityInfo.name.equals(clsName))
				return i;
		}
		return -1;
	}

	/**
	 * The framework does not deliver results to an adapter, so the hosting activity must forward
	 * its onActivityResult here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 27
				&& resultCode == Activity.RESULT_OK) {

			String pkgName = data.getStringExtra("packageName");
			String clsName = data.getStringExtra("className");

			selectedIndex = findItemIndex(pkgName, clsName);
			notifyDataSetChanged();
		}
	}
}
