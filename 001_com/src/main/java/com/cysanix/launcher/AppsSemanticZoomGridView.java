/*
 * Shows the zoomed-out all-apps index as a grid with one cell per non-empty section. Each cell
 * shows the section's title or icon and its item count. setAppsSemanticZoomSections must run
 * first. It orders the sections, picks the column count and cell height, and refreshes the
 * adapter, which reads the same sections list, largeItems and itemMinHeight. A tap reaches
 * notifyItemSelected either through the grid's item click or through a clickable cell's own
 * listener, and it reports the section's position and object to the zoom listener.
 */
package com.cysanix.launcher;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.AppSectionHelper.AppSection;
import com.cysanix.launcher.ZoomView.ZoomListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AppsSemanticZoomGridView extends GridView implements SemanticZoomView {
	private LayoutInflater inflater;
	private GridAdapter adapter = new GridAdapter();
	private ZoomListener zoomListener;
	private List<AppSection> sections;
	/**
	 * Minimum cell height in pixels. It is set together with the column count and also used to
	 * centre the target cell when the zoom opens.
	 */
	private int itemMinHeight = 0;
	private boolean largeItems = false;

	public AppsSemanticZoomGridView(Context context) {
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
		
		// 15 dp of padding on every side and 15 dp between cells; at density 2 both come to 30 px.
		float density = getResources().getDisplayMetrics().density;
		int padding = (int)(15 * density);
		setPadding(padding, padding, padding, padding);
		int space = (int)(15 * density);
		setHorizontalSpacing(space);
		setVerticalSpacing(space);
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

		boolean isLargeMode = false;
		float density = getResources().getDisplayMetrics().density;
		// Fewer sections get fewer, taller cells. 12 sections give 3 columns of 100 dp cells,
		// which is 4 rows. 20 give 4 columns of 70 dp, and 25 or more give 5 columns of 55 dp in
		// the small layout.
		if (this.sections.size() < 13) {
			this.setNumColumns(3);
			itemMinHeight = (int)(100f * density);
			isLargeMode = true;
		}
		else if (this.sections.size() < 25) {
			this.setNumColumns(4);
			itemMinHeight = (int)(70 * density);
			isLargeMode = true;
		}
		else { 
			this.setNumColumns(5); 
			itemMinHeight = (int)(55 * density);
			isLargeMode = false;
		}
		
		// This is read when a cell is inflated and also decides the view type, so a recycled view
		// is reused only by cells of the same layout.
		largeItems = isLargeMode;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onAppsZoomOpen(boolean accuratePosition, int sectionIndex) {
		Log.d("AppsSemanticZoomGridView", "onAppsZoomOpen(" + accuratePosition + ", " + sectionIndex + ")");
		// sections must already be set, because its size is read here.
		if (sectionIndex < 0 || sectionIndex >= sections.size()) sectionIndex = 0;	// valid

		int groupHeight = this.itemMinHeight;	// 그룹 최소 높이 
		// The cell's top goes to (parent height − itemMinHeight) / 2, so a cell of minimum height
		// sits centred. A 1000 px parent and a 200 px itemMinHeight give 400 px.
		smoothScrollToPositionFromTop(sectionIndex, (((View)getParent()).getHeight() - groupHeight) / 2, 0);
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
		// Roughly the middle visible position: first visible 6 with 9 children gives 6 + 4 = 10.
		return getFirstVisiblePosition() + getChildCount() / 2;
	}

	/**
	 * Set only on cells whose root is clickable, because such a view takes the touch and the
	 * grid's item click would not fire. The tagged section is looked up in the current list, so a
	 * cell bound to a section that is no longer there is ignored. The report is posted so that it
	 * runs after the current touch handling.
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
	
	class GridAdapter extends BaseAdapter {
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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return largeItems ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppSection section = sections.get(position);
			View view;
			if (convertView == null) {
				if (largeItems)
					view = inflater.inflate(R.layout.allapps_semantic_zoom_grid_item_large, parent, false);
				else
					view = inflater.inflate(R.layout.allapps_semantic_zoom_grid_item, parent, false);
				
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
			// Only one of title text and icon is visible. The second text always shows the item
			// count, for example "7" for seven apps.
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
			// Applied on every bind, recycled or new, so cells follow the height from the latest
			// section update.
			view.setMinimumHeight(itemMinHeight);

			return view;
		}
		
	};
}
