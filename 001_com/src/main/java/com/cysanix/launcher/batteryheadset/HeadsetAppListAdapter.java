/*
 * Shows app items in a grid with a checkbox each, where the list view owns the checked state and
 * checking is capped at maxChecked. The caller's list stays the full set, and the adapter holds
 * its own copy. The filter clears that copy, refills it with items whose title or alias match the
 * query, and resizes the list view to fit the rows. Icons are loaded on first display and cached
 * on the item.
 */
package com.cysanix.launcher.batteryheadset;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.HangulMatcher;

import java.util.ArrayList;

public class HeadsetAppListAdapter extends ArrayAdapter<LaunchItemInfo> {
    private Context context;
    private AbsListView listView;
    private LayoutInflater inflater;
    private ArrayList<LaunchItemInfo> items;
    private Filter filter;
    private boolean hideCheckBoxes;

    private int maxChecked;

    private class ViewHolder {
        ImageView icon;
        TextView  title;
        CheckBox  checkBox;
    }

    public HeadsetAppListAdapter(Context context, ArrayList<LaunchItemInfo> items, AbsListView listView, int maxChecked) {
        this(context, items, listView, maxChecked, false);
    }

    public HeadsetAppListAdapter(Context context, ArrayList<LaunchItemInfo> items, AbsListView listView, int maxChecked, boolean hideCheckBoxes) {
        // Passes a fresh list to the superclass and copies the items in. That way clear() during
        // filtering never empties the caller's list, which the filter and getCheckedObjects keep
        // using.
        super(context, 0, new ArrayList<LaunchItemInfo>());
        this.context       = context;
        this.inflater      = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items         = items;
        this.addAll(items);
        this.listView      = listView;
        this.maxChecked    = maxChecked;
        this.hideCheckBoxes = hideCheckBoxes;
    }

    public int getCheckedObjects() {
        int count = 0;
        for (LaunchItemInfo item : items) {
            // Positions come from the shown (maybe filtered) list, as the list view's do; an item
            // filtered out has none.
            if (listView.isItemChecked(getPosition(item)))
                count++;
        }
        return count;
    }

    /**
     * The adapter is full once the list view's checked count reaches maxChecked. isEnabled then
     * keeps only checked rows selectable, so those can still be unchecked while the others are
     * blocked.
     */
    public boolean isFull() {
        return (listView.getCheckedItemCount() >= maxChecked);
    }

    @Override
    public boolean isEnabled(int position) {
        return (listView.isItemChecked(position) || !isFull());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        TextView  title;
        CheckBox  checkBox;

        ViewGroup itemView;
        if (convertView == null) {
            itemView = (ViewGroup) inflater.inflate(R.layout.headset_app_grid_item, parent, false);
            icon     = (ImageView) itemView.findViewById(R.id.icon);
            title    = (TextView)  itemView.findViewById(R.id.dialog_widget_hide_grid_item_text);
            checkBox = (CheckBox)  itemView.findViewById(android.R.id.checkbox);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.icon = icon;
            viewHolder.title = title;
            viewHolder.checkBox = checkBox;
            itemView.setTag(viewHolder);
        } else {
            itemView = (ViewGroup) convertView;
            icon     = ((ViewHolder) itemView.getTag()).icon;
            title    = ((ViewHolder) itemView.getTag()).title;
            checkBox = ((ViewHolder) itemView.getTag()).checkBox;
        }

        LaunchItemInfo item = getItem(position);

        Bitmap iconBitmap = item.icon;

        // The icon is loaded from ri only while item.icon is null, then stored back on the item so
        // later binds reuse it. It stays null if loading or rendering fails.
        if ((iconBitmap == null) && (item.ri != null)) {
            Drawable drawable = item.ri.loadIcon(context.getPackageManager());
            if (drawable != null)
                iconBitmap = AppIconUtils.createIconBitmap(drawable, context);
        }

        item.icon = iconBitmap;
        icon.setImageBitmap(iconBitmap);
        
        // Each bind pushes the item's haveToBeChecked flag into the list view. The title greys out
        // like isEnabled, except that it uses this flag rather than the list view's state.
        boolean checked = item.haveToBeChecked;
        title.setText(item.title);
        title.setEnabled(!isFull() || checked);

        if (hideCheckBoxes) {
	        checkBox.setVisibility(View.GONE);
        } else {
	        checkBox.setVisibility(View.VISIBLE);
	        listView.setItemChecked(position, checked);
        }
        return itemView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected void publishResults(CharSequence modifyString, FilterResults results) {
                    clear();
                    if (results != null && results.values != null && results.values instanceof ArrayList) {
                        addAll((ArrayList) results.values);
                    }

                    if (getCount() > 0) {
                        notifyDataSetInvalidated();
                    }

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
                    // Lays out four items per row at 85 dp each, scaled by the activity's density:
                    // 10 items give (10+3)/4 = 3 rows, which is 255 dp. The context must be a
                    // HeadsetAppPickerActivity and the list view must sit in a LinearLayout.
                    int rowCount = 85 * ((getCount()+3) / 4);
                    int height = (int) (rowCount * ((HeadsetAppPickerActivity) context).getDensity());
                    params.height = height;
                    listView.setLayoutParams(params);
                }

                @Override
                protected FilterResults performFiltering(CharSequence modifyString) {
                    FilterResults results = new FilterResults();

                    if (modifyString == null || modifyString.length() == 0) {
                        ArrayList<LaunchItemInfo> arrayList = (ArrayList<LaunchItemInfo>) items.clone();
                        results.values = arrayList;
                        results.count  = arrayList.size();
                        return results;
                    }

                    ArrayList<LaunchItemInfo>  copiedItems = (ArrayList<LaunchItemInfo>) items.clone();

                    ArrayList<LaunchItemInfo>  filteredList = new ArrayList<LaunchItemInfo>();
                    for (LaunchItemInfo item : copiedItems) {
                        if (item == null)
                            continue;

                        String title = item.title.toString();
                        String titleAlias = (item.titleAlias != null) ? item.titleAlias.toString() : null;
                        String query = (String) modifyString;

                        if (HangulMatcher.matchStringIgnoreCase(title, query) || HangulMatcher.matchStringIgnoreCase(titleAlias, query))
                            filteredList.add(item);
                    }
                    results.values = filteredList;
                    results.count  = filteredList.size();

                    return results;
                }
            };
        }

        return this.filter;
    }
}
