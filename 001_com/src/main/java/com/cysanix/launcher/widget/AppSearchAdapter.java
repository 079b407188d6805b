/*
 * Backs the app search list for the icon widget: each row shows an activity's icon and label. The
 * adapter's filter replaces the contents with the activities whose label matches the typed text.
 * Candidates come from the search activity's full list rather than from the adapter, because
 * publishing results clears and refills the adapter's own list. An empty query shows nothing.
 */
package com.cysanix.launcher.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.HangulMatcher;

import java.util.ArrayList;
import java.util.Locale;

public class AppSearchAdapter extends ArrayAdapter<ResolveInfo> {

	private final Context context;
	private ArrayList<ResolveInfo> items;
	private Filter filter;

	private IconWidgetAppSearchActivity activity;
	private PackageManager packageManager;

	public AppSearchAdapter(Context context, ArrayList<ResolveInfo> objects,
			IconWidgetAppSearchActivity activity) {
		super(context, R.layout.iconwidget_app_search_result_item, objects);
		this.context = context;
		// ArrayAdapter keeps this same list as its backing store, so clear() and addAll() in the
		// filter change what items holds.
		this.items = objects;
		this.activity = activity;

		packageManager = this.context.getPackageManager();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = (inflater.inflate(
				R.layout.iconwidget_app_search_result_item, parent, false));

		ImageView icon = (ImageView) rowView
				.findViewById(R.id.iconwidget_app_search_result_icon);
		TextView label = (TextView) rowView
				.findViewById(R.id.iconwidget_app_search_result_label);

		// If loading the icon or label fails, the error is printed and the row is still returned,
		// possibly without an icon or label.
		try {
			icon.setImageDrawable(items.get(position).loadIcon(packageManager));
			label.setText(items.get(position).loadLabel(packageManager)
					.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rowView;
	}

	@Override
	public Filter getFilter() {
		// Built once and reused, so every getFilter() call returns the same Filter.
		if (filter == null) {
			filter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// An empty query yields an empty result, not the full list.
					if (constraint == null || constraint.length() == 0) {
						filterResults.values = new ArrayList<ResolveInfo>();
						filterResults.count = 0;
					} else {
						ArrayList<ResolveInfo> tFilteredList = new ArrayList<ResolveInfo>();
						// Iterates a copy of the activity's list; Filter calls performFiltering on
						// a worker thread.
						ArrayList<ResolveInfo> tList = (ArrayList<ResolveInfo>) activity
								.getItems().clone();

						for (int i = 0; i < tList.size(); i++) {
							/**
							 * if label matches or contains constraint
							 * (considering lowercase/uppercase)
							 */
							String label = tList.get(i)
									.loadLabel(packageManager).toString();
							String constraint_string = constraint.toString();
							// Three tests are tried in order: the Hangul matcher, then a
							// case-insensitive substring check in lower case, then the same check
							// in upper case. Example: label Camera with query CAM passes the
							// lowercase test.
							if (HangulMatcher.matchString(label,
									constraint_string)
									|| label.toLowerCase(Locale.getDefault())
											.contains(
													constraint_string
															.toLowerCase(Locale
																	.getDefault()))
									|| label.toUpperCase(Locale.getDefault())
											.contains(
													constraint_string
															.toUpperCase(Locale
																	.getDefault()))) {
								tFilteredList.add(tList.get(i));
							}
						}

						filterResults.values = tFilteredList;
						filterResults.count = tFilteredList.size();
					}

					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence contraint,
						FilterResults results) {
					// Runs on the UI thread; clear() empties the backing list before the new
					// matches are added.
					clear();
					if (results != null && results.values != null
							&& results.values instanceof ArrayList<?>)
						addAll((ArrayList<ResolveInfo>) results.values);
					if (getCount() > 0)
						notifyDataSetChanged();
				}

			};
		}

		return filter;
	}
}
