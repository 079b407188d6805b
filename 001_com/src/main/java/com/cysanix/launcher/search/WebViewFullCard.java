/*
 * Implements a full-screen search card: a query field with debounced remote suggestions, a
 * horizontal picker of search services, and an embedded WebView that shows results below a header
 * that slides away as the page scrolls. A query comes from the field, a suggestion, voice input or
 * a picker tap and reaches showWebView, which records usage and then either loads a service URL in
 * the WebView or hands the query to an external app through an intent. The WebView client sends
 * non-http links to other apps and clears back history after each new search. Scrolling is split
 * between the header's Y position, the container's negative scroll offset and the WebView itself,
 * coordinated through skipScroll and the fling animators. onFinishInflate must run before anything
 * else, because it finds every child view and creates the WebView.
 */
package com.cysanix.launcher.search;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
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

import com.cysanix.launcher.HomeUtils;
import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.R;
import com.cysanix.launcher.search.SearchWidgetAdapter.SearchItem;
import com.cysanix.launcher.search.SearchWidgetAdapter.SearchItem.ItemType;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.SearchUtils;
import com.cysanix.store.common.util.StringUtil;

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
    public static final String TAG = "WebViewFullCard";

    private Context appContext;

    private Launcher launcher;

    /**
     * One tracker shared by every touch sequence of the content WebView; it is obtained lazily on
     * the first event and recycled and set to null on ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker = null;
    /**
     * Uppercase hex digits indexed by nibble value 0 to 15; bytesToHex reads two entries per byte.
     */
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private ViewGroup container;

    private LayoutInflater inflater;

    private LinearLayout pickerLayout;

    private HorizontalScrollView pickerScroll;

    private SearchWidgetFullView searchWidgetFullView;

    private LinearLayout headerLayout;

    private LinearLayout footerLayout;

    private CustomFrameLayout webContainer;

    private ContentWebView webView;

    private WebClient webClient;

    private ImageView appOpenIcon;

    /**
     * When false, the WebView blocks link navigation, consumes long clicks and turns a lift into a
     * cancel so no tap reaches the page; every loadUrl and every Back key press set it back to
     * true.
     */
    public boolean clickable = true;

    /**
     * Every item given to setItems whose type SearchUtils accepts as a WebView type; refreshPicker
     * builds pickerItems from a clone of this list.
     */
    private ArrayList<SearchItem> allItems = new ArrayList<SearchItem>();

    /**
     * Picker order as currently shown; after refreshPicker, entry i is the item tagged on child i
     * of pickerLayout.
     */
    private ArrayList<SearchItem> pickerItems = new ArrayList<SearchItem>();

    /**
     * Chrome client that handles fullscreen video; it stays null when the WebView could not be
     * created, and the fullscreen methods then do nothing.
     */
    private VideoFullscreenHelper videoHelper;

    private FrameLayout videoContainer;

    private FrameLayout nonVideoContainer;

    private AutoCompleteTextView searchEdit; 

    private SuggestAdapter suggestAdapter;

    /**
     * Progress dialog of the latest ad-offer load; a market link dismisses it and clears this
     * reference.
     */
    private SearchDialog searchDialog;

    /**
     * True from the moment an ad-offer load shows its dialog until the user cancels it; while it
     * is true, market links leave the WebView for an external app.
     */
    private boolean dialogShowing;

    /**
     * Service of the last search; while it is null, the one-argument showWebView picks a default
     * service from the locale check.
     */
    private SearchItem selectedItem;

    /**
     * Time of the latest edit; a delayed check compares against it to debounce suggestion
     * requests.
     */
    private long lastInputTime;

    /**
     * Time of the last Enter press that requested suggestions, used for the one-second throttle in
     * the key listener.
     */
    private long lastKeyTime;

    /**
     * Query last sent for suggestions, so the same text is not requested twice in a row.
     */
    private String lastQuery;

    /**
     * Set when a search is submitted, so the next suggestion result, which may still be in flight
     * for the earlier text, is dropped instead of opening a drop-down over the results.
     */
    private boolean skipNextSuggest;

    private View errorView;

    /**
     * Set to true by each showWebView; the first suggestion result after that installs its adapter
     * without opening the drop-down, because showWebView's own setText starts a request.
     */
    private boolean firstSuggest = true;

    private View voiceSearchButton;

    private View deleteButton;

    private View moreButton;

    /**
     * More-menu popup; a new one is built on every tap of the more button.
     */
    private PopupWindow morePopup;

    /**
     * Container height captured on the first footer animation that has real sizes; -1 means it has
     * not been captured yet.
     */
    private float footerInitialY = -1;

    /**
     * Set by every showWebView; the next onPageFinished clears the WebView back history once, so
     * Back cannot return to pages of an earlier search.
     */
    public boolean mClearHistory = false;

    /**
     * Latest ad-offer task; each loadUrlForAdOffer call replaces it.
     */
    private AdLoadTask adLoadTask;

    /**
     * Only stores the application context and creates the client; child views are found later, in
     * onFinishInflate.
     */
    public WebViewFullCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        webClient = new WebClient();
    }

    /**
     * Returns this view itself once inflated, since onFinishInflate assigns container to this; it
     * is null before inflation finishes.
     */
    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Creates the WebView inside webContainer and configures it; it is called from onFinishInflate
     * after all containers are found. If construction throws, webView stays null and showWebView
     * becomes a no-op. The video helper gets both the non-video and video containers and is
     * installed as chrome client.
     */
    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initWebView() {
        if (webContainer != null) {
            try {
                webView = new ContentWebView(getContext());
            } catch (Exception e) {
				LauncherLog.w(TAG, "Failed create Webview " + e.getCause() + e.getMessage() );
            }

            if (appContext != null && webView != null) {
                videoHelper = new VideoFullscreenHelper(nonVideoContainer,videoContainer);
				
				try {
                    // Hardware layer is requested inside a try block; a failure, including a
                    // missing native library, is only logged and setup continues.
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (UnsatisfiedLinkError e) {
					LauncherLog.e(TAG, e == null ? "setLayerType LAYER_TYPE_HARDWARE error" : e.toString());
                } catch (Exception e) {
                	LauncherLog.e(TAG, e == null ? "setLayerType LAYER_TYPE_HARDWARE error" : e.toString());
                } 
                
                webView.setWebChromeClient(videoHelper);
                webView.setWebViewClient(webClient);

                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);

                int dimensionPixelSize = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                webContainer.addView(webView, params);
                // Hands the container a reference to this card before the settings are applied.
                webContainer.setFullCard(this);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                webSettings.setSupportZoom(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setBuiltInZoomControls(false);
                webSettings.setLightTouchEnabled(true);
                webSettings.setLoadsImagesAutomatically(true);
                webSettings.setUseWideViewPort(true);
                // No cache mode: every load is fetched from the network.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setAllowContentAccess(true);
                webSettings.setAllowFileAccess(true);
                webSettings.setBlockNetworkImage(false);
                webSettings.setBlockNetworkLoads(false);

                // With wide viewport on and overview mode off, pages are not zoomed out to fit the
                // screen width on load.
                webSettings.setLoadWithOverviewMode(false);
                webSettings.getLoadsImagesAutomatically();
            }
        }
    }

    /**
     * Finds every child view and wires the search field, buttons and more menu, then creates the
     * WebView last, because initWebView needs webContainer, both video containers and container
     * already set.
     */
    @Override
    protected void onFinishInflate() {
        container = this;

        errorView = container.findViewById(R.id.error);

        headerLayout = (LinearLayout) container.findViewById(R.id.homewidget_search_webview_header);

        webContainer = (CustomFrameLayout) container.findViewById(R.id.homewidget_search_webview_web);

        searchEdit = (AutoCompleteTextView) headerLayout.findViewById(R.id.homewidget_search_webview_title_edittext);
        searchEdit.setDropDownBackgroundResource(R.drawable.allkillsearch_bar);
        // State saving is off, so the field's text is not restored from saved instance state; only
        // this class sets the query.
        searchEdit.setSaveEnabled(false);
        // The callback refuses to create the selection action mode, so no copy or paste bar
        // appears for this field.
        searchEdit.setCustomSelectionActionModeCallback(actionModeCallback);

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Reopens the last suggestions when the field gains focus, provided an adapter
                // with entries exists and the list is not already showing.
                if (hasFocus && suggestAdapter != null && !suggestAdapter.isEmpty()
                        && !searchEdit.isPopupShowing()) {
                    searchEdit.showDropDown();
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = (s == null ? null : s.toString());

                // An empty field shows the voice button and any text shows the delete button
                // instead, so exactly one of the two is visible.
                if (text == null || text.equals("")) {
                    voiceSearchButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    if (text.trim() == null) {

                    }
                    voiceSearchButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Debounce: each edit stamps the time and schedules a check 600 ms later that
                // fires only if no edit came within the last 500 ms. With edits at 0 and 300 ms,
                // the check at 600 sees 300 ms elapsed and skips, while the check at 900 sees 600
                // ms and sends the request.
                lastInputTime = System.currentTimeMillis();
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (System.currentTimeMillis() - lastInputTime > 500) {
                        	
                        	LauncherLog.d(TAG, "afterTextChanged async call");
                        	
                            // Skips the request when the text equals the query already sent.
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
                // A tap on the field reopens the existing suggestion list if it is closed.
                if (suggestAdapter != null && !suggestAdapter.isEmpty()
                        && !searchEdit.isPopupShowing()) {
                    searchEdit.showDropDown();
                }
                EventTracker.sendEvent(launcher, "allkill viewer search");
            }
        });

        searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                // By the time this runs, the field already holds the chosen suggestion; the search
                // reuses the current service, and nothing happens when no search has been made
                // yet.
                if (searchEdit != null) {
                    if (selectedItem != null) {
                        showWebView(searchEdit.getText().toString(), selectedItem.type, false);
                        hideKeyboard();
                        EventTracker.sendEvent(launcher, "allkill viewer suggest");
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done only closes the keyboard; Search submits non-blank text or shows a toast
                // for blank text. Both actions are reported as consumed, other actions are not.
                boolean consumed = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                    consumed = true;
                } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if ( searchEdit.getText() != null && searchEdit.getText().toString().trim() != null &&
                            !"".equals(searchEdit.getText().toString().trim()) ) {
                        // Drops the pending suggestion response, so no drop-down opens over the
                        // new results.
                        skipNextSuggest = true;
                        showWebView(searchEdit.getText().toString(), false);
                        hideKeyboard();
                        searchEdit.dismissDropDown();
                    } else {
                        Toast.makeText(launcher, R.string.search_widget_empty_search_word_toast, Toast.LENGTH_SHORT).show();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        int inputType = searchEdit.getInputType();
        // Turns off keyboard predictions and capitalizes each word, on top of whatever input type
        // the layout declared.
        inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
        searchEdit.setInputType(inputType);
        searchEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter asks for suggestions at most once a second, and only for non-blank text
                // that differs from lastQuery; returning false leaves the key to the view's normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (searchEdit.getText() != null && 
                            searchEdit.getText().toString().trim().length() != 0 && System.currentTimeMillis() - lastKeyTime > 1000) {
                        if (lastQuery == null || !lastQuery.equals(searchEdit.getText().toString())) {
                            lastKeyTime = System.currentTimeMillis();
                            lastQuery = searchEdit.getText().toString();
                            requestSuggestions(lastQuery);
                        }
                    }
                }
                return false;
            }
        });

        voiceSearchButton = headerLayout.findViewById(R.id.homewidget_search_webview_voice_search);
        voiceSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
                EventTracker.sendEvent(launcher, "allkill viewer voicesearch");
            }
        });

        deleteButton = headerLayout.findViewById(R.id.homewidget_search_webview_edittext_delete);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    searchEdit.setText("");
                    // Clearing the text also switches the buttons back through the text watcher;
                    // the keyboard is reopened for a new query.
                    showKeyboard();
                }
            }
        });

        voiceSearchButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);

        moreButton = container.findViewById(R.id.homewidget_search_webview_more);
        // Builds a fresh popup on every tap; the share, other-browser and copy entries act on the
        // URL loaded in the WebView at the moment they are tapped.
        container.findViewById(R.id.homewidget_search_webview_more_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                View morePopupView = inflater.inflate(R.layout.homewidget_search_webview_more_popup, null);
                int width = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_more_popup_width);
                int height = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_more_popup_height);
                morePopup = new PopupWindow(getContext());
                morePopup.setContentView(morePopupView);
                morePopup.setWidth(width);
                morePopup.setHeight(height);
                morePopup.setFocusable(true);
                // A background drawable is set because, on the platform, a focusable popup needs
                // one to close on outside touches and Back.
                morePopup.setBackgroundDrawable(new BitmapDrawable());

                morePopupView.findViewById(R.id.homewidget_search_webview_more_more).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissMorePopupWindow();
                    }
                });

                morePopupView.findViewById(R.id.homewidget_search_webview_more_popup_share).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        // Shares the current page URL as plain text through a chooser.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                        getContext().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.search_widget_webview_more_share)));
                    }
                });

                morePopupView.findViewById(R.id.homewidget_search_webview_more_popup_other_browser).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the current page in whichever app handles a VIEW intent for its
                        // URL.
                        String loadUrl = webView.getUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(loadUrl));
                        getContext().startActivity(intent);
                    }
                });

                morePopupView.findViewById(R.id.homewidget_search_webview_more_popup_url_copy).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyUrl();
                    }
                });

                morePopupView.findViewById(R.id.homewidget_search_webview_more_popup_search_configure).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearchSettings();
                    }
                });

                // Anchors the popup to the right edge, at the screen Y of the top of the tapped
                // view.
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int y = location[1];

                morePopup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 0, y);
            }
        });

        pickerLayout = (LinearLayout) container.findViewById(R.id.homewidget_search_webview_picker);

        pickerScroll = (HorizontalScrollView) container.findViewById(R.id.homewidget_search_webview_scrollview);

        // The inflater comes from the application context; it is first used when the more menu or
        // the picker needs a view, both after this point.
        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        appOpenIcon = (ImageView) this.findViewById(R.id.homewidget_search_webview_execute_app);

        videoContainer = (FrameLayout) container.findViewById(R.id.full_card_video);
        nonVideoContainer = (FrameLayout) container.findViewById(R.id.full_card_non_video);

        // Must stay last: initWebView reads webContainer, nonVideoContainer, videoContainer and
        // container.
        initWebView();
    }

    /**
     * Starts a background fetch only while the card is visible and the field holds non-blank text;
     * on the thread pool several requests can overlap, and each delivers its own result.
     */
    private void requestSuggestions(String query) {
        if (getVisibility() == View.VISIBLE) {
            if (searchEdit.getText() != null && searchEdit.getText().toString().trim().length() != 0) {
                new SuggestTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
            }
        }
    }

    /**
     * Fetches up to five completions off the UI thread into its suggestions field, then on the UI
     * thread installs them as the field's adapter. doInBackground always returns null; the result
     * travels through the field rather than the return value.
     */
    private class SuggestTask extends AsyncTask<String, Void, Void> {
        /**
         * Filled by parseSuggestions on the worker thread and read in onPostExecute; it stays null
         * when the request or the parsing fails.
         */
        private ArrayList<String> suggestions = null;

        @Override
        protected Void doInBackground(String... params) {
            return fetchSuggestions(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showSuggestions(result);
        }

        protected Void fetchSuggestions(String... params) {
            String encodedQuery = "";
            try {
                // URL-encodes the query as UTF-8, so 'a b' becomes 'a+b'; if the charset were
                // missing, the raw text would be sent.
                encodedQuery = URLEncoder.encode(params[0], "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodedQuery = params[0];
                LauncherLog.e(TAG, e);
            }
            String suggestUrl = "http://suggestqueries.google.com/complete/search?client=chrome&q=" + encodedQuery;
            URL url;
            InputStream is = null;
            BufferedReader br = null;
            try {
                url = new URL(suggestUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoOutput(false);
                // Only a 200 response is parsed; any other code drains the error stream into the
                // log and leaves suggestions null.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = con.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    StringBuffer sb = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    parseSuggestions(sb.toString());
                } else {
                    is = con.getErrorStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    StringBuffer sb = new StringBuffer();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    LauncherLog.e(TAG, sb.toString());
                }
            } catch (MalformedURLException e) {
                LauncherLog.e(TAG, e);
            } catch (IOException e) {
                LauncherLog.e(TAG, e);
            } catch (Exception e) {
                LauncherLog.e(TAG, e);
            } finally {
                // The stream and the reader are closed each in its own try, so a failure closing
                // one does not skip the other.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {

                    }
                }
            }

            return null;
        }

        /**
         * Expects a JSON array whose element 1 is an array of strings and keeps at most the first
         * five. For ["ab",["abc","abd"]] suggestions becomes [abc, abd]; an empty inner array
         * leaves it null. A JSON error is logged and keeps whatever was added so far.
         */
        private void parseSuggestions(String string) {
            if (string != null) {
                try {
                    JSONArray jsonArray = new JSONArray(string);
                    if (jsonArray.length() != 0) {
                        JSONArray suggestionsJSON = jsonArray.getJSONArray(1);
                        int count = (suggestionsJSON != null ? suggestionsJSON.length() : 0);
                        count = count > 5 ? 5 : count;
                        if (count > 0) {
                            suggestions = new ArrayList<String>();
                        }
                        for (int i = 0; i < count; i++) {
                            suggestions.add(suggestionsJSON.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    LauncherLog.e(TAG, e);
                }
            }
        }

        protected void showSuggestions(Void v) {
            super.onPostExecute(v);
            // A submitted search consumes exactly one result and clears the flag, so later typing
            // shows suggestions again.
            if (skipNextSuggest) {
                skipNextSuggest = false;
                return;
            }

            // Nothing changes when no suggestions came back or the field has since become blank.
            if (suggestions == null || suggestions.size() == 0
                    || searchEdit == null || searchEdit.getText() == null
                    || searchEdit.getText().toString().trim().length() == 0) {
                return;
            }

            if (getVisibility() == View.VISIBLE) {
                // The field's current text becomes the adapter prefix, which each row shows in
                // bold.
                suggestAdapter = new SuggestAdapter(getContext(), 
                        R.layout.search_widget_webview_autocompleted_list_item, suggestions,
                        searchEdit.getText().toString());
                searchEdit.setAdapter(suggestAdapter);
                // Keeps the caret at the end after the adapter is swapped.
                searchEdit.setSelection(searchEdit.length());
                // The first result after showWebView fills the adapter but keeps the drop-down
                // closed.
                if (firstSuggest) {
                    firstSuggest = false;
                    return;
                }
                searchEdit.showDropDown();
            }
        }
    }

    /**
     * Searches with the last used service or, when none has been used, with a default chosen by
     * HomeUtils.isLocaleKorea. A new SearchItem is built from the type, so the stored selectedItem
     * is not modified by the search.
     */
    public void showWebView(String URLstring, boolean clearHistory) {
        if (selectedItem == null) {
            if (HomeUtils.isLocaleKorea(launcher)) {
                showWebView(new SearchItem(ItemType.ETC_INTERNET_NAVER), URLstring, clearHistory);
            } else {
                showWebView(new SearchItem(ItemType.ETC_INTERNET_GOOGLE), URLstring, clearHistory);
            }
        } else {
            showWebView(new SearchItem(selectedItem.type), URLstring, clearHistory);
        }
    }

    public void showWebView(String URLstring, ItemType itemType, boolean clearHistory) {
        showWebView(new SearchItem(itemType), URLstring, clearHistory);
    }

    /**
     * Replaces the field text with the query (setQuery true).
     */
    public void showWebView(SearchItem item, String URLstring, boolean clearHistory) {
        showWebView(item, URLstring, clearHistory, true);
    }

    /**
     * Central search step: stores the service, optionally writes the query into the field, resets
     * the header offset, records usage, then either loads the service URL or starts an external
     * app. With clearHistory true the picker is rebuilt with this service first; in every case the
     * picker entry of the same type is highlighted. Does nothing when the WebView could not be
     * created.
     */
    public void showWebView(SearchItem item, String URLstring, boolean clearHistory, boolean setQuery) {
        if (webView == null) {
            return;
        }

        // Set before setText below, because that setText can start a suggestion request.
        firstSuggest = true;

        selectedItem = item;

        if (setQuery) {
            searchEdit.setText(URLstring);
        }

        // Reset scroll
        int headerHeight = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
        // A negative scroll pushes the page down by the header height, so it starts under a fully
        // shown header; onPageStarted repeats this for later pages.
        webContainer.scrollTo(0, -headerHeight);
        // Clearing the old page is best effort, and any exception is ignored.
        try {
            webView.clearView();
        } catch (Exception e) {
            
        }

        // Set for every search whatever clearHistory is; that parameter only controls the picker
        // rebuild here.
        mClearHistory = true;
        
        
        //1. 현재 실행한 검색서비스의 rtime을 업데이트 한다.
        item.rtime = System.currentTimeMillis();

        //2. execute count 증가
        for (SearchItem curItem : allItems) {
            // Copies the time onto the first stored item of the same type and records one
            // execution for it; any later duplicates are not touched.
            if (curItem.type == item.type) {
                curItem.rtime = item.rtime;
                searchWidgetFullView.recordExecuteCount(curItem);
                break;
            }
        }
        
        // Base URL for the service; the WebView branches append the encoded query to it, while the
        // app branches ignore it.
        String loadUrl = SearchUtils.getUrlBySearchType(getContext(), item.type);

        // App hand-off branches: each shows that app's image in place of the WebView and starts
        // the app with the query, percent-encoded by StringUtil, inside the app's own URI. A
        // missing app is caught and at most logged, and the image stays shown.
        if (item.type == ItemType.ETC_TMAP_SKT) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_tmap);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
                // Starts only if the package has a launch intent; otherwise nothing is started.
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.l001mtm091");
                if (intent != null) {
                    intent.setData(Uri.parse("tmap://search?name=" + StringUtil.convertToURLEncode(URLstring)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {

            }
        } else if (item.type == ItemType.ETC_TMAP_ETC) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_tmap);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage("com.skt.skaf.l001mtm092");
                if (intent != null) {
                    intent.setData(Uri.parse("tmap://search?name=" + StringUtil.convertToURLEncode(URLstring)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {

            }
        } else if (item.type == ItemType.ETC_DAUMMAP) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_daummap);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("daummaps://search?q=" + StringUtil.convertToURLEncode(URLstring)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
				LauncherLog.w(TAG, "Failed to start activity " + e.getCause() + e.getMessage());
			}
        } else if (item.type == ItemType.ETC_SYRUP) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_syrup);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
                    Intent intent = new Intent();
                    String uriString = "tsw://MW_PUSH?CMD=500&SEARCH_KEYWORD=" + StringUtil.convertToURLEncode(URLstring);
                    // Targets an explicit component, with the query carried in the data URI.
                    intent.setComponent(new ComponentName("com.skt.skaf.OA00026910","com.skt.skaf.OA00026910.SmartWalletMain2"));
                    intent.setData(Uri.parse(uriString));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
				LauncherLog.w(TAG, "Failed to start activity " + e.getCause() + e.getMessage());
            }
        } else if (item.type == ItemType.ETC_SYRUPTABLE) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_syruptable);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("pickat2://search/" + StringUtil.convertToURLEncode(URLstring)));
 				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	            appContext.startActivity(intent);
 			} catch (ActivityNotFoundException e) {
 				LauncherLog.w(TAG, "Failed to start activity " + e.getCause() + e.getMessage());
 			}
        } else if (item.type == ItemType.ETC_OKCASHBAG) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_okcashbag);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ocbt://com.skmc.okcashbag.home_google/list/searchResultMore?title=통합검색&url=http://hybrid.okcashbag.com/r1/search/unifiedSearchList.mocb?query=" + StringUtil.convertToURLEncode(URLstring)));
 				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	            appContext.startActivity(intent);
 			} catch (ActivityNotFoundException e) {
 				LauncherLog.w(TAG, "Failed to start activity " + e.getCause() + e.getMessage());
 			}
        } else if (item.type == ItemType.ETC_GIFTICON) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_syrupgificon);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
 				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("gifticon://web?redirectUrl=/search/main.do?keyword=" + StringUtil.convertToURLEncode(URLstring)));
 				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	            appContext.startActivity(intent);
 			} catch (ActivityNotFoundException e) {
 				LauncherLog.w(TAG, "Failed to start activity " + e.getCause() + e.getMessage());
 			}
        } else if (item.type == ItemType.ETC_11ST) {
            try {
                // The query is encoded twice, first as UTF-8 and again with the platform default:
                // 'a b' becomes 'a+b' and then 'a%2Bb', and that is appended to the base URL.
                String encodedURL = URLEncoder.encode(URLstring, "utf-8");
                webView.loadUrl(loadUrl + URLEncoder.encode(encodedURL));
            } catch (UnsupportedEncodingException e) {
				LauncherLog.w(TAG, "Failed load url" + e.getCause() + e.getMessage());
            }
            appOpenIcon.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else if (item.type == ItemType.ETC_TSTORE) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_tstore);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("onestore://common/search/" + StringUtil.convertToURLEncode(URLstring)));

                appContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
				// If the first URI has no handler, a second intent addresses a fixed class and
				// carries the query in a byte-array extra; a second failure is only logged.
				LauncherLog.w(TAG, "Failed start activity. " + e.getCause() + e.getMessage() + ". Trying again..." );
				
                try {
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
                    intent.setAction("COLLAB_ACTION");
                    intent.putExtra("com.skt.skaf.COL.URI", ("SEARCH_ACTION/0/" + URLstring).getBytes());
                    intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    LauncherLog.w(TAG,"Failed start activity again. " + ex.getCause() + ex.getMessage() + ". Trying again..." );
                }
            }
        } else if (item.type == ItemType.ETC_PLAYSTORE) {
            appOpenIcon.setImageResource(R.drawable.search_app_open_img_playstore);
            appOpenIcon.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Market search for the encoded query with the extra c=apps parameter.
            intent.setData(Uri.parse("market://search?q=" + StringUtil.convertToURLEncode(URLstring) + "&c=apps"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } else if (item.type == ItemType.ETC_INSTAGRAM) {
            try {
                // Spaces left after encoding are removed, so the tag path contains none.
                String web = "https://instagram.com/explore/tags/" + StringUtil.convertToURLEncode(URLstring).replace(" ", "");
                Uri uri = Uri.parse(web);
                Intent intent = appContext.getPackageManager().getLaunchIntentForPackage("com.instagram.android");

                // Without the app, a plain VIEW intent opens the web URL and the WebView's
                // visibility is left as it was; with the app, the image replaces the WebView and
                // an explicit activity receives the URI.
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                } else {
                    appOpenIcon.setImageResource(R.drawable.search_app_open_img_instagram);
                    appOpenIcon.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    intent.setComponent(new ComponentName("com.instagram.android","com.instagram.android.activity.MainTabActivity"));
                    intent.setData(uri);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } catch (Exception e) {
				// Any failure here, not only a missing activity, is logged with its stack trace.
				LauncherLog.w(TAG, "Failed start activity" + e.getCause() + e.getMessage() + ". Trying again..." , e);
            }
        } else if (item.type == ItemType.ETC_1688) {
            try {
                // Writes the query's GBK bytes as uppercase hex followed by '.html': 'ab' is bytes
                // 0x61 0x62, so the appended part is '6162.html'. If GBK is unavailable, the raw
                // query is appended instead.
                String encodeUrlString = bytesToHex(URLstring.getBytes("GBK"));
                URLstring = encodeUrlString + ".html";
            } catch (UnsupportedEncodingException uee) {
                LauncherLog.w(TAG, "Failure UnsupportedEncodingException", uee);
            }
            webView.loadUrl(loadUrl + URLstring);
            appOpenIcon.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        } else {
            // Default branch: base URL plus the percent-encoded query, shown in the WebView.
            webView.loadUrl(loadUrl + StringUtil.convertToURLEncode(URLstring));
            appOpenIcon.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }

        if (clearHistory) {
            // Moves this service to the front of the picker.
            refreshPicker(item);
        }

        // Highlights the first picker child tagged with the same type; children without a tag are
        // skipped.
        for (int i = 0; i < pickerLayout.getChildCount(); i++) {
            View v  = pickerLayout.getChildAt(i);
            if (v != null && v.getTag() != null) {
                SearchItem tempitem = (SearchItem) v.getTag();
                if (item.type == tempitem.type) {
                    setSelectedView(v);
                    break;
                }
            }
        }
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. Masking before the unsigned
     * shift keeps each index within 0 to 15 even for negative bytes: (byte) 0xC4 gives 'C4', and
     * {0x1F, 0x0A} gives '1F0A'.
     */
    public static String bytesToHex(byte[] data) {
        char[] chars = new char[2 * data.length];
        for (int i = 0; i < data.length; ++i) {
            chars[2 * i] = HEX_DIGITS[(data[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[(data[i] & 0x0F)];
        }
        return new String(chars);
    }

    /**
     * Loads a URL after its {advertisingid} placeholder is filled in the background, showing a
     * progress dialog meanwhile. The serial executor runs these tasks one at a time in call order.
     */
    public void loadUrlForAdOffer(String baseUrl) {
        adLoadTask = new AdLoadTask();
        adLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, baseUrl);
    }

    private class AdLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fillAdId(params);
        }

        @Override
        protected void onPostExecute(String result) {
            loadResultUrl(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog's cancel listener clears dialogShowing, which sends market links back to
            // loading inside the WebView.
            dialogShowing = true;
            searchDialog = SearchDialog.show(appContext, true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
        }

        /**
         * Replaces every {advertisingid} occurrence with the value from getAdId when that value is
         * non-null; a null URL is passed through unchanged.
         */
        protected String fillAdId(String... params) {
            String baseUrl = params[0];
            if (baseUrl != null) {
                String id = getAdId(appContext);
                if (id != null) {
                    baseUrl = baseUrl.replace("{advertisingid}", id);
                }
            }

            return baseUrl;
        }

        protected void loadResultUrl(String grabUrl) {
            // Runs on the UI thread once doInBackground has returned, where WebView calls are
            // made.
            webView.loadUrl(grabUrl);
        }
    }

    private String getAdId(Context context) {
        return "";
    }

    /**
     * Keeps the header offset and error view in step with page loads and decides which URLs leave
     * the WebView.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // Each new page starts with the content under a fully shown header and with the error
            // view hidden.
            int headerHeight = container.getResources().getDimensionPixelSize(R.dimen.searchwidget_webview_height);
            webContainer.scrollTo(0, - headerHeight);

            setErrorVisible(false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        	// Clears history once per search; doing it at page finish leaves the page just loaded
        	// as the only history entry.
        	if (mClearHistory) {
                mClearHistory = false;
                if (webView != null)
                    webView.clearHistory();
            }
        	// Makes the WebView reapply its next scroll change instead of passing it on; see
        	// onScrollChanged in ContentWebView.
        	webView.pendingScrollFix = true;
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			LauncherLog.w(TAG, "receive url error " + description);
            // Shows the error view sized to fill the area under the header.
            setErrorVisible(true);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
            if (clickable) {
                if (url.startsWith("http://")) {
                    result = false;
                } else if (url.startsWith("intent")) {
                    Intent intent;
                    try {
                        // A malformed intent URL is left to the WebView.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        return false;
                    }

                    PackageManager pm = getContext().getPackageManager();
                    // When no activity resolves, the market is searched for the intent's package;
                    // without a package, the URL is left to the WebView.
                    if (pm.resolveActivity(intent, 0) == null) {
                        String packageName = intent.getPackage();
                        if (packageName != null)
                        {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            getContext().startActivity(intent);
                        } else {
                            return false;
                        }
                    } else {
                        // Before launch the intent is made browsable and its explicit component
                        // and selector are cleared, so it is resolved through intent filters
                        // rather than aimed at a named class. A launch failure hands the URL back
                        // to the WebView.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            return false;
                        }
                    }
                } else if (url.startsWith("hoppin:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } else if (url.startsWith("market")) {
                    // Market links open externally only while the ad-offer dialog is up, and the
                    // dialog is dismissed; otherwise the WebView loads them.
                    if (dialogShowing) {
                        if (searchDialog != null) {
                            searchDialog.dismiss();
                            searchDialog = null;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        getContext().startActivity(intent);
                    } else {
                        result = false;
                    }
                } else if (url.startsWith("mailto:")) {
                    // mailto, sms, tel and geo links go to other apps; a missing handler is
                    // ignored and the URL is still reported as handled.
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
                    result = false;
                }
            }
            return result;
        }
    }

    /**
     * Moves the header by scrollDy and passes the same amount on to setWebViewY. Header Y stays
     * within [-height, 0]: scrollDown reveals it, otherwise it hides. With height 100 and Y at
     * -40, a reveal of 60 clamps to 0 and a hide of 30 gives -70. When the header already sits at
     * the end it moves toward, only setWebViewY runs; while the error view is visible, nothing
     * moves.
     */
    public void updateHeaderFooterVisibility(boolean scrollDown, int scrollDy) {
        if (headerLayout != null && errorView.getVisibility() != View.VISIBLE) {
            int headerY = (int) headerLayout.getY();
            int rheight = headerLayout.getHeight();
            int height = container.getHeight();

            if (scrollDown) {
                if (headerY < -rheight || headerY >= 0) {
                    setWebViewY(scrollDown, scrollDy);
                    return;
                }
                if (scrollDy + headerY > 0) {
                    headerY = 0;
                } else {
                    headerY += scrollDy;
                }
                headerLayout.setY(headerY);
            } else {
                if (headerY <= -rheight || headerY > 0) {
                    setWebViewY(scrollDown, scrollDy);
                    return;
                }
                if (headerY - scrollDy < -rheight) {
                    headerY = -rheight;
                } else {
                    headerY -= scrollDy;
                }
                headerLayout.setY(headerY);
            }
            
            setWebViewY(scrollDown, scrollDy);
        }
    }
    
    /**
     * The container's scrollY runs from 0 (page right at the top) to minus the header height (page
     * pushed fully below the header) and moves with the header. skipScroll tells the WebView to
     * ignore drag moves while the container is still absorbing them. With header 100 and scrollY
     * -30, a scrollDown of 50 gives -80 and skipScroll true; a scrollDown of 90 clamps to -100 and
     * skipScroll becomes false, so further drags scroll the page itself.
     */
    public void setWebViewY(boolean scrollDown, int scrollDy) {
        int webViewWithHeaderYContainer = webContainer.getScrollY();
        int rheight = headerLayout.getHeight();
        
        if (scrollDown) {
            if (webViewWithHeaderYContainer <= -rheight) {
                webView.setSkipScroll(false);
            } else {
                if (webViewWithHeaderYContainer - scrollDy < -rheight) {
                    webViewWithHeaderYContainer = -rheight;
                } else {
                    webViewWithHeaderYContainer -= scrollDy;
                }
                
                if (webViewWithHeaderYContainer <= -rheight) {
                    webView.setSkipScroll(false);
                } else {
                    webView.setSkipScroll(true);
                }
                webContainer.scrollTo(0, webViewWithHeaderYContainer);
            }
        } else {
            // Hiding direction: scrollY rises toward 0 and stops there, releasing skipScroll at 0.
            if (webViewWithHeaderYContainer >= 0) {
                webView.setSkipScroll(false);
            } else {
                if (webViewWithHeaderYContainer + scrollDy > 0) {
                    webViewWithHeaderYContainer = 0;
                } else {
                    webViewWithHeaderYContainer += scrollDy;
                }
                
                if (webViewWithHeaderYContainer >= 0) {
                    webView.setSkipScroll(false);
                } else {
                    webView.setSkipScroll(true);
                }
                webContainer.scrollTo(0, webViewWithHeaderYContainer);
            }
        }
    }

    /**
     * Animates the header back to fully shown over 200 ms. The footer part runs only once both
     * heights are known, and it targets the captured container height minus the footer height, so
     * the footer rests on the bottom edge.
     */
    public void initHeaderFooter() {
        if (headerLayout != null) {
            headerLayout.animate().y(0).setDuration(200).setInterpolator(new DecelerateInterpolator());
        }
        
        if (footerLayout != null && container != null && container.getHeight() != 0 && footerLayout.getHeight() != 0) {
            if (footerInitialY == -1) {
                footerInitialY = container.getHeight();
            }
            
            float initialY = footerInitialY - footerLayout.getHeight();
            footerLayout.animate().y(initialY).setDuration(200).setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Showing sizes the error view to the container height minus the header and footer heights and
     * raises it above the WebView; showing and hiding both animate the header back into view.
     */
    private void setErrorVisible(boolean visible) {
        if (errorView != null) {
            if (visible) {
                int height = (footerLayout != null ? footerLayout.getHeight() : 0);
                errorView.getLayoutParams().height = container.getHeight() - headerLayout.getHeight() - height;
                errorView.setVisibility(View.VISIBLE);
                errorView.bringToFront();
            } else {
                if (errorView.getVisibility() != View.GONE) errorView.setVisibility(View.GONE);
            }
            initHeaderFooter();
        }
    }

    public void setWebViewClickable(boolean clickable) {
        if (this.clickable != clickable) {
            this.clickable = clickable;
        }
    }

    /**
     * WebView that works with the sliding header: it ignores drag moves while skipScroll is set,
     * turns fast lifts into header flings while clicks are disabled, limits overscroll at the top
     * and lets Back walk the page history.
     */
    private class ContentWebView extends VideoEnabledWebView {
        private boolean skipScroll = false;
        private boolean pendingScrollFix = false;
        /**
         * -1 means no touch is in progress; ACTION_MOVE consumes events only after a DOWN has set
         * it.
         */
        public int previousY = -1;
        private float lastTouchX = -1;
        /**
         * Set when Back went back in history, so the matching key-up is consumed as well.
         */
        private boolean consumeKeyUp = false;

        public ContentWebView(Context context) {
            super(context);
        }

        public void setSkipScroll(boolean skip) {
            skipScroll = skip;
        }

        /**
         * Loads through either overload re-enable clicks first.
         */
        @Override
        public void loadUrl(String url, Map<String, String> extraHeaders) {
            setWebViewClickable(true);
            super.loadUrl(url, extraHeaders);
        }

        @Override
        public void loadUrl(String url) {
            setWebViewClickable(true);
            super.loadUrl(url);
        }

        /**
         * At the very top, overscroll is limited to 3 pixels.
         */
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            if (getScrollY() == 0) {
                if (scrollY > 3) {
                    scrollY = 3;
                }
            }
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }

        /**
         * One-shot after a page finishes: the first scroll change reapplies the position with
         * scrollTo and skips the superclass callback.
         */
        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (pendingScrollFix) {
                pendingScrollFix = false;
                scrollTo(l, t);
            } else {
                super.onScrollChanged(l, t, oldl, oldt);
            }
        }

        /**
         * Long clicks are consumed without effect while clicks are disabled.
         */
        @Override
        public boolean performLongClick() {
            if (clickable) {
                return super.performLongClick();
            } else {
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean flinged = false;
            int action = event.getActionMasked();
            // A new touch stops any running header fling.
            checkAndCancelAnimation();
            
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }

            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    previousY = (int) event.getY();
                    lastTouchX = event.getX();
                    break;

                case MotionEvent.ACTION_UP:
                    lastTouchX = -1;
                    // Velocity in pixels per second; a lift above the minimum fling speed while
                    // clicks are disabled starts a header fling.
                    velocityTracker.computeCurrentVelocity(1000);
                    float yVelocity = velocityTracker.getYVelocity();
                    boolean hasVelocity = Math.abs(yVelocity) > ViewConfiguration.get(mContext).getScaledMinimumFlingVelocity();
                    if (hasVelocity && !clickable) {
                        flinged = fling(yVelocity);
                    }
                    if (velocityTracker != null) {
                        try {
                            velocityTracker.recycle();
                        } catch (Exception e) {
							LauncherLog.e(TAG, e);
                        }
                        velocityTracker = null;
                    }
                    // When a fling started, or when clicks are disabled and there was no fling,
                    // the lift is delivered as a cancel, so the page sees no tap.
                    if (flinged) {
                        previousY = -1;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(event);
                    }
                    if (!hasVelocity && !clickable) {
                        previousY = -1;
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return super.onTouchEvent(event);
                    }
                    previousY = -1;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    lastTouchX = -1;
                    if (velocityTracker != null) {
                        try {
                            velocityTracker.recycle();
                        } catch (Exception e) {
							LauncherLog.e(TAG, e);
                        }
                        velocityTracker = null;
                    }
                    previousY = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the container absorbs the drag, moves are consumed and the long press
                    // is cancelled, so holding still during the slide does not trigger it.
                    if (previousY != -1 && skipScroll) {
                        cancelLongPress();
                        return true;
                    }
                    previousY = (int) event.getY();
                    break;
                default:
                    // Other actions, such as an extra pointer going down, update previousY.
                    previousY = (int) event.getY();
                    break;
            }

            return super.onTouchEvent(event);
        }
        
        /**
         * Back re-enables clicks, informs the video helper and, when the page has history, goes
         * back and claims the key with tracking started; with no history it falls through to the
         * default handling.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    setWebViewClickable(true);
                    if (videoHelper != null) {
                        videoHelper.onBackPressed();
                    }
                    if (webView.canGoBack()) {
                        webView.goBack();
                        consumeKeyUp = true;
                        // Begin tracking the key event.
                        event.startTracking();
                        return true;
                    }
                }
            }
            return super.onKeyDown(keyCode, event);
        }
        
        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (consumeKeyUp) {
                consumeKeyUp = false;
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Stops whichever header fling is running; it is called at the start of every touch event on
     * the WebView.
     */
    public void checkAndCancelAnimation() {
        if (mAniScrollInVisible != null && mAniScrollInVisible.isRunning()) {
            mAniScrollInVisible.cancel();
        }
        if (mAniScrollVisible != null && mAniScrollVisible.isRunning()) {
            mAniScrollVisible.cancel();
        }
    }

    /**
     * Animators of the latest hide and reveal flings; each new fling replaces its field.
     */
    public ValueAnimator mAniScrollInVisible;
    public ValueAnimator mAniScrollVisible;

    /**
     * Animates a fling: values run from 0 to the capped speed over one second with deceleration,
     * and each frame's step goes to the header while it lies between its ends, otherwise to the
     * page. Negative velocity hides the header and positive reveals it; when the header is already
     * at that end, it returns false and starts nothing. Speed is clamped to the platform's maximum
     * fling velocity.
     */
    public boolean fling(float velocityY) {
        boolean out = false;
        final int rheight = headerLayout.getHeight();
        final int initialY = (int) headerLayout.getY();
        int MAXIMUM_FLING_VELOCITY = ViewConfiguration.get(appContext).getScaledMaximumFlingVelocity();
        if (velocityY < 0) {
            if (initialY <= -rheight) {
                return out;
            }
            if (Math.abs(velocityY) > MAXIMUM_FLING_VELOCITY) {
                velocityY = -MAXIMUM_FLING_VELOCITY;
            }
            // With velocity -3000, values run from 0 to -3000; frames at 0, -400 and -700 yield
            // steps of 400 and then 300, each used to hide the header or to scroll the page by
            // that amount.
            int v = (int)Math.abs(velocityY);
            mAniScrollInVisible = ValueAnimator.ofInt(0, -v);
            mAniScrollInVisible.setDuration(1000);
            mAniScrollInVisible.setInterpolator(new DecelerateInterpolator(1.5F));
            mAniScrollInVisible.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int lastValue = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // The first frame only records its value; later frames use the difference from
                    // the previous frame.
                    if (lastValue != -1) {
                        int dy = lastValue - (Integer) animator.getAnimatedValue();
                        if ((int) headerLayout.getY() > -rheight && (int) headerLayout.getY() <= 0) {
                            updateHeaderFooterVisibility(false, dy);
                        } else {
                            webView.scrollBy(0, dy);
                        }
                    }
                    lastValue = (Integer) animator.getAnimatedValue();
                }
            });
            mAniScrollInVisible.start();
            return true;
        } else {
            if ((int) headerLayout.getY() >= 0) {
                return out;
            }
            if (Math.abs(velocityY) > MAXIMUM_FLING_VELOCITY) {
                velocityY = MAXIMUM_FLING_VELOCITY;
            }
            int v = (int)Math.abs(velocityY);
            mAniScrollVisible = ValueAnimator.ofInt(0, v);
            mAniScrollVisible.setDuration(1000);
            mAniScrollVisible.setInterpolator(new DecelerateInterpolator(1.5F));
            mAniScrollVisible.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                int lastValue = -1;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (lastValue != -1) {
                        // Steps are negative here; they are negated for
                        // updateHeaderFooterVisibility and passed as they are to scrollBy, moving
                        // the page back toward its top.
                        int dy = lastValue - (Integer) animator.getAnimatedValue();
                        if ((int) headerLayout.getY() >= -rheight && (int) headerLayout.getY() < 0) {
                            updateHeaderFooterVisibility(true, -dy);
                        } else {
                            webView.scrollBy(0, dy);
                        }
                    }
                    lastValue = (Integer) animator.getAnimatedValue();
                }
            });
            mAniScrollVisible.start();
            return true;
        }
    }

    public void setSearchWidgetFullView(SearchWidgetFullView fullView) {
        searchWidgetFullView = fullView;
    }

    /**
     * Keeps only non-null items with a type that SearchUtils treats as a WebView type. The picker
     * rebuild is posted to run later on the UI thread, and only when refreshEnabled; a null list
     * just clears the items and posts nothing.
     */
    public void setItems(ArrayList<SearchItem> items, final boolean refreshEnabled) {
        allItems.clear();
        if (items != null) {
            for (SearchItem item : items) {
                if (item != null && item.type != null) {
                    if (SearchUtils.isWebViewType(item.type)) {
                        allItems.add(item);
                    }
                }
            }

            post(new Runnable() {
                @Override
                public void run() {
                    if (refreshEnabled) {
                        refreshPicker(null);
                    }
                }
            });
        }
    }

    /**
     * Same filter without null checks on the list or its entries; it always rebuilds the picker
     * and then notifies the listener, both inside the posted runnable.
     */
    public void setItems(ArrayList<SearchItem> items, final CompletionListener listener) {
        allItems.clear();

        for (SearchItem item : items) {
            if (SearchUtils.isWebViewType(item.type)) {
                allItems.add(item);
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                refreshPicker(null);
                listener.completed();
            }
        });
    }

    public static interface CompletionListener {
        void completed();
    }

    /**
     * Rebuilds pickerLayout from allItems, reusing existing child views and inflating or removing
     * views to match the count. A non-null gap is copied to the front and every item of its type
     * removed, so items [A, B, C] with gap C give [C copy, A, B].
     */
    private void refreshPicker(SearchItem gap) {
        pickerItems.clear();
        // Works on a clone, so the removals do not touch allItems.
        @SuppressWarnings("unchecked")
        ArrayList<SearchItem> tempAllItems = (ArrayList<SearchItem>) allItems.clone();
        if (gap != null) {
            SearchItem copy = new SearchItem(gap);
            for (int i = tempAllItems.size() -1 ; i >=0 ; i--) {
                SearchItem item = tempAllItems.get(i);
                if (gap.type == item.type) {
                    tempAllItems.remove(i);
                }
            }

            pickerItems.add(copy);
        }
        pickerItems.addAll(tempAllItems);

        // Removes surplus views backward from the end, so the indexes of the views that are kept
        // stay valid.
        for (int i = pickerLayout.getChildCount() - 1 ; i >= 0 ; i--) {
            View item = pickerLayout.getChildAt(i);
            if (i < pickerItems.size()) {
                continue;
            } else {
                // remove view
                pickerLayout.removeView(item);
            }
        }

        int i = 0;
        for (SearchItem item : pickerItems) {
            // Child i is reused when present, so after the loop the view at index i shows
            // pickerItems entry i.
            LinearLayout pickerItemLayout = (LinearLayout) pickerLayout.getChildAt(i);

            // add view
            if (pickerItemLayout == null) {
                pickerItemLayout = (LinearLayout) inflater.inflate(R.layout.homewidget_search_webview_picker_item, pickerLayout, false);
                pickerLayout.addView(pickerItemLayout);
            }

            // The listener is replaced on reused views and reads the item from the tag, so it
            // always matches the current data.
            pickerItemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap searches the current text with the tapped service, without rewriting
                    // the field or reordering the picker.
                    SearchItem item = (SearchItem) v.getTag();
                    item.rtime = System.currentTimeMillis();

                    skipNextSuggest = true;
                    showWebView(item, searchEdit.getText().toString(), false, false);
                    
                    HashMap<String,String> param = new HashMap<String,String>();
                    param.put("Search Widget webview "+ item.type + "Icon Clicked", "" + item.type);
                    AppEventTracker.logEvent(getContext(), "Search Widget webview icon", param);
                }
            });
            pickerItemLayout.setTag(item);
            ImageView imageView = (ImageView) pickerItemLayout.findViewById(R.id.homewidget_search_webview_picker_item_icon);

            int iconId = -1;
            switch (item.type) {
                case ETC_INTERNET_DAUM:
                    iconId = R.drawable.search_icon_daum_sm;
                    break;
                case ETC_INTERNET_NATE:
                    iconId = R.drawable.search_icon_nate_sm;
                    break;
                case ETC_INTERNET_GOOGLE:
                    iconId = R.drawable.search_icon_google_sm;
                    break;
                case ETC_INTERNET_NAVER:
                    iconId = R.drawable.search_icon_naver_sm;
                    break;
                case ETC_PLAYSTORE:
                    iconId = R.drawable.search_icon_googleplay_sm;
                    break;
                case ETC_TMAP_SKT:
                    iconId = R.drawable.search_icon_tmap_sm;
                    break;
                case ETC_TMAP_ETC:
                    iconId = R.drawable.search_icon_tmap_sm;
                    break;
                case ETC_TSTORE:
                    iconId = R.drawable.search_icon_tstore_sm;
                    break;
                case ETC_MELON:
                    iconId = R.drawable.search_icon_melon_sm;
                    break;
                case ETC_11ST:
                    iconId = R.drawable.search_icon_11st_sm;
                    break;
                case ETC_COUPANG:
                    iconId = R.drawable.search_icon_coupang_sm;
                    break;
                case ETC_GMARKET:
                    iconId = R.drawable.search_icon_gmarket_sm;
                    break;
                case ETC_TMON:
                    iconId = R.drawable.search_icon_tmon_sm;
                    break;
                case ETC_WEMAKE:
                    iconId = R.drawable.search_icon_wemake_sm;
                    break;
                case ETC_NAVERMAP:
                    iconId = R.drawable.search_icon_navermap_sm;
                    break;
                case ETC_DAUMMAP:
                    iconId = R.drawable.search_icon_daummap_sm;
                    break;
                case ETC_YOUTUBE:
                    iconId = R.drawable.search_icon_youtube_sm;
                    break;
                case ETC_MNET:
                    iconId = R.drawable.search_icon_mnet_sm;
                    break;
                case ETC_BUGS:
                    iconId = R.drawable.search_icon_bugs_sm;
                    break;
                case ETC_TVING:
                    iconId = R.drawable.search_icon_tving_sm;
                    break;
                case ETC_AFREECA:
                    iconId = R.drawable.search_icon_afreecatv_sm;
                    break;
                case ETC_SYRUP:
                    iconId = R.drawable.search_icon_syrup_sm;
                    break;
                case ETC_SYRUPTABLE:
                    iconId = R.drawable.search_icon_syruptable_sm;
                    break;
                case ETC_OKCASHBAG:
                    iconId = R.drawable.search_icon_okcashbag_sm;
                    break;
                case ETC_GIFTICON:
                    iconId = R.drawable.search_icon_gifticon_sm;
                    break;
                case ETC_INSTAGRAM:
                    iconId = R.drawable.search_icon_instagram_sm_n;
                    break;
                case ETC_AMAZON:
                    iconId = R.drawable.search_icon_amazon_sm_n;
                    break;
                case ETC_BING:
                    iconId = R.drawable.search_icon_bing_sm_n;
                    break;
                case ETC_EBAY:
                    iconId = R.drawable.search_icon_ebay_sm_n;
                    break;
                case ETC_YAHOO:
                    iconId = R.drawable.search_icon_yahoo_sm_n;
                    break;
                case ETC_WIKIPEDIA:
                    iconId = R.drawable.search_icon_wikipedia_sm_n;
                    break;
                case ETC_TOKOPEDIA:
                    iconId = R.drawable.search_icon_tokopedia_sm_n;
                    break;
                case ETC_LAZADA:
                    iconId = R.drawable.search_icon_lazada_sm_n;
                    break;
                case ETC_ELEVENIA:
                    iconId = R.drawable.search_icon_elevnia_sm_n;
                    break;
                case ETC_BAIDU:
                    iconId = R.drawable.search_icon_baidu_sm_n;
                    break;
                case ETC_HAOSOU:
                    iconId = R.drawable.search_icon_haosou_sm_n;
                    break;
                case ETC_360:
                    iconId = R.drawable.search_icon_360_sm_n;
                    break;
                case ETC_BAIDU_APPSTORE:
                    iconId = R.drawable.search_icon_baidumarket_sm_n;
                    break;
                case ETC_YINGYONGBAO:
                    iconId = R.drawable.search_icon_yingyongbao_sm_n;
                    break;
                case ETC_BAIDU_MAP:
                    iconId = R.drawable.search_icon_baidumap_sm_n;
                    break;
                case ETC_1688:
                    iconId = R.drawable.search_icon_alibaba_sm_n;
                    break;
                case ETC_TAOBAO:
                    iconId = R.drawable.search_icon_taobao_sm_n;
                    break;
                case ETC_YOUKU:
                    iconId = R.drawable.search_icon_youku_sm_n;
                    break;
            }

            imageView.setImageResource(iconId);

            i++;
        }

        // Returns the strip to its start after a rebuild.
        pickerScroll.setScrollX(0);
        pickerLayout.invalidate();
    }

    /**
     * Resets every child to normal spacing, a hidden dot and an unselected icon, then gives the
     * selected child the selected margin on each side that is not at an end and shows its dot. The
     * left neighbour's right margin is set to zero, so the gap before the selection is the
     * selected margin alone.
     */
    public void setSelectedView(View selectedView) {
        int margin = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_picker_item_margin_for_selected);
        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.homewidget_search_webview_picker_item_margin_for_normal);

        int selectedIndex = -1;
        for (int i = 0 ; i < pickerLayout.getChildCount() ; i++) {
            View child = pickerLayout.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            ImageView iconView = (ImageView) child.findViewById(R.id.homewidget_search_webview_picker_item_icon);

            iconView.setSelected(false);
            ImageView dotView = (ImageView) child.findViewById(R.id.homewidget_search_webview_picker_item_dot);
            dotView.setVisibility(View.INVISIBLE);
            params.leftMargin = 0;
            if (i == pickerLayout.getChildCount() - 1) {
                params.rightMargin = 0;
            } else {
                params.rightMargin = defaultMargin;
            }
            child.setLayoutParams(params);

            if (selectedView == child) {
                selectedIndex = i;
            }
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) selectedView.getLayoutParams();
        ImageView iconView = (ImageView) selectedView.findViewById(R.id.homewidget_search_webview_picker_item_icon);
        ImageView dotView = (ImageView) selectedView.findViewById(R.id.homewidget_search_webview_picker_item_dot);
        dotView.setVisibility(View.VISIBLE);
        if (selectedIndex == 0) {
            params.leftMargin = 0;
        } else {
            params.leftMargin = margin;
        }

        if (selectedIndex == pickerLayout.getChildCount() - 1) {
            params.rightMargin = 0;
        } else {
            params.rightMargin = margin;
        }

        selectedView.setLayoutParams(params);

        if (selectedIndex > 0) {
            View lefChild = pickerLayout.getChildAt(selectedIndex -1);
            LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) lefChild.getLayoutParams();
            leftParams.rightMargin = 0;
            lefChild.setLayoutParams(leftParams);
        }
    }

    /**
     * Adapter for the drop-down rows, each showing a suggestion with every occurrence of the typed
     * text in bold.
     */
    public static class SuggestAdapter extends ArrayAdapter<String> {
        private LayoutInflater inflater;
        private String prefix;

        private class ViewHolder {
            private TextView title;
        }

        public SuggestAdapter(Context context, int resource, List<String> objects, String prefix) {
            super(context, resource, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.prefix = prefix;
        }

        /**
         * Rows are recycled through a holder stored in the view tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_widget_webview_autocompleted_list_item, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.search_widget_webview_autocompleted_list_item_title_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String item = getItem(position);
            if (item != null) {
                holder.title.setText(item);
                highlightMatches(prefix, item, holder.title);
            }
            return convertView;
        }

        /**
         * Case-insensitive search that restarts one character after each hit, so overlapping hits
         * are found: prefix 'aa' in 'aaa' bolds 0-2 and 1-3, and prefix 'ab' in 'Abc ab' bolds 0-2
         * and 4-6. The text is set again with the spannable after each span; with no hit, the
         * plain text set by getView stays.
         */
        private void highlightMatches(String prefix, String suggestion, TextView holder) {
            String textLowerCase = prefix.toLowerCase();
            String suggestionLowerCase = suggestion.toLowerCase();
            int indexOfQuery = suggestionLowerCase.indexOf(textLowerCase,0);
            Spannable spannable = new SpannableString(suggestion);
            for (int i = 0, count = suggestion.length(); i < count && indexOfQuery != -1; i = indexOfQuery + 1) {
                indexOfQuery = suggestionLowerCase.indexOf(textLowerCase, i);
                if (indexOfQuery == -1)
                    break;
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), indexOfQuery, indexOfQuery + prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(spannable, TextView.BufferType.SPANNABLE);
            }
        }
    }

    /**
     * Closes the popup if one is open, logging any error, and drops the reference so the next tap
     * builds a fresh one.
     */
    public void dismissMorePopupWindow() {
        if (morePopup != null) {
            try {
                morePopup.dismiss();
            } catch (Exception e) {
				LauncherLog.e(TAG, e);
            }
            morePopup = null;
        }
    }

    /**
     * Replaces the current page with a blank one; it does nothing when the WebView could not be
     * created.
     */
    public void loadBlankUrl() {
        if (webView != null) {
            webView.loadUrl("about:blank");
        }
    }

    /**
     * Reports whether the video helper is showing fullscreen video; it is false when no helper
     * exists.
     */
    public boolean isWebViewFullScreen() {
        if (videoHelper != null) {
            return videoHelper.isVideoFullscreen();
        }
        return false;
    }

    public void hideWebViewFullScreen() {
        if (videoHelper != null) {
            videoHelper.onHideCustomView();
        }
    }

    /**
     * Leaves fullscreen video and then loads a blank page in the WebView.
     */
    public void cancelWebViewFullScreen() {
        if (videoHelper != null) {
            videoHelper.onHideCustomView();
            webView.loadUrl("about:blank");
        }
    }

    /**
     * Hiding the card only closes the more menu; the page stays loaded.
     */
    public void hide() {
        dismissMorePopupWindow();
    }

    public void setLauncher(Launcher launcher) {
        this.launcher = launcher;
    }

    /**
     * Shows the recognised text and searches with the current service; the text change also
     * schedules the debounced suggestion check.
     */
    public void setVoiceSearchResult(String text) {
        searchEdit.setText(text);
        showWebView(searchEdit.getText().toString(), false);
        hideKeyboard();
    }

    public void dismissAutoSearchDropDown() {
        searchEdit.dismissDropDown();
    }

    /**
     * Focus is requested first, because the soft input is shown for the focused field.
     */
    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        manager.focusIn(searchEdit);
        manager.showSoftInput(searchEdit, 0);
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        manager.focusOut(searchEdit);
    }

    /**
     * Asks a speech recognizer for free-form text in the device language; on older platforms the
     * tag is built from Locale.toString, so ko_KR becomes ko-KR. The launcher activity receives
     * the result under request code 26, and a missing recognizer is only logged.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Build.VERSION.SDK_INT >= 21 ? Locale.getDefault().toLanguageTag() : Locale.getDefault().toString().replace('_', '-'));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "");
        try {
            launcher.startActivityForResult(intent, 26);
        } catch (ActivityNotFoundException e) {
			LauncherLog.e(TAG, e);
        }
    }
    
    /**
     * Copies the current page URL with the legacy text clipboard before Honeycomb and with
     * ClipData afterwards, then confirms with a toast; a null or empty URL does nothing.
     */
    private void copyUrl() {
        String url = webView.getUrl();
        if (url != null && url.length() != 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clipboard = (ClipboardManager) launcher.getSystemService(Launcher.CLIPBOARD_SERVICE);
                clipboard.setText(url);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) launcher.getSystemService(Launcher.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("webUrl", url);
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(getContext(), R.string.search_widget_webview_url_copy_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void openSearchSettings() {
        SearchUtils.startSearchConfigureActivity(getContext());
    }

    /**
     * Returning false from onCreateActionMode aborts the text-selection action mode, so the field
     * shows no cut, copy or paste bar.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    };
}
