/*
 * Runs the launcher's full-screen search panel: a query box whose text filters a grid of local
 * results, a panel of recent and popular keywords shown while the box is empty, and a web card for
 * engine searches. Background tasks on AsyncTask.SERIAL_EXECUTOR gather contacts, apps, media,
 * messages, bookmarks and engine entries into a local list. The main thread then copies that list
 * into the shared items list and passes it to the web card. The flags loadingData, updatingData
 * and hasLoaded, together with pendingFilterText and pendingText, keep typing in step with a load,
 * so text typed early is filtered once the data arrives. Popular keywords come from a search-list
 * server or an RSS feed, are split over two history views and flip on a timer, while clicks on
 * results are counted per time-of-day bucket in SearchCountDb. setLauncher must run before any
 * load or click recording, because it creates the count database those paths query.
 */
package com.cysanix.launcher;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduPersister;
import com.cysanix.launcher.search.SearchItem;
import com.cysanix.launcher.search.SearchWidgetIconCache;
import com.cysanix.launcher.search.SimpleSearchItem;
import com.cysanix.launcher.search.googletrends.RssAsyncTask;
import com.cysanix.launcher.search.section.StickyGridHeadersGridView;
import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LocaleCodeUtil;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.launcher.widget.SearchWidget;
import com.cysanix.launcher.widget.SearchWidgetAdapter;
import com.cysanix.launcher.widget.SearchWidgetAdapter.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchWidgetFullView extends FrameLayout implements TextHistoryView.OnCalculateReservedListener, AllAppsContainer, SearchWidgetAnimator.LauncherStateCallback {

    /**
     * Static, so every instance shares it. loadContactItems and matchContactsToMessages hold it
     * around each contacts-provider query, so those queries from different threads or instances
     * run one at a time. A return inside a synchronized block releases it, and the finally blocks
     * close the cursor before that happens.
     */
    private static final Object contactsLock = new Object();
    /**
     * These three provider URIs, together with the platform's Browser.BOOKMARKS_URI, are the
     * tables loadBookmarkItems reads. Each row id is appended to the table's URI to build
     * BookmarkItem.uri.
     */
    private static final Uri sbrowserBookmarksUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
    private static final Uri sbrowserHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
    private static final Uri chromeBookmarksUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
    /**
     * The content URIs this view reads from, eight entries in all: phone rows, contacts, external
     * audio, video and images, sbrowser bookmarks, SMS and MMS parts. The array is public, static
     * and not final, so every instance shares the same array.
     */
    public static Uri[] searchSourceUris = new Uri[] {
        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        ContactsContract.Contacts.CONTENT_URI,
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        sbrowserBookmarksUri,
        Telephony.Sms.CONTENT_URI,
        Uri.parse("content://mms/part")
    };
    /**
     * Filled on the first cleanSubject call that has a non-empty subject, from the
     * empty_subject_strings resource. After that every instance reuses it for the life of the
     * process, because it is only loaded while null.
     */
    private static String cachedEmptySubject;
    /**
     * Base of the album-art icon URIs. loadAudioItems appends each track's album id, so a track in
     * album 42 gets this URI with 42 appended.
     */
    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * Indexes into the locale string arrays: the country code and the feed URL are read here.
     */
    public static int indexZero = 0;
    public static int localeUrlIndex = 1;
    public static int indexTwo = 2;
    public static int indexThree = 3;

    /**
     * Host activity, set by setLauncher. Preference reads, engine routing, intents and animators
     * all go through it, so user actions need it set. The two loads onFinishInflate starts,
     * loadRealtimePopular and loadHistory, use getContext instead and can run before it is set.
     */
    private Launcher launcher;
    private View editContainer;
    private EditText searchEditText;
    private GridView resultGrid;
    private SearchWidgetAdapter gridAdapter;
    private LinearLayout recentSearchContainer;
    private View loadingView;
    private ViewGroup contentContainer;
    private WebViewFullCard webView;
    private View listContainer;
    /**
     * Set by openSearchInternal from its allowAnimate and keyboard arguments and read back only
     * through isAnimatingOpen and isOpenedFromKeyboard. Nothing in this class resets them on
     * close.
     */
    private boolean animatingOpen;
    private boolean openedFromKeyboard;

    /**
     * Icon cache behind the get*Bitmap methods. It is created in onFinishInflate, so those getters
     * need inflation to have finished. resetAndReload flushes it on a separate thread.
     */
    private SearchWidgetIconCache bitmapCache;
    /**
     * Usage-count store created in setLauncher. addEngineItems and loadAppItems read per-item
     * click counts from it and RecordClickTask writes them, so all three require setLauncher
     * first.
     */
    private SearchCountDb countDb;

    /**
     * Shared result list read by the grid and the web card. It is only replaced on the main
     * thread, in the runnable loadAllItems posts after a complete load. getItems returns this same
     * list, not a copy.
     */
    private ArrayList<SearchWidgetAdapter.Item> items = new ArrayList<SearchWidgetAdapter.Item>();
    /**
     * Filled by loadMessageItems on the loading thread, SMS rows first and MMS rows after.
     * showResultList reads it through the launcher's getMessages, while items only gets a single
     * MESSAGE header entry when this list is non-empty.
     */
    private ArrayList<MessageItem> messages = new ArrayList<MessageItem>();
    /**
     * Filled by loadBookmarkItems with every browser row found. items only receives one BOOKMARK
     * header entry; the rows themselves are listed by showResultList.
     */
    private ArrayList<BookmarkItem> bookmarks = new ArrayList<BookmarkItem>();
    /**
     * App entries to search. setAppList and setApps replace them, and removeApps and updateApps
     * edit them. loadAppItems iterates a clone of this list rather than the list itself.
     */
    private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();

    /**
     * True from openSearchInternal until closeSearch or closeSearchImmediately; it is only exposed
     * through isSearchActive.
     */
    private boolean searchActive = false;
    /**
     * Whether the launcher is resumed, as reported by onLauncherResumed, onLauncherPaused or
     * setHomeWidgetSearchAnimationOpen. While it is false, setTextHistoryAndStartRolling empties
     * the popular-keyword views right after filling them and keeps only realtimePopularList for
     * the next resume.
     */
    private boolean resumed = false;
    /**
     * The open or close animator currently in use. Each open and close path cancels a running one
     * before starting its own, so a new animation does not run against an unfinished one.
     */
    private Animator animator = null;

    /**
     * Bound to the looper of the thread that constructed the view. The broadcast receiver is
     * registered to run on it, and loadAllItems uses it to replay pendingFilterText after the new
     * list is queued.
     */
    private Handler handler = new Handler();
    private TextHistoryView recentHistoryView;
    private View recentHistoryContainer;
    private View searchDivider;
    private View searchIconLayout;
    /**
     * Abort flag for a running load. loadAllItems clears it on entry, and setupByContentObserver
     * and setupByReceiver set it before queueing the next load. The contact, app and media loaders
     * check it and return early. loadAllItems then skips publishing the half-built list and leaves
     * the real work to the queued load.
     */
    private boolean loadingData = false;
    /**
     * True from a setup request, or from the start of loadAllItems, until that load finishes.
     * While it is true, or before the first load (hasLoaded false), typed text is parked in
     * pendingFilterText instead of filtering a list still being built.
     */
    private boolean updatingData = false;
    /**
     * Copy of the last insets passed to setInsets, returned by getInsets.
     */
    private Rect insets = new Rect();
    /**
     * Adapters of the slide-in message and bookmark list. They are kept so hideResultList can call
     * cancelAll on whichever is set and then drop it.
     */
    private SearchWidgetAdapter.MessageAdapter appListAdapter;
    private SearchWidgetAdapter.BookmarkAdapter bookmarkListAdapter;
    /**
     * Set once a load has published its list. Text typed before then goes to pendingFilterText.
     */
    private boolean hasLoaded = false;
    /**
     * True while the list's slide-out animation runs. List clicks and further hideResultList calls
     * are ignored until onAnimationEnd clears it.
     */
    private boolean listAnimating = false;

    /**
     * Main-thread handler for the rolling timer. Timer runs its tasks on its own background
     * thread, and the flipper must be changed on the UI thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * Non-null together with rollingTimer while keywords roll. stopRolling cancels and clears
     * both, and startRolling makes a fresh pair, because a cancelled Timer or an already scheduled
     * TimerTask cannot be scheduled again.
     */
    private TimerTask rollingTimerTask;
    private TextHistoryView realtimePopularView1;
    private TextHistoryView realtimePopularView2;
    private ImageView refreshImage;
    private FrameLayout refreshLayout;
    private Timer rollingTimer;
    private ViewFlipperX rollingFlipper;
    /**
     * Parity of flips since start. flipRollingView toggles it between 0 and 1, and alignRolling
     * uses it to choose one or two flips.
     */
    private int flipperState;
    /**
     * Size of the last non-null list given to setTextHistoryAndStartRolling.
     * setRealtimePopularView2 copies the indices from the fitted count up to this value.
     */
    private int realtimePopularSize;
    /**
     * Clone of the last non-empty keyword list. It outlives clearRealtimePopular, so
     * onLauncherResumed can refill both views without fetching again.
     */
    private ArrayList<SearchItem> realtimePopularList;
    /**
     * True from a refresh click until a fetch result arrives. It blocks repeated refresh clicks
     * and keeps the refresh icon's animation restarting.
     */
    private boolean refreshing;
    private View realtimePopularContainer1;
    /**
     * True once a load has published its list on the main thread. Until then openSearchFromText
     * and openWebWithType build engine entries on the spot and wait for the web card's ready
     * callback.
     */
    private boolean contentLoaded;
    /**
     * Text to put back into the query box after a reload; RestoreTextRunnable applies it. Every
     * text change, including the one RestoreTextRunnable makes, runs the watcher that sets it back
     * to null.
     */
    private String pendingText;
    /**
     * The single queued restore. loadAllItems removes the previous one before posting a new one,
     * so only one restore is pending at a time.
     */
    private RestoreTextRunnable restoreTextRunnable;
    /**
     * Last trimmed text typed while a load was running or before the first load. loadAllItems
     * filters the grid with it once the new list is queued and then clears it.
     */
    private String pendingFilterText;
    /**
     * When true, startRolling returns without starting. Setting it does not stop a timer that is
     * already running, which is why onLauncherPaused also calls stopRolling.
     */
    private boolean rollingPaused;
    private View hintView;
    private View voiceSearchButton;
    private View clearButton;
    private View settingView;

    public SearchWidgetFullView(Context context) {
        super(context);
        init();
    }

    public SearchWidgetFullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchWidgetFullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

    }

    /**
     * Looks up the child views, wires every listener and starts two loads that need only a
     * context: the popular-keyword fetch and the saved search history. Item loading is not started
     * here. It waits for setAppList, setApps or a receiver or observer call.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bitmapCache = new SearchWidgetIconCache(getContext());
        editContainer = findViewById(R.id.homewidget_search_fullview_edit_container);

        Resources resources = getContext().getResources();
        // Horizontal padding for the content area. It is the workspace left padding, or the
        // search-specific padding when that dimension is 0, applied to both sides.
        int marginLeft = resources.getDimensionPixelSize(R.dimen.workspace_left_padding);
        if (marginLeft == 0) {
            marginLeft = resources.getDimensionPixelSize(R.dimen.homewidget_search_left_padding);
        }
        View contentView = findViewById(R.id.homewidget_search_fullview_content_conatiner);
        contentView.setPadding(marginLeft, 0, marginLeft, 0);

        searchEditText = (EditText)findViewById(R.id.homewidget_search_fullview_edittext);
        // Turns off the framework's instance-state saving for the box, so it does not restore an
        // old query on its own. Text is put back only through pendingText and RestoreTextRunnable.
        searchEditText.setSaveEnabled(false);
        // actionModeCallback returns false from onCreateActionMode, which stops the selection
        // action mode from starting. Long-pressing the text therefore shows no cut, copy or paste
        // bar.
        searchEditText.setCustomSelectionActionModeCallback(actionModeCallback);
        // DONE only hides the keyboard. SEARCH routes by the onekill.search.type preference. With
        // its default, allkill, nothing opens, because the grid already filters as the user types.
        // Any other value first rejects blank text with a toast and returns without hiding the
        // keyboard; otherwise it opens the matching engine in the web card and records the word in
        // history. Both actions report themselves handled, and any other action returns false so
        // the editor's default applies.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    boolean isKorea = Utilities.isLocaleKorea(launcher);

                    // In a Korea locale the four values naver, google, daum and nate map to engine
                    // item types; outside it only google opens anything. A value with no match
                    // opens nothing but still falls through to hide the keyboard.
                    if (!com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.allkill")) {
                        if (searchEditText.getText() == null || searchEditText.getText().toString().trim() == null || "".equals(searchEditText.getText().toString().trim())) {
                            Toast.makeText(launcher, R.string.search_widget_empty_search_word_toast, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        if (isKorea) {
                            if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.naver")) {
                                openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER);
                                addCurrentWordToHistory();
                            } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                                openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                                addCurrentWordToHistory();
                            } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.daum")) {
                                openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM);
                                addCurrentWordToHistory();
                            } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.nate")) {
                                openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE);
                                addCurrentWordToHistory();
                            }
                        } else {
                            if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                                openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                                addCurrentWordToHistory();
                            }
                        }
                    }
                    hideSoftKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        // Focusing the box selects the whole query, so typing replaces it. openSearchInternal and
        // RestoreTextRunnable turn this off before they set text, so the cursor can sit at the end
        // instead.
        searchEditText.setSelectAllOnFocus(true);

        // ORs two flags into the inflated input type rather than replacing it, so its class and
        // variation are kept: IME suggestions are turned off and each word starts with a capital.
        int inputTypes = searchEditText.getInputType();
        inputTypes |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        inputTypes |= InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        searchEditText.setInputType(inputTypes);

        // Switches between the keyword panel and the result grid on every edit. Empty text clears
        // the filter, restarts rolling and shows the history, the hint and the voice button. Other
        // text is trimmed and filtered, unless a load is running or none has finished, in which
        // case it waits in pendingFilterText behind a loading spinner. For example, typing ab
        // during the first load stores ab, and loadAllItems filters with it later. Text of only
        // spaces trims to an empty string and is filtered as such while the grid stays visible.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                String text = (chars == null) ? null : chars.toString();
                if (text == null || text.equals("")) {
                    gridAdapter.getFilter().filter("");
                    startRolling();
                    resultGrid.setVisibility(View.GONE);
                    recentSearchContainer.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    hintView.setVisibility(View.VISIBLE);
                    voiceSearchButton.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.GONE);
                } else {
                    text = text.trim();
                    if (text != null) {
                        // The hasLoaded test covers the very first load, when no task may have
                        // started yet and updatingData can still be false.
                        if (updatingData || !hasLoaded) {
                            pendingFilterText = text;
                            loadingView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingView.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            if (gridAdapter != null) {
                                gridAdapter.getFilter().filter(text);
                            }
                        }
                    }
                    ((StickyGridHeadersGridView) resultGrid).setAreHeadersSticky(false);
                    // Whether the text was filtered now or parked, the grid replaces the keyword
                    // panel and rolling stops while the panel is hidden.
                    stopRolling();
                    resultGrid.setVisibility(View.VISIBLE);
                    recentSearchContainer.setVisibility(View.GONE);
                    hintView.setVisibility(View.GONE);
                    voiceSearchButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.VISIBLE);

                    // Logged on every non-empty change, so typing a three-letter word one key at a
                    // time logs three events.
                    AppEventTracker.logEvent(getContext(), "Search Widget Result Screen Output Number");

                    // Writes search.widget.tip as false with a synchronous commit on each
                    // non-empty change.
                    markTipShown();
                }
                // Any edit drops a pending restore, so text the user types after a reload starts
                // is not overwritten by RestoreTextRunnable. setText calls made by this class pass
                // through here as well.
                pendingText = null;
            }

            @Override
            public void beforeTextChanged(CharSequence chars, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppEventTracker.logEvent(getContext(), "Search Widget History Contact/Media/Web User Input Click Number");
                AppEventTracker.logEvent(getContext(), "allkill viewer search");
            }
        });

        gridAdapter = new SearchWidgetAdapter(getContext(), new ArrayList<>(), this);
        resultGrid = (GridView)findViewById(R.id.homewidget_search_fullview_gridview);
        resultGrid.setAdapter(gridAdapter);

        recentSearchContainer = (LinearLayout)findViewById(R.id.homewidget_search_fullview_searchword_container);
        // The delete button empties every saved word at once through clearHistory, which also
        // saves the empty history and updates visibility.
        View recentHistoryDeleteBtn = recentSearchContainer.findViewById(R.id.homewidget_search_fullview_searchword_recent_history_delete);
        recentHistoryDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearHistory();
            }
        });

        // On each showNext the new keyword page enters from the bottom while the old one leaves
        // toward the top.
        rollingFlipper = (ViewFlipperX)recentSearchContainer.findViewById(R.id.rolling_viewfilpper);
        rollingFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.appear_from_bottom));
        rollingFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.disappear_to_top));

        realtimePopularContainer1 = recentSearchContainer.findViewById(R.id.homewidget_search_fullview_realtime_popular_container);

        realtimePopularView1 = (TextHistoryView) recentSearchContainer.findViewById(R.id.homewidget_search_fullview_realtime_popular1);
        // Only the first popular view reports its reserved count. onReservedCalculated passes that
        // count to setRealtimePopularView2, which fills the second view with the keywords that did
        // not fit.
        realtimePopularView1.setOnCalculateReservedListener(this);
        // Execute type 0 opens an in-panel web search for the title, and type 1 opens the item's
        // URL in an outside app. Any other type opens nothing, but the title is still added to
        // history and the keyboard is hidden.
        realtimePopularView1.setOnItemClickListener(new TextHistoryView.OnItemClickListener() {

            @Override
            public void onItemClick(SearchItem item) {

                switch (item.getExecuteType()) {
                    case 0:
                        openSearchFromText(item.getTitle());
                        break;
                    case 1:
                        openUrl(item.getUrl());
                        break;
                }
                addHistoryWord(item.getTitle());
                hideSoftKeyboard();

                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Search Widget History Keyword Click Number", "popular");

                AppEventTracker.logEvent(getContext(), "Search Widget History Keyword Click Number", eventMap);
                AppEventTracker.logEvent(getContext(), "allkill hot keyword");
            }
        });


        realtimePopularView2 = (TextHistoryView) recentSearchContainer.findViewById(R.id.homewidget_search_fullview_realtime_popular2);
        // Same handling as the first popular view, applied to the overflow keywords.
        realtimePopularView2.setOnItemClickListener(new TextHistoryView.OnItemClickListener() {

            @Override
            public void onItemClick(SearchItem item) {

                switch (item.getExecuteType()) {
                    case 0:
                        openSearchFromText(item.getTitle());
                        break;
                    case 1:
                        openUrl(item.getUrl());
                        break;
                }

                addHistoryWord(item.getTitle());
                hideSoftKeyboard();

                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Search Widget History Keyword Click Number", "popular");

                AppEventTracker.logEvent(getContext(), "Search Widget History Keyword Click Number", eventMap);
                AppEventTracker.logEvent(getContext(), "allkill hot keyword");
            }
        });

        // Refresh clicks go through onRefreshClicked, which ignores them while a fetch is running.
        refreshLayout = (FrameLayout) recentSearchContainer.findViewById(R.id.refresh_layout);
        refreshLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshClicked();
            }
        });

        refreshImage = (ImageView) recentSearchContainer.findViewById(R.id.refresh_imageview);

        // Starts the keyword fetch at inflate time. Its path reads locale and resources through
        // getContext, so it works before setLauncher.
        loadRealtimePopular();

        recentHistoryContainer = recentSearchContainer.findViewById(R.id.homewidget_search_fullview_recent_history_container);
        searchDivider = recentSearchContainer.findViewById(R.id.homewidget_search_fullview_searchword_divider);

        searchIconLayout = editContainer.findViewById(R.id.homewidget_search_icon_layout);
        // Follows the same routing as the keyboard SEARCH action, but reads the engine preference
        // through launcher rather than the application context. A blank query with a non-default
        // engine shows the toast and returns with the keyboard still up.
        searchIconLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isKorea = Utilities.isLocaleKorea(launcher);

                if (!com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.allkill")) {
                    if (searchEditText.getText() == null || searchEditText.getText().toString().trim() == null || "".equals(searchEditText.getText().toString().trim())) {
                        Toast.makeText(launcher, R.string.search_widget_empty_search_word_toast, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isKorea) {
                        if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.naver")) {
                            openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER);
                            addCurrentWordToHistory();
                        } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                            openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                            addCurrentWordToHistory();
                        } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.daum")) {
                            openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM);
                            addCurrentWordToHistory();
                        } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.nate")) {
                            openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE);
                            addCurrentWordToHistory();
                        }
                    } else {
                        if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                            openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                            addCurrentWordToHistory();
                        }
                    }
                }
                hideSoftKeyboard();

            }
        });

        recentHistoryView = (TextHistoryView)recentSearchContainer.findViewById(R.id.homewidget_search_fullview_recent_history);
        // A recent-word click only puts the word into the box, and the text watcher then filters
        // the grid. Unlike the popular keywords, no web search starts from here.
        recentHistoryView.setOnItemClickListener(new TextHistoryView.OnItemClickListener() {

            @Override
            public void onItemClick(SearchItem item) {
                searchEditText.setText(item.getTitle());

                HashMap<String, String> eventMap = new HashMap<String, String>();
                eventMap.put("Search Widget History Keyword Click Number", "recent");

                AppEventTracker.logEvent(getContext(), "Search Widget History Keyword Click Number",
                        eventMap);
                AppEventTracker.logEvent(getContext(), "allkill recent keyword");
            }
        });
        // Restores the saved words into recentHistoryView and sets the history section's
        // visibility.
        loadHistory();

        // The initial state matches empty text: grid hidden, hint and voice button shown, clear
        // button hidden.
        resultGrid.setVisibility(View.GONE);

        hintView = findViewById(R.id.homewidget_search_fullview_hint);
        hintView.setVisibility(View.VISIBLE);

        voiceSearchButton = findViewById(R.id.homewidget_search_fullview_voice_search);
        // startVoiceSearch sends its request through launcher.startActivityForResult, so the
        // recognised speech comes back to the launcher rather than to this view.
        voiceSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
                AppEventTracker.logEvent(launcher, "allkill voicesearch");
            }
        });

        clearButton = findViewById(R.id.homewidget_search_fullview_edittext_delete);
        // Clearing the text makes the watcher switch back to the keyword panel. The keyboard is
        // then shown again so the user can type right away.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(searchEditText != null) {
                    searchEditText.setText("");
                    showSoftKeyboard();
                }
            }
        });

        voiceSearchButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);

        loadingView = findViewById(R.id.homewidget_search_fullview_progress);

        contentContainer = (ViewGroup)findViewById(R.id.homewidget_search_fullview_content_container);

        listContainer = findViewById(R.id.homewidget_search_fullview_list_container);

        webView = (WebViewFullCard)findViewById(R.id.homewidget_search_fullview_webview);
        webView.setSearchWidgetFullView(this);

        settingView = findViewById(R.id.search_widget_setting_view);
        settingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUtils.startSearchConfigureActivity(getContext());
            }
        });
    }

    /**
     * Only records the flag, which startRolling reads. A timer that is already running keeps
     * flipping until stopRolling.
     */
    public void setRollingPaused(boolean rollingPaused) {
        this.rollingPaused = rollingPaused;
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    };

    /**
     * Asks the speech recognizer for free-form input in the default locale with an empty prompt,
     * under request code REQUEST_SEARCH_VOICE. If no recognizer exists, the
     * ActivityNotFoundException is logged and nothing else happens.
     */
    private void startVoiceSearch() {
        Intent intentVoiceSearch = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intentVoiceSearch.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        // The language extra is a BCP 47 tag. Before Lollipop Locale has no toLanguageTag, so the
        // underscore form is rewritten instead: ko_KR becomes ko-KR.
        intentVoiceSearch.putExtra("android.speech.extra.LANGUAGE", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.getDefault().toLanguageTag() : Locale.getDefault().toString().replace('_', '-'));
        intentVoiceSearch.putExtra("android.speech.extra.PROMPT", "");
        try {
            launcher.startActivityForResult(intentVoiceSearch, Launcher.REQUEST_SEARCH_VOICE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends web-engine and app-shortcut entries for the locale, with one set for Korea, one for
     * China and one for everywhere else. Each entry is added only when its
     * searchwidget.type.onoff.<TYPE> switch is on, with the default taken from
     * SearchWidgetDefaults. Some entries also need their app installed. Entries appear in the
     * order they are added. Saved usage counts from countDb are then copied onto the engine items.
     */
    private void addEngineItems(ArrayList<SearchWidgetAdapter.Item> items) {
        SharedPreferences sp = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);

        boolean isKorea = Utilities.isLocaleKorea(launcher);

        // Korea branch. Entries tied to an app check SearchUtils.isInstalled first, so a switch
        // left on for a missing app adds nothing.
        if (isKorea) {

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER);
                item.title = mContext.getText(R.string.homewidget_search_internet_naver);
                items.add(item);
            }
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                item.title = mContext.getText(R.string.homewidget_search_internet_google);
                items.add(item);
            }
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM);
                item.title = mContext.getText(R.string.homewidget_search_internet_daum);
                items.add(item);
            }
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE);
                item.title = mContext.getText(R.string.homewidget_search_internet_nate);
                items.add(item);
            }
            if (SearchUtils.isInstalled(getContext(), "com.skt.skaf.A000Z00040") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TSTORE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TSTORE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_TSTORE);
                item.title = mContext.getText(R.string.homewidget_search_etc_tstore);
                items.add(item);
            }
            if (SearchUtils.isInstalled(getContext(), "com.android.vending") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE);
                item.title = mContext.getText(R.string.homewidget_search_etc_playstore);
                items.add(item);
            }

            if (SearchUtils.isInstalled(getContext(), "") &&
                        sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_T114,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_T114))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_T114);
                item.title = mContext.getText(R.string.homewidget_search_etc_t114);
                items.add(item);
            }

            // Both map entries read the ETC_TMAP_ETC switch. The installed package decides the
            // item type, ETC_TMAP_SKT here or ETC_TMAP_ETC in the next block, and with both
            // packages present both items are added.
            if (SearchUtils.isInstalled(getContext(), "com.skt.skaf.l001mtm091") &&
                        sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_TMAP_SKT);
                item.title = mContext.getText(R.string.homewidget_search_etc_tmap);
                items.add(item);
            }

            if(SearchUtils.isInstalled(getContext(), "com.skt.skaf.l001mtm092") &&
                sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC))){
                Item item = new Item((SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC));
                item.title = mContext.getText(R.string.homewidget_search_etc_tmap);
                items.add(item);
            }

            if(SearchUtils.isInstalled(getContext(), "net.daum.android.map") &&
                sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_DAUMMAP,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_DAUMMAP))){
                Item item = new Item((SearchWidgetAdapter.Item.ItemType.ETC_DAUMMAP));
                item.title = mContext.getText(R.string.homewidget_search_etc_daummap);
                items.add(item);
            }

            if(sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_NAVERMAP,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_NAVERMAP))){
                Item item = new Item((SearchWidgetAdapter.Item.ItemType.ETC_NAVERMAP));
                item.title = mContext.getText(R.string.homewidget_search_etc_navermap);
                items.add(item);
            }


            // This entry also needs Utilities.isSyrupAppVersionValid to pass, on top of the
            // install check.
            if (Utilities.isSyrupAppVersionValid(getContext()) &&SearchUtils.isInstalled(getContext(), "com.skt.skaf.OA00026910") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_SYRUP,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_SYRUP))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_SYRUP);
                item.title = mContext.getText(R.string.homewidget_search_etc_syrup);
                items.add(item);
            }

            if (SearchUtils.isInstalled(getContext(), "com.skt.tmaphot") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_SYRUPTABLE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_SYRUPTABLE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_SYRUPTABLE);
                item.title = mContext.getText(R.string.homewidget_search_etc_syruptable);
                items.add(item);
            }

            if (SearchUtils.isInstalled(getContext(), "com.skmc.okcashbag.home_google") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_OKCASHBAG,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_OKCASHBAG))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_OKCASHBAG);
                item.title = mContext.getText(R.string.homewidget_search_etc_okcashbag);
                items.add(item);
            }

            if (SearchUtils.isInstalled(getContext(), "com.skmnc.gifticon") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_GIFTICON,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_GIFTICON))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_GIFTICON);
                item.title = mContext.getText(R.string.homewidget_search_etc_gifticon);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_MELON,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_MELON))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_MELON);
                item.title = mContext.getText(R.string.homewidget_search_etc_melon);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_MNET,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_MNET))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_MNET);
                item.title = mContext.getText(R.string.homewidget_search_etc_mnet);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_BUGS,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_BUGS))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_BUGS);
                item.title = mContext.getText(R.string.homewidget_search_etc_bugs);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_HOPPIN,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_HOPPIN))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_HOPPIN);
                item.title = mContext.getText(R.string.homewidget_search_etc_hoppin);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TVING,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TVING))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_TVING);
                item.title = mContext.getText(R.string.homewidget_search_etc_tving);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE);
                item.title = mContext.getText(R.string.homewidget_search_etc_youtube);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_AFREECA,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_AFREECA))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_AFREECA);
                item.title = mContext.getText(R.string.homewidget_search_etc_afreeca);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_11ST,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_11ST))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_11ST);
                item.title = mContext.getText(R.string.homewidget_search_etc_11st);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_GMARKET,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_GMARKET))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_GMARKET);
                item.title = mContext.getText(R.string.homewidget_search_etc_gmarket);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_COUPANG,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_COUPANG))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_COUPANG);
                item.title = mContext.getText(R.string.homewidget_search_etc_cupang);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TMON,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TMON))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_TMON);
                item.title = mContext.getText(R.string.homewidget_search_etc_tmon);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_WEMAKE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_WEMAKE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_WEMAKE);
                item.title = mContext.getText(R.string.homewidget_search_etc_wemakeprice);
                items.add(item);
            }
        } else if (Utilities.isLocaleChina(launcher)) {

            // China branch. There are no install checks here; every entry depends only on its
            // switch.
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_BAIDU,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_BAIDU))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_BAIDU);
                item.title = mContext.getText(R.string.homewidget_search_etc_baidu);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_HAOSOU,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_HAOSOU))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_HAOSOU);
                item.title = mContext.getText(R.string.homewidget_search_etc_haosou);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                item.title = mContext.getText(R.string.homewidget_search_internet_google);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_360,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_360))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_360);
                item.title = mContext.getText(R.string.homewidget_search_etc_360);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_APPSTORE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_APPSTORE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_APPSTORE);
                item.title = mContext.getText(R.string.homewidget_search_etc_baidu_app);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_YINGYONGBAO,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_YINGYONGBAO))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_YINGYONGBAO);
                item.title = mContext.getText(R.string.homewidget_search_etc_yingyongbao);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_MAP,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_MAP))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_BAIDU_MAP);
                item.title = mContext.getText(R.string.homewidget_search_etc_baidu_map);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_1688,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_1688))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_1688);
                item.title = mContext.getText(R.string.homewidget_search_etc_1688);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_TAOBAO,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_TAOBAO))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_TAOBAO);
                item.title = mContext.getText(R.string.homewidget_search_etc_taobao);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_YOUKU,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_YOUKU))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_YOUKU);
                item.title = mContext.getText(R.string.homewidget_search_etc_youku);
                items.add(item);
            }
        } else { // Global
            // Global branch. ETC_INTERNET_GOOGLE is also offered in the Korea and China branches,
            // and every locale reads the same switch key for it.
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                item.title = mContext.getText(R.string.homewidget_search_internet_google);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_YAHOO,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_YAHOO))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_YAHOO);
                item.title = mContext.getText(R.string.homewidget_search_etc_yahoo);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_BING,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_BING))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_BING);
                item.title = mContext.getText(R.string.homewidget_search_etc_bing);
                items.add(item);
            }

            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_WIKIPEDIA,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_WIKIPEDIA))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_WIKIPEDIA);
                item.title = mContext.getText(R.string.homewidget_search_etc_wikipedia);
                items.add(item);
            }

            if (SearchUtils.isInstalled(getContext(), "com.android.vending") &&
                    sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE);
                item.title = mContext.getText(R.string.homewidget_search_etc_playstore);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_YOUTUBE);
                item.title = mContext.getText(R.string.homewidget_search_etc_youtube);
                items.add(item);
            }

            // Indonesia gets its two shopping entries in place of the ETC_AMAZON and ETC_EBAY pair
            // used by other global locales.
            if (Utilities.isLocaleIndonesia(launcher)) {
                if (sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_LAZADA,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_LAZADA))) {
                    Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_LAZADA);
                    item.title = mContext.getText(R.string.homewidget_search_etc_lazada);
                    items.add(item);
                }
                if (sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_ELEVENIA,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_ELEVENIA))) {
                    Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_ELEVENIA);
                    item.title = mContext.getText(R.string.homewidget_search_etc_elevenia);
                    items.add(item);
                }
            } else {
                if (sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_AMAZON,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_AMAZON))) {
                    Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_AMAZON);
                    item.title = mContext.getText(R.string.homewidget_search_etc_amazon);
                    items.add(item);
                }
                if (sp.getBoolean(
                        "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_EBAY,
                        com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_EBAY))) {
                    Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_EBAY);
                    item.title = mContext.getText(R.string.homewidget_search_etc_ebay);
                    items.add(item);
                }
            }


            // These two engine types are also offered outside Korea, after the global entries,
            // under the same switch keys the Korea branch reads.
            if (sp.getBoolean(
                    "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER,
                    com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER);
                item.title = mContext.getText(R.string.homewidget_search_internet_naver);
                items.add(item);
            }

            if (sp.getBoolean(
                            "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM,
                            com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM))) {
                Item item = new Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM);
                item.title = mContext.getText(R.string.homewidget_search_internet_daum);
                items.add(item);
            }
        }

        // Reads stored counts for every non-app row. Each row's itemType is compared with
        // item.type.toString() of the engine items just added. For example, a row written for
        // ETC_YOUTUBE with rcount 4 sets that item's usageCount to 4, along with its last-use time
        // and the five per-bucket counts. Rows for types that were not added change nothing.
        String countQuerySelection = "itemType!='" + SearchWidgetAdapter.Item.ItemType.APP + "'";
        Cursor countCursor = countDb.query(null, countQuerySelection, null, null, null, null);
        if (countCursor != null) {
            if (countCursor.getCount() > 0) {
                while (countCursor.moveToNext()) {
                    String itemType = countCursor.getString(countCursor.getColumnIndex("itemType"));
                    for (SearchWidgetAdapter.Item item : items) {

                        // isETCType limits the copying to engine items, and a null itemType
                        // matches nothing.
                        if (!SearchUtils.isETCType(item.type) || itemType == null || !itemType.equals(item.type.toString())) continue;

                        item.lastUsedTime = countCursor.getLong(countCursor.getColumnIndex("rtime"));
                        item.usageCount = countCursor.getInt(countCursor.getColumnIndex("rcount"));

                        item.usageCount1 = countCursor.getInt(countCursor.getColumnIndex("rcount1"));
                        item.usageCount2 = countCursor.getInt(countCursor.getColumnIndex("rcount2"));
                        item.usageCount3 = countCursor.getInt(countCursor.getColumnIndex("rcount3"));
                        item.usageCount4 = countCursor.getInt(countCursor.getColumnIndex("rcount4"));
                        item.usageCount5 = countCursor.getInt(countCursor.getColumnIndex("rcount5"));
                    }
                }
            }
            countCursor.close();
        }
    }

    /**
     * Adds one APP item per app. Apps with a positive rtime come first, most recent first,
     * followed by the rest by name. Counts stored in countDb are then overlaid, and the item's
     * intent is replaced by the stored one when it parses. The method returns before touching
     * anything when a newer load has set loadingData.
     */
    private void loadAppItems(ArrayList<SearchWidgetAdapter.Item> items) {
        if (loadingData) return;

        // Works on a clone, because setAppList, setApps, removeApps and updateApps can change apps
        // while a load is running.
        ArrayList<AppInfo> allApps = (ArrayList<AppInfo>)apps.clone();
        ArrayList<AppInfo> recentApps = new ArrayList<AppInfo>();
        ArrayList<AppInfo> notRecentApps = new ArrayList<AppInfo>();

        for (AppInfo appInfo : allApps) {
            // An rtime of 0 or less marks an app that has never been used. Those follow the
            // recent apps, in LauncherModel.ITEM_NAME_COMPARATOR order.
            if (appInfo.rtime > 0) {
                recentApps.add(appInfo);
            } else {
                notRecentApps.add(appInfo);
            }
        }

        // Collections.sort throws IllegalArgumentException when it detects a comparator breaking
        // its contract. The catch logs it, skips the reverse, and keeps whatever order the sort
        // left in recentApps.
        try {
            // Recent apps are sorted ascending by rtime, with ties broken by
            // LauncherModel.ITEM_NAME_COMPARATOR, and then reversed so the most recently used come
            // first. Within equal times that makes the tie order reversed too.
            Collections.sort(recentApps, new AppRecencyComparator());
            Collections.reverse(recentApps);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Collections.sort(notRecentApps, LauncherModel.ITEM_NAME_COMPARATOR);

        for (AppInfo appInfo : recentApps) {
            Item item2 = new Item(SearchWidgetAdapter.Item.ItemType.APP);
            item2.title = appInfo.title;
            item2.subtitle = appInfo.componentName.getPackageName();
            // Each item gets its own Intent copy, so changes made to item intents later do not
            // reach AppInfo.intent.
            item2.intent = new Intent(appInfo.intent);
            items.add(item2);
        }

        for (AppInfo appInfo : notRecentApps) {
            Item item2 = new Item(SearchWidgetAdapter.Item.ItemType.APP);
            item2.title = appInfo.title;
            item2.subtitle = appInfo.componentName.getPackageName();
            item2.intent = new Intent(appInfo.intent);
            items.add(item2);
        }

        // Stored app rows hold the full intent URI. A row applies to an item when that URI
        // contains the item's short component name. For example, a stored URI containing
        // com.example/.Main matches the app whose component flattens to that text, and the stored
        // intent then replaces the item's copy.
        String countQuerySelection = "itemType='" + SearchWidgetAdapter.Item.ItemType.APP + "'";
        Cursor countCursor = countDb.query(null, countQuerySelection, null, null, null, null);
        if (countCursor != null) {
            if (countCursor.getCount() > 0) {
                while (countCursor.moveToNext()) {
                    String countIntentStr = countCursor.getString(countCursor.getColumnIndex("intent"));
                    if (countIntentStr != null) {
                        for (SearchWidgetAdapter.Item item : items) {
                            // Only APP items that have a component can match, so contacts, media
                            // and engine items in the same list are skipped.
                            if (item.type != SearchWidgetAdapter.Item.ItemType.APP
                                    || item.intent == null
                                    || item.intent.getComponent() == null
                                    || !countIntentStr.contains(item.intent.getComponent().flattenToShortString())) {
                                continue;
                            }

                            item.lastUsedTime = countCursor.getLong(countCursor.getColumnIndex("rtime"));
                            item.usageCount = countCursor.getInt(countCursor.getColumnIndex("rcount"));

                            item.usageCount1 = countCursor.getInt(countCursor.getColumnIndex("rcount1"));
                            item.usageCount2 = countCursor.getInt(countCursor.getColumnIndex("rcount2"));
                            item.usageCount3 = countCursor.getInt(countCursor.getColumnIndex("rcount3"));
                            item.usageCount4 = countCursor.getInt(countCursor.getColumnIndex("rcount4"));
                            item.usageCount5 = countCursor.getInt(countCursor.getColumnIndex("rcount5"));
                            // A stored URI that fails to parse leaves the intent copied from
                            // AppInfo in place; the counts are still applied.
                            try {
                                item.intent = Intent.parseUri(countIntentStr, 0);
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            countCursor.close();
        }
    }

    /**
     * doInBackground re-runs the adapter's message filter with the current trimmed query, and
     * onPostExecute then updates the message count on the main thread. loadMmsItems queues one of
     * these per MMS row on SERIAL_EXECUTOR. Because that load itself runs on the same executor,
     * these tasks wait until the load has finished.
     */
    private static class UpdateMessagesTask extends AsyncTask<Void, Void, Void> {

        private SearchWidgetFullView owner;

        public UpdateMessagesTask(SearchWidgetFullView owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runUpdateMessages(params);
        }

        protected Void runUpdateMessages(Void... params) {
            owner.filterGridWithText();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onMessagesUpdated(aVoid);
        }

        protected void onMessagesUpdated(Void aVoid) {
            super.onPostExecute(aVoid);
            owner.refreshMessageGrid();
        }
    }

    /**
     * Runs on the main thread from UpdateMessagesTask.onPostExecute.
     */
    public void refreshMessageGrid() {
        gridAdapter.updateMessageCount();
    }

    /**
     * Called on the loading thread from UpdateMessagesTask, so it reads the box's text and calls
     * refreshMessages off the main thread.
     */
    public void filterGridWithText() {
        String text = searchEditText.getText().toString();
        if (text != null) {
            text = text.trim();
            gridAdapter.refreshMessages(text);
        }
    }

    /**
     * Returns null when the subject equals the empty_subject_strings resource, ignoring letter
     * case, so a placeholder subject counts as no subject. Empty or null input is returned as
     * given. loadMmsItems passes each decoded MMS subject through here.
     */
    public static String cleanSubject(Context context, String subject) {
        if (!TextUtils.isEmpty(subject)) {
            if (cachedEmptySubject == null) {
                cachedEmptySubject = context.getResources().getString(R.string.empty_subject_strings);
            }
            if (subject.equalsIgnoreCase(cachedEmptySubject)) {
                subject = null;
            }
        }
        return subject;
    }

    /**
     * Reads a text part stored as a file by opening the part URI with the id appended, as UTF-8.
     * Lines are joined with no separator, so a body a\nb comes back as ab. On an IOException the
     * text read so far is returned, and a null stream yields an empty string.
     */
    private String readMmsText(long id) {
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        try {
            is = mContext.getContentResolver().openInputStream(partURI);
            if (is != null) {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String temp = reader.readLine();
                while (temp != null) {
                    sb.append(temp);
                    temp = reader.readLine();
                }
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) { }
            }
        }
        return sb.toString();
    }

    /**
     * Plain holder for one SMS or MMS row. type is 0 for SMS and 1 for MMS, and date is in
     * milliseconds. contactName and contactUri are filled only for SMS, by
     * matchContactsToMessages. Fields that are never set keep -1 or null.
     */
    public static class MessageItem {
        public int type = -1;
        public String title = null;
        public String body = null;
        public int threadId = -1;
        public long sortTime = -1;
        public long date = -1;
        public String contactName = null;
        public String address = null;
        public Uri contactUri = null;
    }

    /**
     * One bookmark or history row. uri is the provider URI with the row id appended, so id 7 from
     * the sbrowser bookmarks table gives that table's URI ending in /7.
     */
    public static class BookmarkItem {
        public long id = -1;
        public String title = null;
        public String url = null;
        public Uri uri = null;
    }

    /**
     * Collects rows from the browser providers into bookmarks, then adds a single BOOKMARK header
     * item to items if any rows were found. The chromeBookmarksUri table is queried only when the
     * sbrowser package is absent and the com.android.browser package is installed. A provider that
     * is missing or refuses the query throws inside the try, is logged and is skipped.
     */
    private void loadBookmarkItems(ArrayList<SearchWidgetAdapter.Item> items, ArrayList<BookmarkItem> bookmarks) {
        // The shared list is cleared first, on the loading thread, so rows from an earlier load do
        // not pile up.
        bookmarks.clear();

        boolean sBrowserInstalled = false;
        boolean aBrowserInstalled = false;
        PackageManager pm = mContext.getPackageManager();
        try {
            pm.getPackageInfo("com.sec.android.app.sbrowser", PackageManager.GET_ACTIVITIES);
            sBrowserInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            pm.getPackageInfo("com.android.browser", PackageManager.GET_ACTIVITIES);
            aBrowserInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
        }

        Uri[] bookmarkUris;

        if (!sBrowserInstalled && aBrowserInstalled) {
            bookmarkUris = new Uri[]{Browser.BOOKMARKS_URI, sbrowserBookmarksUri, sbrowserHistoryUri, chromeBookmarksUri};
        } else {
            bookmarkUris = new Uri[]{Browser.BOOKMARKS_URI, sbrowserBookmarksUri, sbrowserHistoryUri};
        }

        for (Uri uri : bookmarkUris) {
            String[] projection = new String[] {
                    "_id",
                    "title",
                    "url",
                    "favicon",
            };
            Cursor cursor = null;
            try {
                // The selection keeps rows whose bookmark column is 0 or 1. Rows with a null
                // bookmark value are left out.
                cursor = mContext.getContentResolver().query(uri, projection, "bookmark = 0 OR bookmark = 1", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    // moveToFirst confirms there is a row. The cursor is then set back before the
                    // first row, so the loop's first moveToNext reads row 0 as well.
                    if (cursor.moveToFirst() && cursor.getCount() > 0) {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {

                            long bookmarkId = cursor.getLong(cursor.getColumnIndex("_id"));
                            String bookmarkTitle = cursor.getString(cursor.getColumnIndex("title"));
                            String bookmarkUrl = cursor.getString(cursor.getColumnIndex("url"));

                            BookmarkItem bookmarkItem = new BookmarkItem();
                            bookmarkItem.id = bookmarkId;
                            bookmarkItem.title = bookmarkTitle;
                            bookmarkItem.url = bookmarkUrl;
                            bookmarkItem.uri = uri.buildUpon().appendPath(Long.toString(bookmarkId)).build();

                            bookmarks.add(bookmarkItem);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        if (bookmarks.size() > 0) {
            Item item = new Item(SearchWidgetAdapter.Item.ItemType.BOOKMARK);
            item.title = mContext.getText(R.string.homewidget_search_bookmark);
            items.add(item);
        }
    }

    /**
     * Name and contact id found for one phone number in matchContactsToMessages; a contactId of -1
     * means no id was read.
     */
    private class ContactInfo {

        String displayName;

        long contactId = -1;
    }

    /**
     * Builds one CONTACT item per contact in three provider passes, each under contactsLock and
     * each followed by a loadingData check. The passes read phone numbers by contact id, usage
     * frequency by contact id (Android 4.3 and later), and then the contact list itself. Contacts
     * with a frequency come first, most used first, and the rest follow in provider order. Each
     * item's icon and action URI is the contact's URI, and data holds one of its numbers.
     */
    private void loadContactItems(ArrayList<SearchWidgetAdapter.Item> items) {
        if (loadingData) return;
        HashMap<Long, String> numbers = new HashMap<Long, String>();
        HashMap<Long, Long> timesUsed = new HashMap<Long, Long>();
        synchronized (contactsLock) {
            Cursor phoneCursor = null;
            try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
                phoneCursor = getContext().getContentResolver().query(uri, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (phoneCursor != null && phoneCursor.getCount() > 0) {
                    phoneCursor.moveToPosition(-1);
                    while (phoneCursor.moveToNext()) {
                        if (loadingData) return;
                        long id = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        long contactId = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        String displayName = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // A contact with several numbers keeps the last one the cursor returns,
                        // since put replaces the earlier value.
                        numbers.put(contactId, number);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (phoneCursor != null) {
                    phoneCursor.close();
                }
            }
        }
        if (loadingData) return;

        synchronized (contactsLock) {
            // Usage counts of frequently contacted people
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Cursor cursor = null;
                try {
                    // Only times_used is stored from these rows, keyed by contact id, so it can be
                    // looked up in the third pass.
                    Uri uri = ContactsContract.Contacts.CONTENT_FREQUENT_URI;
                    String[] projection = {
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            "last_time_used",
                            "times_used"
                    };
                    cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToPosition(-1);
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                            String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            long lastUsed = cursor.getLong(cursor.getColumnIndex("last_time_used"));
                            long times = cursor.getLong(cursor.getColumnIndex("times_used"));
                            timesUsed.put(id, times);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        if (loadingData) return;

        synchronized (contactsLock) {
            Cursor contactsCursor = null;
            try {
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                String[] projection = {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME
                };
                contactsCursor = getContext().getContentResolver().query(uri, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (contactsCursor != null && contactsCursor.getCount() > 0) {
                    contactsCursor.moveToPosition(-1);
                    ArrayList<Item> contactsWithFrequency = new ArrayList<Item>();
                    ArrayList<Item> contactsAlphabetical = new ArrayList<Item>();
                    while (contactsCursor.moveToNext()) {
                        if (loadingData) return;
                        long contactId = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        SearchWidgetAdapter.Item item = new Item(SearchWidgetAdapter.Item.ItemType.CONTACT);
                        item.title = displayName;
                        item.data = numbers.get(contactId);
                        // -1 marks a contact missing from the frequency results and sends it to
                        // the second group. A contact with times_used 0 still counts as having a
                        // frequency.
                        item.timesUsed = (timesUsed.get(contactId) != null) ? timesUsed.get(contactId) : -1;
                        // Both URIs point at the contact itself: Contacts.CONTENT_URI with the id
                        // appended, so id 15 gives that URI ending in /15.
                        item.iconUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                        item.actionUri = item.iconUri;
                        if (item.timesUsed != -1) {
                            contactsWithFrequency.add(item);
                        } else {
                            contactsAlphabetical.add(item);
                        }
                    }
                    // Sorting ascending and then reversing turns times 3, 10 and 1 into 10, 3, 1.
                    // Contacts with equal counts end up in reverse provider order, because the
                    // sort is stable and the reverse flips them.
                    Collections.sort(contactsWithFrequency, new ContactFrequencyComparator());
                    Collections.reverse(contactsWithFrequency); // Send most frequently contacted to top
                    items.addAll(contactsWithFrequency);
                    items.addAll(contactsAlphabetical);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (contactsCursor != null) {
                    contactsCursor.close();
                }
            }
        }
    }

    /**
     * One AUDIO item per external track. The title is the display name, the icon is the album-art
     * URI for its album, the action URI is built from its media id, and data holds the file path
     * column. An empty selection string asks for all rows. A SQLite or state error during the
     * query is logged and yields no items.
     */
    private void loadAudioItems(ArrayList<SearchWidgetAdapter.Item> items) {
        if (loadingData) return;
        Cursor cursor = null;
        try {
            Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
            };
            String selection = "";
            cursor = getContext().getContentResolver().query(audioUri, projection, selection, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (loadingData) return;
                    long audioId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                    SearchWidgetAdapter.Item item = new Item(SearchWidgetAdapter.Item.ItemType.AUDIO);
                    item.title = name;
                    item.iconUri = ContentUris.withAppendedId(albumArtUri, albumId);
                    item.actionUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
                    item.data = data;
                    items.add(item);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same shape as loadAudioItems for external videos; the icon URI is the video id under
     * Video.Thumbnails.
     */
    private void loadVideoItems(ArrayList<SearchWidgetAdapter.Item> items) {
        if (loadingData) return;
        Cursor cursor = null;
        try {
            Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
            };
            String selection = "";
            cursor = getContext().getContentResolver().query(videoUri, projection, selection, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (loadingData) return;
                    long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    SearchWidgetAdapter.Item item = new Item(SearchWidgetAdapter.Item.ItemType.VIDEO);
                    item.title = name;
                    item.iconUri = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, videoId);
                    item.actionUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId);
                    item.data = data;
                    items.add(item);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Same shape for external images, with the icon under Images.Thumbnails. This query also logs
     * and skips a SecurityException or any other exception, so a missing storage permission adds
     * no images.
     */
    private void loadImageItems(ArrayList<SearchWidgetAdapter.Item> items) {
        if (loadingData) return;
        Cursor cursor = null;
        try {
            Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
            };
            String selection = "";
            cursor = getContext().getContentResolver().query(imageUri, projection, selection, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    if (loadingData) return;
                    long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                    SearchWidgetAdapter.Item item = new Item(SearchWidgetAdapter.Item.ItemType.IMAGE);
                    item.title = name;
                    item.iconUri = ContentUris.withAppendedId(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, imageId);
                    item.actionUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    item.data = data;
                    items.add(item);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works in two passes. The first reads every MMS part and keeps the text/plain parts by
     * message id, so a message with several text parts keeps the last one. The second reads each
     * MMS row, decodes its subject with the stored charset, attaches the body found in the first
     * pass and adds a type 1 MessageItem.
     */
    private void loadMmsItems(ArrayList<MessageItem> messageItems) {
        long start = System.currentTimeMillis();
        HashMap<Long, String> messages = new HashMap<>();
        String[] projection = new String[] {
                Telephony.Mms.Part._ID,
                Telephony.Mms.Part.CONTENT_TYPE,
                Telephony.Mms.Part._DATA,
                Telephony.Mms.Part.TEXT,
                Telephony.Mms.Part.MSG_ID,
        };
        Uri partUri = Uri.parse("content://mms/part");
        Cursor partCursor = mContext.getContentResolver().query(partUri, projection, null, null, null);
        try {
            if (partCursor != null) {
                if (partCursor.moveToFirst()) {
                    do {
                        long msgId = partCursor.getLong(partCursor.getColumnIndex(Telephony.Mms.Part.MSG_ID));
                        long id = partCursor.getLong(partCursor.getColumnIndex(Telephony.Mms.Part._ID));
                        String type = partCursor.getString(partCursor.getColumnIndex(Telephony.Mms.Part.CONTENT_TYPE));
                        if ("text/plain".equals(type)) {
                            String text;
                            String data = partCursor.getString(partCursor.getColumnIndex(Telephony.Mms.Part._DATA));
                            // Parts whose text lives in a file have a _data path and are read
                            // through readMmsText. The others carry their text inline in the text
                            // column.
                            if (data != null) {
                                text = readMmsText(id);
                            } else {
                                text = partCursor.getString(partCursor.getColumnIndex(Telephony.Mms.Part.TEXT));
                            }
                            messages.put(msgId, text);
                        }
                    } while (partCursor.moveToNext());
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (partCursor != null) {
                partCursor.close();
            }
        }

        Uri mmsUri = Telephony.Mms.CONTENT_URI;
        String[] mmsProjection = {
                Telephony.Mms._ID,
                Telephony.Mms.THREAD_ID,
                Telephony.Mms.SUBJECT,
                Telephony.Mms.SUBJECT_CHARSET,
                Telephony.Mms.DATE
        };
        Cursor mmsCursor = mContext.getContentResolver().query(mmsUri, mmsProjection, null, null, null);
        try {
            if (mmsCursor != null && mmsCursor.getCount() > 0) {
                mmsCursor.moveToPosition(-1);
                while (mmsCursor.moveToNext()) {
                    long messageId = mmsCursor.getInt(mmsCursor.getColumnIndex(Telephony.Mms._ID));
                    int threadId = mmsCursor.getInt(mmsCursor.getColumnIndex(Telephony.Mms.THREAD_ID));
                    long date = mmsCursor.getLong(mmsCursor.getColumnIndex(Telephony.Mms.DATE));
                    String subject = "";
                    String subjectRaw = mmsCursor.getString(mmsCursor.getColumnIndex(Telephony.Mms.SUBJECT));
                    if (subjectRaw != null) {
                        int subjectCharset = mmsCursor.getInt(mmsCursor.getColumnIndex(Telephony.Mms.SUBJECT_CHARSET));
                        // The stored subject string is turned back into bytes and decoded with the
                        // row's SUBJECT_CHARSET through EncodedStringValue. cleanSubject then
                        // turns a placeholder subject into null.
                        byte[] bytes = PduPersister.getBytes(subjectRaw);
                        EncodedStringValue value = new EncodedStringValue(subjectCharset, bytes);
                        subject = cleanSubject(mContext, value.getString());
                    }
                    MessageItem messageItem = new MessageItem();
                    messageItem.type = 1;
                    messageItem.threadId = threadId;
                    messageItem.title = subject;
                    String body = messages.get(messageId);
                    if (body != null) {
                        messageItem.body = body;
                    }
                    // MMS dates are scaled by 1000 into milliseconds, the unit SMS dates already
                    // use unscaled. A stored 1,700,000,000 becomes 1,700,000,000,000.
                    messageItem.date = date * 1000;
                    messageItems.add(messageItem);
                    // One UpdateMessagesTask is queued per MMS row, and all of them wait on
                    // SERIAL_EXECUTOR behind the running load. So 30 MMS rows mean 30 message
                    // refreshes once loading ends.
                    UpdateMessagesTask task = new UpdateMessagesTask(this);
                    task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (mmsCursor != null) {
                mmsCursor.close();
            }
        }
    }

    /**
     * Reads every SMS row into a type 0 MessageItem holding the thread id, subject, body,
     * millisecond date and address. Contact names are then filled for this SMS list only; MMS
     * items never go through matchContactsToMessages.
     */
    private void loadSmsItems(ArrayList<MessageItem> messageItems) {
        ContentResolver cr = getContext().getContentResolver();
        String[] projection = new String[] {
                Telephony.Sms.THREAD_ID,
                Telephony.Sms.SUBJECT,
                Telephony.Sms.BODY,
                Telephony.Sms.DATE,
                Telephony.Sms.ADDRESS
        };
        String selection = null;
        Cursor thread = cr.query(Telephony.Sms.CONTENT_URI, projection, selection, null, null);
        try {
            if (thread != null) {
                if (thread.getCount() > 0) {
                    thread.moveToPosition(-1);
                    while (thread.moveToNext()) {
                        int threadId = thread.getInt(thread.getColumnIndex(Telephony.Sms.THREAD_ID));
                        String subject = thread.getString(thread.getColumnIndex(Telephony.Sms.SUBJECT));
                        String body = thread.getString(thread.getColumnIndex(Telephony.Sms.BODY));
                        String address = thread.getString(thread.getColumnIndex(Telephony.Sms.ADDRESS));
                        long date = thread.getLong(thread.getColumnIndex(Telephony.Sms.DATE));
                        MessageItem messageItem = new MessageItem();
                        messageItem.type = 0;
                        messageItem.threadId = threadId;
                        messageItem.title = subject;
                        messageItem.body = body;
                        messageItem.date = date;
                        messageItem.address = address;
                        messageItems.add(messageItem);
                    }
                    matchContactsToMessages(messageItems);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            if (thread != null) {
                thread.close();
            }
        }
    }

    /**
     * Maps each phone-number text to its contact, then copies the name and contact URI onto
     * messages whose address equals that text exactly. No normalisation is applied, so a number
     * saved with spaces or dashes does not match an address written without them. When two
     * contacts share a number, the later cursor row wins.
     */
    private void matchContactsToMessages(ArrayList<MessageItem> messages) {
        if (loadingData) return;
        HashMap<String, ContactInfo> contactMap = new HashMap<>();

        synchronized (contactsLock) {
            Cursor contactsCursor = null;
            try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER
                };
                contactsCursor = mContext.getContentResolver().query(uri, projection, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (contactsCursor != null && contactsCursor.getCount() > 0) {
                    contactsCursor.moveToPosition(-1);
                    while (contactsCursor.moveToNext()) {
                        if (loadingData) return;
                        long contactId = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract
                                .CommonDataKinds.Phone.CONTACT_ID));
                        String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract
                                .CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract
                                .CommonDataKinds.Phone.NUMBER));
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.contactId = contactId;
                        contactInfo.displayName = displayName;
                        contactMap.put(phoneNumber, contactInfo);
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } finally {
                if (contactsCursor != null) {
                    contactsCursor.close();
                }
            }
        }

        for (MessageItem messageItem : messages) {
            if (contactMap.get(messageItem.address) != null) {
                ContactInfo contactInfo = contactMap.get(messageItem.address);
                if (contactInfo.displayName != null) {
                    messageItem.contactName = contactInfo.displayName;
                }
                if (contactInfo.contactId != -1) {
                    messageItem.contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            contactInfo.contactId);
                }
            }
        }
    }

    /**
     * Loads SMS and then MMS into separate lists and appends both to messageItems, SMS first. The
     * one call site passes the messages field, which is cleared first. A single MESSAGE header
     * item goes into items when any message exists.
     */
    private void loadMessageItems(ArrayList<SearchWidgetAdapter.Item> items, ArrayList<MessageItem> messageItems) {
        messages.clear();
        ArrayList<MessageItem> x = new ArrayList<>();
        ArrayList<MessageItem> y = new ArrayList<>();
        loadSmsItems(x);
        loadMmsItems(y);
        messageItems.addAll(x);
        messageItems.addAll(y);

        if (messageItems.size() > 0) {
            Item item = new Item(SearchWidgetAdapter.Item.ItemType.MESSAGE);
            item.title = mContext.getText(R.string.homewidget_search_message);
            items.add(item);
        }
    }

    /**
     * Ascending by timesUsed; loadContactItems reverses the sorted list to put the most used
     * contacts first.
     */
    private static class ContactFrequencyComparator implements Comparator<Item> {

        @Override
        public int compare(Item item1, Item item2) {
            return Long.compare(item1.timesUsed, item2.timesUsed);
        }
    }

    /**
     * Ascending by last use, with ties broken by LauncherModel.ITEM_NAME_COMPARATOR. Callers reverse
     * the result.
     */
    private static class AppRecencyComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo app1, AppInfo app2) {
            int result = Long.compare(app1.rtime, app2.rtime);
            if (result == 0) {
                result = LauncherModel.ITEM_NAME_COMPARATOR.compare(app1, app2);
            }
            return result;
        }
    }

    /**
     * Focus is requested first because the IME opens only for the focused view. With
     * select-all-on-focus enabled, this also selects the current query.
     */
    public void showSoftKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEditText.requestFocus();
        inputMgr.showSoftInput(searchEditText, 0);
    }

    /**
     * Hides the keyboard through the box's window token, then drops focus from the box.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        searchEditText.clearFocus();
    }

    public void clearSearchText() {
        searchEditText.setText("");
    }

    /**
     * Puts the text into the box, which filters the grid through the watcher, then routes it like
     * the keyboard SEARCH action. Unlike that action, blank text with a non-default engine returns
     * silently, with no toast and the keyboard left as it was.
     */
    public void searchWithText(String text) {
        searchEditText.setText(text);

        boolean isKorea = Utilities.isLocaleKorea(launcher);

        if (!com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.allkill")) {
            if (searchEditText.getText() == null || searchEditText.getText().toString().trim() == null || "".equals(searchEditText.getText().toString().trim())) {
                return;
            }
            if (isKorea) {
                if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.naver")) {
                    openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER);
                    addCurrentWordToHistory();
                } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                    openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                    addCurrentWordToHistory();
                } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.daum")) {
                    openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_DAUM);
                    addCurrentWordToHistory();
                } else if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.nate")) {
                    openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NATE);
                    addCurrentWordToHistory();
                }
            } else {
                if (com.cysanix.launcher.preferences.Gestures.Settings2.getOneKillPreference(launcher.getApplicationContext()).getString("onekill.search.type", "onekill.search.type.allkill").equals("onekill.search.type.google")) {
                    openWebWithType(searchEditText.getText().toString(), SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);
                    addCurrentWordToHistory();
                }
            }
        }
        hideSoftKeyboard();
    }

    /**
     * Replaces the whole app list and queues a full reload on SERIAL_EXECUTOR, so repeated calls
     * load one after another in call order.
     */
    public void setAppList(ArrayList<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);

        SetupViewsTask task = new SetupViewsTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs a full reload, loadAllItems(true), on the serial executor. It has no onPostExecute;
     * results reach the main thread through the runnables loadAllItems posts.
     */
    private static class SetupViewsTask extends AsyncTask<Void, Void, Void> {

        private SearchWidgetFullView owner;

        public SetupViewsTask(SearchWidgetFullView owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runSetupViews(params);
        }

        protected Void runSetupViews(Void... params) {
            if (owner != null) {
                owner.setupViews();
            }
            return null;
        }
    }

    /**
     * Removes every entry whose component matches one in the argument, then queues a reload. Each
     * old entry is compared against every new one.
     */
    public void removeApps(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> copy = (ArrayList<AppInfo>)apps.clone();
        // Walks backwards so removing index i does not shift entries not yet visited. Apps are
        // matched by component.
        for (int i = this.apps.size() - 1; i >= 0; i--) {
            AppInfo info = this.apps.get(i);
            for (AppInfo remove : copy) {
                if (info.componentName.equals(remove.componentName)) {
                    // The break stops after the first component match, so each old entry is removed at
                    // most once.
                    this.apps.remove(i);
                    break;
                }
            }
        }

        SetupViewsTask task = new SetupViewsTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Swaps in updated apps by component, then queues a reload.
     */
    public void updateApps(ArrayList<AppInfo> apps) {
        ArrayList<AppInfo> copy = (ArrayList<AppInfo>)apps.clone();
        // Replaces matched entries in place by component. Apps not already present are not added.
        for (int i = this.apps.size() - 1; i >= 0; i--) {
            AppInfo oldInfo = this.apps.get(i);
            for (AppInfo newInfo : copy) {
                if (oldInfo.componentName.equals(newInfo.componentName)) {
                    this.apps.set(i, newInfo);
                    break;
                }
            }
        }

        SetupViewsTask task = new SetupViewsTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void applyFilter() {
        // Filters with the current text, which may be empty. The adapter's filter reads its
        // constraint as a String.
        gridAdapter.getFilter().filter(searchEditText.getText().toString());
    }

    /**
     * Flattens launcher items into apps: top-level AppInfo entries plus AppInfo entries inside
     * folders, one level deep. Other item kinds are dropped, and an app that appears twice stays
     * twice. A reload is then queued.
     */
    public void setApps(ArrayList<ItemInfo> appList) {
        apps.clear();
        ArrayList<ItemInfo> copy = (ArrayList<ItemInfo>)appList.clone();
        for (ItemInfo item : copy) {
            if (item instanceof AppInfo) {
                apps.add((AppInfo)item);
            } else if (item instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo)item;
                ArrayList<ItemInfo> folderCopy = (ArrayList<ItemInfo>)folderInfo.contents.clone();
                for (ItemInfo folderItem : folderCopy) {
                    if (folderItem instanceof AppInfo) {
                        apps.add((AppInfo)folderItem);
                    }
                }
            }
        }

        SetupViewsTask task = new SetupViewsTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Full reload used by SetupViewsTask; the true flag is passed through to webView.setItems.
     */
    public void setupViews() {
        loadAllItems(true);
    }

    /**
     * Reload after a data change. It remembers the current text for restoring, then returns if a
     * load is already running or the result grid is visible, which leaves a shown grid unchanged.
     * Otherwise it marks a load as started and queues it. Text typed before the task starts is
     * parked in pendingFilterText, because updatingData is already true.
     */
    public void setupByContentObserver() {
        pendingText = searchEditText.getText() != null ? searchEditText.getText().toString() : null;
        if (updatingData) return;
        // When the grid is visible the reload is skipped, but pendingText still holds the text
        // remembered above until the next edit clears it.
        if (resultGrid.getVisibility() == View.VISIBLE) return;
        loadingData = true;
        updatingData = true;
        ContentObserverRefreshTask task = new ContentObserverRefreshTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Reload on the settings broadcast, with no guards. Setting loadingData while a load runs
     * makes that load's remaining loaders return early and skip publishing. The queued task then
     * runs a fresh load once the current one ends.
     */
    public void setupByReceiver() {
        pendingText = searchEditText.getText() != null ? searchEditText.getText().toString() : null;
        loadingData = true;
        updatingData = true;
        ContentObserverRefreshTask task = new ContentObserverRefreshTask(this);
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Runs loadAllItems(false) on the serial executor, then applies the current query again on the
     * main thread so the grid filters the new list.
     */
    private static class ContentObserverRefreshTask extends AsyncTask<Void, Void, Void> {

        private SearchWidgetFullView owner;

        public ContentObserverRefreshTask(SearchWidgetFullView owner) {
            this.owner = owner;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runSetup(params);
        }

        protected Void runSetup(Void... params) {
            if (owner != null) {
                owner.setupByContentObserverImpl();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onRefreshed(aVoid);
        }

        protected void onRefreshed(Void aVoid) {
            super.onPostExecute(aVoid);
            if (owner != null) {
                owner.applyFilter();
            }
        }
    }

    /**
     * Reload used by ContentObserverRefreshTask; it passes false through to webView.setItems.
     */
    public void setupByContentObserverImpl() {
        loadAllItems(false);
    }

    /**
     * Builds the searchable list on the loading thread in this order: contacts, apps, images,
     * videos, audio, messages, bookmarks (only below Android M), then engines. Images and videos
     * share the AUDIO switch. If loadingData was set during the build, the partial list is dropped
     * and only the spinner is hidden. Otherwise the list is posted to the main thread, the pending
     * text and filter are restored, and the grid is shown when the box holds text.
     */
    private void loadAllItems(final boolean safe) {
        contentLoaded = false;

        // Clearing loadingData here arms the abort check: a later setup call that sets it again
        // tells this run's loaders to stop.
        loadingData = false;
        updatingData = true;
        // Built into a local list and handed to the shared list on the UI thread when complete.
        final ArrayList<SearchWidgetAdapter.Item> items = new ArrayList<SearchWidgetAdapter.Item>();
        SharedPreferences sp = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);
        if (sp.getBoolean(
                "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.CONTACT,
                com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.CONTACT))) {
            loadContactItems(items);
        }

        if (sp.getBoolean(
                "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.APP,
                com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.APP))) {
            loadAppItems(items);
        }

        if (sp.getBoolean(
                "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.AUDIO,
                com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.AUDIO))) {
            loadImageItems(items);
            loadVideoItems(items);
            loadAudioItems(items);
        }

        if (sp.getBoolean(
                "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.MESSAGE,
                com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.MESSAGE))) {
            loadMessageItems(items, messages);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                sp.getBoolean(
                "searchwidget.type.onoff." + SearchWidgetAdapter.Item.ItemType.BOOKMARK,
                com.cysanix.launcher.preferences.Gestures.Settings2.SearchWidgetDefaults.getSearchWidgetOnOffDefault(launcher, SearchWidgetAdapter.Item.ItemType.BOOKMARK))) {
            loadBookmarkItems(items, bookmarks);
        }

        addEngineItems(items);

        markNoName(items);

        // True here means a newer load was requested partway through, so this run hands nothing to
        // the shared list.
        if (loadingData) {
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
            updatingData = false;
        } else {
            // The fresh list replaces the shared one on the UI thread, where the grid and the web
            // card read it.
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    SearchWidgetFullView.this.items.clear();
                    SearchWidgetFullView.this.items.addAll(items);
                    contentLoaded = true;

                    webView.setItems(SearchWidgetFullView.this.items, safe);
                }
            });
            // The restore is queued after the list runnable above, and a restore still waiting
            // from an earlier load is removed first.
            if (pendingText != null) {
                if (searchEditText != null) {
                    if (restoreTextRunnable != null) {
                        searchEditText.removeCallbacks(restoreTextRunnable);
                    }
                    restoreTextRunnable = new RestoreTextRunnable();
                    searchEditText.post(restoreTextRunnable);
                }
            }

            // Cleared on the loading thread right after the runnables are posted. Once hasLoaded
            // is also set, new text filters directly instead of waiting in pendingFilterText.
            updatingData = false;
            loadingView.post(new Runnable() {
                @Override
                public void run() {
                    String text = searchEditText.getText().toString();
                    // Empty text leaves the keyword panel as it is; otherwise the grid replaces
                    // it. The spinner is hidden in both cases.
                    if (text == null || text.equals("")) {
                    } else {
                        stopRolling();
                        resultGrid.setVisibility(View.VISIBLE);
                        recentSearchContainer.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            });
            // From here on the watcher filters directly, and text parked earlier is replayed by
            // the runnable below.
            hasLoaded = true;
            // Replays the text parked during loading: the grid filters with it and, if the box
            // still holds text, the grid replaces the keyword panel. Even with a delay of 0, the
            // runnable is queued behind the runnables already posted to the main thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingFilterText != null) {
                        if (gridAdapter != null) {
                            gridAdapter.getFilter().filter(pendingFilterText);
                        }
                        pendingFilterText = null;
                        loadingView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again on the main thread, because the box may have been
                                // cleared since the text was parked.
                                if (searchEditText.getText().length() > 0) {
                                    stopRolling();
                                    resultGrid.setVisibility(View.VISIBLE);
                                    recentSearchContainer.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }, 0);

        }
    }

    /**
     * Gives every item with a null title the noname resource string, so contacts or media without
     * a display name still show a label. It walks a clone of the list and skips null entries.
     */
    private void markNoName(ArrayList<SearchWidgetAdapter.Item> items) {
        for (SearchWidgetAdapter.Item item : (ArrayList<SearchWidgetAdapter.Item>) items.clone()) {
            if (item == null) continue;
            if (item.title == null) {
                item.title = getResources().getString(R.string.homewidget_search_noname);
            }
        }
    }

    /**
     * Returns the live shared list, not a copy, so callers see each newly published load.
     */
    public ArrayList<SearchWidgetAdapter.Item> getItems() {
        return items;
    }

    public ArrayList<MessageItem> getMessages() {
        return messages;
    }

    public ArrayList<BookmarkItem> getBookmarks() {
        return bookmarks;
    }

    /**
     * Stores the joined history under search.widget.history with a synchronous commit.
     */
    private void saveHistory() {
        SharedPreferences history = com.cysanix.launcher.preferences.Gestures.Settings2.getHistoryPreferences(getContext());
        SharedPreferences.Editor editor = history.edit();
        editor.putString("search.widget.history", historyToString());
        editor.commit();
    }

    private void loadHistory() {
        SharedPreferences history = com.cysanix.launcher.preferences.Gestures.Settings2.getHistoryPreferences(getContext());
        String historyStr = history.getString("search.widget.history", "");
        setAppsFromString(historyStr);
    }

    /**
     * Joins history titles with a vertical bar. Titles a and b build |a|b, and cutting off the
     * leading separator gives a|b. No history gives an empty string. A title that itself contains
     * a vertical bar splits into two words when it is loaded again.
     */
    protected String historyToString() {
        List<SearchItem> historyArray = recentHistoryView.getHistoryArray();

        StringBuilder builder = new StringBuilder();
        for (SearchItem item : historyArray) {
            builder.append("|");
            builder.append(item.getTitle());
        }
        int l = builder.length();
        return l == 0 ? "" : builder.substring("|".length(), builder.length());
    }

    /**
     * The history section shows when it has words, and the divider shows only when the popular
     * section also has words. With 2 history words and 0 popular ones, the section shows without a
     * divider.
     */
    private void updateRecentVisibility() {
        int historyCount = recentHistoryView.getHistoryArray().size();
        if (historyCount > 0) {
            recentHistoryContainer.setVisibility(View.VISIBLE);

            int realtimeCount = realtimePopularView1.getHistoryArray().size();
            if (realtimeCount > 0) {
                searchDivider.setVisibility(View.VISIBLE);
            } else {
                searchDivider.setVisibility(View.GONE);
            }
        } else {
            recentHistoryContainer.setVisibility(View.GONE);
            searchDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Counterpart of updateRecentVisibility for the popular section. Both apply the same divider
     * rule, so whichever runs last decides it.
     */
    private void updateRealtimeVisibility() {
        int count = realtimePopularView1.getHistoryArray().size();
        if (count > 0) {
            realtimePopularContainer1.setVisibility(View.VISIBLE);

            int recentCount = recentHistoryView.getHistoryArray().size();
            if (recentCount > 0) {
                searchDivider.setVisibility(View.VISIBLE);
            } else {
                searchDivider.setVisibility(View.GONE);
            }
        } else {
            realtimePopularContainer1.setVisibility(View.GONE);
            searchDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Clears apps, then parses the saved history string into recentHistoryView. The input is
     * trimmed and split on a literal vertical bar, escaped because split takes a regex. a|b gives
     * two words; trailing empty pieces are dropped, while empty pieces in the middle become empty
     * words. Visibility is updated in both the empty and the non-empty case.
     */
    protected void setAppsFromString(String appsStr) {
        apps.clear();

        appsStr = appsStr.trim();
        if (appsStr.length() == 0) {
            updateRecentVisibility();
            return;
        }

        String[] history = appsStr.split("\\|");
        int N = history.length;
        ArrayList<SearchItem> items = new ArrayList<SearchItem>();

        for (int i = 0; i < N; ++i) {
            items.add(new SimpleSearchItem(history[i]));
        }

        recentHistoryView.addAllHistory(items);

        updateRecentVisibility();
    }

    /**
     * Empties the view, saves the now-empty string, and hides the history section and divider.
     */
    public void clearHistory() {
        recentHistoryView.clear();
        saveHistory();

        updateRecentVisibility();
    }

    public String getCurrentSearchWord() {
        return searchEditText.getText().toString();
    }

    /**
     * Adds the box's untrimmed text as a history word and saves at once. Duplicate handling is
     * left to recentHistoryView.addHistoryItem.
     */
    public void addCurrentWordToHistory() {
        String searchWord = searchEditText.getText().toString();
        SimpleSearchItem item = new SimpleSearchItem(searchWord);

        recentHistoryView.addHistoryItem(item);
        saveHistory();

        updateRecentVisibility();
    }

    public void addHistoryWord(String searchWord) {
        SimpleSearchItem item = new SimpleSearchItem(searchWord);

        recentHistoryView.addHistoryItem(item);
        saveHistory();

        updateRecentVisibility();
    }

    /**
     * These icon getters all delegate to bitmapCache, which is created in onFinishInflate.
     */
    public Bitmap getItemBitmap(SearchWidgetAdapter.Item item) {
        return bitmapCache.getIcon(item);
    }

    public Bitmap getDefaultBitmap(SearchWidgetAdapter.Item.ItemType type) {
        return bitmapCache.getPrepareIcon(type);
    }

    public Bitmap getItemIconBitmap(SearchWidgetAdapter.Item item) {
        return bitmapCache.queryIcon(item);
    }

    public Bitmap getIconBitmap(SearchWidgetAdapter.Item.ItemType type, Uri iconUri) {
        return bitmapCache.getSpecificTypeIconByUri(type, iconUri);
    }

    public Bitmap getUriBitmap(Uri uri) {
        return bitmapCache.queryIconByUri(uri);
    }

    /**
     * Cancels the adapter's pending tasks, empties the icon cache on a new background thread and
     * hides the spinner. onLauncherPaused calls it.
     */
    public void resetAndReload() {
        gridAdapter.cancelTasks();
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmapCache.flush();
            }
        }).start();
        loadingView.setVisibility(View.GONE);
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Only sets the resumed flag, which decides whether popular keywords stay visible after they
     * are filled.
     */
    public void setHomeWidgetSearchAnimationOpen(boolean resumed) {
        this.resumed = resumed;
    }

    public boolean isAnimatingOpen() {
        return animatingOpen;
    }

    public boolean isOpenedFromKeyboard() {
        return openedFromKeyboard;
    }

    /**
     * Opens with animation and starts voice recognition instead of showing the keyboard, because
     * openVoiceSearch is true.
     */
    public void openSearch() {
        openSearchInternal(null, true, false, true);
    }

    /**
     * Opens with the given text and no voice search; the keyboard shows only when allowAnimate is
     * true.
     */
    public void moveToHomeWidgetSearch(String text, boolean allowAnimate) {
        openSearchInternal(text, allowAnimate, false, false);
    }

    /**
     * Marks the panel active, styles the query bar after the home-screen search widget on the
     * current page, and starts the open animator. Given text is put into the box with the cursor
     * at its end, which filters the grid through the watcher. With openVoiceSearch the text is
     * ignored and the recognizer starts after the animator.
     */
    public void openSearchInternal(String text, boolean allowAnimate, boolean keyboard, boolean openVoiceSearch) {
        animatingOpen = allowAnimate;
        openedFromKeyboard = keyboard;

        if (animatingOpen && !openVoiceSearch) {
            showSoftKeyboard();
        }

        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        searchActive = true;
        launcher.setSearchRunning(false);
        // Finds the first SearchWidget hosted directly inside a LauncherHomeWidgetHostView on the
        // current page, and its widget id picks the theme. Without one, the style for id -1 is
        // applied through the flag that bypasses the -1 check.
        CellLayout cellLayout = launcher.getWorkspace().getCurrentDropLayout();
        // find home widget
        SearchWidget searchWidget = null;
        int count = cellLayout.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            View child = cellLayout.getShortcutsAndWidgets().getChildAt(i);
            if (child instanceof LauncherHomeWidgetHostView) {
                LauncherHomeWidgetHostView hostView = (LauncherHomeWidgetHostView)child;
                View hostViewChild = hostView.getChildAt(0);
                if (hostViewChild instanceof SearchWidget) {
                    searchWidget = (SearchWidget)hostViewChild;
                    break;
                }
            }
        }

        if (searchWidget != null) {
            applyWidgetStyle(mContext, searchWidget.getWidgetId());
        } else {
            applyWidgetStyleWithFlag(mContext, -1, true);
        }

        animator = SearchWidgetAnimator.createOpenAnimator(launcher, this);
        animator.start();
        if (text != null && !openVoiceSearch) {
            pendingText = text;
            if (searchEditText != null) {
                searchEditText.setSelectAllOnFocus(false);
                searchEditText.setText(pendingText);
                searchEditText.setSelection(searchEditText.getText().length());
            }
        }
        if (openVoiceSearch) {
            startVoiceSearch();
        }
    }

    /**
     * Cancels an unfinished animator, clears searchActive and makes sure the panel is visible for
     * the close animation. It then runs either the animated close back to the widget or an instant
     * one, and hides the keyboard.
     */
    public void closeSearch(boolean expandToWidget) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        searchActive = false;
        launcher.getWorkspace().getCurrentDropLayout();
        setVisibility(VISIBLE);
        if (expandToWidget) {
            animator = SearchWidgetAnimator.createCloseAnimator(launcher, this);
        } else {
            animator = SearchWidgetAnimator.createInstantCloseAnimator(launcher, this);
        }
        animator.start();
        hideSoftKeyboard();
    }

    /**
     * Instant close that also hands the current query to the launcher through setSearchReleased
     * and setSearchText. The text is read before clearSearchText empties the box, and the panel is
     * hidden at once.
     */
    public void closeSearchImmediately() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        searchActive = false;
        animator = SearchWidgetAnimator.createInstantCloseAnimator(launcher, this);
        animator.start();
        String text = searchEditText.getText().toString();
        launcher.setSearchReleased(true);
        launcher.setSearchText(text);
        setVisibility(GONE);
        hideSoftKeyboard();
        clearSearchText();
    }

    /**
     * Creates countDb and passes the launcher on to the web card. It must be called before any
     * load, engine lookup or click recording, all of which use launcher or countDb.
     */
    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
        countDb = new SearchCountDb(this.launcher);
        webView.setLauncher(launcher);
    }

    public SearchCountDb getCountDB() {
        return countDb;
    }

    @Override
    public void onLauncherCreated(Launcher launcher) {

    }

    /**
     * Checks the star popup before counting this resume, so the popup appears on the resume after
     * the counter reaches 10. A count of 9 shows nothing and becomes 10, and the next resume shows
     * it. The counter stops growing once search.need.star.disable is set. Rolling is then unpaused
     * and the popular views are refilled from the kept list.
     */
    @Override
    public void onLauncherResumed(Launcher launcher) {
        resumed = true;
        showStarPopupIfNeeded();

        SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(this.launcher);

        if (!pref.getBoolean("search.need.star.disable", false)) {

            int needStarCount = pref.getInt("search.need.star.count", 0);
            SharedPreferences.Editor e = pref.edit();
            e.putInt("search.need.star.count", ++needStarCount);
            e.commit();
        }

        setRollingPaused(false);

        setTextHistoryAndStartRolling(realtimePopularList);
    }

    @Override
    public void onLauncherDestroyed(Launcher launcher) {

    }

    /**
     * Empties the icon cache, pauses and stops rolling, and clears both popular views.
     * realtimePopularList is kept for onLauncherResumed.
     */
    @Override
    public void onLauncherPaused(Launcher launcher) {
        resumed = false;
        resetAndReload();

        setRollingPaused(true);

        stopRolling();

        clearRealtimePopular();
    }

    /**
     * Receiver registration follows window attachment: it is registered here and unregistered on
     * detach, and receiverRegistered stops either step from running twice.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerHomeWidgetReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterHomeWidgetReceiver();
    }

    private boolean receiverRegistered;
    /**
     * Delivered on handler's thread, so setupByReceiver only marks the flags and queues the reload
     * there.
     */
    private final BroadcastReceiver homeWidgetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE".equals(intent.getAction())) {
                int appWidgetId = intent.getIntExtra("homeWidgetId", -1);
                if (appWidgetId == homeWidgetId) {
                }
            } else if ("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET".equals(intent.getAction())) {
                // Search settings changed the sources: the items are loaded again.
                setupByReceiver();
            }
        }
    };

    private void registerHomeWidgetReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
            intentFilter.addAction("com.cysanix.launcher.intent.action.RELOAD_SEARCHWIDGET");
            // Passing handler as the scheduler makes onReceive run on that handler's thread.
            getContext().registerReceiver(homeWidgetReceiver, intentFilter, null, handler);
            receiverRegistered = true;
        }
    }

    private void unregisterHomeWidgetReceiver() {
        if (receiverRegistered) {
            getContext().unregisterReceiver(homeWidgetReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Widget id last applied by applyWidgetStyleWithFlag. The update broadcast's homeWidgetId
     * extra is compared against it.
     */
    private int homeWidgetId;

    public boolean applyWidgetStyle(Context hostContext, int widgetId) {
        return applyWidgetStyleWithFlag(hostContext, widgetId, false);
    }

    /**
     * Themes the query bar's background and icon from the widget's saved theme package, style and
     * color. It runs only when the id is not -1 or when ignoreWidgetMinusOne is set. Every path
     * returns false.
     */
    public boolean applyWidgetStyleWithFlag(Context hostContext, int widgetId, boolean ignoreWidgetMinusOne) {
        if (widgetId != -1 || ignoreWidgetMinusOne) {
            homeWidgetId = widgetId;
            String selectedPackage = LauncherHomeWidgetConfigureActivity.getThemePackageName(hostContext, widgetId);
            String selectedStyle = LauncherHomeWidgetConfigureActivity.getThemeStyleName(hostContext, widgetId);
            // A missing package, or this app's own package, means the built-in themes, and a
            // missing style then falls back to SearchWidget.getDefaultStyle().
            if (selectedPackage == null || selectedPackage.equals(hostContext.getPackageName())) {
                selectedPackage = hostContext.getPackageName();
                if (selectedStyle == null) {
                    selectedStyle = SearchWidget.getDefaultStyle();
                }
            }

            int widgetColor = LauncherHomeWidgetConfigureActivity.getThemeColor(hostContext, widgetId);
            Context widgetContext = (selectedPackage != null) ? LauncherHomeWidgetConfigureActivity.getThemeContext(hostContext, selectedPackage) : null;

            // If no theme context could be made, the bar uses this view's context with this app's
            // package and the theme2 style.
            if (widgetContext == null) {
                widgetContext = getContext();
                selectedPackage = hostContext.getPackageName();
                selectedStyle = "theme2";
            }

            if (widgetContext != null) {
                final Context context = widgetContext;
                ColorFilter filter = null;
                // Colors 0 and opaque white (0xffffffff) leave the drawables untinted. Any other
                // value, such as 0xff2196f3, builds a color filter.
                if (widgetColor != 0 && widgetColor != 0xffffffff) {
                    filter = com.cysanix.launcher.util.ResourceManager.getColorFilter(widgetColor);
                }

                Drawable b1Normal = LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, selectedPackage, selectedStyle, "searchbar", "bg", true);
                Drawable b2Normal = LauncherHomeWidgetConfigureActivity.getThemeDrawable(context, selectedPackage, selectedStyle, "searchbar", "icon", true);

                // A null filter clears any tint left by an earlier call, so switching back to
                // white removes the old color.
                if (b1Normal != null) b1Normal.setColorFilter(filter);
                if (b2Normal != null) b2Normal.setColorFilter(filter);

                View bottom = editContainer.findViewById(R.id.homewidget_search_bottomline);
                ImageView icon = (ImageView)editContainer.findViewById(R.id.homewidget_search_icon);

                bottom.setBackgroundDrawable(b1Normal);
                icon.setImageDrawable(b2Normal);
            }
        }
        return false;
    }

    /**
     * Any finger-down anywhere in the panel hides the keyboard. The event still dispatches as
     * usual, because the super result is returned.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                hideSoftKeyboard();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Applies the insets as margins to every child except the background view, so the background
     * keeps covering the whole area. A copy of the insets is kept for getInsets.
     */
    @Override
    public void setInsets(Rect insets) {
        final int n = this.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = this.getChildAt(i);
            if (child.getId() != R.id.homewidget_search_fullview_bg) {
                FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp != null) {
                    lp.leftMargin = insets.left;
                    lp.topMargin = insets.top;
                    lp.rightMargin = insets.right;
                    lp.bottomMargin = insets.bottom;

                    child.setLayoutParams(lp);
                }
            }
        }
        this.insets.set(insets);
    }

    public Rect getInsets() {
        return insets;
    }

    public SearchWidgetAdapter getGridAdapter() {
        return gridAdapter;
    }

    /**
     * The first popular view reports how many keywords it reserved room for, and the second view
     * is filled with the rest.
     */
    @Override
    public void onReservedCalculated(int reserved) {
        setRealtimePopularView2(reserved);
    }


    /**
     * Downloads the popular keyword list on the serial executor and hands it to
     * setTextHistoryAndStartRolling on the main thread. A network, I/O or parsing failure is
     * logged and leaves list null. The receiving method ignores a null list, so the keywords
     * already shown stay. refreshing is cleared in either case.
     */
    public class FetchSearchListTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<SearchItem> list;

        @Override
        protected Void doInBackground(Void... params) {
            return fetchSearchList(params);
        }

        protected Void fetchSearchList(Void... params) {
            URLConnection connection = null;
            BufferedReader reader = null;
            try {
                // The setting search.server.url points the list at another server (the replacement
                // on 127.0.0.1).
                URL url = new URL(System.getProperty("search.server.url", "https://api.search.example") + "/SearchCardServer/SearchList");
                connection = url.openConnection();
                // The whole body is read line by line and joined without separators before it is
                // parsed.
                InputStream is = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                parseSearchList(buffer.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Only an HTTP connection gets disconnect; the reader close above releases the
                // stream.
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onResultReady(aVoid);
        }

        protected void onResultReady(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshing = false;
            setTextHistoryAndStartRolling(list);
        }

        /**
         * Expects a root search_list array whose entries hold search_engine and item_list. Every
         * item's title in an entry becomes a keyword. The engine flag is checked after the key
         * loop, so key order within an entry does not matter, and a later matching entry replaces
         * an earlier one. One matching entry with items titled a and b yields list [a, b]. A parse
         * error is logged, clears refreshing and leaves list unchanged.
         */
        private void parseSearchList(String jsonResult) {
            try {
                JSONObject jsonRootObject = new JSONObject(jsonResult);

                Iterator<String> iterator = jsonRootObject.keys();

                while (iterator.hasNext()) {
                    String nKey = iterator.next();

                    if (nKey.equals("search_list")) {
                        JSONArray array = (JSONArray) jsonRootObject.get(nKey);
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject obj = (JSONObject) array.get(i);

                            Iterator<String> iteratorSearch = obj.keys();

                            boolean getResultSearch = false;

                            ArrayList<SearchItem> titles = new ArrayList<SearchItem>();

                            while (iteratorSearch.hasNext()) {
                                String nKeySearch = iteratorSearch.next();
                                if (nKeySearch.equals("search_engine")) {
                                    String value = obj.getString(nKeySearch);
                                    if (value != null && value.equals("daum")) {
                                        getResultSearch = true;
                                    }
                                } else if (nKeySearch.equals("item_list")) {
                                    // A second item_list key in the same entry would replace the
                                    // titles collected from the first.
                                    titles.clear();
                                    JSONArray itemListArray = obj.getJSONArray(nKeySearch);

                                    for (int j = 0; j < itemListArray.length(); ++j) {
                                        JSONObject itemListObj = (JSONObject) itemListArray.get(j);
                                        Iterator<String> iteratorItemList = itemListObj.keys();
                                        while (iteratorItemList.hasNext()) {
                                            String nKeyItemList = iteratorItemList.next();
                                            if (nKeyItemList.equals("title")) {
                                                String title = itemListObj.getString(nKeyItemList);
                                                titles.add(new SimpleSearchItem(title));
                                            }
                                        }
                                    }
                                }
                            }
                            // Only the daum engine's entries are used
                            if (getResultSearch) {
                                list = new ArrayList<SearchItem>();
                                list.addAll(titles);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

                refreshing = false;
            } catch (Exception e) {
                e.printStackTrace();

                refreshing = false;
            }
        }
    }

    /**
     * Shows the star dialog once the resume counter is 10 or more and the popup is not disabled.
     * If the fragment manager rejects the show with IllegalStateException, the count is set back
     * to 9. The next resume then raises it to 10, and the one after tries again.
     */
    public void showStarPopupIfNeeded() {
        SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);

        if (pref.getBoolean("search.need.star.disable", false)) {
            return;
        }

        int needStardCount = pref.getInt("search.need.star.count", 0);

        if (needStardCount >= 10) {

            try {
                StarPopupDialog.create().show(launcher.getFragmentManager(), "SearchWidgetFullView_StarPopupDialog");
            } catch (IllegalStateException e) {
                e.printStackTrace();
                SharedPreferences.Editor e1 = pref.edit();
                e1.putBoolean("search.need.star.disable", false);
                e1.putInt("search.need.star.count", 9);
                e1.commit();
            }
        }
    }

    /**
     * Star prompt with three buttons. The store button opens the download URL and disables the
     * prompt for good. The next-time button resets the counter to 0, so the prompt returns once
     * the counter climbs to 10 again. The cancel button disables it. Closing by back or by
     * touching outside goes through onCancel, which also resets the counter.
     */
    public static class StarPopupDialog extends DialogFragment {
        public static StarPopupDialog create() {
            StarPopupDialog d = new StarPopupDialog();
            d.setArguments(new Bundle());
            return d;
        }

        /**
         * Builds a plain Dialog from the activity with the popup layout. The activity is cast to
         * Launcher for event logging and for starting the store intent.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity a = getActivity();
            final Dialog dialog = new Dialog(a);
            final View view = View.inflate(a, R.layout.homewidget_search_need_star_popup, null);

            final Launcher launcher = (Launcher)getActivity();

            view.findViewById(R.id.homewidget_search_need_star_gotostore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("Search Widget Feedback Button", "five star");
                    AppEventTracker.logEvent(launcher, "Search Widget Feedback Button", eventMap);

                    // The download URL is parsed with URI_INTENT_SCHEME, so both an intent: URI
                    // and a plain link become an intent. A parse or start failure is ignored, but
                    // the prompt is disabled either way.
                    String storeAddress = VersionChecker.getInstance().getDownloadUrl();

                    try {
                        Intent intent = Intent.parseUri
                                (storeAddress, Intent.URI_INTENT_SCHEME);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launcher.startActivity(intent);
                    } catch (Exception e) {
                    }

                    SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);
                    SharedPreferences.Editor e = pref.edit();
                    e.putBoolean("search.need.star.disable",
                            true);
                    e.commit();

                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.homewidget_search_need_star_nexttime).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, String> eventMap = new HashMap<String, String>();
                    eventMap.put("Search Widget Feedback Button", "nexttime");
                    AppEventTracker.logEvent(launcher, "Search Widget Feedback Button", eventMap);

                    SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);
                    SharedPreferences.Editor e = pref.edit();
                    e.putBoolean("search.need.star.disable", false);
                    e.putInt("search.need.star.count", 0);
                    e.commit();

                    dialog.dismiss();
                }
            });

            view.findViewById(R.id.homewidget_search_need_star_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWithCancel(launcher, dialog);
                }
            });

            dialog.setContentView(view);

            AppEventTracker.logEvent(launcher, "Search Widget Feedback");

            return dialog;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);

            Dialog d = (Dialog)dialog;
            ContextWrapper contextWrapper = (ContextWrapper)d.getContext();
            contextWrapper.getBaseContext();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

        }

        /**
         * Runs when the dialog is cancelled rather than closed by a button. It keeps the prompt
         * enabled and resets the counter to 0.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);


            SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(getActivity());
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean("search.need.star.disable", false);
            e.putInt("search.need.star.count", 0);
            e.commit();

        }

        /**
         * Cancel-button path: it logs, disables the prompt for good and dismisses. dismiss does
         * not trigger onCancel, so the counter is left as it was.
         */
        private void dismissWithCancel(Context ctx, Dialog dialog) {

            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("Search Widget Feedback Button", "cancel");
            AppEventTracker.logEvent(ctx, "Search Widget Feedback Button", eventMap);

            SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(ctx);
            SharedPreferences.Editor e = pref.edit();
            e.putBoolean("search.need.star.disable", true);
            e.commit();

            dialog.dismiss();
        }
    }

    public void markTipShown() {
        SharedPreferences pref = com.cysanix.launcher.preferences.Gestures.Settings2.getSettingPreferences(launcher);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean("search.widget.tip", false);
        e.commit();
    }

    /**
     * Slides in a full list of messages (iType 0) or bookmarks (any other iType) and sets a title,
     * using the resource string as a format whose single argument is the item count. The type
     * string is passed to the adapter as given. The adapter is kept in a field so hideResultList
     * can cancel its work.
     */
    public void showResultList(final String type, final int iType, boolean animate) {
        listContainer.setVisibility(View.VISIBLE);
        if (animate) {
            Animation animation = android.view.animation.AnimationUtils.loadAnimation(launcher, android.R.anim.slide_in_left);
            listContainer.startAnimation(animation);
        }

        final Launcher launcher = this.launcher;
        TextView titleView = (TextView)listContainer.findViewById(R.id.dialog_searchwidget_list_title);
        ListView messagesList = (ListView)listContainer.findViewById(R.id.dialog_list);
        ArrayList<MessageItem> messages = launcher.getSearchWidgetFullView().getMessages();
        // Both lists come from the launcher's search full view, not from this view's own
        // fields.
        ArrayList<BookmarkItem> bookmarks = launcher.getSearchWidgetFullView().getBookmarks();

        if (iType == 0) {
            appListAdapter = new SearchWidgetAdapter.MessageAdapter(launcher, 0, messages, type);
            messagesList.setAdapter(appListAdapter);
            String title = getResources().getString(R.string.searchwidget_message_list_title);
            titleView.setText(String.format(title, messages.size()));
        } else {
            bookmarkListAdapter = new SearchWidgetAdapter.BookmarkAdapter(launcher, 0, bookmarks, type);
            messagesList.setAdapter(bookmarkListAdapter);
            String title = getResources().getString(R.string.searchwidget_bookmark_list_title);
            titleView.setText(String.format(title, bookmarks.size()));
        }
        // A message click opens its thread in the mms-sms conversations URI. If nothing handles
        // that, it falls back to an SMS compose screen for the address and ignores a second
        // failure. A bookmark click opens its URL with a VIEW intent, and a null URL does nothing.
        // Clicks during the slide-out are ignored.
        messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (listAnimating) return;

                if (iType == 0) {
                    MessageItem item = (MessageItem)adapterView.getItemAtPosition(i);
                    if (item != null) {
                        try {
                            Uri smsUri = Uri.parse("content://mms-sms/conversations/" + item.threadId);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(smsUri);
                            launcher.startActivity(intent);
                        } catch (ActivityNotFoundException e1) {
                            try {
                                Uri uri = Uri.parse("smsto:" + Uri.encode(item.address));
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                launcher.startActivity(intent);
                            } catch (ActivityNotFoundException e2) { }
                        }
                    }
                } else {
                    BookmarkItem item = (BookmarkItem)adapterView.getItemAtPosition(i);
                    String link = item.url;
                    if (link != null) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            launcher.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing while a slide-out is already running. With animation, the list stays visible
     * until the animation ends, then it is hidden and its adapter detached. Without animation it
     * is hidden at once and keeps its adapter. Either way the adapters' work is cancelled and both
     * fields are cleared immediately.
     */
    public void hideResultList(boolean animate) {
        if (listAnimating) return;
        listContainer.setVisibility(View.VISIBLE);
        if (animate) {
            Animation animation = AnimationUtils.loadAnimation(launcher, android.R.anim.slide_out_right);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    listAnimating = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    listContainer.setVisibility(View.GONE);
                    listAnimating = false;
                    ((ListView)listContainer.findViewById(R.id.dialog_list)).setAdapter(null);
                }
            });
            listContainer.startAnimation(animation);
        } else {
            listContainer.setVisibility(View.GONE);
        }

        if (appListAdapter != null) {
            appListAdapter.cancelAll();
            appListAdapter = null;
        }
        if (bookmarkListAdapter != null) {
            bookmarkListAdapter.cancelAll();
            bookmarkListAdapter = null;
        }
    }

    public boolean isResultListVisible() {
        return listContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Puts pendingText back with the cursor at the end and select-all off. Its own setText fires
     * the watcher, which filters the grid and clears pendingText, and run clears pendingText again
     * in any case.
     */
    private class RestoreTextRunnable implements Runnable {

        public RestoreTextRunnable() {
        }

        @Override
        public void run() {
            if (pendingText != null && searchEditText != null) {
                searchEditText.setSelectAllOnFocus(false);
                searchEditText.setText(pendingText);
                searchEditText.setSelection(searchEditText.getText().length());
            }
            pendingText = null;
        }
    }

    /**
     * Chooses the keyword source by country and starts it on the serial executor. A failure in
     * LocaleCodeUtil is logged and treated as no country.
     */
    public void loadRealtimePopular() {

        String countryCode = null;
        try {
            countryCode = LocaleCodeUtil.getCountryCode(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The country code is upper-cased when one is available. Without it the key falls back to
        // "KR" or "US" depending on Utilities.isLocaleKorea. Only "KR" uses the search-list server, and
        // every other key uses the RSS trends feed.
        String langKey = (countryCode != null && !"".equals(countryCode)) ? countryCode.trim().toUpperCase() : (Utilities.isLocaleKorea(getContext())) ? "KR" : "US";

        if (langKey.trim().equals("KR")) {

            FetchSearchListTask task = new FetchSearchListTask();
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            fetchGoogleTrends();
        }
    }

    /**
     * Fetches the trends feed for the locale URL. On success it clears refreshing and shows the
     * items.
     */
    private void fetchGoogleTrends() {
        RssAsyncTask googleTrendsTask = new RssAsyncTask(new RssAsyncTask.RssFeedResultListener() {
            @Override
            public void onResultSuccess(ArrayList<SearchItem> historyItems) {
                refreshing = false;
                setTextHistoryAndStartRolling(historyItems);
            }
        });
        googleTrendsTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new String[]{getGoogleTrendsLocaleUrl()});
    }

    /**
     * A null list changes nothing, not even visibility, so a failed fetch keeps the old keywords.
     * An empty list clears both views and hides the popular section. Otherwise the list is cloned
     * and kept, laid out over the two views, and rolling starts if allowed.
     */
    private void setTextHistoryAndStartRolling(ArrayList<SearchItem> list) {
        if (list != null) {

            clearRealtimePopular();

            realtimePopularSize = list.size();

            if (realtimePopularSize > 0) {

                realtimePopularList = (ArrayList<SearchItem>) list.clone();
                int resultCount = realtimePopularView1.addAllHistory(realtimePopularList);

                // addAllHistory returns how many keywords fit in the first view. A value of -1, or
                // all of them fitting, means nothing overflows, so the second view is not filled
                // and rolling cannot start. For example, 10 keywords with 6 fitting put items
                // 6–9 into the second view.
                if (resultCount != -1 && resultCount != realtimePopularSize) {
                    setRealtimePopularView2(resultCount);

                    alignRolling();
                }
                // When not resumed, the views are emptied again right away, while
                // realtimePopularList keeps the data for onLauncherResumed.
                if (!resumed) {
                    clearRealtimePopular();
                }
                // Rolling starts only while not paused and while the keyword panel is showing,
                // meaning the result grid is not visible.
                if (!rollingPaused && resultGrid.getVisibility() != View.VISIBLE) {
                    startRolling();
                }
            }
            updateRealtimeVisibility();
        }
    }

    public void setTextHistoryAndStartRolling() {
        setTextHistoryAndStartRolling(realtimePopularList);
    }

    /**
     * Copies the keywords from the fitted count up to realtimePopularSize into the second view.
     * Nothing happens when no list is kept.
     */
    private void setRealtimePopularView2(int resultCount) {
        if (realtimePopularList == null || realtimePopularList.size() == 0) {
            return;
        }
        ArrayList<SearchItem> list2 = new ArrayList<SearchItem>();
        for (int i = resultCount; i < realtimePopularSize; ++i) {
            try {
                list2.add(realtimePopularList.get(i));
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e("setTextHistoryAndStartRolling", "resultCount : " + String.valueOf(resultCount));
                Log.e("setTextHistoryAndStartRolling", "realtimePopularDataSize : " + String.valueOf(realtimePopularSize));
                Log.e("setTextHistoryAndStartRolling", "textHistoryList.size() : " + String.valueOf(realtimePopularList.size()));
                Log.e("setTextHistoryAndStartRolling", "i : " + String.valueOf(i));
            }
        }
        realtimePopularView2.addAllHistory(list2);
    }

    /**
     * Returns the string array for the device's country, falling back to the US array when the
     * country lookup or the id mapping throws. indexZero and localeUrlIndex index into this array.
     */
    private String[] getGoogleTrendsLocaleInfo() {
        int localeIndex = R.array.allkillsearch_locale_us;  // default is USA
        try {
            localeIndex = LocaleCodeUtil.getLocaleID(LocaleCodeUtil.getCountryCode(getContext()));
        } catch (Exception e) {
        }

        return getResources().getStringArray(localeIndex);
    }

    private String getGoogleTrendsLocaleUrl() {
        String[] info = getGoogleTrendsLocaleInfo();
        // The setting search.trends.url points the feed at another server (the replacement on
        // 127.0.0.1), asked for the country of the locale strings.
        String trendsUrl = System.getProperty("search.trends.url");
        // With the property set to a base, the result is that base followed by ?geo= and the
        // array's first entry. Without the property, the array's second entry is the URL.
        if (trendsUrl != null) {
            return trendsUrl + "?geo=" + info[indexZero];
        }
        return info[localeUrlIndex];
    }

    /**
     * Starts only when not paused, not already running, and when both popular views hold keywords;
     * if everything fits into the first view there is nothing to roll. The first flip comes 6 s
     * after starting, then one every 6 s.
     */
    public void startRolling() {
        if (rollingPaused) return;
        if (rollingTimer == null) {
            if (realtimePopularView1.getHistoryArray().size() != 0 && realtimePopularView2.getHistoryArray().size() != 0) {
                rollingTimer = new Timer();
                prepareRollingTask();
                rollingTimer.schedule(rollingTimerTask, 6000, 6000);

            }
        }
    }

    /**
     * Cancels and drops both timer objects. A cancelled Timer cannot take new tasks, so
     * startRolling always creates new ones.
     */
    public void stopRolling() {
        if (rollingTimer != null) {
            rollingTimer.cancel();
            rollingTimer = null;
        }
        if (rollingTimerTask != null) {
            rollingTimerTask.cancel();
            rollingTimerTask = null;
        }
    }

    public void clearRealtimePopular(){
        realtimePopularView1.clear();
        realtimePopularView2.clear();
    }

    /**
     * Creates the task only when none exists. Its run executes on the Timer thread, so it posts
     * the flip to uiHandler.
     */
    public void prepareRollingTask() {
        if (rollingTimerTask == null) {
            rollingTimerTask = new TimerTask() {
                public void run() {
                    uiHandler.post(new Runnable() {
                        public void run() {
                            flipRollingView();
                        }
                    });
                }
            };
        }
    }

    /**
     * Shows the next flipper child with the in and out animations and toggles flipperState's
     * parity.
     */
    private void flipRollingView() {
        rollingFlipper.showNext();
        flipperState = (flipperState == 0) ? 1 : 0;
    }

    /**
     * Ignored while refreshing. Otherwise it stops rolling, starts the spinning icon and fetches
     * again; refreshing is cleared when the result arrives, which stops the spin.
     */
    private void onRefreshClicked() {
        if (!refreshing) {
            refreshing = true;
            stopRolling();
            startRefreshAnimation();
            loadRealtimePopular();
        }
    }

    /**
     * Flips until flipperState is back at 0: one flip from 1, two flips from 0. If the flipper has
     * two children, this returns it to the child it showed at parity 0 after the second view is
     * refilled.
     */
    public void alignRolling() {
        if (flipperState == 1) {
            flipRollingView();
        } else {
            flipRollingView();
            flipRollingView();
        }
    }

    /**
     * Plays the rotation once, and onAnimationEnd starts it again while refreshing is true, so the
     * icon keeps turning until the fetch finishes.
     */
    private void startRefreshAnimation() {
        Animation refreshAnimtaion = android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.rotation_loading);
        refreshAnimtaion.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (refreshing && refreshImage != null) {
                    refreshImage.startAnimation(animation);
                }
            }
        });
        refreshImage.startAnimation(refreshAnimtaion);
    }

    /**
     * Opens the web card with the default engine for the text, and does nothing when the card is
     * already visible. If no load has published yet, engine entries are built here, which needs
     * countDb, and the search waits for the card's ready callback.
     */
    private void openSearchFromText(final String text) {
        if (webView.getVisibility() == View.VISIBLE) return;

        if (!contentLoaded) {
            ArrayList<SearchWidgetAdapter.Item> fetchContent = new ArrayList<SearchWidgetAdapter.Item>();
            addEngineItems(fetchContent);
            webView.setItems(fetchContent, new WebViewFullCard.ItemsReadyListener() {
                @Override
                public void onItemsReady() {
                    showWebSearch(text);
                }
            });
        } else {
            showWebSearch(text);
        }
    }

    private void showWebSearch(String text) {
        if (webView.getVisibility() == View.VISIBLE) return;

        webView.setVisibility(View.VISIBLE);
        webView.searchWithDefaultEngine(text, true);
        AppEventTracker.logEvent(getContext(), "Search Widget webview");
    }

    /**
     * Like openSearchFromText, but for a chosen engine type and without the visibility check, so
     * it also runs while the card is showing.
     */
    private void openWebWithType(final String text, final SearchWidgetAdapter.Item.ItemType type) {
        if (!contentLoaded) {
            ArrayList<SearchWidgetAdapter.Item> fetchContent = new ArrayList<SearchWidgetAdapter.Item>();
            addEngineItems(fetchContent);
            webView.setItems(fetchContent, new WebViewFullCard.ItemsReadyListener() {
                @Override
                public void onItemsReady() {
                    openWebViewWithType(text, type);
                }
            });
        } else {
            openWebViewWithType(text, type);
        }
    }

    /**
     * Opens the card for a specific result item and is skipped when the card is already showing.
     */
    public void openWebResult(SearchWidgetAdapter.Item item, String title) {
        if (webView.getVisibility() == View.VISIBLE) return;

        webView.setVisibility(View.VISIBLE);
        webView.searchWithItem(item, title, true);
        AppEventTracker.logEvent(getContext(), "Search Widget webview");
    }

    public WebViewFullCard getWebView() {
        return webView;
    }

    /**
     * Opens the URL in whatever app handles VIEW for it.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        launcher.startActivity(intent);
    }

    private void openWebViewWithType(final String text, final SearchWidgetAdapter.Item.ItemType type) {

        webView.setVisibility(View.VISIBLE);
        webView.searchWithEngine(text, type, true);
        AppEventTracker.logEvent(getContext(), "Search Widget webview");
    }

    public void pauseWebView() {
        webView.dismissMorePopup();
    }

    public boolean isWebViewShowing() {
        return webView.getVisibility() == VISIBLE;
    }

    public boolean isWebViewReady() {
        return webView.isCustomViewShowing();
    }

    public void resumeWebView() {
        webView.resetWebView();
    }

    public void stopWebViewLoading() {
        webView.hideCustomView();
    }

    public void hideWebView() {
        webView.onPause();
        webView.setVisibility(View.GONE);
        webView.loadBlankPage();
        webView.dismissSuggestions();
    }

    /**
     * Captures the click time now and counts it on a background task. AsyncTask.execute uses the
     * serial default executor, so counts are written in click order.
     */
    public void recordItemClick(SearchWidgetAdapter.Item item) {
        long clickTime = System.currentTimeMillis();
        new RecordClickTask(item, clickTime, countDb).execute();
    }

    /**
     * Raises the stored click count for an item type, or for an app matched by component, together
     * with the count of the time-of-day bucket the click fell in. A row is inserted when none
     * exists. Reading and writing happen under SearchCountDb.LOCK, so recordings that hold that
     * lock do not read the same old count. The new counts are then copied onto the clicked item in
     * memory.
     */
    public class RecordClickTask extends AsyncTask<Void, Void, Void> {

        private SearchWidgetAdapter.Item clickedItem;

        private long clickTime;

        private SearchCountDb countDb;

        public RecordClickTask(SearchWidgetAdapter.Item item, long time, SearchCountDb countDb) {
            clickedItem = item;
            clickTime = time;
            this.countDb = countDb;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return recordClick(params);
        }

        protected Void recordClick(Void... params) {
            int index = 0;
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(clickTime);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Hour buckets: 7–8 is 1, 12–13 is 2, 14–18 is 3, 19–20 is 4 and 22–23 is 5. Every
            // other hour, such as 10 or 21, is 0 and only raises the total. A click at 13:30 has
            // hour 13 and updates rcount2.
            if (hour >= 7 && hour < 9) {
                index = 1;
            } else if (hour >= 12 && hour < 14) {
                index = 2;
            } else if (hour >= 14 && hour < 19) {
                index = 3;
            } else if (hour >= 19 && hour < 21) {
                index = 4;
            } else if (hour >= 22 && hour < 24) {
                index = 5;
            }

            int count = -1;
            int countTime = -1;
            long id = -1;

            // The bucket column is fetched only for a real bucket, at cursor index 2 after _id and
            // rcount.
            String[] projection = index == 0 ? new String[]{
                    "_id",
                    "rcount",
            } : new String[]{
                    "_id",
                    "rcount",
                    "rcount" + index
            };
            String typeStr = String.valueOf(clickedItem.type);

            synchronized (SearchCountDb.LOCK) {
                Cursor c = null;
                try {
                    // The type text is String.valueOf of the type, the same text addEngineItems
                    // compares against. For apps, the stored intent URI is matched with LIKE on
                    // the short component name, the same containment test loadAppItems uses.
                    String countQuerySelection = "itemType='" + typeStr + "'";
                    if (clickedItem.type == SearchWidgetAdapter.Item.ItemType.APP) {
                        countQuerySelection += " and intent LIKE '%" + clickedItem.intent.getComponent().flattenToShortString() + "%'";
                    }
                    c = countDb.query(projection, countQuerySelection, null, null, null, null);
                    if (c != null) {
                        // Only the first matching row is read and updated.
                        if (c.getCount() > 0 && c.moveToNext()) {
                            id = c.getLong(0);
                            count = c.getInt(1);
                            if (index > 0) {
                                countTime = c.getInt(2);
                            }
                        }
                        c.close();
                        c = null;
                    }
                    // For an existing row, the total and the bucket each go up by one and rtime
                    // moves to this click. A stored total of 4 with 1 in bucket 2, clicked at
                    // 12:10, becomes 5 and 2.
                    if (id != -1) {
                        count = Math.max(count, 0) + 1;
                        ContentValues cv = new ContentValues();
                        cv.put("rtime", clickTime);
                        cv.put("rcount", count);
                        if (index > 0) {
                            countTime = Math.max(countTime, 0) + 1;
                            cv.put("rcount" + index, countTime);
                        }
                        countDb.update(cv, "_id=?", new String[]{String.valueOf(id)});
                    } else {
                        // For a new row, count and countTime start at -1, so Math.max(-1, 0) + 1
                        // stores 1 for both. Apps also store their full intent URI, which
                        // loadAppItems later matches and parses back.
                        count = Math.max(count, 0) + 1;
                        ContentValues cv = new ContentValues();
                        cv.put("itemType", String.valueOf(clickedItem.type));
                        if (clickedItem.type == SearchWidgetAdapter.Item.ItemType.APP) {
                            cv.put("intent", clickedItem.intent != null ? clickedItem.intent.toUri(0) : "");
                        }
                        cv.put("rtime", clickTime);
                        cv.put("rcount", count);
                        if (index > 0) {
                            countTime = Math.max(countTime, 0) + 1;
                            cv.put("rcount" + index, countTime);
                        }
                        countDb.insert(cv);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

            // These fields are set on the task's background thread, with no hop to the main
            // thread. For bucket 0 no per-bucket field is touched.
            clickedItem.lastUsedTime = clickTime;
            clickedItem.usageCount = count;

            switch (index) {
                case 1:
                    clickedItem.usageCount1 = countTime;
                    break;
                case 2:
                    clickedItem.usageCount2 = countTime;
                    break;
                case 3:
                    clickedItem.usageCount3 = countTime;
                    break;
                case 4:
                    clickedItem.usageCount4 = countTime;
                    break;
                case 5:
                    clickedItem.usageCount5 = countTime;
                    break;
            }

            return null;
        }
    }
}
