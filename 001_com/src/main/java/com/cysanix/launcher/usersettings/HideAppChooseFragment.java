/*
 * Fragment that lists launchable apps in a multi-choice grid, where a checked item means the app
 * is hidden. onActivityCreated builds the list in order: loadInstalledApps collects launcher
 * activities and title aliases, then loadAppsData merges in favorites rows marked hidden, sorts
 * the list, and records each position's checked state in checkedStates. Clicks toggle an item's
 * haveToBeChecked flag and push a new count to the UpdateCounterListener. saveResult compares the
 * current flags with that snapshot position by position and hands the hide and show lists to the
 * launcher model.
 */
package com.cysanix.launcher.usersettings;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.LauncherApp;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.R;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.datasource.db.FavoritesDbInfo;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.widget.DetectOverscollGridView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class HideAppChooseFragment extends Fragment {
    private final String logTag = "HideAppChooseFragment";
    private AbsListView gridView;
    private ListAdapter adapter;
    /**
     * Backing list in display order after sorting; its indices must match the keys in
     * checkedStates.
     */
    private ArrayList<WidgetGridAdapter.WidgetItem> apps;
    /**
     * Checked state of each position as loaded, used by saveResult to detect changes.
     */
    private SparseBooleanArray checkedStates;
    private UpdateCounterListener updateCounterListener;

    /**
     * 0 means unset, and onCreateView then falls back to the dialog grid layout.
     */
    private int layoutId;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            HideAppChooseFragment.this.onListItemClick((AbsListView) parent, v, position, id);
        }
    };

    public HideAppChooseFragment() {
        super();
        apps = new ArrayList<WidgetGridAdapter.WidgetItem>();
        checkedStates = new SparseBooleanArray();
    }

    /**
     * Must be called before the view is created to have any effect.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated layout's root must itself be an AbsListView, or ensureListView throws.
        return inflater.inflate(
                layoutId > 0 ? layoutId : R.layout.dialog_widget_grid, container, false);
    }

    public AbsListView getListView() {
        ensureListView();
        return gridView;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (gridView != null) {
            gridView.setAdapter(listAdapter);
        }
    }

    /**
     * Binds gridView lazily from the fragment's root view. It throws IllegalStateException while
     * no view exists and RuntimeException when the root is not an AbsListView.
     */
    private void ensureListView() {
        if (gridView == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            if (root instanceof AbsListView) {
                gridView = (AbsListView) root;
            } else {
                throw new RuntimeException("AbsListView must be given");
            }
            gridView.setOnItemClickListener(itemClickListener);
        }
    }

    public void setUpdateCounterListener(UpdateCounterListener listener) {
        updateCounterListener = listener;
    }

    /**
     * Counts the flagged items and reports them with the total, so 3 flagged among 40 items calls
     * onUpdateCounter(3, 40); it does nothing while no listener is set.
     */
    public void notifyNeedCounterUpdate() {
        if (updateCounterListener != null) {
            int counts = 0;
            for (WidgetGridAdapter.WidgetItem app: apps) {
                if (app.haveToBeChecked) ++counts;
            }
            updateCounterListener.onUpdateCounter(counts, apps.size());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, counter updates are dropped until the activity calls
        // setUpdateCounterListener again in onCreate.
        updateCounterListener = null;
    }

    public void onListItemClick(AbsListView l, View v, int position, long id) {
        // Toggles the item's own flag; the grid's visual check state is tracked separately by
        // CHOICE_MODE_MULTIPLE.
        WidgetGridAdapter.WidgetItem item = (WidgetGridAdapter.WidgetItem) l.getItemAtPosition(position);
        item.haveToBeChecked = !item.haveToBeChecked;
        notifyNeedCounterUpdate();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        // Replaces the click listener installed by ensureListView, routing clicks to the same
        // handler.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HideAppChooseFragment.this.onListItemClick(getListView(), view, position, id);
            }
        });

        AbsListView absListView = getListView();
        if (absListView instanceof DetectOverscollGridView) {
            ((DetectOverscollGridView) absListView).setOnOverScrolled(new DetectOverscollGridView.OverscrollListener() {
                // Remembers the direction of the last unclamped scroll and starts as true, so an
                // overscroll at the very start counts as upward.
                boolean scrolledUp = true;
                @Override
                public void onOverScrolled(int deltaX, int deltaY, boolean clampedX, boolean clampedY) {
                    HideAppChooseActivity activityDialog = ((HideAppChooseActivity) getActivity());
                    if (!clampedY) {
                        if (deltaY < 0) {
                            scrolledUp = true;
                        } else if (deltaY > 0) {
                            scrolledUp = false;
                        }
                    }
                    // Opens the search tab when the scroll is pinned at an edge (clampedY with
                    // deltaY 0) and the last unclamped movement had negative deltaY, that is,
                    // toward the top. The cast assumes the host activity is a
                    // HideAppChooseActivity.
                    if (clampedY && deltaY == 0 && !activityDialog.isSearchTabVisible() && scrolledUp) {
                        activityDialog.showSearchTab();
                    }
                }
            });
        }


        WidgetGridAdapter adapter = new WidgetGridAdapter(getActivity(), apps, getListView(), Integer.MAX_VALUE);
        setListAdapter(adapter);

        // Installed apps must be loaded first, because loadAppsData matches the hidden entries
        // against them before sorting.
        loadInstalledApps();
        loadAppsData();
        adapter.addAll(apps);
        adapter.notifyDataSetChanged();
        notifyNeedCounterUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the counter each time the fragment resumes.
        notifyNeedCounterUpdate();
    }

    private void loadInstalledApps() {
        // Clearing first keeps a repeated call from duplicating entries.
        apps.clear();

        final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final PackageManager packageManager = getActivity().getPackageManager();
        getActivity().getPackageName();
        List<ResolveInfo> allApps = packageManager.queryIntentActivities(mainIntent, 0);
        HashSet<String> installedPackages = new HashSet<String>();
        for (ResolveInfo app: allApps) {
            WidgetGridAdapter.WidgetItem item = new WidgetGridAdapter.WidgetItem();
            item.title = app.loadLabel(packageManager);
            // Falls back to the activity class name when no label is available.
            if (item.title == null) {
                item.title = app.activityInfo.name;
            }
            item.resolveInfo = app;
            item.componentName = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            // The set collects each package once for the alias lookup.
            installedPackages.add(app.activityInfo.packageName);
            apps.add(item);
        }
        // Aliases are looked up per package, so activities from the same package share one alias;
        // a null map leaves every alias unset.
        HashMap<String, String> titleAliases = CategoryDatabase.getInstance().getTitleAliases(installedPackages);
        if (titleAliases != null) {
            for (WidgetGridAdapter.WidgetItem widget: apps) {
                widget.titleAlias = titleAliases.get(widget.componentName.getPackageName());
            }
        }

    }

    /**
     * Queries favorites rows with HIDDEN = 1, ordered by ID. Each row whose intent yields a
     * component becomes a pre-checked item with no resolveInfo or icon. Rows are keyed by their
     * intent string, so duplicate intents collapse into one item, and the result follows HashMap
     * order, not ID order. A null cursor returns an empty list. On an SQLite, illegal-state or
     * illegal-argument exception the error is logged and the items collected so far are returned.
     */
    public ArrayList<WidgetGridAdapter.WidgetItem> loadHideApps() {
        ArrayList<WidgetGridAdapter.WidgetItem> addedApps;
        Cursor c = null;
        HashMap<String, WidgetGridAdapter.WidgetItem> pkgMap = new HashMap<String, WidgetGridAdapter.WidgetItem>();

        try {

            ContentResolver cr = getActivity().getContentResolver();
            Uri uri = FavoritesDbInfo.CONTENT_URI;
            String[] projection = new String[] {
                    FavoritesDbInfo.FavoritesColumn.ID.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName(),
                    FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName(),
            };
            String selection = FavoritesDbInfo.FavoritesColumn.HIDDEN.getFieldName() + "=?";
            String[] selectionArgs = { "1" };
            c = cr.query(uri, projection, selection, selectionArgs, FavoritesDbInfo.FavoritesColumn.ID.getFieldName());
            if (c == null) {
                LauncherLog.w(logTag, "Cursor is null when loading hide apps. Returning empty list");
                return new ArrayList<WidgetGridAdapter.WidgetItem>();
            }

            final int indexTitle = c.getColumnIndexOrThrow(FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName());
            final int indexIntent = c.getColumnIndexOrThrow(FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName());

            ComponentName componentName;
            while (c.moveToNext()) {
                String intentDescription = c.getString(indexIntent);
                componentName = LauncherModel.extractComponentNameFromIntentDescription(intentDescription);
                // Rows whose intent string yields no component are skipped.
                if (componentName != null) {
                    WidgetGridAdapter.WidgetItem item = new WidgetGridAdapter.WidgetItem();
                    item.haveToBeChecked = true;
                    item.componentName = componentName;
                    item.title = c.getString(indexTitle);
                    item.resolveInfo = null;
                    item.icon = null;
                    pkgMap.put(intentDescription, item);
                }
            }
        } catch (SQLiteException sqle) {
            LauncherLog.e(logTag,  "loadHideApps() " + this.toString(), sqle);
        } catch (IllegalStateException ex) {
            LauncherLog.e(logTag,  "loadHideApps() " + this.toString(), ex);
        } catch (IllegalArgumentException ex) {
            LauncherLog.e(logTag,  "loadHideApps() " + this.toString(), ex);
        } finally {
            // The cursor is closed on every path, and errors raised while closing are only logged.
            if (c != null) {
                try {
                    c.close();
                } catch(SQLiteException sqle) {
                    LauncherLog.e(logTag,  "loadHideApps() " + this.toString(), sqle);
                } catch(IllegalStateException ex) {
                    LauncherLog.e(logTag,  "loadHideApps() " + this.toString(), ex);
                } catch (IllegalArgumentException ex) {
                    LauncherLog.e(logTag, "loadHideApps() " + this.toString(), ex);
                }
            }
        }
        addedApps = new ArrayList<WidgetGridAdapter.WidgetItem>(pkgMap.values());
        return addedApps;
    }

    /**
     * A hidden entry whose component equals an installed one (compareTo returns 0) only flags that
     * installed item. Otherwise the entry is appended, so hidden apps that are no longer installed
     * launcher activities still appear and can be unhidden. The search is a linear scan of apps
     * for each hidden entry.
     */
    public void loadAppsData() {
        List<WidgetGridAdapter.WidgetItem> addedApps = loadHideApps();
        ArrayList<WidgetGridAdapter.WidgetItem> appsToAdd = new ArrayList<WidgetGridAdapter.WidgetItem>();
        for (WidgetGridAdapter.WidgetItem item: addedApps) {
            boolean hasItem = false;
            for (WidgetGridAdapter.WidgetItem addedApp : apps) {
                if (addedApp.componentName.compareTo(item.componentName) == 0) {
                    hasItem = true;
                    addedApp.haveToBeChecked = true;
                    break;
                }
            }
            if (!hasItem) {
                appsToAdd.add(item);
            }
        }
        apps.addAll(appsToAdd);

        // Puts checked items before unchecked ones. Within the same state, items are ordered by
        // locale-aware Collator comparison of their titles, with null titles first; a null item
        // also sorts first.
        Collections.sort(apps, new Comparator<WidgetGridAdapter.WidgetItem>() {
            @Override
            public int compare(WidgetGridAdapter.WidgetItem a, WidgetGridAdapter.WidgetItem b) {
                if (a != null) {
                    if (b == null) {
                        return 1;
                    }
                    if ((a.haveToBeChecked && b.haveToBeChecked) || (!a.haveToBeChecked && !b.haveToBeChecked)) {
                        if (a.title != null) {
                            if (b.title != null) {
                                return Collator.getInstance().compare(a.title, b.title);
                            }
                            return 1;
                        }
                        return b.title == null ? 0 : -1;
                    } else {
                        return b.haveToBeChecked ? 1 : -1;
                    }
                }
                return -1;
            }
        });

        // Remember the initial checked states to detect changes on save
        checkedStates.clear();
        int idx=0;
        for (WidgetGridAdapter.WidgetItem item: apps) {
            if (item.haveToBeChecked) {
                // Mirrors each flagged item into the grid's own checked state so the multi-choice
                // view starts in sync.
                getListView().setItemChecked(apps.indexOf(item), true);
            }
            // The snapshot key is the list position, so apps must not be reordered between this
            // point and saveResult.
            checkedStates.put(idx++, item.haveToBeChecked);
        }
    }

    /**
     * For each position whose flag differs from the snapshot, builds the launch intent URI for the
     * component with NEW_TASK and RESET_TASK_IF_NEEDED flags. A newly checked item goes to the
     * hide list and a newly unchecked one to the show list; for example, an app hidden at load and
     * then unchecked lands in the show list. Returns true only when something changed and the
     * model was asked to apply it.
     */
    public boolean saveResult() {
        HashMap<String, Boolean> changedPackages = new HashMap<String, Boolean> ();
        ArrayList<String> hideAppDescriptions = new ArrayList<String>();
        ArrayList<String> showAppDescriptions = new ArrayList<String>();
        for (int i=0; i<apps.size(); ++i) {
            WidgetGridAdapter.WidgetItem item = apps.get(i);
            // SparseBooleanArray.get returns false for a missing key.
            boolean oldState = checkedStates.get(i);
            boolean newState = item.haveToBeChecked;
            if (oldState != newState) {
                Intent launchIntent = AppInfo.makeIntentFromComponentName(item.componentName,
                        Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                String intentDesc = launchIntent.toUri(0);
                // Only the size of this map is read later, to decide whether anything changed.
                changedPackages.put(intentDesc, Boolean.valueOf(newState));
                if (newState) {
                    hideAppDescriptions.add(intentDesc);
                } else {
                    showAppDescriptions.add(intentDesc);
                }
            }
        }

        boolean modelUpdated = false;
        if (changedPackages.size() == 0) {
            LauncherLog.d(logTag, "nothing to save");
        } else {
            LauncherApp.getInstance().getModel().hideAppsFromAllApps(getActivity(), hideAppDescriptions, showAppDescriptions);
            modelUpdated = true;
        }

        return modelUpdated;
    }
}
