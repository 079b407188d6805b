/*
 * Lists things that can be placed on the hotseat and returns the one the user taps. The fragment's
 * root view must itself be an AbsListView. onActivityCreated sets single choice, installs the
 * click and overscroll listeners, and then fills the adapter with a PlanetShortcut entry followed
 * by every launcher activity except this launcher's own. Those activities are sorted by title and
 * carry aliases looked up in CategoryDatabase. A tap puts an intent and a type into the activity
 * result and finishes the host: type 1 when the item has its own intent, and type 6 for an app
 * component.
 */
package com.cysanix.launcher;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.usersettings.WidgetGridAdapter;
import com.cysanix.launcher.usersettings.WidgetGridAdapter.WidgetItem;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.widget.DetectOverscollGridView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HotseatAppChooseFragment extends Fragment {

    @SuppressWarnings("unused")
    private final String tag = "HotSeatAppChooseFragment";
    
    /**
     * Zero falls back to dialog_widget_grid.
     */
    private int layoutResId;
    
    private AbsListView listView;
    private ListAdapter listAdapter;
    
    /**
     * Installed by ensureListView and later replaced in onActivityCreated; both routes end in
     * onListItemClick.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((AbsListView) parent, v, position, id);
        }
    };
    
    /**
     * Holds the PlanetShortcut item first and the sorted apps after it; addPlanetShortcut clears
     * it on each onActivityCreated.
     */
    private ArrayList<WidgetGridAdapter.WidgetItem> items = new ArrayList<WidgetGridAdapter.WidgetItem>();
    private SparseBooleanArray checkedItems = new SparseBooleanArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        final int layoutId =
                layoutResId > 0 ? layoutResId : R.layout.dialog_widget_grid; 

        // The inflated root must be an AbsListView, or ensureListView throws.
        return inflater.inflate(layoutId, container, false);
    }
    
    /**
     * Get the fragment's list view widget.
     */
    public AbsListView getListView() {
        
        // The list view is found on first use and cached after that.
        ensureListView();
        return listView;
    }
    
    /**
     * Provide the adapter for the list view.
     */
    public void setListAdapter(ListAdapter adapter) {
        
        listAdapter = adapter;
        
        // Before the view is found, the adapter is only stored and not attached.
        if (listView != null) {
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * This method will be called when an item in the list is selected.
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        final WidgetGridAdapter.WidgetItem item = (WidgetGridAdapter.WidgetItem)l.getAdapter().getItem(position);
        
        Intent data = new Intent();
        // An item that already has an intent is returned as-is with type 1. Any other item gets a
        // launcher main intent for its component with type 6.
        if(item.intent != null) {
            data.putExtra("create_hotseat_shortcut_or_application_intent", item.intent);
            data.putExtra("create_hotseat_shortcut_or_application_type", 1);
        } else {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // These are the usual flags for launching an app from a home screen: the app gets its
            // own task, and an existing task is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(item.componentName);
            
            data.putExtra("create_hotseat_shortcut_or_application_intent", intent);
            data.putExtra("create_hotseat_shortcut_or_application_type", 6);
        }
        
        // A single tap ends the picker, so only one item is ever returned.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
    
    private void ensureListView() {
        
        if (listView == null) {
            
            View root = getView();
            // Calling this before onCreateView has returned throws IllegalStateException.
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            
            if (root instanceof AbsListView) {
                listView = (AbsListView) root;
                listView.setOnItemClickListener(itemClickListener);
            } else {
                throw new RuntimeException("AbsListView must be given");
            }
            
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        
        super.onActivityCreated(savedInstanceState);
        
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(getListView(), view, position, id);
            }
        });
        
        AbsListView listView2 = getListView();
        if(listView2 instanceof DetectOverscollGridView) {
            ((DetectOverscollGridView)listView2).setOnOverScrolled(new DetectOverscollGridView.OverscrollListener() {
                
                // Remembers the last unclamped scroll direction: a negative scrollY sets it and a
                // positive one clears it. Reaching the clamped top at scrollY 0 opens search only
                // while it is set and search is not already showing.
                boolean canShowSearch = true;
                
                @Override
                public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
                    
                    // Assumes the host is HotseatAppChooseActivity; any other host would fail this
                    // cast.
                    HotseatAppChooseActivity activity = (HotseatAppChooseActivity)HotseatAppChooseFragment.this.getActivity();
                    
                    if(!clampedY) {
                        if(scrollY < 0) {
                            canShowSearch = true;
                        } else if(scrollY > 0) {
                            canShowSearch = false;
                        }
                    }
                    if(clampedY && scrollY == 0 && !activity.isSearchTabVisible() && canShowSearch) {
                        activity.showSearchTab();
                    }
                }
            });
        }
        
        WidgetGridAdapter adapter = new WidgetGridAdapter(getActivity(), items, getListView(),
                Integer.MAX_VALUE, true);
        setListAdapter(adapter);
        
        // Order matters: addPlanetShortcut clears items before loadInstalledApps appends to it, so
        // the shortcut always comes first.
        addPlanetShortcut();
        loadInstalledApps();

        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }
    
    private void addPlanetShortcut() {
        items.clear();
        final PlanetShortcut planetShortcut = new PlanetShortcut(getActivity());
        // Expects at least one shortcut; get(0) on an empty list throws IndexOutOfBoundsException.
        PlanetShortcut.ShortcutInfo shortcutInfo = planetShortcut.getShortcuts().get(0);
        
        final WidgetItem item = new WidgetItem();
        item.title = getActivity().getResources().getString(shortcutInfo.titleResId);
        
        final ResourceManager hotseatResourceManager = new ResourceManager(((LauncherApplication)getActivity().getApplicationContext()));
        
        // The drawable is loaded through a ResourceManager bound to the application and then
        // turned into a launcher-sized bitmap.
        Bitmap iconBitmap = Utilities.createIconBitmap(hotseatResourceManager.getDrawable(shortcutInfo.iconResId), getActivity());
        item.icon = iconBitmap;
        
        item.intent = planetShortcut.makeShortcut(shortcutInfo);
        items.add(item);
    }
    
    private void loadInstalledApps() {
        
        ArrayList<WidgetItem> installedItems = new ArrayList<WidgetItem>();
        
        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        
        // Query for activities filtered by the
        // intent, this will
        // get all launcher activities.
        List<ResolveInfo> allApps = pm.queryIntentActivities(mainIntent, 0);
        
        // 자신 및 LauncherAlias 를 빼고
        List<ResolveInfo> refinedapps = Utilities.removeItemFromList(packageName, Launcher.class.getName(),
                allApps);
        refinedapps = Utilities.removeItemFromList(packageName, "com.cysanix.launcher.LauncherAlias", refinedapps);
        
        // Collects distinct package names for a single alias lookup, so every activity in one
        // package shares the same alias.
        HashSet<String> packageNames = new HashSet<String>();
        for (ResolveInfo ri : refinedapps) {
            final WidgetItem item = new WidgetItem();
            item.title = ri.loadLabel(pm);
            item.resolveInfo = ri;
            item.componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            
            packageNames.add(ri.activityInfo.packageName);
            installedItems.add(item);
        }

        HashMap<String, String> packageAliasMap = CategoryDatabase.getInstance().getTitleAliases(packageNames);
        // A null map leaves every titleAlias null.
        if(packageAliasMap != null) {
            for(WidgetItem item : installedItems) {
                String alias = packageAliasMap.get(item.componentName.getPackageName());
                item.titleAlias = alias;
            }
        }

        try {
            // Sorts by title, not alias, using the default locale's Collator. If sorting throws,
            // the list keeps query order and is still added.
            Collections.sort(installedItems, new Comparator<WidgetItem>() {
                
                @Override
                public int compare(WidgetItem lhs, WidgetItem rhs) {
                    final Collator collator = Collator.getInstance();
                    return collator.compare(lhs.title, rhs.title);
                }
            });
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Appended after the shortcut that addPlanetShortcut placed first.
        items.addAll(installedItems);

    }
}
