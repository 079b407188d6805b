/*
 * Lists every launchable activity, sorted by label, and lets the user pick one. onActivityCreated
 * loads the apps from the package manager, wraps them in AppListAdapter and attaches the adapter
 * to the list view, which getListView binds lazily from the framework list_content layout. The
 * adapter keeps the full list separate from the rows it shows, so its filter can narrow the rows
 * for a search string and later restore them. A click turns the chosen row into a result intent
 * for the host activity and then finishes that activity.
 */
package com.cysanix.launcher.usersettings;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.IconCache;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.usersettings.AppColumns.AppColumn;
import com.cysanix.launcher.util.HangulMatcher;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ChooseAppFragment extends Fragment {
    private final String fragmentTag = "ChooseAppFragment2";
    private AbsListView listView;
    private ListAdapter listAdapter;
    /**
     * Installed by ensureListView and replaced in onActivityCreated.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((AbsListView) parent, view, position, id);
        }
    };
    /**
     * Full app list built by loadLaunchableApps; the adapter keeps this same list as its
     * unfiltered source.
     */
    private ArrayList<AppColumn> appItems = new ArrayList<AppColumn>();

    public ChooseAppFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // android.R.layout.list_content supplies a list with id android.R.id.list, which
        // ensureListView looks up.
        View root = inflater.inflate(android.R.layout.list_content, container, false);

        return root;
    }

    /**
     * Returns the list view, binding it from the content view on first use.
     */

    public AbsListView getListView() {
        ensureListView();

        return listView;
    }

    /**
     * Sets the adapter that supplies the list's items.
     */
    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }

    /**
     * Binds the list on the first call only. It throws IllegalStateException before the view from
     * onCreateView exists, and a RuntimeException if android.R.id.list is not an AbsListView.
     */
    private void ensureListView() {
        if (listView != null) {
            return;
        }

        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        View rawListView = root.findViewById(android.R.id.list);
        if (!(rawListView instanceof AbsListView)) {
            throw new RuntimeException("AbsListView must be given");
        }

        listView = (AbsListView)rawListView;
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replaces the listener set in ensureListView. It writes back the checked state the list
        // already holds for the row, then hands the click to onListItemClick.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean checked = getListView().isItemChecked(position);
                getListView().setItemChecked(position, checked);
                onListItemClick(getListView(), view, position, id);
            }
        });
        
        // The apps must be loaded before the adapter is built, because the constructor copies
        // appItems into the shown rows.
        loadLaunchableApps();
        setListAdapter(new AppListAdapter(getActivity(), appItems, getListView()));
    }

    public static class AppListAdapter extends ArrayAdapter<AppColumn> {
        private ArrayList<AppColumn> items;
        private LayoutInflater layoutInflater;
        private Context context;
        private IconCache iconCache;
        private AbsListView listView;
        private Filter filter;

        public AppListAdapter(Context context, List<AppColumn> objects, AbsListView listView)
        {
            // The superclass gets its own empty list to show, while items stays the full source,
            // so filtering the shown rows never loses apps. The objects argument must be an
            // ArrayList, or the cast below throws.
            super(context, 0, new ArrayList<AppColumn>());

            this.context = context;
            this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.iconCache = LauncherApp.getInstance().getIconCache();
            this.items = (ArrayList<AppColumn>)objects;
            this.listView = listView;

            addAll(items);
        }

        public int getCheckedObjects() {
            int count = 0;

            for (AppColumn appItem : items) {
                // getPosition scans the shown (maybe filtered) list for each item, so the cost
                // grows with the square of the app count; an item filtered out counts as unchecked.
                count += (listView.isItemChecked(getPosition(appItem)))  ? 1 : 0;
            }

            return count;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup row = null;
            ImageView iconView;
            TextView titleView;

            // Rows are recycled. A new row stores its icon and title views in a ViewHolder tag, so
            // reused rows skip the lookups.
            if (convertView == null) {
                row = (ViewGroup) layoutInflater.inflate(R.layout.preference_list_item, parent, false);
                iconView = (ImageView) row.findViewById(android.R.id.icon);
                titleView = (TextView) row.findViewById(android.R.id.title);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.iconView = iconView;
                viewHolder.titleView = titleView;

                row.setTag(viewHolder);
            } else {
                row = (ViewGroup) convertView;
                iconView = ((ViewHolder) row.getTag()).iconView;
                titleView = ((ViewHolder) row.getTag()).titleView;
            }

            AppColumn appItem = getItem(position);

            // Icon sources are tried in order: the bitmap already on the item, the icon cache, the
            // activity's own icon drawn to a bitmap, and finally the cache's default icon. The
            // result is stored on the item so later binds reuse it.
            Bitmap iconBitmap = appItem.icon;

            if (iconBitmap == null && iconCache != null && appItem.ri != null) {
                iconBitmap = iconCache.getIcon(appItem.cn, appItem.ri, null);
            }

            if (iconBitmap == null && appItem.ri != null) {
                Drawable iconDrawable = appItem.ri.loadIcon(context.getPackageManager());
                if (iconDrawable != null) {
                    iconBitmap = Utilities.createIconBitmap(iconDrawable, context);
                }
            }

            if (iconBitmap == null && iconCache != null) {
                iconBitmap = iconCache.getDefaultIcon();
            }

            appItem.icon = iconBitmap;

            iconView.setImageBitmap(iconBitmap);
            titleView.setText(appItem.title);

            return row;
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later search.
            if (filter == null)
                filter = new Filter() {

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Runs on the UI thread. The shown rows are replaced with the result, and
                        // the full list in items is left untouched.
                        clear();

                        if (results != null) {
                            if (results.values != null) {
                                if (results.values instanceof ArrayList) {
                                    addAll((ArrayList<AppColumn>)results.values);
                                }
                            }
                        }

                        if (getCount() > 0) {
                            notifyDataSetInvalidated();
                        }
                    }

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        // Runs on a worker thread and reads items through a copy. A null or empty
                        // query returns every app.
                        final FilterResults filterResults = new FilterResults();

                        if (constraint == null || constraint.length() == 0) {
                            ArrayList<AppColumn> arrayList = (ArrayList<AppColumn>)items.clone();
                            filterResults.values = arrayList;
                            filterResults.count = arrayList.size();

                            return filterResults;
                        }

                        ArrayList<AppColumn> arrayList = (ArrayList<AppColumn>)items.clone();
                        ArrayList<AppColumn> matchedArrayList = new ArrayList<>();

                        for (AppColumn appItem : arrayList) {
                            if (appItem == null) {
                                continue;
                            }

                            String appItemLabel = appItem.title.toString();

                            // A title matches through HangulMatcher, or when it contains the query
                            // regardless of case. For example, the query "cal" matches "Calendar"
                            // once both are lowercased. Null items are skipped.
                            if (HangulMatcher.matchString(appItemLabel, constraint.toString())
                                    || appItemLabel.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))
                                    || appItemLabel.toUpperCase(Locale.getDefault()).contains(constraint.toString().toUpperCase(Locale.getDefault()))) {
                                matchedArrayList.add(appItem);
                            }
                        }

                        filterResults.values = matchedArrayList;
                        filterResults.count = matchedArrayList.size();

                        return filterResults;
                    }
                };

            return filter;
        }

        private class ViewHolder {
            ImageView iconView;
            TextView titleView;
        }
    }

    private void loadLaunchableApps() {
        appItems.clear();
        // Every activity that answers MAIN with the LAUNCHER category becomes one item, so an app
        // with two launcher activities appears twice.
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = getActivity().getPackageManager();

        getActivity().getPackageName();
        List<ResolveInfo> ril = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo ri : ril) {
            AppColumn ac = new AppColumn();

            ac.title = ri.loadLabel(pm);
            // Falls back to the activity's class name when no label loads.
            if (ac.title == null) {
                ac.title = ri.activityInfo.name;
            }

            ac.ri = ri;
            ac.cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);

            appItems.add(ac);
        }

        // Sorted with the default locale's Collator; null items and null titles sort ahead of
        // titled ones.
        Collections.sort(appItems, new Comparator<AppColumn>() {
            @Override
            public int compare(AppColumn o1, AppColumn o2) {
                if (o1 == null) {
                    return -1;
                }

                if (o2 == null) {
                    return 1;
                }

                if (o1.title == null) {
                    return -1;
                }

                if (o2.title == null) {
                    return 1;
                }

                return Collator.getInstance().compare(o1.title, o2.title);
            }
        });
    }

    /**
     * The item is read from the list's current adapter, so the position refers to the filtered
     * rows on screen.
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {

        Intent resultIntent = new Intent();

        AppColumn appItem = (AppColumn) l.getAdapter().getItem(position);

        if( appItem != null ) {

            String name = "";
            if( appItem.title != null ) {
                name = appItem.title.toString();
            }

            // The launch intent is sent as a URI string from toUri(0), which Intent.parseUri can
            // turn back into an intent. The name is empty when the item has no title.
            resultIntent.putExtra("appIntent", AppInfo.makeIntentFromComponentName(appItem.cn, Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0));

            resultIntent.putExtra("appName", name);

            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        } else {
            // A null item returns a cancelled result instead; the activity finishes in both cases.
            getActivity().setResult(Activity.RESULT_CANCELED, resultIntent);
        }

        getActivity().finish();
    }
}
