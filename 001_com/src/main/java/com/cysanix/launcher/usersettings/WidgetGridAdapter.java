/*
 * Shows widget entries in a grid with an icon, a title and an optional checkbox, limits how many
 * can be checked, and filters entries by title or alias. The constructor keeps the caller's list
 * in items as the master list, while the adapter holds its own copy. This lets the filter replace
 * the shown entries, and an empty constraint restores them all. Checked state lives in the
 * AbsListView: getView pushes each item's haveToBeChecked flag into it, and isEnabled and isFull
 * read it back to block new checks once maxCheckedCount is reached.
 */
package com.cysanix.launcher.usersettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.HangulMatcher;

import java.util.ArrayList;

public class WidgetGridAdapter extends ArrayAdapter<WidgetGridAdapter.WidgetItem> {
	
	public static class WidgetItem {
        /**
         * A ResolveInfo holds the activity info corresponding to an activity
         * that can handle the intent described by the IntentFilter that
         * matched.
         */
        public ResolveInfo resolveInfo;
     
        /**
         * The title for widget
         */
		public CharSequence title;
        /**
         * A second name that the filter matches besides title; it may be null.
         */
        public CharSequence titleAlias;
        
        /**
         * The component's name
         */
        public ComponentName componentName;
        
        /**
         * The component's icon
         */
        public Bitmap icon;
        
        /**
         * The component's intent
         */
        public Intent intent;
        
        public String intentDescription;
        public int isInTargetFolder = 0;
        
        /**
         * Flag that indicates if we have to check this entry 
         */
        public boolean haveToBeChecked = false;
        
        /** Widget type*/
        public int isPlanetShortcut = 0;
	}

    private Context context; 
    private ArrayList<WidgetItem> items;
    private AbsListView listView;
    private Filter filter;
    private IconCache iconCache;
    private LayoutInflater inflater;
    private int maxCheckedCount;
    private boolean hideCheckBoxes;

	public WidgetGridAdapter(Context context, ArrayList<WidgetItem> items, AbsListView listView, int maxCheckedCount) {
		this(context, items, listView, maxCheckedCount, false);
	}

	public WidgetGridAdapter(Context context, ArrayList<WidgetItem> items, AbsListView listView, int maxCheckedCount, boolean hideCheckBoxes) {
		// A fresh list is given to super, so clear and addAll on the adapter change only the shown
		// entries and never items.
		super(context, 0, new ArrayList<WidgetItem>());
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconCache = LauncherApp.getInstance().getIconCache();
		this.items = items;
		addAll(items);
		this.listView = listView;
		this.maxCheckedCount = maxCheckedCount;
		this.hideCheckBoxes = hideCheckBoxes;
	}
	
	/**
	 * Counts the master items whose shown position is checked in the list view.
	 */
	public int getCheckedObjects() {
		int checkedObjects = 0;
		for(WidgetItem item: items) {
			// Positions come from the shown (maybe filtered) list, as the list view's are; an item
			// filtered out has none, and an item listed twice maps to its first place.
			if(listView.isItemChecked(getPosition(item))) {
				checkedObjects++;
			}
		}
		return checkedObjects;
	}

	@Override
	public boolean isEnabled(int position) {
		// Once the grid is full, only positions already checked stay enabled, so the user can
		// uncheck but not add. With maxCheckedCount 3 and three items checked, an unchecked cell
		// is disabled.
		return listView.isItemChecked(position) || !isFull();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * A maxCheckedCount of 0 makes the grid full from the start.
	 */
	public boolean isFull() {
		return listView.getCheckedItemCount() >= maxCheckedCount;
	}

	/**
	 * Private class that handles the view strategy
	 */
	private class GridViewHolder {
		TextView titleView;
		ImageView iconView;
		CheckBox checkBox;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup item;
		ImageView iconView;
		TextView titleView;
		CheckBox checkBox;
		
		// A recycled view is taken to come from this adapter's own layout, so its tag is read as a
		// GridViewHolder.
		if (convertView == null) {
			item = (ViewGroup)inflater.inflate(R.layout.dialog_widget_grid_item, parent, false);
			iconView = (ImageView) item.findViewById(R.id.icon);
			titleView = (TextView) item.findViewById(R.id.dialog_widget_hide_grid_item_text);
			checkBox = (CheckBox) item.findViewById(android.R.id.checkbox);
			
			GridViewHolder holder = new GridViewHolder(); 						
			holder.iconView = iconView;
    		holder.titleView = titleView;
    		holder.checkBox = checkBox;
    		item.setTag(holder);
		} else {
			item = (ViewGroup) convertView;
			iconView = ((GridViewHolder) item.getTag()).iconView;
			titleView = ((GridViewHolder) item.getTag()).titleView;
			checkBox = ((GridViewHolder) item.getTag()).checkBox;
		}

		/*** Manage the icon */
		WidgetItem widgetItem = getItem(position);
		Bitmap icon = widgetItem.icon;
		// The icon falls back in order: the item's own icon, the icon cache, the resolve info's
		// icon from the package manager, then the cache's default icon.
		if (icon == null && iconCache != null && widgetItem.resolveInfo != null) {
			icon = iconCache.getIcon(widgetItem.componentName, widgetItem.resolveInfo, null);
		}
		
		// not in the icon cache: build the icon from the resolve info
		if (icon== null && widgetItem.resolveInfo != null) {
			Drawable drawable = widgetItem.resolveInfo.loadIcon(context.getPackageManager());
						
			if (drawable != null)
				icon = Utilities.createIconBitmap(drawable, context);
		}
		
		if (icon == null && iconCache != null) {
			icon =  iconCache.getDefaultIcon();
		}
		// Stored back on the item, so later binds of the same item skip the lookups.
		widgetItem.icon = icon;
		iconView.setImageBitmap(icon);
		boolean checked = widgetItem.haveToBeChecked;
		/* end manage icon */
		
		/*** Manage the title */
		titleView.setText(widgetItem.title);
		// Follows the same rule as isEnabled, but uses haveToBeChecked instead of the list view's
		// checked state.
		titleView.setEnabled(!isFull() || checked);
		
		if(hideCheckBoxes) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// On every bind, the item's flag sets the checked state, so a check made in the list
			// view is replaced when the cell is redrawn unless haveToBeChecked was updated as
			// well.
			listView.setItemChecked(position, checked);
		}
		
		return item;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// clear and addAll change only the adapter's copy; items stays intact.
					clear();
					if (results != null && results.values != null && results.values instanceof ArrayList<?>) {
						addAll((ArrayList<WidgetItem>) results.values);
					}
					
					// With no matches, the view is not invalidated, so an empty result gets only
					// the change notification from clear.
					if (getCount() > 0) {
						notifyDataSetInvalidated();
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults oReturn = new FilterResults();

					// on empty constraint list all items
					if (constraint == null || constraint.length() == 0) {
						// Filtering runs on a worker thread, so it works on a clone of items
						// rather than on the list itself.
						ArrayList<WidgetItem> contactClone = (ArrayList<WidgetItem>) items
								.clone();
						oReturn.values = contactClone;
						oReturn.count = contactClone.size();
					} else {
						// make list of items matching the constraint by title or alias
						ArrayList<WidgetItem> contactClone = (ArrayList<WidgetItem>) items.clone();
						ArrayList<WidgetItem> constraintContact = new ArrayList<WidgetItem>();

						for (WidgetItem widgetItem : contactClone) {
							if (widgetItem != null) {
								// The title is expected to be non-null. The alias may be null and
								// is passed to the matcher as is. The constraint is cast to String
								// for matching.
								String cons = widgetItem.title.toString();
								String consAlias = widgetItem.titleAlias != null ? widgetItem.titleAlias.toString() : null;
								if (HangulMatcher.matchStringIgnoreCase(cons, (String)constraint) || 
									HangulMatcher.matchStringIgnoreCase(consAlias, (String)constraint)) {
									constraintContact.add(widgetItem);
								}
							}
						}
						
						oReturn.values = constraintContact;
						oReturn.count = constraintContact.size();
					}

					return oReturn;
				}
			};
		}

		return filter;
	}
	
}
