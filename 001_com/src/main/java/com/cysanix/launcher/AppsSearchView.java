/*
 * Shows an app search panel inside the all-apps screen: an edit field whose text is filtered
 * against the installed apps, a results list, a row of up to four recently launched apps, and a
 * short search history persisted in shared preferences. Each text change runs the adapter's
 * Filter, which matches titles on a worker thread against the filterApps snapshot and publishes
 * SearchItem rows into displayItems on the UI thread. When the query is empty the list instead
 * shows history entries resolved against allApps. The app-list callbacks (setApps, replaceApps,
 * removeApps, updateApps) all end in updateRecentApps, which re-sorts allApps, refreshes the
 * snapshot and rebuilds the recent row. A tap, a long press or the info button closes search,
 * records the app in history and clears the text; a long press also starts a workspace drag of a
 * temporary icon.
 */
package com.cysanix.launcher;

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

import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.HangulMatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

public class AppsSearchView extends LinearLayout implements AppsCallbacks{
    /**
     * Apps to search, sorted by title in updateRecentApps; history entries are resolved against
     * this list.
     */
    private ArrayList<AppInfo> allApps;
    // Sorted copy of allApps for the filter thread. It is replaced, never changed in place.
    private volatile ArrayList<AppInfo> filterApps = new ArrayList<AppInfo>();
    private EditText searchEdit;
    private ListView resultsList;
    private AppsSearchAdapter searchAdapter;
    /**
     * Rows backing the list adapter; filled by buildDisplayItems and replaced wholesale by
     * publishResults, both on the UI thread.
     */
    private ArrayList<SearchItem> displayItems;
    private Launcher mLauncher;
    /**
     * Number of recent-row slots that received an app; publishResults reads it to decide whether
     * the recent row is shown for an empty query.
     */
    private int recentAppsCount;
    private View recentSearchTextLayout;
    private View searchIcon;
    private View recentAppsLayout;
    private LayoutInflater inflater;
    /**
     * Set from outside so that the next onRestoreInstanceState in search mode shows the results
     * once, then clears it.
     */
    private boolean needShowContents;
    private SearchActionHandler actionHandler;
    /**
     * Flattened ComponentName strings, oldest first; addToHistory keeps at most five and
     * saveHistory writes them joined by '|'.
     */
    private LinkedList<String> history;
    /**
     * Position of the last ACTION_DOWN seen by onInterceptTouchEvent; dropIconOnWorkspace centres
     * its temporary drag icon on this point.
     */
    private int touchX;
    private int touchY;
    /**
     * Returning false from onCreateActionMode makes Android abort the text-selection action mode,
     * so no cut/copy/paste bar appears for the search field.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }
    };


    public void setSearchActionHandler(SearchActionHandler callback) {
        actionHandler = callback;
    }


    /**
     * Only sets up empty collections and the inflater; child views, mLauncher and the adapter are
     * not available until onFinishInflate and setup have run.
     */
    public AppsSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allApps = new ArrayList<AppInfo>();
        needShowContents = false;
        history = new LinkedList<String>();

        inflater = LayoutInflater.from(context);

    }

    /**
     * Looks up the child views and wires the listeners, so it must run before any method that
     * touches searchEdit, resultsList or the recent-apps layouts.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        resultsList = (ListView) findViewById(R.id.apps_search_view_list);
        searchEdit = (EditText) findViewById(R.id.apps_search_view_edit);
        recentAppsLayout = findViewById(R.id.app_view_search_recent_apps_layout);
        recentSearchTextLayout = findViewById(R.id.apps_search_view_recent_search_text_layout);
        View clearButton = recentSearchTextLayout.findViewById(R.id.apps_search_view_clear_history);
        clearButton.setOnClickListener(clearHistoryListener);
        searchIcon = findViewById(R.id.apps_search_view_icon);
        // Hands the typed text to the launcher's search widget: hides the keyboard, closes
        // all-apps without animation, then passes the text, or null when the Editable is null.
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                Editable text = searchEdit.getText();
                String str = null;
                if (text != null) str = text.toString();
                mLauncher.hideAllApps(false);
                mLauncher.getSearchWidgetFullView().moveToHomeWidgetSearch(str, false);
            }
        });

        searchEdit.setCustomSelectionActionModeCallback(actionModeCallback);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed (it just hides the keyboard); other actions
                // return false and fall through to the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    hideKeyboard();
                    return true;
                }
                return false;
            }});
        searchEdit.setSelectAllOnFocus(true);

        // The flags are OR-ed into whatever input type the layout set, so suggestions are turned
        // off and words are capitalised without losing the existing type bits.
        int originalInputType = searchEdit.getInputType();
        int newInputType = originalInputType | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        newInputType |= EditorInfo.TYPE_TEXT_FLAG_CAP_WORDS;
        searchEdit.setInputType(newInputType);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter may not exist yet when text changes before updateRecentApps has run,
                // so it is created on demand here too.
                if (searchAdapter == null) {
                    searchAdapter = new AppsSearchAdapter();
                }

                // Each change is filtered on its trimmed string, so whitespace-only text is
                // treated like an empty query and publishResults shows the history instead of
                // matches.
                searchAdapter.getFilter().filter((s + "").trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Keeps only the AppInfo entries of the given list; other ItemInfo kinds are dropped before
     * the recent row and snapshot are rebuilt.
     */
    public void setApps(ArrayList<ItemInfo> list) {
        allApps.clear();
        for(ItemInfo info: list) {
            if (info instanceof AppInfo) {
                allApps.add((AppInfo) info);
            }
        }
        updateRecentApps();
    }

    /**
     * An empty constraint makes performFiltering return no matches and publishResults fill the
     * list from history; the view becomes visible and the host opaque only after that filter pass
     * completes.
     */
    void showSearchResults() {

        if (searchAdapter == null) {
            searchAdapter = new AppsSearchAdapter();
        }

        searchAdapter.getFilter().filter("", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int arg0) {
                setVisibility(View.VISIBLE);
                AllAppsHost host = getAllAppsHost();
                if(host != null){
                    host.makeContentOpaque();
                }
            }
        });
    }

    /**
     * Shared refresh after every app-list change: sorts allApps by title, publishes a new snapshot
     * to the filter thread, resets the list to all apps, and rebuilds the four-slot recent row.
     */
    private void updateRecentApps() {
        Collections.sort(allApps, LauncherModel.ITEM_NAME_COMPARATOR); //apply the base comparator
        // A fresh clone is assigned rather than editing filterApps, so a filter already running on
        // the worker thread keeps iterating its old list undisturbed.
        filterApps = (ArrayList<AppInfo>) allApps.clone();
        // Until the next filter result is published the list shows every app in title order.
        buildDisplayItems(allApps);

        if (searchAdapter == null) {
            searchAdapter = new AppsSearchAdapter();
        }

        resultsList.setAdapter(searchAdapter);
        awakenScrollBars();

        LinearLayout recentAppsLayout_child = (LinearLayout) recentAppsLayout.findViewById(R.id.recent_apps_layout);
        recentAppsLayout_child.removeAllViews();
        recentAppsCount = 0;

        // With no apps the recent row is hidden and left empty, and recentAppsCount stays 0.
        if (allApps == null || allApps.size() == 0) {
            recentAppsLayout.setVisibility(View.GONE);
            return;
        }
        recentAppsLayout.setVisibility(View.GONE);

        // The recent row sorts its own copy so allApps keeps its title order; the chain applies
        // the recent-launch comparator first and uses the title comparator only for ties.
        ArrayList<AppInfo> list = (ArrayList<AppInfo>) allApps.clone();
        ComparatorChain<AppInfo> chain = new ComparatorChain<AppInfo>();
        chain.addComparator(LauncherModel.RECENT_LAUNCH_COMPARATOR);
        chain.addComparator(LauncherModel.ITEM_NAME_COMPARATOR);
        Collections.sort(list, chain);

        // A text colour of 0 means no theme colour, and the layout's default colour is kept.
        int theme_color = mLauncher.getAllAppsIconSetting().getTextColor();

        // All four slots are always inflated, even when fewer apps exist, so the row keeps a fixed
        // layout. Only apps with rtime > 0 get an icon, a title and a click handler.
        for (int i = 0; i < 4; i++) {
            View view;
            AppInfo info;

            if (i < list.size() ) {
                info = list.get(i);
            } else {
                info = null;
            }

            view = inflater.inflate(R.layout.app_icon_search_recent_apps_item, recentAppsLayout_child, false);


            if (info != null && info.rtime > 0) {
                ImageView iconView = (ImageView) view.findViewById(R.id.icon);
                iconView.setImageBitmap(info.iconBitmap);
                TextView textView = (TextView) view.findViewById(R.id.title);
                textView.setText(info.title);
                if (theme_color != 0) {
                    textView.setTextColor(theme_color);
                }
                view.setTag(info);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppEventTracker.logEvent(getContext(),"Allapps search recentappclick");
                        appClickListener.onClick(v);
                    }
                });
                recentAppsCount++;
            }

            recentAppsLayout_child.addView(view);
        }

        // The row is shown only if at least one slot received an app; for example, three apps with
        // rtime 0 and one with rtime 5 still show a row with one filled slot.
        recentAppsLayout.setVisibility(recentAppsCount > 0 ? View.VISIBLE : View.GONE);


    }

    /**
     * Copies source before clearing displayItems, so passing displayItems' own backing data or
     * allApps cannot be disturbed by the clear; positions run 0..n-1 in source order.
     */
    void buildDisplayItems(ArrayList<AppInfo> source) {
        if (displayItems == null) displayItems = new ArrayList<SearchItem>();

        ArrayList<AppInfo> clone = (ArrayList<AppInfo>) source.clone();

        displayItems.clear();

        int position = 0;

        for (AppInfo info : clone) {
            SearchItem item = new SearchItem();
            item.appInfo = info;
            item.position = position++;

            displayItems.add(item);
        }
    }

    /**
     * Must be called before any click or restore handling, since those dereference mLauncher;
     * loading the history also resets allApps and the filter snapshot.
     */
    public void setup(Launcher launcher, DragController dragController) {
        mLauncher = launcher;
        loadHistory();

    }

    /**
     * Replaces the whole app list in the caller's order; updateRecentApps then sorts it by title.
     */
    public void replaceApps(ArrayList<AppInfo> newApps) {
        allApps.clear();
        allApps.addAll(newApps);

        updateRecentApps();
    }

    public void removeApps(ArrayList<AppInfo> appInfos) {
        // Walks from the end so remove(i) only shifts entries that were already visited; apps are
        // matched by componentName, not by object identity.
        for (int i = (allApps.size() - 1); i >= 0; i--) {
            AppInfo info = allApps.get(i);
            for (AppInfo removeInfo : appInfos) {
                if (info.componentName.equals(removeInfo.componentName)) {
                    allApps.remove(i);
                    break;
                }
            }
        }

        updateRecentApps();
    }

    /**
     * Replaces matching entries with the new AppInfo objects by componentName; apps in appInfos
     * that are not already in allApps are not added.
     */
    public void updateApps(ArrayList<AppInfo> appInfos) {
        for (int i = (allApps.size() - 1); i >= 0; i--) {
            AppInfo info = allApps.get(i);
            for (AppInfo updateInfo : appInfos) {
                if (info.componentName.equals(updateInfo.componentName)) {
                    allApps.set(i, updateInfo);
                    break;
                }
            }
        }

        updateRecentApps();
    }


    /**
     * Only records the touch point and never intercepts, so children still receive the whole
     * gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void onSearchCleared() {

    }
    /**
     * Starts a workspace drag from a temporary icon: closes the selection bar, enters
     * spring-loaded mode, builds an icon sized to one cell of the first workspace page, and
     * centres it on the last touch point.
     */
    private void dropIconOnWorkspace(View view, AppInfo info) {
        if (mLauncher.getSelectionBar().isOpen()) {
            mLauncher.getSelectionBar().close();
        }

        mLauncher.enterSpringLoadedDragMode();

        CellLayout layout = (CellLayout) mLauncher.getWorkspace().getChildAt(0);

        int iconWidth = layout.getCellWidth();
        int iconHeight = layout.getCellHeight();

        ViewGroup target = this;
        PagedViewIcon fakeIcon = (PagedViewIcon) inflater.inflate(R.layout.apps_customize_application, target, false);
        fakeIcon.applyFromApplicationInfo(info, true, null);
        fakeIcon.setTag(info);

        addView(fakeIcon);
        int widthSpec = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(iconHeight, MeasureSpec.EXACTLY);

        fakeIcon.measure(widthSpec, heightSpec);
        // Example: a touch at (300, 500) with a 120×140 cell lays the icon out from (240, 430) to
        // (360, 570).
        fakeIcon.layout(touchX - (iconWidth / 2), touchY - (iconHeight / 2),
                        touchX + (iconWidth / 2), touchY + (iconHeight / 2));


        fakeIcon.setTag(info);

        // The icon is attached, measured and laid out before the drag begins, and is removed from
        // this view only after beginDragShared returns.
        mLauncher.getWorkspace().onDragStartedWithItem(fakeIcon);
        mLauncher.getWorkspace().beginDragShared(fakeIcon, this, mLauncher.getDragController());
        mLauncher.getSearchBar().startMove();

        removeView(fakeIcon);

    }
    /**
     * Spring-loaded mode is left when a reposition is requested, when the drop failed, or when the
     * drop landed somewhere other than the workspace or a DeleteDropTarget.
     */
    private void endDrag(View target, boolean reposition, boolean success) {
        mLauncher.getWorkspace().onDragStopped(success);
        if (reposition || !success || (target != mLauncher.getWorkspace() && !(target instanceof DeleteDropTarget))) {
            mLauncher.exitSpringLoadedDragMode();
        }
    }


    /**
     * Always reports an active search to the callbacks that query it.
     */
    @Override
    public boolean isSearchActive() {
        return true;
    }


    /**
     * Passing reposition = true means spring-loaded mode is always exited here.
     */
    @Override
    public void onSearchFinished() {
        endDrag(null, true, true);
    }

    /**
     * On a failed drop the drag view is not kept for cleanup after the animation.
     */
    @Override
    public void onDropCompleted(View target, DropTarget2.DragObject dragObject, boolean success, boolean isFling) {
        endDrag(target, false, success);
        if (!success) {
            dragObject.deferDragViewCleanupPostAnimation = false;
        }
    }

    /**
     * Serves displayItems to the results list and owns the single Filter instance that refills it.
     */
    public class AppsSearchAdapter extends BaseAdapter implements Filterable {
        private Filter filter;

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return displayItems.get(position);
        }

        /**
         * Every row reports id 0, so the list cannot tell rows apart by id.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds either the clear-history row or an app row; app rows use one of two layouts
         * depending on whether the item came from history.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchItem item = (SearchItem) getItem(position);
            AppInfo info = (AppInfo) item.appInfo;
            /*
              레이아웃 
               - Search History 일때 : R.layout.app_icon_search_list_item
               - Search History가 아닐떄 : R.layout.app_icon_search_list_item2
             */
            if (item.isClearButton) {
                // A recycled view is reused for the clear row only if it is a TextView; otherwise
                // the delete layout is inflated.
                if (convertView == null || !(convertView instanceof TextView)) {
                    convertView = inflater.inflate(R.layout.app_icon_search_history_delete_layout, parent, false);
                }
                convertView.setOnClickListener(clearHistoryListener);
            } else {
                // The recycled view's tag holds the SearchItem it last showed; if its history flag
                // differs from the current item, its layout is the wrong kind and a new one is
                // inflated.
                boolean needCreate = false;
                if(convertView != null){
                    Object tag = convertView.getTag();
                    if(tag != null){
                        SearchItem result = (SearchItem)tag;
                        if(item.isFromHistory != result.isFromHistory) {
                            needCreate = true;
                        }
                    }
                }
                if (convertView == null || !(convertView instanceof LinearLayout) || needCreate) {
                    if(item.isFromHistory) {
                        convertView = inflater.inflate(R.layout.app_icon_search_list_item, parent, false);
                    } else {
                        convertView = inflater.inflate(R.layout.app_icon_search_list_item2, parent, false);
                    }
                }

                TextView textView = (TextView) convertView.findViewById(R.id.app_icon_search_list_app_text);
                View ly_scrollButton = convertView.findViewById(R.id.app_icon_search_list_app_scroll_btn);

                // A new drawable is made for each bind and sized to the item-type dimension,
                // because setCompoundDrawables uses the bounds as given.
                Drawable icon = new BitmapDrawable(getResources(), info.iconBitmap);
                // Size the icon by the item type
                int dimen_id = item.isFromHistory ? R.dimen.app_icon_search_list_app_dimen : R.dimen.app_icon_search_list_app_dimen2;
                int dimen = getContext().getResources().getDimensionPixelSize(dimen_id);
                icon.setBounds(0, 0, dimen, dimen);

                // associate listeners

                ly_scrollButton.setOnClickListener(appInfoClickListener);
                // The info button carries the SearchItem so appInfoClickListener can read both the
                // app and its history flag.
                ly_scrollButton.setTag(item);

                int theme_color = mLauncher.getAllAppsIconSetting().getTextColor();
                if (theme_color != 0) {
                    textView.setTextColor(theme_color);
                }

                textView.setText(info.title);
                textView.setCompoundDrawables(icon, null, null, null);

                // The row tag is set to the current item both for appClickListener and for the
                // layout-kind check on the next recycle.
                convertView.setTag(item);
                convertView.setOnLongClickListener(appLongClickListener);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object result = v.getTag();
                        if(result instanceof SearchItem) {
                            HashMap<String,String> type = new HashMap<String,String>();
                            String event = ((SearchItem)result).isFromHistory ? "Allapps history appclick" : "Allapps search appclick";
                            type.put("label", "run");
                            AppEventTracker.logEvent(getContext(),event,type);
                        }
                        appClickListener.onClick(v);
                    }
                });
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                // Created once and reused; performFiltering runs on the Filter's worker thread and
                // publishResults on the UI thread, so the worker side reads only the volatile
                // filterApps snapshot.
                filter = new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence searchString) {
                        FilterResults results = new FilterResults();

                        // An empty query returns an empty list, which publishResults then fills
                        // with history entries.
                        if (searchString == null || searchString.length() == 0) {
                            results.values = new ArrayList<SearchItem>();
                            results.count = 0;
                        } else {
                            // The snapshot is read once into a local, so a concurrent
                            // updateRecentApps replacing filterApps cannot change the list during
                            // this loop.
                            ArrayList<AppInfo> list = filterApps;
                            int count = list.size();
                            ArrayList<SearchItem> newValues = new ArrayList<SearchItem>(count);

                            int index = 0;
                            for (int i = 0; i < count; i++) {
                                AppInfo info = list.get(i);

                                if (info != null) {
                                    String prefix = info.title.toString();
                                    // A title matches by HangulMatcher or by a substring match in
                                    // the default locale. Both the lower-case and the upper-case
                                    // forms are compared. The app's alias matches as in the
                                    // choosers' search. Matches keep allApps order, which is
                                    // title order.
                                    if (
                                        HangulMatcher.matchString(prefix, (String) searchString) ||
                                            prefix.toLowerCase(Locale.getDefault()).contains(((String)searchString).toLowerCase(Locale.getDefault())) ||
                                            prefix.toUpperCase(Locale.getDefault()).contains(((String)searchString).toUpperCase(Locale.getDefault())) ||
                                            HangulMatcher.matchStringIgnoreCase(info.titleAlias != null ? info.titleAlias.toString() : null, (String) searchString)) {
                                        SearchItem item = new SearchItem();
                                        item.appInfo = info;
                                        // Positions count only matched apps, so the first match
                                        // gets 0 whatever its index in the snapshot.
                                        item.position = index++;
                                        item.isClearButton = false;

                                        newValues.add(item);
                                    }
                                }
                            }

                            results.values = newValues;
                            results.count = newValues.size();
                        }

                        return results;
                    }

                    @Override
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        if (displayItems == null) displayItems = new ArrayList<SearchItem>();

                        displayItems.clear();

                        if (results != null && results.values != null && results.values instanceof ArrayList) {
                            displayItems.addAll((ArrayList<SearchItem>) results.values);
                        }

                        LinearLayout child = (LinearLayout) recentAppsLayout.findViewById(R.id.recent_apps_layout);
                        int count = child.getChildCount();
                        // For an empty query, each history entry is unflattened and looked up by
                        // componentName in a copy of allApps; entries with no installed match are
                        // skipped, and the first match ends the inner search.
                        if (constraint == null || constraint.length() == 0) {
                            ArrayList<AppInfo> list = (ArrayList<AppInfo>) allApps.clone();

                            ArrayList<SearchItem> recent = new ArrayList<SearchItem>();
                            int position = 0;
                            for (String flatten : history) {

                                ComponentName info = ComponentName.unflattenFromString(flatten);

                                for (AppInfo app : list) {
                                    // History rows keep history order, oldest first, with their
                                    // own positions starting at 0.
                                    if (info.equals(app.componentName)) {
                                        SearchItem item = new SearchItem();
                                        item.appInfo = app;
                                        item.position = position++;
                                        item.isClearButton = false;
                                        item.isFromHistory = true;

                                        recent.add(item);
                                        displayItems.add(item);
                                        break;
                                    }
                                }
                            }

                            // The recent-search header appears only if at least one history entry
                            // resolved to an installed app.
                            recentSearchTextLayout.setVisibility(recent.size() > 0 ? View.VISIBLE : View.GONE);

                            // For a non-empty query both the recent-search header and the
                            // recent-apps row are hidden.
                            recentAppsLayout.setVisibility(recentAppsCount > 0 ? View.VISIBLE : View.GONE);


                        } else {
                            recentSearchTextLayout.setVisibility(View.GONE);
                            recentAppsLayout.setVisibility(View.GONE);
                        }

                        // An empty result invalidates the list instead of only notifying a change.
                        if (displayItems.size() > 0) {
                            notifyDataSetChanged();
                        } else {
                            notifyDataSetInvalidated();
                        }
                    }
                };
            }

            return filter;
        }
    }

    /**
     * Stores the joined history under "search.history"; commit writes synchronously on the calling
     * thread.
     */
    private void saveHistory() {
        SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("search.history", historyToString());
        editor.commit();
    }

    /**
     * A missing key reads as an empty string, which leaves the history empty.
     */
    private void loadHistory() {
        SharedPreferences prefs = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getContext());
        String history_str = prefs.getString("search.history", "");
        setAppsFromString(history_str);
    }

    /**
     * Prefixes every entry with '|' and then strips the leading one; for example ["a", "b"] gives
     * "|a|b" and returns "a|b", and an empty history returns "".
     */
    protected String historyToString() {
        StringBuilder builder = new StringBuilder();

        Iterator<String> it = history.iterator();
        while (it.hasNext()) {
            builder.append("|").append((String) it.next());
        }

        int len = builder.length();

        return len == 0 ? "" : builder.substring("|".length(), len);
    }

    /**
     * Parses a stored history string; it also clears allApps and resets filterApps to an empty
     * list before parsing.
     */
    protected void setAppsFromString(String th) {
        allApps.clear();
        filterApps = new ArrayList<AppInfo>();
        th = th.trim();

        if (th.length() == 0) return;

        // The pattern escapes '|' because split takes a regular expression; entries are appended
        // to history without clearing it or removing duplicates.
        String[] apps = th.split("\\|");

        for (String s : apps) {
            history.add(s);
        }
    }

    private void addToHistory(AppInfo app) {
        // An app already in history keeps its old place and is not moved to the end.
        if (!history.contains(app.componentName.flattenToString())) {
            history.add(app.componentName.flattenToString());
        }

        //max items
        while (history.size() > 5) {
            // remove() takes the head of the LinkedList, so the oldest entry is dropped; adding a
            // sixth app to a full history leaves the newest five.
            history.remove();
        }

        saveHistory();
    }

    /**
     * One list row: the app, its position within its group, and flags telling the adapter which
     * row kind and layout to use.
     */
    class SearchItem {
        AppInfo appInfo;
        int position;
        boolean isClearButton;
        boolean isFromHistory;

        public SearchItem() {
            isClearButton = false;
            isFromHistory = false;
        }
    }

    /**
     * Receives the chosen app; showDetails is false for a tap and true for the info button.
     */
    public interface SearchActionHandler {
        public void onAppChosen(AppInfo item, boolean showDetails);
    }

    /**
     * Clears both the in-memory and stored history; clearing the text refilters with an empty
     * query, so the list is rebuilt without history rows.
     */
    View.OnClickListener clearHistoryListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AppEventTracker.logEvent(getContext(), "Allapps history delete");
            history.clear();
            saveHistory();
            if (searchAdapter != null) {
                searchAdapter.notifyDataSetInvalidated();
                searchEdit.setText("");
            }
        }
    };
    /**
     * Plays the click-feedback animator on the view and runs onComplete from onAnimationRepeat, so
     * it runs once for each repeat of the animator rather than at its end.
     */
    protected void playClickFeedback(View view, final Runnable onComplete) {
        ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(mContext,
            R.anim.paged_view_click_feedback);
        anim.setTarget(view);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                onComplete.run();
            }
        });
        anim.start();
    }
    /**
     * Handles taps on result rows and on recent-row slots; it does nothing unless dragging is
     * enabled and the workspace is not switching state.
     */
    View.OnClickListener appClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLauncher.isDraggingEnabled()) {
                if(!mLauncher.getWorkspace().isSwitchingState())
                {
                    // Result rows are tagged with a SearchItem, while recent-row slots are tagged
                    // with the AppInfo itself, so both tag kinds are accepted.
                    Object result = v.getTag();
                    AppInfo info = null;
                    if(result instanceof SearchItem) {
                        info = ((SearchItem)result).appInfo;
                    } else {
                        info = (AppInfo)result;
                    }
                    final AppInfo pInfo = info;
                    // Closing search, notifying the handler, recording history and clearing the
                    // text all wait for the feedback callback.
                    playClickFeedback(v, new Runnable() {
                        @Override
                        public void run() {
                            mLauncher.closeSearch();
                            if (actionHandler != null) {
                                actionHandler.onAppChosen(pInfo, false);
                            }
                            addToHistory(pInfo);
                            // Clearing the text triggers onTextChanged, which refilters with an
                            // empty query and shows the updated history.
                            searchEdit.setText("");
                        }
                    });

                }
            }
        }
    };

    /**
     * Same guards and tag handling as a tap, but acts at once: closes search, records history,
     * clears the text, then starts the workspace drag.
     */
    OnLongClickListener appLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mLauncher.isDraggingEnabled()) {
                if(!mLauncher.getWorkspace().isSwitchingState())
                {
                    Object result = v.getTag();
                    AppInfo info = null;
                    if(result instanceof SearchItem) {
                        info = ((SearchItem)result).appInfo;
                    } else {
                        info = (AppInfo)result;
                    }
                    AppInfo pInfo = info;
                    mLauncher.closeSearch();
                    addToHistory(pInfo);
                    searchEdit.setText("");
                    dropIconOnWorkspace(v, pInfo);
                }
            }

            // Returns true even when the guards skip the action, so the long press is always
            // consumed and no click follows.
            return true;
        }
    };

    /**
     * Logs a "move" event for the info button, then, under the same guards as a tap, asks the
     * handler to show the app's details.
     */
    View.OnClickListener appInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag instanceof SearchItem) {
                SearchItem result = (SearchItem)tag;
                String event = result.isFromHistory ? "Allapps history appclick" : "Allapps search appclick";
                HashMap<String, String> type = new HashMap<String, String>();
                type.put("label", "move");
                AppEventTracker.logEvent(getContext(), event,type);
            }
            if(mLauncher.isDraggingEnabled()) {
                if(!mLauncher.getWorkspace().isSwitchingState())
                {
                    // This reads the tag as a SearchItem directly; getView always sets the info
                    // button's tag to the row's SearchItem.
                    AppInfo info = ((SearchItem) v.getTag()).appInfo;
                    mLauncher.closeSearch();
                    if (actionHandler != null) {
                        actionHandler.onAppChosen(info, true);
                    }
                    addToHistory(info);
                    searchEdit.setText("");
                }
            }
        }
    };
    /**
     * Focus is requested first so the keyboard attaches to the search field.
     */
    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        searchEdit.requestFocus();
        inputMethodManager.showSoftInput(searchEdit, 0);
    }
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is taken so the field's window token is used for the hide call, then cleared so
        // the field does not keep the cursor.
        searchEdit.requestFocus();
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        searchEdit.clearFocus();
    }
    /**
     * In all-apps search mode this reopens the keyboard and, if requested through
     * setNeedShowContentsOnRestoreStates, shows results once; otherwise the query is cleared after
     * a 500 ms delay posted on the edit field.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        AllAppsHost host = getAllAppsHost();
        if(mLauncher.isAllAppsVisible() && host != null && host.isSearchMode()) {
            showKeyboard();
            if(needShowContents) {
                showSearchResults();
                needShowContents = false;
            }
        }else {
            searchEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEdit.setText("");
                }
            }, 500);
        }
    }

    /**
     * Prefers the launcher's registered host and falls back to finding the pane in the root
     * layout; it can still return null, which callers check.
     */
    private AllAppsHost getAllAppsHost(){
        AllAppsHost host = mLauncher.getAllAppsHost();
        if(host == null) { // fall back to looking the pane up in the launcher's root layout
            host = (AllAppsHost)mLauncher.getRootLayout().findViewById(R.id.apps_customize_pane);
        }
        return host;
    }
    /**
     * Only read by onRestoreInstanceState, which resets it after use.
     */
    public void setNeedShowContentsOnRestoreStates(boolean need) {
        needShowContents = need;
    }
    public void clearSearchText() {
        searchEdit.setText("");
    }
    /**
     * Does nothing before onFinishInflate has set searchEdit; the text change runs the filter like
     * typing would.
     */
    public void setText(String keyword){
        if(searchEdit!=null) {
            // Select-all-on-focus is turned off so that a later focus does not select the text,
            // and the cursor is placed at the end of the new keyword.
            searchEdit.setSelectAllOnFocus(false);
            searchEdit.setText(keyword);
            searchEdit.setSelection(searchEdit.getText().length());
        }
    }

}
