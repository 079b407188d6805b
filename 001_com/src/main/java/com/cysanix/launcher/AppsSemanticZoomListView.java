/*
 * Shows the zoomed-out all-apps index as a vertical list with one row per non-empty section. Each
 * row shows the section's title or icon and its item count. setAppsSemanticZoomSections orders the
 * sections and refreshes the adapter, which reads the same list. Opening the zoom scrolls the
 * chosen section to just above the middle. Taps from the list's item click or from a clickable row
 * reach notifyItemSelected, which reports the position and section to the zoom listener.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.AppSectionHelper.AppSection;
import com.cysanix.launcher.ZoomView.ZoomListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppsSemanticZoomListView extends ListView implements SemanticZoomView {
	private LayoutInflater inflater;
	private ListAdapter2 adapter = new ListAdapter2();
	private ZoomListener zoomListener;
	private List<AppSection> sections;

	public AppsSemanticZoomListView(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
		setAdapter(adapter);
		setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				notifyItemSelected(position);
			}
		});
		setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
		setClipToPadding(false);
		setVerticalFadingEdgeEnabled(true);

		// 23 dp of padding, and the same 23 dp as an empty gap between rows because the divider
		// drawable is removed; at density 2 that is 46 px.
		float density = getResources().getDisplayMetrics().density;
		int padding = (int)(23 * density);
		setPadding(padding, padding, padding, padding);
		
		setDivider(null);
		setDividerHeight(padding);
	}
	
	@Override
	public void setAppsSemanticZoomSections(List<AppSection> sections) {
		ArrayList<AppSection> sortedSections = new ArrayList<AppSection>();
		ArrayList<AppSection> folderSections = new ArrayList<AppSection>();
		ArrayList<AppSection> appSections = new ArrayList<AppSection>();
		for (AppSection section : sections) {
			if (section.items.size() > 0) {
				if (section.items.get(0) instanceof FolderInfo)
					folderSections.add(section);
				else
					appSections.add(section);
			}
		}
		// 앱 섹션 설트
		final String locale = Locale.getDefault().getLanguage();
		try {
			Collections.sort(appSections, AppSectionHelper.getSectionComparator(locale));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		sortedSections.addAll(folderSections);
		sortedSections.addAll(appSections);
		this.sections = sortedSections;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAppsZoomOpen(boolean accuratePosition, int sectionIndex) {
		Log.d("AppsSemanticZoomListView", "onAppsZoomOpen(" + accuratePosition + ", " + sectionIndex + ")");
		// With no sections, or before any are set, nothing scrolls.
		if (adapter.getCount() > 0) {
			if (sectionIndex < 0 || sectionIndex >= adapter.getCount()) sectionIndex = 0;	// valid

			// The height is taken from the layout params of a freshly inflated row, not from a row
			// on screen.
			int groupHeight = adapter.getView(sectionIndex, null, this).getLayoutParams().height;
			// The offset is half of the leftover height minus one row. A 1000 px parent with 200
			// px rows gives 400 − 200 = 200, so the target row sits one row above centre.
			smoothScrollToPositionFromTop(sectionIndex, (((View)getParent()).getHeight() - groupHeight) / 2 - groupHeight * 1, 0);
		}
	}

	@Override
	public void onAppsZoomClose(boolean fromMainPage) {
	}

	@Override
	public void setAppsZoomListener(ZoomListener zoomListener) {
		this.zoomListener = zoomListener;
	}

	@Override
	public int getSavedInstanceScrollState() {
		// Roughly the middle visible row: first visible 3 with 7 children gives 3 + 3 = 6.
		return getFirstVisiblePosition() + getChildCount() / 2;
	}

	/**
	 * Attached only to clickable rows, which would swallow the list's item click. A row whose
	 * section is no longer in the list is ignored, and the report runs after the current touch
	 * handling.
	 */
	OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Object section = v.getTag();
			final int position = sections.indexOf(section);
			if (position != -1) {
				post(new Runnable() {
					public void run() {
						notifyItemSelected(position);
					}
				});
			}
		}
	};
	
	private void notifyItemSelected(final int position) {
		if (zoomListener != null)
			zoomListener.onAppsZoomItemClick(position, sections.get(position), false);
	}
	
	class ListAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
			return sections == null ? 0 : sections.size();
		}

		@Override
		public Object getItem(int position) {
			return sections == null || sections.size() < 1 ? null : sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppSection section = sections.get(position);
			View view;
			if (convertView == null) {
				view = inflater.inflate(R.layout.allapps_semantic_zoom_list_item, parent, false);
				
				if (view.isClickable()) {
					view.setOnClickListener(itemClickListener);
				}
			}
			else 
				view = convertView;

			// bind data 
			view.setTag(section);
			TextView headerTextView = (TextView)view.findViewById(R.id.allapps_semantic_zoom_item_header_text);
			ImageView headerImageView = (ImageView)view.findViewById(R.id.allapps_semantic_zoom_item_header_image);
			TextView contentTextView = (TextView)view.findViewById(R.id.allapps_semantic_zoom_item_header_text2);
			// Only one of title text and icon is visible; the second text shows the item count.
			if (section.iconResId == AppSection.NO_ICON) {
				headerTextView.setVisibility(View.VISIBLE);
				headerImageView.setVisibility(View.GONE);
				headerTextView.setText(section.title);
			}
			else {
				headerTextView.setVisibility(View.GONE);
				headerImageView.setVisibility(View.VISIBLE);
				headerImageView.setImageResource(section.iconResId);
			}
			contentTextView.setText("" + section.items.size());
			
			return view;
		}
		
	};
}
