/*
 * Provides an all-apps search panel: a text field whose every edit runs an adapter filter over the
 * known apps, a list of matching rows, a row of up to four apps with a launch time, and a history
 * of up to five apps picked from search. setApps, addApps, removeApps and updateApps change
 * allApps and then call refreshList, which sorts the list, rebuilds the recent row and reruns the
 * filter for the current text. The filter finds matches in performFiltering and writes them into
 * the shared searchResults list in publishResults; an empty query shows history entries instead.
 * Clicks launch, long presses start a workspace drag and the scroll button hands the app to a
 * SearchActionHandler, and each of these records the app in history, which is saved to shared
 * preferences under one key. setup must run before any of these actions, because it supplies the
 * launcher they use and loads the saved history.
 */
package com.cysanix.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.AppInfo;
import com.cysanix.launcher.AppsCustomizeTabHost;
import com.cysanix.launcher.CellLayout;
import com.cysanix.launcher.DeleteDropTarget;
import com.cysanix.launcher.DragController;
import com.cysanix.launcher.DropTarget;
import com.cysanix.launcher.DropTarget2;
import com.cysanix.launcher.FolderInfo;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.LauncherModel;
import com.cysanix.launcher.MultiComparator;
import com.cysanix.launcher.PagedViewIcon;
import com.cysanix.launcher.R;
import com.cysanix.launcher.ShortcutInfo;
import com.cysanix.launcher.datasource.db.CategoryDatabase;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.AirLogReporter;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.HangulMatcher;
import com.cysanix.launcher.util.LauncherLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * It is passed as the drag source to beginDragShared in startDragFromSearch, and the drag
 * callbacks below end that drag and spring-loaded mode.
 */
public class AppsSearchView extends LinearLayout implements DropTarget {

    /**
     * SEPERATOR joins history entries in serializeHistory. SEPERATOR_REGEX is the same character
     * escaped for String.split, because a bare pipe in a regex means alternation and would not
     * split on the character itself.
     */
    public static final String SEPERATOR = "|";
    public static final String SEPERATOR_REGEX = "\\|";

    /**
     * Receives the app whose scroll button was tapped in a result row; the only call in this class
     * passes isScroll as true.
     */
    public interface SearchActionHandler {
        void onSearchAction(AppInfo info, boolean isScroll);
    }

    /**
     * Holds the installed apps passed to setApps, plus AppInfo wrappers for folder shortcuts.
     * refreshList sorts it by name, and the filter and recent-row code work on clones of it.
     */
    private ArrayList<AppInfo> allApps = new ArrayList<AppInfo>();
    /**
     * Backs the adapter, which reads it in getCount and getItem, so it must exist before the
     * adapter is attached. refreshList calls buildSearchResults before setAdapter for that reason,
     * and publishResults also creates it if needed.
     */
    private ArrayList<SearchResultItem> searchResults;

    private AppsSearchAdapter adapter;
    private ListView listView;
    private EditText searchEdit;
    private SearchActionHandler searchActionHandler;
    private View recentAppsLayout;
    /**
     * Counts the filled slots in the recent-apps row, as set by refreshList; publishResults reads
     * it to show that row only for an empty query.
     */
    private int recentAppCount;
    /**
     * Set through setNeedShowContentsOnRestoreStates and used up once by onRestoreInstanceState,
     * which then resets it to false.
     */
    private boolean needShowContentsOnRestore = false;

    private LayoutInflater inflater;

    /**
     * Last touch-down point in this view's coordinates, recorded in onInterceptTouchEvent and used
     * to center the drag icon in startDragFromSearch.
     */
    private int touchDownX,touchDownY;

    /**
     * Flattened ComponentName strings, oldest first. addToHistory appends and trims from the head,
     * and publishResults walks it from the end so the newest entry is listed first.
     */
    private LinkedList<String> searchHistory = new LinkedList<String>();

    private Launcher launcher;
    private View recentSearchTextLayout;
    private View searchIcon;

    /**
     * onCreateActionMode returns false, which stops the text-selection action mode from starting,
     * so no cut/copy/paste bar appears for the search field.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * Shows searchResults as list rows and supplies the Filter that turns the query text into
     * those rows.
     */
    public class AppsSearchAdapter extends BaseAdapter implements Filterable {

        private Filter filter;

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are reached through getItem and view tags, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds one of two row kinds: a clear-history row for delete items, or an app row
            // with icon, title, scroll button and click handlers. Recycled views are reused only
            // when their class fits the kind needed.
            final SearchResultItem resultItem = (SearchResultItem) getItem(position);
            final AppInfo info = resultItem.info;
            final View v;

            // A delete row reuses a TextView convert view, and tapping it clears the whole search
            // history.
            if (resultItem.isDeleteItem) {
                if (convertView != null && convertView instanceof TextView) {
                    v = convertView;
                } else {
                    v = inflater.inflate(R.layout.app_icon_search_history_delete_layout, parent, false);
                }
                v.setOnClickListener(clearHistoryListener);

            } else {
                if (convertView != null) {
                    Object tag = convertView.getTag();
                    if (tag != null) {
                        SearchResultItem beforeItem = (SearchResultItem) tag;
                        if (resultItem.isRecent != beforeItem.isRecent) {
                        }
                    }
                }

                // App rows reuse any LinearLayout convert view; the tag and listeners are set
                // again below so nothing from the earlier item stays behind.
                if (convertView != null && convertView instanceof LinearLayout) {
                    v = convertView;
                } else {
                    if (resultItem.isRecent) {
                        v = inflater.inflate(R.layout.app_icon_search_list_item, parent, false);
                    } else {
                        v = inflater.inflate(R.layout.app_icon_search_list_item, parent, false);
                    }
                }

                TextView textView = (TextView) v.findViewById(R.id.app_icon_search_list_app_text);
                View scrollBtn = v.findViewById(R.id.app_icon_search_list_app_scroll_btn);

                // setCompoundDrawables draws a drawable at its own bounds, so the bounds must be
                // set here or the icon would not show at the intended size.
                Drawable dr = new BitmapDrawable(info.getIconBitmap());
                int dimen;
                // History rows and search-match rows take their icon size from two different
                // dimension resources.
                if (resultItem.isRecent) {
                    dimen = R.dimen.app_icon_search_list_app_dimen;
                } else {
                    dimen = R.dimen.app_icon_search_list_app_dimen2;
                }
                int size = getContext().getResources().getDimensionPixelSize(dimen);
                dr.setBounds(0, 0, size , size);

                scrollBtn.setOnClickListener(scrollButtonClickListener);
                // The scroll listener reads this tag to learn which app the button belongs to.
                scrollBtn.setTag(resultItem);

                int color;
                // A NullPointerException anywhere on this launcher chain falls back to 0, and 0
                // leaves the text color from the layout in place.
                try {
                    color = launcher.getAllAppsIconSetting().getTextColor();
                } catch (NullPointerException e) {
                    LauncherLog.w("AppsSearchView", "Failed to get all apps icon setting", e);
                    color = 0;
                }
                if (color != 0) {
                    textView.setTextColor(color);
                }
                textView.setText(info.title);
                textView.setCompoundDrawables(dr, null, null, null);
                // Both the long-click listener and appClickListener read this tag to find the
                // AppInfo.
                v.setTag(resultItem);
                v.setOnLongClickListener(appLongClickListener);
                // Logs a history or search click event, depending on isRecent, before handing the
                // click to appClickListener, which launches the app.
                v.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        Object tag = view.getTag();
                        if (tag instanceof SearchResultItem) {
                            String eventName;
                            if (((SearchResultItem) tag).isRecent) {
                                eventName = "Allapps history appclick";
                            } else {
                                eventName = "Allapps search appclick";
                            }
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("label", "run");
                            AppEventTracker.logEvent(getContext(), eventName, param);
                        }

                        appClickListener.onClick(view);
                    }
                });
            }

            return v;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                // Created once and reused. An Android Filter runs performFiltering on a worker
                // thread and publishResults on the UI thread, which is why only publishResults
                // touches views and searchResults.
                filter = new Filter() {

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        if (searchResults == null) {
                            searchResults = new ArrayList<SearchResultItem>();
                        }
                        // Cleared before refilling so rows from the previous query never mix with
                        // the new ones.
                        searchResults.clear();
                        //noinspection ConstantConditions
                        if (results != null
                                && results.values != null
                                && results.values instanceof ArrayList) {
                            searchResults.addAll((ArrayList<SearchResultItem>)results.values);
                        }
                        //show or hide the recent layouts.
                        if (constraint == null || constraint.length() == 0) {

                            ArrayList<AppInfo> apps = (ArrayList<AppInfo>) allApps.clone();
                            int c = 0;

                            ArrayList<SearchResultItem> rc = new ArrayList<SearchResultItem>();
                            // add recent app to search result
                            int recentCount = searchHistory.size();
                            for (int i = recentCount - 1; i >= 0; i--) {
                                String cn = searchHistory.get(i);
                                ComponentName componentName = ComponentName.unflattenFromString(cn);
                                for (AppInfo info: apps) {
                                    if (componentName.equals(info.componentName)) {
                                        SearchResultItem item = new SearchResultItem();
                                        item.info = info;
                                        item.position = c++;
                                        item.isDeleteItem = false;
                                        item.isRecent = true;
                                        rc.add(item);
                                        searchResults.add(item);
                                        break;
                                    }
                                }
                            }

                            // The "recent searches" heading shows only if at least one history
                            // entry matched an app.
                            int size = rc.size();
                            if (size > 0) {
                                recentSearchTextLayout.setVisibility(VISIBLE);
                            } else {
                                recentSearchTextLayout.setVisibility(GONE);
                            }
                            recentAppsLayout.setVisibility(recentAppCount > 0 ? VISIBLE : GONE);
                        } else {
                            recentSearchTextLayout.setVisibility(GONE);
                            recentAppsLayout.setVisibility(GONE);
                        }

                        // An empty result list invalidates the data set instead of reporting a
                        // change.
                        if (searchResults.size() > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    }

                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {

                        FilterResults results = new FilterResults();

                        if (constraint != null && constraint.length() != 0) {
                            ArrayList<AppInfo> apps = (ArrayList<AppInfo>) allApps.clone();

                            int count = apps.size();
                            ArrayList<SearchResultItem> filtedList = new ArrayList<SearchResultItem>(count);

                            int c = 0;
                            for (int i = 0; i < count; i++) {

                                AppInfo info = apps.get(i);

                                if (info == null) {
                                    continue;
                                }

                                String title = info.title.toString();
                                String titleAlias = (info.titleAlias != null) ? info.titleAlias.toString() : null;
                                // The cast depends on callers passing a String; every call in this
                                // class passes a trimmed or toString() value.
                                String filterString = (String) constraint;
                                if (HangulMatcher.matchStringIgnoreCase(title, filterString)
                                        || HangulMatcher.matchStringIgnoreCase(titleAlias, filterString)) {
                                    final SearchResultItem item = new SearchResultItem();
                                    item.info = info;
                                    item.position = c++;
                                    item.isDeleteItem = false;
                                    filtedList.add(item);
                                }
                            }
                            results.values = filtedList;
                            results.count = filtedList.size();

                        } else {
                            // Returns an empty list, not null, so publishResults takes its branch
                            // that fills in history rows.
                            results.values = new ArrayList<SearchResultItem>();
                            results.count = 0;
                        }
                        return results;
                    }
                };
            }

            return filter;
        }
    }

    /**
     * Only the inflater is prepared here; child views exist only after inflation, so they are
     * looked up in onFinishInflate.
     */
    public AppsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    public void setSearchActionHandler(SearchActionHandler searchActionHandler) {
        this.searchActionHandler = searchActionHandler;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onFinishInflate() {
        // Finds the child views by id and wires the search field. Each lookup assumes the inflated
        // layout contains that id.
        super.onFinishInflate();

        listView = (ListView) findViewById(R.id.apps_search_view_list);
        searchEdit = (EditText)findViewById(R.id.apps_search_view_edit);
        recentAppsLayout = findViewById(R.id.app_view_search_recent_apps_layout);
        recentSearchTextLayout = findViewById(R.id.apps_search_view_recent_search_text_layout);
        recentSearchTextLayout.findViewById(R.id.apps_search_view_clear_history).setOnClickListener(clearHistoryListener);

        // search icon for open widget search
        searchIcon = findViewById(R.id.apps_search_view_icon);
        // Passes the current query to the home widget search, after hiding the search bar and the
        // keyboard.
        searchIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Editable cs = searchEdit.getText();

                String text = null;
                if (cs != null) {
                    text = cs.toString();
                }

                getAppsCustomizeTabHost().hideSearchBar();
                hideInputMethod();
                launcher.getSearchWidgetFullView().moveToHomeWidgetSearch(text, false);
            }
        });
        searchEdit.setCustomSelectionActionModeCallback(actionModeCallback);
        // The Done key only hides the keyboard and consumes the action; other editor actions fall
        // through to default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideInputMethod();
                    return true;
                }
                return false;
            }
        });
        // Select-all on focus lets a new query replace the old one in a single keystroke; the
        // flags turn off suggestions and capitalize words.
        searchEdit.setSelectAllOnFocus(true);
        searchEdit.setInputType(searchEdit.getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS);
        // Refilters on every edit with the trimmed text, so "  ma " filters as "ma". The adapter
        // is created here too because text can change before setApps has run.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (adapter == null) {
                    adapter = new AppsSearchAdapter();
                }

                try {
                    adapter.getFilter().filter(("" + text).trim());
                } catch (OutOfMemoryError e) {
                    LauncherLog.w("AppsSearchView", "Failed to filter", e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Intentionally empty; search data is kept across calls.
     */
    public void clearChildrenAndData() {
        // do nothing
    }

    /**
     * Rebuilds allApps from snapshot copies of both lists. Shortcuts in every folder outside the
     * recent-apps category are wrapped as AppInfo so they can be searched like apps, and nothing
     * is deduplicated. Example: 10 apps plus one folder holding 3 shortcuts gives 13 entries.
     */
    public void setApps(ArrayList<AppInfo> list, ArrayList<FolderInfo> folderList) {
        allApps.clear();

        ArrayList<AppInfo> copy = new ArrayList<AppInfo>(list);
        for (AppInfo appInfo: copy) {
            allApps.add(appInfo);
        }
        ArrayList<FolderInfo> fcopy = new ArrayList<FolderInfo>(folderList);
        for (FolderInfo folderInfo: fcopy) {
            if (folderInfo.categoryId != CategoryDatabase.CATEGORY_ID_RECENTAPP) {
                for (ShortcutInfo shortcut: folderInfo.getContents()) {
                    allApps.add(new AppInfo(shortcut));
                }
            }
        }

        refreshList();
    }

    /**
     * Makes the panel visible and reruns the filter on the current text, untrimmed here. Empty
     * text goes through the branch that shows history rows.
     */
    public void showContents() {
        if (adapter == null) {
            adapter = new AppsSearchAdapter();
        }
        setVisibility(View.VISIBLE);
        String text = searchEdit.getText().toString();
        if (text.length() > 0) {
            try {
                adapter.getFilter().filter(text);
            } catch (OutOfMemoryError e) {
                LauncherLog.w("AppsSearchView", "Failed to filter", e);
            }
        } else {
            try {
                adapter.getFilter().filter("");
            } catch (OutOfMemoryError e) {
                LauncherLog.w("AppsSearchView", "Failed to filter", e);
            }
        }
    }

    /**
     * Sorts allApps, resets searchResults, reruns the filter for the current text, attaches the
     * adapter, and rebuilds the four-slot recent row.
     */
    private void refreshList() {
        // Setting a click listener makes this view clickable, so taps on its background are
        // consumed here and do not reach views behind it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The list is sorted by name before the rows are built, which fixes the order of both the
        // unfiltered rows and the filter matches.
        Collections.sort(allApps, LauncherModel.getAppNameComparator());
        buildSearchResults(allApps);
        if (adapter == null) {
            adapter = new AppsSearchAdapter();
        }
        String text = searchEdit.getText().toString();
        try {
            if (text.length() > 0) {
                adapter.getFilter().filter(text);
            } else {
                adapter.getFilter().filter("");
            }
        } catch (OutOfMemoryError e) {
            LauncherLog.w("AppsSearchView", "Failed to filter", e);
        }
        listView.setAdapter(adapter);

        awakenScrollBars();

        // The recent row is emptied first so each refresh starts from no slots.
        LinearLayout recentAppListLayout = (LinearLayout) recentAppsLayout.findViewById(R.id.recent_apps_layout);
        recentAppListLayout.removeAllViews();

        recentAppCount = 0;
        if (allApps != null && allApps.size() != 0) {
            this.recentAppsLayout.setVisibility(GONE);

            // Sorts a clone by the rtime comparator and uses the name comparator to break ties,
            // leaving allApps in name order for the list.
            ArrayList<AppInfo> shallowCopy = (ArrayList<AppInfo>) allApps.clone();
            // sort by rtime field, then by name
            MultiComparator comparator = new MultiComparator<AppInfo>();
            Comparator<AppInfo> rtimeComparator = LauncherModel.getRtimeComparatorForAppInfo();
            comparator.addComparator(rtimeComparator);
            comparator.addComparator(LauncherModel.getAppNameComparator());
            Collections.sort(shallowCopy, comparator);

            // Exactly four slot views are inflated and added every time. Slots past the end of the
            // list, or holding an app with rtime 0, stay blank but still take space. Example: two
            // launched apps give four views with c equal to 2, so the row stays visible.
            final int RECENT_APP_COUNT = 4;
            int size = RECENT_APP_COUNT;

            int color;
            try {
                color = launcher.getAllAppsIconSetting().getTextColor();
            } catch (NullPointerException e) {
                LauncherLog.w("AppsSearchView", "Failed to get all apps icon setting", e);
                color = 0;
            }
            int c = 0;
            for (int i = 0; i < size; i++) {
                AppInfo info = null;
                if (i < shallowCopy.size()) {
                    info = shallowCopy.get(i);
                }
                View v = inflater.inflate(R.layout.app_icon_search_recent_apps_item, recentAppListLayout , false);
                // Only display apps that have been launched
                if (info != null && info.rtime > 0) {
                    ImageView imageView = (ImageView) v.findViewById(R.id.icon);
                    imageView.setImageBitmap(info.getIconBitmap());

                    TextView textView = (TextView) v.findViewById(R.id.title);
                    textView.setText(info.title);

                    if (color != 0) {
                        textView.setTextColor(color);
                    }

                    v.setTag(info);
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            AppEventTracker.logEvent(getContext(), "Allapps search recentappclick");
                            appClickListener.onClick(view);
                        }
                    });
                    ++c;
                }

                recentAppListLayout.addView(v);
            }
            // A count of zero hides the whole row, even though its four blank slots were added.
            recentAppCount = c;
            this.recentAppsLayout.setVisibility(recentAppCount > 0 ? VISIBLE : GONE);
        } else {
            this.recentAppsLayout.setVisibility(GONE);
        }
    }

    /**
     * Makes one row per app, in list order, with position as its index; none of these rows are
     * history or delete rows.
     */
    void buildSearchResults(ArrayList<AppInfo> list) {
        if (searchResults == null) {
            searchResults = new ArrayList<SearchResultItem>();
        }
        ArrayList<AppInfo> shallowCopy = (ArrayList<AppInfo>)list.clone();
        searchResults.clear();

        int i = 0;
        for (AppInfo info: shallowCopy) {
            SearchResultItem item = new SearchResultItem();
            item.info = info;
            item.position = i++;
            searchResults.add(item);
        }
    }

    /**
     * Must be called before any action that reaches the launcher; it also loads saved history into
     * searchHistory.
     */
    public void setup(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        loadHistory();
    }

    /**
     * Walks backwards so that removing index i does not shift entries still to be visited. The
     * refresh is posted to the UI thread through a new thread, so it runs only after this call has
     * returned.
     */
    public void removeApps(ArrayList<ComponentName> applications) {
        int count = allApps.size();
        for (int i = count - 1; i >= 0; --i) {
            AppInfo info = allApps.get(i);
            for (ComponentName component : applications) {
                if (info.componentName.equals(component)) {
                    allApps.remove(i);
                    break;
                }
            }
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Appends without checking for duplicates, then refreshes on the UI thread in the same way as
     * removeApps.
     */
    public void addApps(ArrayList<AppInfo> applications) {
        allApps.addAll(applications);

        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Replaces entries whose component matches an updated app; apps not already in allApps are not
     * added.
     */
    public void updateApps(ArrayList<AppInfo> applications) {
        int count = allApps.size();
        for (int i = count - 1; i >= 0; --i) {
            AppInfo info = allApps.get(i);
            for (AppInfo updatedInfo : applications) {
                if (info.componentName.equals(updatedInfo.componentName)) {
                    allApps.set(i, updatedInfo);
                    break;
                }
            }
        }
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                launcher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean supportsAppInfoDropTarget() {
        return false;
    }

    @Override
    public boolean supportsDeleteDropTarget() {
        return false;
    }

    /**
     * Returns 0, not a scale.
     */
    @Override
    public float getIntrinsicIconScaleFactor() {
        return 0;
    }

    /**
     * Ends the drag; when the drop failed, clearing the deferral flag lets the drag view be
     * cleaned up without waiting for a post-drop animation.
     */
    @Override
    public void onDropCompleted(View target, DropTarget2.DragObject d, boolean isFlingToDelete, boolean success) {
        endDragMode(target, false, success);

        if (!success) {
            d.deferDragViewCleanupPostAnimation = false;
        }
    }

    @Override
    public void onFlingToDeleteCompleted() {
        // We just dismiss the drag when we fling, so cleanup here
        endDragMode(null, true, true);
    }

    /**
     * Tells the workspace the drag stopped, then leaves spring-loaded mode unless a non-fling drop
     * succeeded on the workspace or on a delete target. Example: a successful drop on another
     * target with success true still exits.
     */
    private void endDragMode(View target, boolean isFlingToDelete, boolean success) {
        launcher.getWorkspace().onDragStopped(success);
        // Exit spring loaded mode if we have not successfully dropped or have not handled the
        // drop in Workspace
        if (isFlingToDelete || !success ||
                (target != launcher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
            launcher.exitSpringLoadedDragMode();
        }
    }


    /**
     * commit writes synchronously, so the history is on disk before the click handler goes on.
     */
    private void saveHistory() {
        SharedPreferences preferences = Settings2.getSettingPreferences(getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("search.history", serializeHistory());
        editor.commit();
    }

    private void loadHistory() {
        SharedPreferences preferences = Settings2.getSettingPreferences(getContext());
        setAppsFromString(preferences.getString("search.history", ""));
    }

    /**
     * Puts the separator before every entry and then strips the first one. Example: entries "a/.A"
     * and "b/.B" give "a/.A|b/.B"; an empty history gives "".
     */
    protected String serializeHistory() {
        StringBuilder sb = new StringBuilder();
        for (String cn: searchHistory) {
            sb.append(SEPERATOR);
            sb.append(cn);
        }
        int len = sb.length();
        String str = len == 0 ? "" : sb.substring(SEPERATOR.length(), len);
        return str;
    }

    /**
     * Splits the saved string and appends each part to searchHistory, after what is already there.
     * Trimming means a blank stored value adds nothing.
     */
    protected void setAppsFromString(String str) {
        allApps.clear();
        str = str.trim();
        if (str.length() != 0) {
            for (String cn : str.split(SEPERATOR_REGEX)) {
                searchHistory.add(cn);
            }
        }
    }

    /**
     * Empties and saves the history. Clearing the text then triggers the text watcher, which
     * refilters with an empty query, so the history rows disappear; this happens only once the
     * adapter exists.
     */
    OnClickListener clearHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AppEventTracker.logEvent(getContext(), "Allapps history delete");
            searchHistory.clear();
            saveHistory();

            if (adapter != null) {
                adapter.notifyDataSetInvalidated();
                searchEdit.setText("");
            }
        }
    };

    /**
     * Ignored unless all apps are open and the workspace is not switching state. The tag is a
     * SearchResultItem for list rows and an AppInfo for recent-row slots. The report is sent
     * before the animation, and the launch, history update and text reset run inside the animation
     * callback.
     */
    OnClickListener appClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {

            if (!launcher.isAllAppsOpen() || launcher.getWorkspace().isSwitchingState()) {
                return;
            }

            Object tag = v.getTag();
            AppInfo appInfo;
            if (tag instanceof AppsSearchView.SearchResultItem) {
                AppsSearchView.SearchResultItem resultItem = (AppsSearchView.SearchResultItem) tag;
                appInfo = resultItem.info;
            } else {
                appInfo = (AppInfo) tag;
            }
            AirLogReporter.sendSearchAllApp(searchEdit.getText().toString(), appInfo.title.toString(), appInfo.getComponentName().getPackageName());

            final AppInfo a = appInfo;
            animateClick(v, new Runnable() {

                @Override
                public void run() {

                    getAppsCustomizeTabHost().hideSearchBar();

                    launcher.startActivitySafely(null, a.intent, a);

                    addToHistory(a);

                    searchEdit.setText("");
                }
            });
        }
    };

    /**
     * Returns true even when it does nothing, so the long press is always consumed. The history
     * update and text reset happen before the drag starts.
     */
    OnLongClickListener appLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            if (!launcher.isAllAppsOpen() || launcher.getWorkspace().isSwitchingState()) {
                return true;
            }

            Object tag = v.getTag();
            AppInfo appInfo;
            if (tag instanceof AppsSearchView.SearchResultItem) {
                AppsSearchView.SearchResultItem resultItem = (AppsSearchView.SearchResultItem) tag;
                appInfo = resultItem.info;
            } else {
                appInfo = (AppInfo) tag;
            }

            getAppsCustomizeTabHost().hideSearchBar();

            addToHistory(appInfo);

            searchEdit.setText("");

            startDragFromSearch(v, appInfo);

            return true;
        }
    };

    /**
     * The tag is the SearchResultItem set in getView. The keyboard is hidden only when a handler
     * is set, but the history is updated and the text is cleared either way.
     */
    OnClickListener scrollButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!launcher.isAllAppsOpen() || launcher.getWorkspace().isSwitchingState()) {
                return;
            }
            v.getTag();
            AppsSearchView.SearchResultItem resultItem = (AppsSearchView.SearchResultItem) v.getTag();
            AppInfo appInfo = resultItem.info;

            getAppsCustomizeTabHost().hideSearchBar();

            if (searchActionHandler != null) {
                hideInputMethod();
                searchActionHandler.onSearchAction(appInfo, true);
            }

            addToHistory(appInfo);

            searchEdit.setText("");
        }
    };

    /**
     * Enters spring-loaded mode and sizes a temporary icon to the first workspace page's cells,
     * centered on the last touch-down. Example: cells 160×180 with a touch at (300, 400) give
     * bounds (220, 310) to (380, 490). The icon is added to this view for measuring and layout,
     * used to start the shared drag with this view as the source, and then removed.
     */
    private void startDragFromSearch(View v, AppInfo appInfo) {
        final Launcher launcher = this.launcher;
        launcher.enterSpringLoadedDragMode();

        CellLayout child = (CellLayout) launcher.getWorkspace().getChildAt(0);

        int spanX = child.getCellWidth();
        int spanY = child.getCellHeight();

        PagedViewIcon icon = (PagedViewIcon) inflater.inflate(R.layout.apps_customize_application, this, false);
        // bind the app to the temporary drag icon
        icon.applyFromApplicationInfo(appInfo, true, null);
        icon.setTag(appInfo);

        addView(icon);
        // layout around the last touch-down point
        icon.measure(
                MeasureSpec.makeMeasureSpec(spanX, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(spanY, MeasureSpec.EXACTLY));
        icon.layout(touchDownX - spanX/2, touchDownY - spanY/2,
                touchDownX+spanX/2, touchDownY+spanY/2);

        icon.setTag(appInfo);

        launcher.getWorkspace().onDragStartedWithItem(icon, child.getCellWidth(), child.getCellHeight());
        launcher.getWorkspace().beginDragShared(icon, this, launcher.getDragController());
        launcher.getSearchBar().startMove();

        removeView(icon);
    }

    /**
     * A component already in the list is not moved to the end. LinkedList.remove() drops the head,
     * so the oldest entries go first until five remain; a sixth distinct app pushes out the first
     * one.
     */
    private void addToHistory(AppInfo appInfo) {

        if (!searchHistory.contains(appInfo.componentName.flattenToString())) {
            searchHistory.add(appInfo.componentName.flattenToString());
        }

        while (searchHistory.size() > 5) {
            searchHistory.remove();
        }

        saveHistory();
    }

    /**
     * r runs from onAnimationRepeat, so it runs each time the loaded animator repeats, not when
     * the animation ends.
     */
    protected void animateClick(View v, Runnable r) {

        ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(getContext(), R.anim.paged_view_click_feedback);
        animator.setTarget(v);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationRepeat(Animator animation) {
                r.run();
            }
        });
        animator.start();
    }

    /**
     * The field is focused first so the input method manager targets it before the soft keyboard
     * is shown.
     */
    public void showInputMethod() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        imm.focusIn(searchEdit);
        imm.showSoftInput(searchEdit, 0);
    }

    /**
     * Hides the keyboard using the field's window token and then takes input focus off the field.
     */
    public void hideInputMethod() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        imm.focusOut(searchEdit);
    }

    /**
     * One list row: the app, its index in its result set, whether it is a clear-history row, and
     * whether it came from history.
     */
    class SearchResultItem {
        public AppInfo info;
        int position;
        boolean isDeleteItem = false;
        boolean isRecent = false;
    }

    /**
     * When all apps are visible, shows the keyboard and, if flagged, the contents, and clears the
     * flag. Otherwise the text is cleared after 500 ms, which also refilters through the text
     * watcher.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);

        AppsCustomizeTabHost appsCustomizeTabHost = getAppsCustomizeTabHost();
        if (launcher.isAllAppsVisible() && appsCustomizeTabHost != null) {
            showInputMethod();

            if (needShowContentsOnRestore) {
                showContents();
                needShowContentsOnRestore = false;
            }
        } else {
            searchEdit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchEdit.setText("");
                }

            }, 500);
        }
    }

    /**
     * Falls back to finding the pane by id in the drag layer when the launcher returns no host;
     * the result may still be null.
     */
    private AppsCustomizeTabHost getAppsCustomizeTabHost() {
        AppsCustomizeTabHost host = launcher.getAppsHost();
        if (host == null) {
            host = ((AppsCustomizeTabHost) launcher.getDragLayer().findViewById(R.id.apps_customize_pane));
        }
        return host;
    }

    public void setNeedShowContentsOnRestoreStates(boolean b) {
        needShowContentsOnRestore = b;
    }

    /**
     * The launcher reference is dropped here, so setup has to run again before handlers that use
     * it.
     */
    @Override
    protected void onDetachedFromWindow() {
        launcher = null;
        super.onDetachedFromWindow();
    }

    public void clearText() {
        searchEdit.setText("");
    }

    /**
     * Turns off select-all-on-focus so text set from code is not selected whole on the next focus,
     * and puts the cursor at the end of the text.
     */
    public void setText(String str) {
        if (searchEdit != null) {
            searchEdit.setSelectAllOnFocus(false);
            searchEdit.setText(str);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

    /**
     * Only records the touch-down position; interception is left to the superclass.
     */
    @Override
    public boolean onInterceptTouchEvent (MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
        }
        return super.onInterceptTouchEvent(event);
    }

    public void onPackagesUpdated() {
    }
}
