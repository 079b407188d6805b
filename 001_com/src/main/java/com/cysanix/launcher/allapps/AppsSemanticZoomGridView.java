/*
 * Grid of section tiles for jumping through all apps: one tile per app group plus one for folders,
 * each showing a label or a folder icon and an item count. setData rebuilds the section list,
 * refreshes the adapter, and picks the column count and tile size from the number of sections.
 * Tapping a tile passes its key to a UserActionListener. SectionAdapter reads the shared sections
 * list and the chosen tile settings, so its views reflect the latest setData call.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AppsSemanticZoomGridView extends GridView implements AppsDataReceiver {

    /**
     * Both are set by setData and read by getView; until the first setData call they are 0 and
     * false.
     */
    private int itemHeight = 0;
    private boolean useLargeItems = false;

    /**
     * Inclusive upper bounds on the section count for the 3- and 4-column layouts.
     */
    private final int threeColumnLimit = 12;
    private final int fourColumnLimit = 24;

    private LayoutInflater inflater;
    /**
     * Each entry maps exactly one key, the section label, to its item count; the folder section
     * uses an empty key.
     */
    private ArrayList<HashMap<String, Integer>> sections = new ArrayList<HashMap<String, Integer>>();
    private UserActionListener userActionListener;

    public AppsSemanticZoomGridView(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setClipToPadding(false);
        setVerticalFadingEdgeEnabled(true);
        // Padding and spacing are 15 dp each, scaled by density, so at density 2 they are 30 px.
        float dp = getResources().getDisplayMetrics().density;
        int padding = (int) (15 * dp);
        setPadding(padding, padding, padding, padding);
        int horizontalSpacing = (int) (15 * dp);
        setHorizontalSpacing(horizontalSpacing);
        setVerticalSpacing(horizontalSpacing);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setData(HashMap<String, ArrayList<AppInfo>> appsMap, ArrayList<FolderInfo> folders) {
        sections.clear();
        // The folder section is added only when there is at least one folder, and it comes ahead
        // of the sorted app keys.
        if (null != folders && folders.size() > 0) {
            HashMap<String, Integer> item = new HashMap<String, Integer>();
            item.put("", folders.size());
            sections.add(item);
        }
        if (null != appsMap && appsMap.size() > 0) {
            ArrayList<String> keys = new ArrayList<String>(appsMap.keySet());
            Collections.sort(keys, LauncherModel.getStringComparator());
            for (String key : keys) {
                HashMap<String, Integer> item = new HashMap<String, Integer>();
                // The count is the size of that key's app list.
                item.put(key, appsMap.get(key).size());
                sections.add(item);
            }
        }

        // The adapter is created once and reused, so later calls only notify it of the rebuilt
        // sections.
        if (getAdapter() == null) {
            setAdapter(new SectionAdapter());
        } else {
            ((SectionAdapter)getAdapter()).notifyDataSetChanged();
        }

        float dp = getResources().getDisplayMetrics().density;
        int sectionsCount = sections.size();
        // With 15 sections, 15 exceeds 12 but not 24, giving 4 columns of 70 dp large tiles. No
        // data at all gives 0 sections and the 3-column layout.
        if (sectionsCount <= threeColumnLimit) {
            setNumColumns(3);
            itemHeight = (int) (100 * dp);
            useLargeItems = true;
        } else if (sectionsCount <= fourColumnLimit) {
            setNumColumns(4);
            itemHeight = (int) (70 * dp);
            useLargeItems = true;
        } else {
            setNumColumns(5);
            itemHeight = (int) (55 * dp);
            useLargeItems = false;
        }
    }

    public void setUserActionListener(UserActionListener actionListener) {
        userActionListener = actionListener;
    }

    private View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null != userActionListener) {
                // A tile without a tag is reported with the empty key, the same value the folder
                // section uses.
                userActionListener.moveToSection((null == view.getTag() ? "" : view.getTag().toString()));
            }
        }
    };

    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sections.size();
        }

        @Override
        public HashMap<String, Integer> getItem(int i) {
            return sections.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View convertView = view;
            if (convertView == null) {
                // The large or small layout is chosen only when a view is first inflated; recycled
                // views are reused as they are.
                if (useLargeItems) {
                    convertView = inflater.inflate(R.layout.allapps_semantic_zoom_grid_item_large, viewGroup, false);
                } else {
                    convertView = inflater.inflate(R.layout.allapps_semantic_zoom_grid_item, viewGroup, false);
                }
            }

            convertView.setOnClickListener(sectionClickListener);

            TextView headerText = (TextView) convertView.findViewById(R.id.allapps_semantic_zoom_item_header_text);
            ImageView headerImage = (ImageView) convertView.findViewById(R.id.allapps_semantic_zoom_item_header_image);
            TextView countText = (TextView) convertView.findViewById(R.id.allapps_semantic_zoom_item_header_text2);

            HashMap<String, Integer> data = getItem(i);

            // The tag carries the section key that the click listener reports. Taking element 0
            // relies on each map holding one entry.
            convertView.setTag(data.keySet().toArray()[0].toString());
            // An empty key marks the folder section, which shows the folder image instead of text.
            if (TextUtils.isEmpty(data.keySet().toArray()[0].toString())) {
                headerText.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                headerImage.setImageResource(R.drawable.ic_semantic_folder);
            } else {
                headerText.setVisibility(View.VISIBLE);
                headerImage.setVisibility(View.GONE);
                headerText.setText("" + data.keySet().toArray()[0]);
            }

            countText.setText("" + data.values().toArray()[0]);
            // The minimum height is reapplied on every bind, so it follows the latest setData
            // choice.
            convertView.setMinimumHeight(itemHeight);

            return convertView;
        }
    }

    public interface UserActionListener {
        void moveToSection(String section);
    }
}
