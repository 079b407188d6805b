/*
 * A ListView that shows one row per section of the app list, each row holding a section key and
 * its item count. setData rebuilds the row list: a folder row comes first when there are folders,
 * then the app sections sorted with the launcher's string comparator. It then installs or
 * refreshes the inner adapter. initFirstPosition scrolls to a section, and tapping a row sends
 * that row's key to the SectionListener. The folder row is stored under an empty key, so the
 * adapter and the click listener both treat an empty key as the folder entry.
 */
package com.cysanix.launcher.allapps;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AppsSemanticZoomListView extends ListView implements AppsDataReceiver {

    public interface SectionListener {
        void moveToSection(String section);
    }

    private SectionListener sectionListener;
    /**
     * Each map holds exactly one entry, section key to item count, and the list order is the
     * display order.
     */
    private ArrayList<HashMap<String, Integer>> sectionItems = new ArrayList<HashMap<String, Integer>>();
    private LayoutInflater inflater;

    public AppsSemanticZoomListView(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);

        setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        setClipToPadding(false);
        setVerticalFadingEdgeEnabled(true);

        // The 23dp spacing is converted to pixels: at density 2.0 it is 46px, used as padding on
        // every side and as the gap between rows.
        int padding = (int) (getResources().getDisplayMetrics().density * 23);

        setPadding(padding, padding, padding, padding);
        // With no divider drawable, the divider height only spaces the rows apart and no line is
        // drawn.
        setDivider(null);
        setDividerHeight(padding);

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setData(HashMap<String, ArrayList<AppInfo>> allAppsDatas, ArrayList<FolderInfo> folders) {
        // Cleared first so that repeated calls replace the rows instead of appending to them.
        sectionItems.clear();

        if(folders != null && folders.size() > 0) {
            HashMap<String, Integer> item = new HashMap<String, Integer>();
            item.put("", folders.size());
            sectionItems.add(item);
        }

        if(allAppsDatas != null && allAppsDatas.size() > 0) {
            // HashMap key order is unspecified, so the keys are copied and sorted to give a stable
            // section order.
            ArrayList<String> keys = new ArrayList<String>(allAppsDatas.keySet());
            Collections.sort(keys, LauncherModel.getStringComparator());

            for(String key : keys) {
                HashMap<String, Integer> item = new HashMap<String, Integer>();
                item.put(key, allAppsDatas.get(key).size());

                sectionItems.add(item);
            }
        }

        // The first call installs the adapter; later calls only notify it, because it reads
        // sectionItems directly.
        if(getAdapter() == null) {
            setAdapter(new SectionAdapter());
        } else {
            ((SectionAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Needs setData to have run first, since it reads getAdapter(), and the parent must already be
     * laid out for its height to be meaningful.
     */
    public void initFirstPosition(String firstSection) {
        int position = 0;

        if(!TextUtils.isEmpty(firstSection)) {
            // indexOfSection returns -1 for an unknown section, which is clamped to 0 so the list
            // falls back to the first row.
            position = Math.max(0, indexOfSection(firstSection));
        }

        // A throwaway row is built only to read the height declared in its layout params.
        View view = getAdapter().getView(position, null, this);
        int viewHeight = view.getLayoutParams().height;
        // Offset example: parent height 1000 and row height 100 give (1000 - 100) / 2 - 100 = 350
        // pixels from the top, with a duration of 0.
        smoothScrollToPositionFromTop(position, (((View) getParent()).getHeight() - viewHeight) / 2 - viewHeight, 0);
    }

    /**
     * Shared by every row; it reads the tag that getView sets to the row's section key.
     */
    private View.OnClickListener sectionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(sectionListener != null) {
                sectionListener.moveToSection(v.getTag() == null? "" : v.getTag().toString());
            }
        }
    };

    /**
     * Linear search that returns the first row whose map contains the key, or -1 if none does.
     */
    private int indexOfSection(String section) {
        int position = -1;

        for(int i = 0; i < sectionItems.size(); i++) {
            HashMap<String, Integer> item = sectionItems.get(i);

            if(item.containsKey(section)) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void setUserActionListener(SectionListener listener) {
        this.sectionListener = listener;
    }

    private class SectionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return sectionItems.size();
        }

        @Override
        public HashMap<String, Integer> getItem(int position) {
            return sectionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if(view == null) {
                view = inflater.inflate(R.layout.allapps_semantic_zoom_list_item, parent, false);
            }

            // The listener and tag are reapplied on every bind, so a recycled row always reports
            // its current section.
            view.setOnClickListener(sectionClickListener);

            TextView textView = (TextView) view.findViewById(R.id.allapps_semantic_zoom_item_header_text);
            ImageView imageView = (ImageView) view.findViewById(R.id.allapps_semantic_zoom_item_header_image);
            TextView textView2 = (TextView) view.findViewById(R.id.allapps_semantic_zoom_item_header_text2);

            HashMap<String, Integer> item = getItem(position);

            // Each map has a single entry, so element 0 of the key set is the row's only key.
            view.setTag(item.keySet().toArray()[0].toString());

            // An empty key marks the folder row, which shows the folder icon instead of a text
            // header.
            if(TextUtils.isEmpty(item.keySet().toArray()[0].toString())) {
                textView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                imageView.setImageResource(R.drawable.ic_semantic_folder);
            } else {
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);

                textView.setText("" + item.keySet().toArray()[0]);
            }

            // The second text shows the count stored as the map's single value.
            textView2.setText("" + item.values().toArray()[0]);

            return view;
        }
    }
}
