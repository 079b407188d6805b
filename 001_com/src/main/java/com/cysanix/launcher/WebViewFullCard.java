/*
 * A full-screen search card: a header with a query field, a strip of engine icons, and a web view
 * that shows result pages or hands the query to another app. Queries come from the field, a voice
 * result or the public search methods, and all go to loadSearch. loadSearch builds the engine URL
 * or launch intent, stamps the engine's last-used time and highlights the matching picker entry.
 * Typing feeds a debounced background fetch of up to five suggestions into the field's drop-down,
 * and skipSuggestion and suppressDropDown decide whether a result opens it. Flings slide the
 * header and the web container's scroll offset first, locking the page's own scrolling until the
 * header settles, and only then scroll the page.
 */
package com.cysanix.launcher;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.launcher.widget.SearchWidgetAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WebViewFullCard extends FrameLayout {

    private static final String TAG = "WebViewFullCard";

    /**
     * Set to this card in onFinishInflate; every view lookup and height read for layout goes
     * through it.
     */
    private ViewGroup container;

    private LinearLayout headerLayout;
    /**
     * Holds the web view; its negative vertical scroll offsets push the page down below the
     * header, and 0 means the header no longer covers it.
     */
    private CustomFrameLayout webContainer;

    private View errorView;

    private FrameLayout nonVideoContainer;
    private FrameLayout videoContainer;

    private LinearLayout bottomLayout;

    private AutoCompleteTextView searchEdit;
    private View searchButton;
    private View voiceButton;
    private View deleteButton;

    private View moreView;
    private LayoutInflater inflater;

    private LinearLayout pickerLayout;
    private HorizontalScrollView pickerScroll;

    /**
     * Routes page events: it resets the header offset on page start, clears history after a fresh
     * search, shows the error overlay on failure and decides which links leave the web view.
     */
    private PageClient webClient = new PageClient();
    private InnerWebView webView;

    /**
     * Set just before an explicit search, so the next suggestion result to arrive is dropped
     * instead of shown; onPostExecute clears it on first use.
     */
    private boolean skipSuggestion;
    /**
     * Time of the last edit, read by the delayed runnable in afterTextChanged to tell whether
     * typing has paused.
     */
    private long lastTextChangeTime;

    /**
     * Engines that open in the web view, filtered from the setItems input; updatePicker reorders a
     * copy of this list into pickerItems.
     */
    private ArrayList<SearchWidgetAdapter.Item> engineItems = new ArrayList<SearchWidgetAdapter.Item>();
    /**
     * Order shown in the picker strip: child i of pickerLayout is tagged with entry i of this
     * list.
     */
    private ArrayList<SearchWidgetAdapter.Item> pickerItems = new ArrayList<SearchWidgetAdapter.Item>();
    /**
     * Engine of the last loadSearch; the search button, IME search action and suggestion clicks
     * reuse its type, and it stays null until loadSearch first runs.
     */
    private SearchWidgetAdapter.Item selectedItem;

    private VideoChromeClient chromeClient;
    /**
     * Obtained on the first touch event and recycled on ACTION_UP or ACTION_CANCEL, so each
     * gesture gets a fresh tracker.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Fling animators from onFling, kept so cancelAnimations can stop them when a new touch
     * starts.
     */
    public ValueAnimator backwardAnimator;
    public ValueAnimator forwardAnimator;
    /**
     * When false, flings drive the header, long presses are swallowed and shouldOverrideUrlLoading
     * cancels every navigation; each loadUrl and the Back key set it back to true.
     */
    public boolean clickable = true;
    private ImageView executeAppView;
    private PopupWindow morePopup;
    private SuggestionAdapter suggestionAdapter;
    /**
     * Starts true and is set again by each loadSearch, so the first suggestion result after a
     * programmatic text change fills the adapter without opening the drop-down.
     */
    private boolean suppressDropDown = true;
    /**
     * Time of the last Enter that requested suggestions; Enter presses within one second of it are
     * ignored.
     */
    private long lastEnterTime;
    /**
     * Last query sent for suggestions; a field text equal to it is not requested again.
     */
    private String lastQuery;
    /**
     * Set by loadSearch and consumed by the next onPageFinished, which clears the back history so
     * Back cannot return to the pages of a previous search.
     */
    public boolean clearHistoryPending = false;
    private Launcher launcher;
    /**
     * Resting y of the bottom bar's lower edge; -1 marks it as unset until animateBarsToRest first
     * sees a measured container.
     */
    private float bottomRestY = -1;

    private SearchWidgetFullView fullView;

    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Called by the listener form of setItems on the UI thread, right after the picker has been
     * rebuilt from the new items.
     */
    public static interface ItemsReadyListener {
        void onItemsReady();
    }

    public WebViewFullCard(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Builds the web view inside webContainer and configures it. It runs once from
     * onFinishInflate, after the video and non-video containers have been found, because the
     * chrome client needs both.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({
        "NewApi", "SetJavaScriptEnabled"
    })
    private void initWebView() {

        if (webContainer == null) {
            return;
        }

        // If the web view cannot be constructed, the failure is logged and webView stays null, and
        // the next check returns early with no web view at all.
        try {
            webView = new InnerWebView(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mContext == null || webView == null) {
            return;
        }

        // The chrome client gets both containers so fullscreen video can be moved between them;
        // isCustomViewShowing and hideCustomView query it later.
        chromeClient = new VideoChromeClient(nonVideoContainer, videoContainer);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webClient);

        WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(new Point());

        int height = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, params);
        webContainer.setFullCard(this);

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setSupportZoom(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);

        settings.setLightTouchEnabled(true);

        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);

        // Pages are always fetched from the network rather than from the cache, so a repeated
        // query reloads fresh results.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setLoadWithOverviewMode(false);
        settings.getLoadsImagesAutomatically();
    }

    @Override
    protected void onFinishInflate() {

        // Runs once after XML inflation; the card itself serves as the container for all lookups.
        // Some listeners below refer to voiceButton, deleteButton and inflater, which are assigned
        // further down; this is fine because those listeners only run on later user input.
        container = this;

        errorView = container.findViewById(R.id.error);

        headerLayout = (LinearLayout) container.findViewById(R.id.homewidget_search_webview_header);
        webContainer = (CustomFrameLayout) container.findViewById(R.id.homewidget_search_webview_web);

        searchEdit = (AutoCompleteTextView) headerLayout.findViewById(R.id.homewidget_search_webview_title_edittext);
        searchEdit.setDropDownBackgroundResource(R.drawable.allkill_outside_search_bott_bg);
        searchEdit.setSaveEnabled(false);
        // This callback refuses to create an action mode, so selecting text in the field brings up
        // no copy and paste bar.
        searchEdit.setCustomSelectionActionModeCallback(actionModeCallback);

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // Regaining focus reopens the loaded suggestion list, if there is one and it is
                // not already showing.
                if (hasFocus && suggestionAdapter != null && !suggestionAdapter.isEmpty()
                    && !searchEdit.isPopupShowing()) {
                    searchEdit.showDropDown();
                }

            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                CharSequence convCs = null;
                if (s == null) {
                    convCs = null;
                } else {
                    convCs = s.toString();
                }

                // Any non-empty text swaps the voice button for the clear button, and empty text
                // swaps them back.
                if (convCs != null && !convCs.equals("")) {
                    String convSt = convCs.toString();
                    if (convSt.trim() != null) {
                    }
                    voiceButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    voiceButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {

                // Debounce: each edit stamps the time and posts a check for 600 ms later, and only
                // a check that finds more than 500 ms of quiet requests suggestions. For edits at
                // t=0 and t=300, the first check runs at 600 with 300 ms elapsed and is skipped;
                // the second runs at 900 with 600 ms elapsed and fires once.
                lastTextChangeTime = System.currentTimeMillis();
                searchEdit.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (System.currentTimeMillis() - lastTextChangeTime > 500) {
                            Log.d(TAG, "afterTextChanged async call");

                            if (lastQuery == null || !lastQuery.equals(searchEdit.getText().toString())) {
                                lastQuery = s.toString();
                                requestSuggestions(lastQuery);
                            }
                        }

                    }
                }, 600);
            }
        });

        searchEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (suggestionAdapter != null && !suggestionAdapter.isEmpty() && !searchEdit.isPopupShowing()) {
                    searchEdit.showDropDown();
                }

                AppEventTracker.logEvent(launcher, "allkill viewer search");
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // By this point the field holds the picked suggestion, so the whole text is
                // searched with the current engine; before the first search has set selectedItem,
                // nothing happens.
                if (searchEdit != null && selectedItem != null) {
                    searchWithEngine(searchEdit.getText().toString(), selectedItem.type, false);
                    hideKeyboard();

                    AppEventTracker.logEvent(launcher, "allkill viewer suggest");
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // DONE only hides the keyboard. SEARCH with non-blank text runs the search and
                // sets skipSuggestion, so the suggestion fetch started by the resulting text
                // change is not shown; blank text only shows a toast. Both SEARCH outcomes report
                // the action as handled.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchEdit.getText() != null && searchEdit.getText().toString().trim() != null
                        && !"".equals(searchEdit.getText().toString().trim())) {
                        skipSuggestion = true;
                        searchWithEngine(searchEdit.getText().toString(), selectedItem.type, false);
                        hideKeyboard();
                        searchEdit.dismissDropDown();
                        handled = true;
                    } else {
                        Toast.makeText(launcher, R.string.search_widget_empty_search_word_toast, Toast.LENGTH_SHORT)
                            .show();
                        handled = true;
                    }
                }

                return handled;
            }
        });
        // Turns off keyboard suggestions and capitalises each word, keeping whatever input flags
        // the layout already set.
        searchEdit.setInputType(searchEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        searchEdit.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only an Enter key-down with text present goes on; every other key is left to
                // normal handling.
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN || searchEdit.getText() == null) {
                    // for suggest
                    return false;
                }

                // Enter requests suggestions at once instead of waiting for the debounce. This
                // needs non-blank text, at least one second since the last such Enter, and text
                // that differs from the last query; returning false still lets the editor action
                // run.
                if (searchEdit.getText().toString().trim().length() != 0
                    && System.currentTimeMillis() - lastEnterTime > 1000
                    && (lastQuery == null || !lastQuery.equals(searchEdit.getText().toString()))) {
                    lastEnterTime = System.currentTimeMillis();
                    lastQuery = searchEdit.getText().toString();
                    requestSuggestions(lastQuery);
                }

                return false;
            }
        });

        searchButton = headerLayout.findViewById(R.id.homewidget_search_webview_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Follows the same path as the IME search action: non-blank text is searched with
                // the current engine, and blank text only shows a toast.
                if (searchEdit.getText() != null && searchEdit.getText().toString().trim() != null
                    && !"".equals(searchEdit.getText().toString().trim())) {
                    skipSuggestion = true;
                    searchWithEngine(searchEdit.getText().toString(), selectedItem.type, false);
                    hideKeyboard();
                    searchEdit.dismissDropDown();
                } else {
                    Toast.makeText(launcher, R.string.search_widget_empty_search_word_toast, Toast.LENGTH_SHORT).show();
                }
            }
        });

        voiceButton = headerLayout.findViewById(R.id.homewidget_search_webview_voice_search);
        voiceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startVoiceSearch();

                AppEventTracker.logEvent(launcher, "allkill viewer voicesearch");
            }
        });

        deleteButton = headerLayout.findViewById(R.id.homewidget_search_webview_edittext_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (searchEdit != null) {
                    // Clearing the text fires the watcher, which brings the voice button back, and
                    // the keyboard is raised for a new query.
                    searchEdit.setText("");
                    showKeyboard();
                }
            }
        });
        // The initial button state matches an empty field.
        voiceButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);

        moreView = container.findViewById(R.id.homewidget_search_webview_more);
        View moreContainer = container.findViewById(R.id.homewidget_search_webview_more_container);
        moreContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // A new popup is inflated on each tap and stored in morePopup, so dismissMorePopup
                // can close it later.
                final View popupLayout = inflater.inflate(R.layout.homewidget_search_webview_more_popup, null);

                int width = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_more_popup_width);
                int height = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_more_popup_height);
                morePopup = new PopupWindow(getContext());
                morePopup.setContentView(popupLayout);
                morePopup.setWidth(width);
                morePopup.setHeight(height);
                morePopup.setFocusable(true);
                morePopup.setBackgroundDrawable(new BitmapDrawable());

                View.OnClickListener listName = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // One listener serves all five popup entries and dispatches on the view
                        // id. Share sends the current page URL through a chooser, other-browser
                        // opens it with ACTION_VIEW, copy and configure call the helpers at the
                        // end of the class, and the more entry just closes the popup.
                        switch (view.getId()) {
                            case R.id.homewidget_search_webview_more_more:
                                dismissMorePopup();
                                break;
                            case R.id.homewidget_search_webview_more_popup_share: {
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                                getContext().startActivity(
                                    Intent.createChooser(
                                        intent,
                                        getResources().getString(R.string.search_widget_webview_more_share)));
                            }
                                break;
                            case R.id.homewidget_search_webview_more_popup_other_browser: {
                                String url = webView.getUrl();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                getContext().startActivity(intent);
                            }
                                break;
                            case R.id.homewidget_search_webview_more_popup_url_copy:
                                copyUrl();
                                break;
                            case R.id.homewidget_search_webview_more_popup_search_configure:
                                openSearchSettings();
                                break;
                        }
                    }
                };

                popupLayout.findViewById(R.id.homewidget_search_webview_more_more).setOnClickListener(listName);
                popupLayout.findViewById(R.id.homewidget_search_webview_more_popup_share).setOnClickListener(listName);
                popupLayout.findViewById(R.id.homewidget_search_webview_more_popup_other_browser).setOnClickListener(
                    listName);
                popupLayout.findViewById(R.id.homewidget_search_webview_more_popup_url_copy).setOnClickListener(
                    listName);
                popupLayout.findViewById(R.id.homewidget_search_webview_more_popup_search_configure).setOnClickListener(
                    listName);

                // The popup is pinned to the right edge of the screen, at the tapped view's top y
                // taken from its on-screen location.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int y = location[1];

                morePopup.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, y);
            }
        });

        pickerLayout = (LinearLayout) container.findViewById(R.id.homewidget_search_webview_picker);
        pickerScroll = (HorizontalScrollView) container.findViewById(R.id.homewidget_search_webview_scrollview);
        // The inflater is fetched late, but it is only used by the more-button handler and by
        // updatePicker, which run after inflation.
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        executeAppView = (ImageView) findViewById(R.id.homewidget_search_webview_execute_app);

        videoContainer = (FrameLayout) container.findViewById(R.id.full_card_video);
        nonVideoContainer = (FrameLayout) container.findViewById(R.id.full_card_non_video);

        // Creating the web view comes last because initWebView needs webContainer and both video
        // containers found above.
        initWebView();
    }

    private void requestSuggestions(String query) {

        // No fetch is made while the card is hidden or the field is blank. Each request starts its
        // own task on the shared thread pool, so several can be in flight at once, and the one
        // that finishes last leaves its adapter in place.
        if (getVisibility() != View.VISIBLE || searchEdit.getText() == null
            || searchEdit.getText().toString().trim().length() == 0) {
            // stop to avoid invisible suggest request.
            return;
        }
        SuggestionFetchTask fetchTask = new SuggestionFetchTask();
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    public void searchWithDefaultEngine(String query, boolean updatePickerItems) {

        // A Korean device locale picks one default engine type and every other locale picks
        // another; the item is built fresh, not taken from engineItems.
        SearchWidgetAdapter.Item item = Utilities.isLocaleKorea(launcher) ? new SearchWidgetAdapter.Item(
            SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_NAVER)
            : new SearchWidgetAdapter.Item(SearchWidgetAdapter.Item.ItemType.ETC_INTERNET_GOOGLE);

        loadSearch(item, query, updatePickerItems, true);
    }

    public void searchWithEngine(String query, SearchWidgetAdapter.Item.ItemType type, boolean updatePickerItems) {

        SearchWidgetAdapter.Item item = new SearchWidgetAdapter.Item(type);

        loadSearch(item, query, updatePickerItems, true);
    }

    public void searchWithItem(SearchWidgetAdapter.Item item, String query, boolean updatePickerItems) {

        loadSearch(item, query, updatePickerItems, true);
    }

    /**
     * Central search entry: the three search methods above call it with changeText true, and
     * picker taps call it with false. It does nothing until the web view exists. It stamps the
     * engine's last-used time, then either launches a separate app with the query and shows a
     * placeholder image instead of the page, or loads the engine URL in the web view. Finally it
     * may rebuild the picker, and it highlights the matching entry.
     */
    public void loadSearch(final SearchWidgetAdapter.Item item, String query, boolean updatePickerItems,
        boolean changeText) {

		if (webView != null) {
            // Setting the field text below triggers a suggestion fetch; this flag keeps that
            // fetch's result from popping the drop-down open.
            suppressDropDown = true;
			selectedItem = item;

			if (changeText) {
				searchEdit.setText(query);
			}
			// Scrolling the container to minus this height brings the page back down under a fully
			// shown header.
			int height = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
			webContainer.scrollTo(0, -height);
            try {
                webView.clearView();
            } catch (Exception e) {
            }
			// The next load's onPageFinished clears history, so the new search starts with a fresh
			// back stack.
			clearHistoryPending = true;
			long now = System.currentTimeMillis();
			item.lastUsedTime = now;
            // Only the first engine of the same type is stamped and reported to fullView; a type
            // that is not in engineItems records nothing.
            for (SearchWidgetAdapter.Item engine : engineItems) {
                if (engine.type == item.type) {
                    engine.lastUsedTime = now;
                    fullView.recordItemClick(engine);
                    break;
                }
            }

            // Prefix URL for the type; the web branches below append the query text to it.
            String url = SearchUtils.getUrlBySearchType(getContext(), item.type);

            if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_TMAP_SKT) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_tmap);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                // getLaunchIntentForPackage returns null when the package is not installed, and in
                // that case nothing is started and only the placeholder remains.
                try {
                    Intent targetIntent = mContext.getPackageManager().getLaunchIntentForPackage(
                        "com.skt.skaf.l001mtm091");
                    if (targetIntent != null) {
                        String conturi = "tmap://search?name=" + query;
                        targetIntent.setData(Uri.parse(conturi));
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(targetIntent);
                    }
                } catch (ActivityNotFoundException e) {
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_TMAP_ETC) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_tmap);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    Intent targetIntent = mContext.getPackageManager().getLaunchIntentForPackage(
                        "com.skt.skaf.l001mtm092");
                    if (targetIntent != null) {
                        String conturi = "tmap://search?name=" + query;
                        targetIntent.setData(Uri.parse(conturi));
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(targetIntent);
                    }
                } catch (ActivityNotFoundException e) {
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_DAUMMAP) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_daummap);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    String conturi = "daummaps://search?q=" + query;
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(conturi));
                    mContext.startActivity(mapsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_SYRUP) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_syrup);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    Intent targetIntent = new Intent();
                    // The URI is concatenated from fixed pieces with the unencoded query as its
                    // last parameter, and an explicit component targets one specific activity.
                    String conturi = "tsw://" + "MW_PUSH" + "?" + "CMD" + "=500&" + "SEARCH_KEYWORD" + "=" + query;
                    targetIntent.setComponent(new ComponentName("com.skt.skaf.OA00026910",
                        "com.skt.skaf.OA00026910.SmartWalletMain2"));
                    targetIntent.setData(Uri.parse(conturi));
                    targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(targetIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_SYRUPTABLE) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_syruptable);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("pickat2://search/" + query));
                    mContext.startActivity(mapsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_OKCASHBAG) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_okcashbag);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    Intent cashbagIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("ocbt://com.skmc.okcashbag.home_google/list/searchResultMore?title=\ufffd\ub4ef\ube40\u5bc3\ufffd\uae4b&url=http://hybrid.okcashbag.com/r1/search/unifiedSearchList.mocb?query="
                            + query));
                    mContext.startActivity(cashbagIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_GIFTICON) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_syrupgificon);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                try {
                    Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("gifticon://web?redirectUrl=/search/main.do?keyword="
                            + query));
                    mContext.startActivity(mapsIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_11ST) {
                try {
                    // The query is URL-encoded twice, so a space becomes + and then %2B in the
                    // loaded URL.
                    webView.loadUrl(url + URLEncoder.encode(URLEncoder.encode(query, "utf-8")));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                executeAppView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_TSTORE) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_tstore);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                try {
                    // The query travels inside a byte-array extra, together with a fixed requester
                    // string, to a class addressed by name.
                    String conturi = "SEARCH_ACTION/0/" + query;

                    Intent targetIntent = new Intent();
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    targetIntent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                    targetIntent.setAction("COLLAB_ACTION");
                    targetIntent.putExtra("com.skt.skaf.COL.URI", conturi.getBytes());

                    String requester = "A000Z00040";
                    targetIntent.putExtra("com.skt.skaf.COL.REQUESTER", requester);

                    mContext.startActivity(targetIntent);
                } catch (android.content.ActivityNotFoundException e) {
                }
            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_PLAYSTORE) {
                executeAppView.setImageResource(R.drawable.search_app_open_img_playstore);
                executeAppView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://search?q=" + query + "&c=apps"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else if (item.type == SearchWidgetAdapter.Item.ItemType.ETC_1688) {
                try {
                    // This engine takes the query as the upper-case hex of its GBK bytes plus
                    // .html: for "ab", the bytes 0x61 0x62 give 6162.html. If the GBK encoding
                    // were unavailable, the raw query would be appended instead.
                    query = bytesToHex(query.getBytes("GBK")) + ".html";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(url + query);
                executeAppView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            } else {
                // Default web path: the query is percent-encoded with Uri.encode, so "a b" becomes
                // a%20b.
                webView.loadUrl(url + Uri.encode(query));
                executeAppView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            // A rebuild puts this engine first in the picker strip.
            if (updatePickerItems) {
                updatePicker(item);
            }

            // Highlights the first picker child whose tagged item has the same type; no child is
            // highlighted when the type is not in the strip.
            for (int i = 0; i < pickerLayout.getChildCount(); i++) {
                View child = pickerLayout.getChildAt(i);
                if (child != null && child.getTag() != null) {
                    if (item.type == ((SearchWidgetAdapter.Item)child.getTag()).type) {
                        setSelectedView(child);
                        break;
                    }
                }
            }
        }
    }

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    // Upper-case hex encoding, two characters per byte
    public static String bytesToHex(byte[] data) {
        // Each byte fills two slots: for 0xAB, the high nibble 10 gives A and the low nibble 11
        // gives B, so the output is always twice the input length.
        char[] chars = new char[2 * data.length];
        for (int i = 0; i < data.length; ++i) {
            // Masking with 0xFF before the unsigned shift keeps the index in 0..15; without the
            // mask, (byte)0xAB would widen to -85 and the shift would give an index far outside
            // the table.
            chars[2 * i] = HEX_DIGITS[(data[i] & 0xFF) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[(data[i] & 0x0F)];
        }
        return new String(chars);
    }
    /**
     * Slides the header by diff pixels and clamps it to the range -headerHeight to 0: moveTop true
     * moves it down into view, and false moves it up out of view. Nothing happens while the error
     * overlay is up. The header only moves if it starts inside the range, but the container scroll
     * is updated either way through setWebViewY. With headerHeight 120, y -100 and diff 30 moving
     * down, y becomes -70; with diff 150 it would pass 0 and is set to 0.
     */
    public void moveHeader(boolean moveTop, int diff) {

        if (headerLayout == null || errorView.getVisibility() == View.VISIBLE) {
            return;
        }

        int y = (int) headerLayout.getY();
        int headerHeight = headerLayout.getHeight();
        int containerHeight = container.getHeight();

        if (moveTop) {
            if (y < -headerHeight || y >= 0) {
                // do nothing
            } else if (y + diff > 0) {
                headerLayout.setY(0);
            } else {
                headerLayout.setY(y + diff);
            }
            setWebViewY(moveTop, diff);
        } else {
            if (y <= -headerHeight || y > 0) {
                // do nothing
            } else if (y - diff < -headerHeight) {
                headerLayout.setY(-headerHeight);
            } else {
                headerLayout.setY(y - diff);
            }
            setWebViewY(moveTop, diff);
        }
    }

    /**
     * Mirrors the header move on webContainer's scroll offset, clamped between -headerHeight and
     * 0. While the offset is strictly between those ends, touchLocked stops the page from
     * scrolling itself, so a drag moves the header first. With headerHeight 120, moving down from
     * -50 by 30 gives -80, which stays locked; moving by 100 clamps to -120 and unlocks.
     */
    public void setWebViewY(boolean moveTop, int diff) {

        int headerHeight = headerLayout.getHeight();

        if (moveTop) {
            int y = webContainer.getScrollY();
            if (y <= -headerHeight) {
                webView.setTouchLocked(false);
            } else {
                if (y - diff < -headerHeight) {
                    y = -headerHeight;
                } else {
                    y = y - diff;
                }

                if (y <= -headerHeight) {
                    webView.setTouchLocked(false);
                } else {
                    webView.setTouchLocked(true);
                }
                webContainer.scrollTo(0, y);
            }
        } else {
            int y = webContainer.getScrollY();

            if (y >= 0) {
                webView.setTouchLocked(false);
            } else {
                if (y + diff > 0) {
                    y = 0;
                } else {
                    y = y + diff;
                }

                if (y >= 0) {
                    webView.setTouchLocked(false);
                } else {
                    webView.setTouchLocked(true);
                }
                webContainer.scrollTo(0, y);
            }
        }
    }

    /**
     * Animates the header back to y 0 over 200 ms, and moves the bottom bar so that its lower edge
     * meets bottomRestY.
     */
    public void animateBarsToRest() {

        if (headerLayout != null) {
            headerLayout.animate().y(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
        }

        // The bottom layout can only be placed once it has been measured
        if (bottomLayout != null && container != null && container.getHeight() != 0 && bottomLayout.getHeight() != 0) {
            if (bottomRestY == -1) { // Only set bottomRestY the first time
                // The first measured container height is kept, so later calls rest the bar at that
                // same place.
                bottomRestY = container.getHeight();
            }

            // With an 1800-pixel rest line and a 150-pixel bar, the bar's top goes to y 1650.
            float newY = bottomRestY - bottomLayout.getHeight();
            bottomLayout.animate().y(newY).setDuration(200).setInterpolator(new DecelerateInterpolator());
        }
    }

    private void setErrorVisible(boolean visible) {

        if (errorView != null) {
            if (visible) {
                int bottomHeight = 0;
                if (bottomLayout != null) {
                    bottomHeight = bottomLayout.getHeight();
                }
                // The overlay fills the space left between the bars: an 1800 container minus a 150
                // header minus a 0 bottom bar gives 1650.
                errorView.getLayoutParams().height = container.getHeight() - headerLayout.getHeight() - bottomHeight;
                errorView.setVisibility(View.VISIBLE);
                errorView.bringToFront();
            } else {
                if (errorView.getVisibility() != View.GONE) {
                    errorView.setVisibility(View.GONE);
                }
            }
            // Whether the overlay is shown or hidden, the bars are put back at rest.
            animateBarsToRest();
        }
    }

    public void setWebViewClickable(boolean clickable) {
        if (this.clickable != clickable) {
            this.clickable = clickable;
        }
    }

    /**
     * Called at the start of every web view touch, so a new finger stops a running fling.
     */
    public void cancelAnimations() {

        if (backwardAnimator != null && backwardAnimator.isRunning()) {
            backwardAnimator.cancel();
        }
        if (forwardAnimator != null && forwardAnimator.isRunning()) {
            forwardAnimator.cancel();
        }
    }

    // Continues a fling by moving the header first and scrolling the page once the header is settled
    public boolean onFling(float velocity) {

        // velocity is in pixels per second from the tracker and is negative for an upward fling.
        // Its magnitude, capped at the platform maximum, becomes the end value of a one-second
        // decelerating animator. Each animation step passes the change since the previous value to
        // the header, or scrolls the page once the header is out of range. Returns false without
        // animating when the header is already fully hidden (upward) or fully shown (downward).
        final int headerHeight = headerLayout.getHeight();
        int maxVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();

        if (velocity < 0) {
            if ((int) headerLayout.getY() <= -headerHeight) {
                return false;
            }

            // The end value is minus the capped magnitude: with a cap of 8000, velocity -3000
            // animates 0 to -3000, while -9000 animates 0 to -8000.
            backwardAnimator = ValueAnimator.ofInt(0, -(int)Math.abs(Math.abs(velocity) > maxVelocity ? -maxVelocity : velocity));
            backwardAnimator.setDuration(1000);
            backwardAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            backwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                // -1 marks that there is no previous value yet, so the first update only records
                // the current value.
                int lastValue = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (lastValue != -1) {
                        // The values fall, so diff is positive: it moves the header up, and once
                        // the header is out of range the page is scrolled by the same amount
                        // instead.
                        int diff = lastValue - (Integer) animation.getAnimatedValue();

                        if ((int) headerLayout.getY() <= -headerHeight || (int) headerLayout.getY() > 0) {
                            webView.scrollBy(0, diff);
                        } else {
                            moveHeader(false, diff);
                        }
                    }

                    lastValue = (Integer) animation.getAnimatedValue();
                }
            });
            backwardAnimator.start();
        } else {
            if ((int) headerLayout.getY() >= 0) {
                return false;
            }

            forwardAnimator = ValueAnimator.ofInt(0, velocity > maxVelocity ? maxVelocity : (int)velocity);
            forwardAnimator.setDuration(1000);
            forwardAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            forwardAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                int lastValue = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    if (lastValue != -1) {
                        // Here the values rise, so diff is negative; it is negated to move the
                        // header down, or passed to scrollBy unchanged to scroll the page.
                        int diff = lastValue - (Integer) animation.getAnimatedValue();
                        if ((int) headerLayout.getY() < -headerHeight || (int) headerLayout.getY() >= 0) {
                            webView.scrollBy(0, diff);
                        } else {
                            moveHeader(true, -diff);
                        }
                    }

                    lastValue = (Integer) animation.getAnimatedValue();
                }
            });
            forwardAnimator.start();
        }

        return true;
    }

    public void setSearchWidgetFullView(SearchWidgetFullView fullView) {
        this.fullView = fullView;
    }

    /**
     * Keeps only the types that open in the web view. The picker rebuild is posted to the view's
     * message queue, so it runs after the current UI-thread work, and only when updatePickerItems
     * is set.
     */
    public void setItems(final ArrayList<SearchWidgetAdapter.Item> allItems, final boolean updatePickerItems) {

        engineItems.clear();
        for (SearchWidgetAdapter.Item item : allItems) {
            if (SearchUtils.isWebViewType(item.type)) {
                engineItems.add(item);
            }
        }

        post(new Runnable() {

            @Override
            public void run() {

                if (updatePickerItems) {
                    updatePicker(null);
                }
            }
        });
    }

    /**
     * Filters the same way, but the rebuild always happens, and the listener, which must not be
     * null, is called right after it on the UI thread.
     */
    public void setItems(final ArrayList<SearchWidgetAdapter.Item> allItems, final ItemsReadyListener listener) {

        engineItems.clear();
        for (SearchWidgetAdapter.Item item : allItems) {
            if (SearchUtils.isWebViewType(item.type)) {
                engineItems.add(item);
            }
        }

        post(new Runnable() {

            @Override
            public void run() {

                updatePicker(null);
                listener.onItemsReady();
            }
        });
    }

    /**
     * Orders pickerItems as an optional selected engine first, then the rest of engineItems in
     * their existing order with every entry of the selected type removed. For engines A, B and C
     * with B selected, the strip reads B, A, C. A selected type that is not in engineItems is
     * still placed first.
     */
    private void updatePicker(SearchWidgetAdapter.Item selectedItem) {

        pickerItems.clear();
        ArrayList<SearchWidgetAdapter.Item> backupItems = (ArrayList<SearchWidgetAdapter.Item>)engineItems.clone();
        if (selectedItem != null) {
            SearchWidgetAdapter.Item item = new SearchWidgetAdapter.Item(selectedItem);
            for (int i = backupItems.size() - 1; i >= 0; i--) {
                if (selectedItem.type == backupItems.get(i).type) {
                    backupItems.remove(i);
                }
            }
            pickerItems.add(item);
        }
        pickerItems.addAll(backupItems);

        // Surplus children are removed from the end backward so the indices of the remaining
        // children stay valid. Existing children are reused and missing ones inflated, keeping
        // child i matched with entry i of pickerItems.
        for (int i = pickerLayout.getChildCount() - 1; i >= 0; i--) {
            View child = pickerLayout.getChildAt(i);
            if (i >= pickerItems.size()) {
                pickerLayout.removeView(child);
            }
        }

        int i = 0;
        for (final SearchWidgetAdapter.Item item : pickerItems) {
            LinearLayout child = (LinearLayout)pickerLayout.getChildAt(i);
            if (child == null) {
                child = (LinearLayout)inflater.inflate(R.layout.homewidget_search_webview_picker_item, pickerLayout, false);
                pickerLayout.addView(child);
            }

            // A picker tap reruns the current field text on the tapped engine without rewriting
            // the field, and it sets skipSuggestion, which drops the next suggestion result to
            // arrive.
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SearchWidgetAdapter.Item clickedItem = (SearchWidgetAdapter.Item) v.getTag();
					clickedItem.lastUsedTime = System.currentTimeMillis();
                    skipSuggestion = true;
                    loadSearch(clickedItem, searchEdit.getText().toString(), false, false);

                    HashMap<String, String> attrs = new HashMap<String, String>();
                    // The event attribute key includes the type name, so each engine is logged
                    // under its own key.
                    attrs.put("Search Widget webview " + clickedItem.type + "Icon Clicked", clickedItem.type + "");
                    AppEventTracker.logEvent(getContext(), "Search Widget webview icon", attrs);
                }
            });
            child.setTag(item);
            int resid = -1;
            ImageView icon = (ImageView) child.findViewById(R.id.homewidget_search_webview_picker_item_icon);
            // Maps each type to its small icon; a type with no case here leaves resid at -1.
            switch (item.type) {
            case ETC_INTERNET_DAUM:
                resid = R.drawable.search_icon_daum_sm;
                break;
            case ETC_INTERNET_NATE:
                resid = R.drawable.search_icon_nate_sm;
                break;
            case ETC_INTERNET_GOOGLE:
                resid = R.drawable.search_icon_google_sm;
                break;
            case ETC_INTERNET_NAVER:
                resid = R.drawable.search_icon_naver_sm;
                break;
            case ETC_PLAYSTORE:
                resid = R.drawable.search_icon_googleplay_sm;
                break;
            case ETC_TMAP_SKT:
                resid = R.drawable.search_icon_tmap_sm;
                break;
            case ETC_TMAP_ETC:
                resid = R.drawable.search_icon_tmap_sm;
                break;
            case ETC_TSTORE:
                resid = R.drawable.search_icon_tstore_sm;
                break;
            case ETC_MELON:
                resid = R.drawable.search_icon_melon_sm;
                break;
            case ETC_11ST:
                resid = R.drawable.search_icon_11st_sm;
                break;
            case ETC_HOPPIN:
                resid = R.drawable.search_icon_hoppin_sm;
                break;
            case ETC_COUPANG:
                resid = R.drawable.search_icon_coupang_sm;
                break;
            case ETC_GMARKET:
                resid = R.drawable.search_icon_gmarket_sm;
                break;
            case ETC_TMON:
                resid = R.drawable.search_icon_tmon_sm;
                break;
            case ETC_WEMAKE:
                resid = R.drawable.search_icon_wemake_sm;
                break;
            case ETC_NAVERMAP:
                resid = R.drawable.search_icon_navermap_sm;
                break;
            case ETC_DAUMMAP:
                resid = R.drawable.search_icon_daummap_sm;
                break;
            case ETC_YOUTUBE:
                resid = R.drawable.search_icon_youtube_sm;
                break;
            case ETC_MNET:
                resid = R.drawable.search_icon_mnet_sm;
                break;
            case ETC_BUGS:
                resid = R.drawable.search_icon_bugs_sm;
                break;
            case ETC_TVING:
                resid = R.drawable.search_icon_tving_sm;
                break;
            case ETC_AFREECA:
                resid = R.drawable.search_icon_afreecatv_sm;
                break;
            case ETC_SYRUP:
                resid = R.drawable.search_icon_syrup_sm;
                break;
            case ETC_SYRUPTABLE:
                resid = R.drawable.search_icon_syruptable_sm;
                break;
            case ETC_OKCASHBAG:
                resid = R.drawable.search_icon_okcashbag_sm;
                break;
            case ETC_GIFTICON:
                resid = R.drawable.search_icon_gifticon_sm;
                break;
            case ETC_AMAZON:
                resid = R.drawable.search_icon_amazon_sm_n;
                break;
            case ETC_BING:
                resid = R.drawable.search_icon_bing_sm_n;
                break;
            case ETC_EBAY:
                resid = R.drawable.search_icon_ebay_sm_n;
                break;
            case ETC_YAHOO:
                resid = R.drawable.search_icon_yahoo_sm_n;
                break;
            case ETC_WIKIPEDIA:
                resid = R.drawable.search_icon_wikipedia_sm_n;
                break;
            case ETC_LAZADA:
                resid = R.drawable.search_icon_lazada_sm_n;
                break;
            case ETC_ELEVENIA:
                resid = R.drawable.search_icon_elevnia_sm_n;
                break;
            case ETC_BAIDU:
                resid = R.drawable.search_icon_baidu_sm_n;
                break;
            case ETC_HAOSOU:
                resid = R.drawable.search_icon_haosou_sm_n;
                break;
            case ETC_360:
                resid = R.drawable.search_icon_360_sm_n;
                break;
            case ETC_BAIDU_APPSTORE:
                resid = R.drawable.search_icon_baidumarket_sm_n;
                break;
            case ETC_YINGYONGBAO:
                resid = R.drawable.search_icon_yingyongbao_sm_n;
                break;
            case ETC_BAIDU_MAP:
                resid = R.drawable.search_icon_baidumap_sm_n;
                break;
            case ETC_1688:
                resid = R.drawable.search_icon_alibaba_sm_n;
                break;
            case ETC_TAOBAO:
                resid = R.drawable.search_icon_taobao_sm_n;
                break;
            case ETC_YOUKU:
                resid = R.drawable.search_icon_youku_sm_n;
                break;
            }
            icon.setImageResource(resid);
            i++;
        }
        // The strip scrolls back to its start, which is where the selected engine sits after a
        // rebuild that was given one.
        pickerScroll.setScrollX(0);
        pickerLayout.invalidate();
    }

    /**
     * First resets every child to the normal look: no dot, no left margin, and normalMargin on the
     * right except for the last child. The chosen child, which should be a child of pickerLayout,
     * then gets the dot and selectedMargin on each side that is not an edge of the strip. The
     * child before it loses its right margin, so the gap on that side is selectedMargin alone. For
     * three children with index 1 selected, the left and right margins become (0,0), (s,s), (0,0).
     */
    public void setSelectedView(View view) {

        int selectedMargin = getResources().getDimensionPixelSize(
            R.dimen.homewidget_search_webview_picker_item_margin_for_selected);
        int normalMargin = getResources().getDimensionPixelSize(
            R.dimen.homewidget_search_webview_picker_item_margin_for_normal);

        int selectedIndex = -1;
        for (int i = 0; i < pickerLayout.getChildCount(); i++) {
            View child = pickerLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)child.getLayoutParams();
            final ImageView icon = (ImageView)child.findViewById(R.id.homewidget_search_webview_picker_item_icon);
            icon.setSelected(false);
            ((ImageView) child.findViewById(R.id.homewidget_search_webview_picker_item_dot)).setVisibility(View.INVISIBLE);
            params.leftMargin = 0;
            if (i == pickerLayout.getChildCount() - 1) {
                params.rightMargin = 0;
            } else {
                params.rightMargin = normalMargin;
            }
            child.setLayoutParams(params);
            if (view == child) {
                selectedIndex = i;
            }
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
        final ImageView icon = (ImageView)view.findViewById(R.id.homewidget_search_webview_picker_item_icon);
        final ImageView dot = (ImageView) view.findViewById(R.id.homewidget_search_webview_picker_item_dot);
        dot.setVisibility(View.VISIBLE);

        if (selectedIndex == 0) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = selectedMargin;
        }
        if (selectedIndex == pickerLayout.getChildCount() - 1) {
            params.rightMargin = 0;
        } else {
            params.rightMargin = selectedMargin;
        }
        view.setLayoutParams(params);

        if (selectedIndex > 0) {
            View prevChild = pickerLayout.getChildAt(selectedIndex - 1);
            LinearLayout.LayoutParams prevParams = (LinearLayout.LayoutParams)prevChild.getLayoutParams();
            prevParams.rightMargin = 0;
            prevChild.setLayoutParams(prevParams);
        }
    }

    public void onPause() {

    }

    /**
     * A failed dismiss is logged and the reference is dropped anyway, so a later call does
     * nothing.
     */
    public void dismissMorePopup() {

        if (morePopup != null) {
            try {
                morePopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            morePopup = null;
        }
    }

    public void loadBlankPage() {

        webView.loadUrl("about:blank");
    }

    public boolean isCustomViewShowing() {

        // True while the chrome client shows fullscreen video, and false when initWebView never
        // created a chrome client.
        return chromeClient != null ? chromeClient.isVideoFullscreen() : false;
    }

    public void hideCustomView() {

        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Leaves fullscreen video and blanks the page; does nothing when initWebView returned before
     * creating the chrome client.
     */
    public void resetWebView() {

        if (chromeClient != null) {
            chromeClient.onHideCustomView();
            webView.loadUrl("about:blank");
        }
    }

    public void setLauncher(Launcher launcher) {

        this.launcher = launcher;
    }

    /**
     * The recognised text replaces the field and is searched with the locale's default engine,
     * leaving the picker order as it is.
     */
    public void setVoiceSearchResult(String text) {

        searchEdit.setText(text);
        searchWithDefaultEngine(searchEdit.getText().toString(), false);
        hideKeyboard();
    }

    public void dismissSuggestions() {

        searchEdit.dismissDropDown();
    }

    private void showKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        imm.showSoftInput(searchEdit, 0);
    }

    private void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        // Clearing focus means the next tap into the field is a fresh focus gain, which reopens
        // any loaded suggestions.
        searchEdit.clearFocus();
    }

    private void startVoiceSearch() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The language is the default locale as a tag such as ko-KR; before Lollipop, where
        // toLanguageTag is not available, the underscore form ko_KR is converted by hand.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.getDefault().toLanguageTag() : Locale.getDefault().toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        try {
            // The result comes back to the launcher activity under REQUEST_SEARCH_WEB_VOICE; on a
            // device with no speech recognizer, the exception is only logged.
            launcher.startActivityForResult(intent, Launcher.REQUEST_SEARCH_WEB_VOICE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A web view that works with the sliding header: it refuses to scroll itself while touchLocked
     * is set, hands flings to onFling when the card is not clickable, and turns Back into
     * page-history navigation.
     */
    private class InnerWebView extends VideoEnabledWebView {

        private boolean touchLocked = false;
        private boolean skipScroll = false;
        /**
         * Y of the latest touch event, or -1 between gestures; a move is swallowed only while a
         * gesture is in progress and touchLocked is set.
         */
        public int touchStartY = -1;
        private float touchStartX = -1;
        /**
         * Set when Back went to the previous page, so the matching key-up is consumed as well.
         */
        private boolean backPressed = false;

        public InnerWebView(Context context) {

            super(context);
        }

        public void setTouchLocked(boolean locked) {

            touchLocked = locked;
        }

        @Override
        public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {

            // Every load makes links clickable again.
            setWebViewClickable(true);
            super.loadUrl(url, additionalHttpHeaders);
        }

        @Override
        public void loadUrl(String url) {

            setWebViewClickable(true);
            super.loadUrl(url);
        }

        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

            // While the page sits at scroll 0, an over-scroll step can move it down by at most 3
            // pixels, so a request for 40 becomes 3.
            if (getScrollY() == 0 && scrollY > 3) {
                scrollY = 3;
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {

            // The first scroll change after a page finishes is answered with scrollTo to the
            // reported position instead of the base notification, and the flag clears on use.
            if (skipScroll) {
                skipScroll = false;
                scrollTo(l, t);
            } else {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }

        @Override
        public boolean performLongClick() {

            // Long presses are consumed without any action while the card is not clickable.
            if (!clickable) {
                return true;
            } else {
                return super.performLongClick();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {

            boolean res = false;
            // Any touch first stops a running fling animation. The velocity tracker lives in the
            // outer card and collects every event of the current gesture.
            cancelAnimations();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            if (velocityTracker != null) {
                velocityTracker.addMovement(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchStartY = (int)ev.getY();
                    touchStartX = ev.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the header is mid-slide, the page does not see moves, and a pending
                    // long press is cancelled because the finger is moving.
                    if (touchStartY != -1 && touchLocked) {
                        cancelLongPress();
                        return true;
                    }
                    touchStartY = (int)ev.getY();
                    break;
                case MotionEvent.ACTION_UP: {
                    touchStartX = -1;
                    // Units of 1000 give pixels per second, the unit onFling expects; a fling
                    // needs at least the platform's minimum fling speed.
                    velocityTracker.computeCurrentVelocity(1000);
                    float flingSpeed = velocityTracker.getYVelocity();
                    boolean isFling = Math.abs(flingSpeed) > ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
                    if (isFling && !clickable) {
                        res = onFling(flingSpeed);
                    }
                    if (velocityTracker != null) {
                        try {
                            velocityTracker.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        velocityTracker = null;
                    }
                    // When the card handles the lift itself, either a fling it consumed or any
                    // non-fling lift while not clickable, the base view gets a cancel instead of
                    // an up, so no tap or page fling follows.
                    if (res) {
                        touchStartY = -1;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(ev);
                    } else if (!isFling && !clickable) {
                        touchStartY = -1;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(ev);
                    } else {
                        touchStartY = -1;
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                    touchStartX = -1;
                    if (velocityTracker != null) {
                        try {
                            velocityTracker.recycle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        velocityTracker = null;
                    }
                    touchStartY = -1;
                    break;
                default:
                    // Other actions, such as extra pointers going down, only record the latest y.
                    touchStartY = (int)ev.getY();
                    break;

            }

            return super.onTouchEvent(ev);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {

            boolean res = false;

            // Back re-enables clicks and lets the chrome client leave fullscreen video. If history
            // exists, it goes one page back, and only then is the key consumed and tracked. Right
            // after a fresh search has cleared history, Back falls through to the base handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                setWebViewClickable(true);

                if (chromeClient != null) {
                    chromeClient.onBackPressed();
                }

                if (webView.canGoBack()) {
                    webView.goBack();
                    backPressed = true;
                    event.startTracking();
                    res = true;
                }
            }

            if (!res) {
                res = super.onKeyDown(keyCode, event);
            }

            return res;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {

            // Swallows the key-up that pairs with a consumed Back key-down.
            if (backPressed) {
                backPressed = false;
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);

            // Each page start resets the container scroll so the header is fully shown, and hides
            // any error overlay left from a previous load.
            int height = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
            webContainer.scrollTo(0, -height);
            setErrorVisible(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // History is cleared once the new page has loaded, so only that page stays in the back
            // list and the pages of the previous search are dropped.
            if (clearHistoryPending) {
                clearHistoryPending = false;
                if (webView != null) {
                    webView.clearHistory();
                }
            }

            // Arms InnerWebView.onScrollChanged to divert the next scroll change.
            webView.skipScroll = true;

            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            Log.w(TAG, "receive url error " + description);

            // Any load error covers the page with the error overlay until the next page start
            // hides it.
            setErrorVisible(true);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // While the card is not clickable, every navigation is cancelled.
            if (!clickable) {
                return true;
            }

            // Plain http pages stay in the web view. Other schemes go through the branches below,
            // and a URL that matches none of them, https included, returns false and also loads in
            // the web view.
            if (url.startsWith("http://")) {
                return false;
            } else {
                if (url.startsWith("intent")) {
					Intent intent = null;
					try {
						// An intent URL that does not parse is left to the web view.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException e) {
						return false;
					}
					
					PackageManager pm = getContext().getPackageManager();
					ResolveInfo info = pm.resolveActivity(intent, 0);
					
					// When no activity resolves the intent and it names a package, the store is
					// searched for that package and the URL is consumed; without a package, the
					// web view loads it.
					if (info == null) {
						String pkg = intent.getPackage();
                        if (pkg == null) {
                            return false;
                        } else {
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + pkg));
                            marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            getContext().startActivity(marketIntent);
                        }
					} else {
						// The intent is opened as browsable with its component and selector
						// cleared, so the system resolves it from its action, data and categories
						// rather than from a class named by the page.
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
						try {
							getContext().startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							return false;
						}
					}
                } else if (url.startsWith("hoppin:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } else if (url.startsWith("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    // mailto, sms, tel and geo URLs open the matching system action; a missing
                    // handler is ignored, but the URL still counts as handled.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else if (url.startsWith("geo:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                } else {
                    return false;
                }
                return true;
            }
        }
    }

    /**
     * Fetches suggestions for one query on a worker thread and publishes them on the UI thread.
     */
    private class SuggestionFetchTask extends AsyncTask<String, Void, Void> {

        /**
         * Filled by parseSuggestions on the worker thread and read in onPostExecute; stays null
         * when the reply has no entries.
         */
        private ArrayList<String> suggestions = null;

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // The checks run in order. A pending skip eats this result even if it is empty; after
            // that, an empty result, a missing or blank field, or a hidden card each leave the
            // current adapter untouched.
            if (skipSuggestion) {
                skipSuggestion = false;
                return;
            }

            if (suggestions == null || suggestions.size() == 0) {
                return;
            }

            if (searchEdit == null || searchEdit.getText() == null) {
                return;
            }

            if (searchEdit.getText().toString().trim().length() == 0) {
                return;
            }

            if (getVisibility() != View.VISIBLE) {
                return;
            }

            // The adapter stores the field text as it is now for bolding, which may be newer than
            // the query that was fetched.
            suggestionAdapter = new SuggestionAdapter(getContext(),
                R.layout.search_widget_webview_autocompleted_list_item, suggestions, searchEdit.getText().toString());
            searchEdit.setAdapter(suggestionAdapter);
            searchEdit.setSelection(searchEdit.length());
            // suppressDropDown absorbs one result after each programmatic search, so that result
            // fills the list, which opens only for later results or on focus and tap.
            if (suppressDropDown) {
                suppressDropDown = false;
            } else {
                searchEdit.showDropDown();
            }
        }

        protected Void fetchSuggestions(String... query) {

            // Only the first query argument is used; it is UTF-8 encoded, and if that fails the
            // raw text is sent.
            String encodedQuery = null;
            try {
                encodedQuery = URLEncoder.encode(query[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodedQuery = query[0];
                e.printStackTrace();
            }

            // The setting search.suggest.url points the suggestions at another server (the
            // replacement on 127.0.0.1).
            String url = System.getProperty("search.suggest.url", "http://suggestqueries.google.com/complete/search")
                + "?client=chrome&q=" + encodedQuery;
            HttpURLConnection conn = null;
            try {
                URL nextURL = new URL(url);
                conn = (HttpURLConnection)nextURL.openConnection();
                conn.setDoOutput(false);
                // A non-200 reply is read from the error stream only to be logged, leaving
                // suggestions null. Any exception is logged as well, and the connection is closed
                // in every case.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    InputStream es = conn.getErrorStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(es));
                    StringBuffer resBuf = new StringBuffer();
                    String lineBuf;
                    while ((lineBuf = br.readLine()) != null) {
                        resBuf.append(lineBuf);
                    }

                    Log.e(TAG, resBuf.toString());
                } else {
                    InputStream is = conn.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    StringBuffer resBuf = new StringBuffer();
                    String lineBuf;
                    // Lines are joined without separators before JSON parsing.
                    while ((lineBuf = br.readLine()) != null) {
                        resBuf.append(lineBuf);
                    }

                    String json = resBuf.toString();
                    parseSuggestions(json);
                    br.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }

        /**
         * Reads the reply as a JSON array whose element 1 is the list of suggestion strings,
         * keeping at most the first five: ["ab",["abc","abd"]] yields abc and abd. An empty array
         * or empty list leaves suggestions null, and a JSON error, such as a missing element 1, is
         * logged.
         */
        private void parseSuggestions(String jsonToParse) {

            if (jsonToParse != null) {
                try {
                    JSONArray array = new JSONArray(jsonToParse);
                    if (array.length() != 0) {
                        JSONArray list = array.getJSONArray(1);
                        int count = list == null ? 0 : list.length();
                        count = count > 5 ? 5 : count;
                        if (count > 0) {
                            suggestions = new ArrayList<String>();
                        }
                        for (int i = 0; i < count; i++) {
                            suggestions.add(list.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            return fetchSuggestions(params);
        }
    }

    /**
     * Drop-down adapter that shows each suggestion in one text view and bolds the parts matching
     * the query given at construction.
     */
    public static class SuggestionAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;
        private String highlightQuery;

        public SuggestionAdapter(Context context, int resource, List<String> objects, String query) {

            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            highlightQuery = query;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            TextView title = null;

            // Rows are reused through a ViewHolder tag, so the title view is looked up once per
            // inflated row.
            if (view == null) {
                view = inflater.inflate(R.layout.search_widget_webview_autocompleted_list_item, parent, false);

                title = (TextView) view.findViewById(R.id.search_widget_webview_autocompleted_list_item_title_textview);

                ViewHolder holder = new ViewHolder();
                holder.titleView = title;

                view.setTag(holder);
            } else {
                ViewHolder holder = (ViewHolder) view.getTag();
                title = holder.titleView;
            }

            String suggestion = getItem(position);
            if (suggestion != null) {
                title.setText(suggestion);

                highlightMatches(highlightQuery, suggestion, title);
            }

            return view;
        }

        // Bolds every case-insensitive occurrence of key in haystack
        private void highlightMatches(String key, String haystack, TextView view) {
            // Matching runs on lower-cased copies while the spans go on the original text, so "Ab"
            // is found in "xAbab" at 1 and 3. Each new search starts one past the last match, so
            // overlapping matches count: "aa" in "aaa" is bolded at 0 and 1. The text view is
            // reset with the spans after each match, and with no match it keeps the plain text set
            // by getView.
            String lowerKey = key.toLowerCase();
            String lowerHaystack = haystack.toLowerCase();
            int lastIndexOf = lowerHaystack.indexOf(lowerKey, 0);
            Spannable spannable = new SpannableString(haystack);
            for (int i = 0; i < haystack.length() && lastIndexOf != -1; i = lastIndexOf + 1) {
                lastIndexOf = lowerHaystack.indexOf(lowerKey, i);
                if (lastIndexOf == -1) {
                    break;
                }
                spannable.setSpan(new StyleSpan(Typeface.BOLD), lastIndexOf, lastIndexOf + key.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }

        private class ViewHolder {

            TextView titleView;
        }
    }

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

    /**
     * Copies the current page URL to the clipboard under the label webUrl, using the text-only
     * clipboard service before Honeycomb and ClipData from Honeycomb on. With no page URL it does
     * nothing and shows no toast.
     */
    @SuppressWarnings("deprecation")
    private void copyUrl() {

        String url = webView.getUrl();

        if (url == null || url.length() == 0) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clip = (ClipboardManager) launcher.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(url);
        } else {
            android.content.ClipboardManager cm = (android.content.ClipboardManager)launcher.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("webUrl", url);
            cm.setPrimaryClip(clipData);
        }
        Toast.makeText(getContext(), R.string.search_widget_webview_url_copy_message, Toast.LENGTH_SHORT).show();
    }

    private void openSearchSettings() {
        SearchUtils.startSearchConfigureActivity(getContext());
    }
}
