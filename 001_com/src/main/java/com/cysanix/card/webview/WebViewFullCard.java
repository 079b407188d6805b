/*
 * Shows a web page inside a full-screen card, with a footer of navigation buttons, an error
 * overlay and a container for a page's fullscreen video. onCreateView finds these views in the
 * layout, wires the buttons, reads the indicator height and then builds the WebView, which loads a
 * start address taken from meta info, else the session cache, else a built-in default.
 * CardWebViewClient toggles the error overlay and the back/forward buttons as pages load, and
 * hands non-web schemes to other apps through intents. A title and address returned by the
 * settings screen go through onActivityResult to updateUrl, which stores, loads and publishes
 * them. Footer placement is shared by updateHeaderFooterVisibility and initHeaderFooter, which
 * both use mCardViewerIndicatorHeight.
 */
package com.cysanix.card.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cysanix.card.R;
import com.cysanix.card.webview.preference.WebViewSessionCache;
import com.cysanix.card.webview.custom.CustomFrameLayout;
import com.cysanix.card.webview.popup.WebViewShowGuideActivity;
import com.cysanix.card.webview.favicon.FaviconCache;
import com.cysanix.cfw.FullCard;
import com.cysanix.cfw.L;
import com.cysanix.cfw.internal.CardManagerProxy;

import java.net.URISyntaxException;
import java.util.HashMap;

public class WebViewFullCard extends FullCard {

    public static String TAG = "webviewcard_fullcard";

    /**
     * Supplies meta info, the card id, the mini cards and the record of the current address.
     */
    private WebViewCardContext mWebViewCardContext;

    // for layout
    private ViewGroup mContainer;
    /**
     * initWebView adds the WebView here and gives this parent a back-reference to the card through
     * setFullCard.
     */
    private CustomFrameLayout mWebViewParent;
    private ScrollAwareWebView mWebView;

    private LinearLayout mErrorScreen;
    /**
     * Hosts a page's fullscreen custom view while VideoChromeClient shows it; the WebView is
     * hidden meanwhile.
     */
    private FrameLayout mVideoContainer;
    private LinearLayout mFooter;
    private ImageView mBtn_back;
    private ImageView mBtn_forward;
    private ImageView mBtn_home;
    private ImageView mBtn_refresh;
    private ImageView mBtn_urlShare;
    private ImageView mBtn_urlcopy;
    private ImageView mBtn_setting;

    // card viewer indicator height dimen id
    private final int VIEWER_INDICATOR_HEIGHT_ID = R.dimen.dp45;

    // for navigation bar animation
    private static final long ANI_DURATION = 200;
    /**
     * Pixels kept free below the footer when the card is attached, otherwise 0; set by
     * setCardViewerIndicatorHeight.
     */
    private int mCardViewerIndicatorHeight;

    private Activity mActivity;
    private boolean mIsAttached;

    private VideoChromeClient mChromClient = new VideoChromeClient();
    private CardWebViewClient mWebViewClient = new CardWebViewClient();

    /**
     * mTitle_Str and mURL_Str are the card's saved home title and address, used by the home
     * button, the settings screen and meta info; in-page navigation does not change them.
     */
    private String mTitle_Str = "";
    private String mURL_Str = "";

    // video
    private View mCustomView;
    /**
     * Kept so onHideCustomView can tell the WebView its custom view is gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;

    public WebViewFullCard(WebViewCardContext context) {
        super(context);

        mWebViewCardContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        L.d();

        this.mActivity = activity;
    }

    /**
     * When "is_attached" is true, the dimension resource is turned into pixels; otherwise the
     * height is 0. With no meta info at all, both fields keep their previous values, which start
     * as false and 0.
     */
    private void setCardViewerIndicatorHeight() {
        HashMap<String, Object> metaInfo = mWebViewCardContext.getMetaInfo();

        if (metaInfo != null) {
            Object isAttached = metaInfo.get("is_attached");
            if (isAttached != null && (Boolean) isAttached) {
                mIsAttached = true;
                mCardViewerIndicatorHeight = FaviconCache.getDimensionPixelSize(mContext, VIEWER_INDICATOR_HEIGHT_ID);
            } else {
                mIsAttached = false;
                mCardViewerIndicatorHeight = 0;
            }
        }
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void initWebView() {
        // Runs only once onCreateView has found the parent. Both clients are attached before
        // loadUrl so that the first page's events reach them.
        if (mWebViewParent != null) {
            mWebView = new ScrollAwareWebView(mActivity);
            mWebView.setWebChromeClient(mChromClient);
            mWebView.setWebViewClient(mWebViewClient);
            ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebViewParent.addView(mWebView, p);

            if (mContext != null && mWebView != null) {
                // Meta info values override session cache values, and a null or empty result falls
                // back to the defaults. For example, a cached address with no address in meta info
                // loads the cached one; with neither, the default loads.
                mURL_Str = WebViewSessionCache.getInstance().get("url");
                mTitle_Str = WebViewSessionCache.getInstance().get("title");

                HashMap<String, Object> metaInfo = mWebViewCardContext.getMetaInfo();
                if (metaInfo != null && metaInfo.get("url") != null) {
                    mURL_Str = (String) metaInfo.get("url");
                }
                if (metaInfo != null && metaInfo.get("title") != null) {
                    mTitle_Str = (String) metaInfo.get("title");
                }

                mURL_Str = (mURL_Str == null || mURL_Str.equals("")) ? "http://m.naver.com" : mURL_Str;
                mTitle_Str = (mTitle_Str == null || mTitle_Str.equals("")) ? "네이버" : mTitle_Str;

                mWebView.loadUrl(mURL_Str);
                // Records the start address on the context, as shouldOverrideUrlLoading does for
                // later web links.
                mWebViewCardContext.setCurrentUrl(mURL_Str);

                mWebViewParent.setFullCard(this);

                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                settings.setSupportZoom(true);
                settings.setDomStorageEnabled(true);
                settings.setBuiltInZoomControls(true);
                settings.setLightTouchEnabled(true);
                // With multiple windows on, window-opening requests from pages reach
                // VideoChromeClient.onCreateWindow.
                settings.setSupportMultipleWindows(true);
                settings.setLoadsImagesAutomatically(true);
                settings.setUseWideViewPort(true);
                // Pages are fetched from the network rather than from the cache.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setAllowContentAccess(true);
                settings.setAllowFileAccess(true);
                settings.setBlockNetworkImage(false);
                settings.setBlockNetworkLoads(false);
                settings.setLoadWithOverviewMode(false);
                settings.getLoadsImagesAutomatically();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        L.d();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        View ret;
        ret = super.onCreateView(inflater, container, savedInstanceState);

        // The root inflated by the superclass is the container; all view lookups and the footer
        // arithmetic rely on it.
        mContainer = (ViewGroup) ret;

        if (mContainer != null) {
            mErrorScreen = (LinearLayout) mContainer.findViewById(R.id.full_error);
            mWebViewParent = (CustomFrameLayout) mContainer.findViewById(R.id.full_web);
            mFooter = (LinearLayout) mContainer.findViewById(R.id.full_footer);
            mVideoContainer = (FrameLayout) mContainer.findViewById(R.id.full_web_video_container);

            mBtn_back = (ImageView) mContainer.findViewById(R.id.btn_back);
            mBtn_forward = (ImageView) mContainer.findViewById(R.id.btn_forward);
            mBtn_home = (ImageView) mContainer.findViewById(R.id.btn_home);
            mBtn_refresh = (ImageView) mContainer.findViewById(R.id.btn_reload);
            mBtn_urlShare = (ImageView) mContainer.findViewById(R.id.btn_url_share);
            mBtn_urlcopy = (ImageView) mContainer.findViewById(R.id.btn_url_copy);
            mBtn_setting = (ImageView) mContainer.findViewById(R.id.btn_setting);

            // A single listener serves all seven buttons; any button absent from the layout is
            // skipped.
            for (ImageView icon : new ImageView[]{mBtn_back, mBtn_forward, mBtn_home, mBtn_refresh, mBtn_urlShare, mBtn_urlcopy, mBtn_setting}) {
                if (icon != null) {
                    icon.setOnClickListener(mBtnClickListener);
                }
            }

            // The indicator height is read before the WebView is built, so footer placement has it
            // from the first page.
            setCardViewerIndicatorHeight();
            initWebView();
        }

        return ret;
    }

    /**
     * Dispatches on which button field the clicked view equals. Home reloads the saved mURL_Str,
     * not the page being shown, while share and copy use the WebView's current address. Setting
     * opens SettingActivity with the saved title and address under request code 0.
     */
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mBtn_back)) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            } else if (v.equals(mBtn_forward)) {
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            } else if (v.equals(mBtn_home)) {
                if (mWebView != null) {
                    mWebView.loadUrl(mURL_Str);
                }
            } else if (v.equals(mBtn_refresh)) {
                if (mWebView != null) {
                    mWebView.reload();
                }
            } else if (v.equals(mBtn_urlShare)) {
                FaviconCache.shareUrl(mActivity, mWebView.getUrl(), mContext.getString(R.string.cv10_web_chooser_title));
            } else if (v.equals(mBtn_urlcopy)) {
                boolean success;

                success = FaviconCache.copyToClipboard(mContext, mContext.getString(R.string.cv10_web_copy_to_clipboard_title), mWebView.getUrl());

                // The toast reports whether the clipboard copy succeeded.
                String res = success ? mContext.getString(R.string.cv10_web_copy_to_clipboard_success) : mContext.getString(R.string.cv10_web_copy_to_clipboard_fail);
                Toast.makeText(mContext, res, Toast.LENGTH_SHORT).show();

            } else if (v.equals(mBtn_setting)) {
                try {
                    Intent intent = new Intent(mWebViewCardContext.getContext(), SettingActivity.class);
                    intent.putExtra("title", mTitle_Str);
                    intent.putExtra("url", mURL_Str);

                    mActivity.startActivityForResult(intent, 0);
                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Stores the pair in the session cache so a later initWebView without meta info reopens it,
     * then loads the address. It passes the pair to the mini card matching the viewer's current
     * type: 2 is the rectangle and 1 is the square; any other type gets nothing. Only when a
     * callback exists is meta info written, using a new map if there is none, saved under the card
     * id, and announced.
     */
    private void updateUrl(String title, String url) {
        WebViewSessionCache.getInstance().put("title", title);
        WebViewSessionCache.getInstance().put("url", url);
        mWebView.loadUrl(url);

        if (mCardViewer != null) {
            int currentType = mCardViewer.getCurrentType(mWebViewCardContext.getId());
            if (currentType == 2) {
                WebViewMiniCardRectangle rectMiniCard = (WebViewMiniCardRectangle) mWebViewCardContext.getMiniCard(currentType);
                rectMiniCard.updateUrl(title, url);
            } else if (currentType == 1) {
                WebViewMiniCardSquare squareMiniCard = (WebViewMiniCardSquare) mWebViewCardContext.getMiniCard(currentType);
                squareMiniCard.updateUrl(title, url);
            }
        }

        Callback callback = getCallback();
        if (callback != null) {
            HashMap<String, Object> metaInfo = mWebViewCardContext.getMetaInfo();

            if (metaInfo == null) {
                metaInfo = new HashMap<String, Object>();
            }

            // These are the fields, not the parameters; onActivityResult sets both before calling,
            // so they match.
            metaInfo.put("title", mTitle_Str);
            metaInfo.put("url", mURL_Str);

            String id = mWebViewCardContext.getId();
            CardManagerProxy.getInstance().saveCardContext(id, metaInfo);

            callback.onMetaInfoUpdated(mWebViewCardContext);
        }
    }

    /**
     * Moves the footer by dy, clamped between minY (fully shown above the indicator) and the
     * container height (just below the visible area). For example, with container 1000, footer 100
     * and indicator 45, minY is 855. Down with y 1000 and dy 30 gives 970; up with y 970 and dy 50
     * gives 1020, clamped to 1000. initHeaderFooter then animates to the matching end position.
     */
    public void updateHeaderFooterVisibility(boolean down, int dy) {
        if (mFooter != null) {
            // While the error overlay is visible, the footer is left where it is.
            if (mErrorScreen.getVisibility() == View.VISIBLE) {
                return;
            }

            int fh = (int) mFooter.getY();
            int fsh = mFooter.getHeight();
            int ch = mContainer.getHeight();
            int minY = ch - fsh - mCardViewerIndicatorHeight;

            if (down) { 
                if (fh <= ch && fh > minY) {
                    fh = ((fh - dy) >= minY ) ? (fh - dy) : minY;
                    mFooter.setY(fh);
                }
            } else {
                if (fh < ch && fh >= minY) {
                    fh = ((fh + dy) > ch) ? ch : fh + dy;
                    mFooter.setY(fh);
                }
            }

            initHeaderFooter(down);
        }
    }

    /**
     * Animates the footer's y over ANI_DURATION ms to the shown position (container height minus
     * footer height minus indicator, e.g. 1000-100-45=855) when down is true, or to the container
     * height when it is false. This is skipped while either height is 0, that is, before layout
     * has measured them.
     */
    public void initHeaderFooter(boolean down) {
        if (mFooter != null) {
            if (mContainer != null && mContainer.getHeight() != 0 && mFooter.getHeight() != 0) {
                int fy = down ? mContainer.getHeight() - mFooter.getHeight() - mCardViewerIndicatorHeight : mContainer.getHeight();
                mFooter.animate()
                        .y(fy)
                        .setDuration(ANI_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
            }
        }
    }

    /**
     * Called on each page start, so the buttons reflect the history at that moment.
     */
    private void setNavigationButtonStatus() {
        mBtn_back.setEnabled(mWebView.canGoBack());
        mBtn_forward.setEnabled(mWebView.canGoForward()); 
    }

    /**
     * Once onPageFinished arms restoreScroll, the next scroll change is reapplied with scrollTo.
     * The flag is cleared first, so this happens once per finished page.
     */
    private class ScrollAwareWebView extends WebView {
        private boolean restoreScroll = false;

        public ScrollAwareWebView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (restoreScroll) {
                restoreScroll = false;
                scrollTo(l, t);
            }
            int scrollY = -1;
            
            if (oldt > t) {
            	scrollY = oldt - t;
            } else if(oldt < t) {
            	scrollY = t - oldt;
            }
            
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * bringToFront draws the overlay over the WebView. Whether it is shown or hidden, the footer
     * is then animated to its shown position.
     */
    private void updateErrorScreenVisibility(boolean show) {
        if (mErrorScreen != null) {
            if (show) {
                mErrorScreen.setVisibility(View.VISIBLE);
                mErrorScreen.bringToFront();
            } else {
                if (mErrorScreen.getVisibility() != View.GONE) {
                    mErrorScreen.setVisibility(View.GONE);
                }
            }

            initHeaderFooter(true);
        }
    }

    /**
     * True while a fullscreen custom view is held.
     */
    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mChromClient.onHideCustomView();
    }

    private class VideoChromeClient extends WebChromeClient {
        private View loadingView;

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
            // The new window's page opens in this card's view, or in another app as a link's would.
            WebView window = new WebView(mActivity);
            // The new window never shows a page; it only catches its first navigation. Returning
            // true there stops it loading anything itself.
            window.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Addresses that the card's client would let load, such as http and https, go
                    // into this card's WebView. Other schemes are handled inside that call.
                    if (!mWebViewClient.shouldOverrideUrlLoading(mWebView, url)) {
                        mWebView.loadUrl(url);
                    }
                    return true;
                }
            });
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view at a time; a second request is dismissed at once through its
            // own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            } else {
                mCustomView = view;
                mWebView.setVisibility(View.GONE);
                mVideoContainer.setVisibility(View.VISIBLE);
                mVideoContainer.addView(view);
                mCustomViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated on first request and reused afterwards.
            if (loadingView == null) {
                loadingView = LayoutInflater.from(mContext).inflate(R.layout.cv10_web_fullscreen_video_progress, null);
            }

            return loadingView;
        }

        /**
         * Does nothing unless a custom view is held. Otherwise it swaps the WebView back in,
         * notifies the saved callback and clears mCustomView, so inCustomView turns false.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (mCustomView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mVideoContainer.setVisibility(View.GONE);
                mCustomView.setVisibility(View.GONE);
                mVideoContainer.removeView(mCustomView);
                mCustomViewCallback.onCustomViewHidden();
                mCustomView = null;
            }
        }
    }

    private class CardWebViewClient extends WebViewClient {
        /**
         * Set by onActivityResult so that once the newly chosen page finishes, its back history is
         * cleared and that page becomes the root.
         */
        public boolean clearHistoryOnFinish = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        	
            // Each page start hides any error overlay left by an earlier failure and refreshes the
            // back and forward buttons.
            updateErrorScreenVisibility(false);

            setNavigationButtonStatus();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (clearHistoryOnFinish) {
                clearHistoryOnFinish = false;
                if (mWebView != null) mWebView.clearHistory();
            }

            // Arms the one-time scroll reapply in ScrollAwareWebView.
            mWebView.restoreScroll = true;

            super.onPageFinished(view, url);            
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w(TAG, "receive url error " + description);
            // The overlay stays until the next page start hides it.
            updateErrorScreenVisibility(true);

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }

        /**
         * Returning false lets the WebView load the address; returning true means it was handled
         * here. http and https are recorded and loaded. Intent URIs are opened in an app, or lead
         * to an app-store search when no app matches but a package is named. The mailto and sms
         * schemes open a compose screen, tel opens the dialer with the number filled in, geo opens
         * a viewer, and any other scheme is left to the WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("https://") || url.startsWith("http://")) {
                mWebViewCardContext.setCurrentUrl(url);

                return false;
            } else if (url.startsWith("intent")) {
                final Intent intent;

                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    // An intent URI that cannot be parsed is left to the WebView.
                    return false;
                }

                if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                    String packageName = intent.getPackage();
                    if (packageName != null) {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:" + packageName));
                        marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        mActivity.startActivity(marketIntent);
                        return true;
                    }

                    // No matching app and no package named: the WebView gets the address.
                    return false;
                }

                // With the component and selector cleared, the intent is matched only by its
                // action, data and categories, among activities that accept BROWSABLE.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    // Request code -1 asks for no result. The call returns false when this
                    // activity itself would be chosen, and the method then returns false.
                    if (mActivity.startActivityIfNeeded(intent, -1)) {
                        return true;
                    }
                } catch (ActivityNotFoundException ex) {
                    return false;
                }

                return false;
            } else if (url.startsWith(WebView.SCHEME_MAILTO)) {
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startExternalActivity(email);
                return true;
            } else if (url.startsWith("sms:")) {
                Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startExternalActivity(sms);
                return true;
            } else if (url.startsWith(WebView.SCHEME_TEL)) {
                Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startExternalActivity(call);
                return true;
            } else if (url.startsWith("geo:")) {
                Intent locate = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startExternalActivity(locate);
                return true;
            }

            return false;
        }

        /**
         * A missing handler is only logged; the caller still returns true, so the WebView does not
         * try to load the scheme.
         */
        private void startExternalActivity(Intent intent) {
            try {
                mActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no activity found for " + intent.getData());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results with code 0 carrying extras replace the card's address. The history flag and
        // both fields are set before updateUrl, which loads the page and writes the fields into
        // meta info.
        if (resultCode == 0 && intent != null) {
            String title = intent.getStringExtra("title");
            String url = intent.getStringExtra("url");

            mWebViewClient.clearHistoryOnFinish = true;
            mTitle_Str = title;
            mURL_Str = url;

            updateUrl(title, url);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        L.d();
    }

    @Override
    public void onStart() {
        super.onStart();
        
        L.d();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        L.d();

        // Resumes the WebView work that onPause suspended, then puts the footer in its shown
        // position.
        if (mWebView != null) {
            mWebView.onResume();
        }

        initHeaderFooter(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        
        L.d();

        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaves fullscreen video when the card stops, so the WebView is visible again.
        if (inCustomView()) {
            hideCustomView();
        }
        
        L.d();
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached before it is destroyed. Nulling it makes later lifecycle calls
        // and the listener's null checks skip it.
        if (mWebView != null) {
            if (mWebViewParent != null) {
                mWebViewParent.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }

        super.onDestroyView();
        
        L.d();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        L.d();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        
        L.d();
    }

    @Override
    public int getCardLayout() {
        L.d();

        // The layout must contain the view ids that onCreateView looks up.
        return R.layout.cv10_web_full_card;
    }

    @Override
    public void update() {
        L.d();
    }

    @Override
    public void onShowGuide() {
        super.onShowGuide();
        // Starts the guide screen from the host activity.
        Intent intent = new Intent(mContext, WebViewShowGuideActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * Back first leaves fullscreen video, then steps back in page history. Otherwise it returns
     * false so the host handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (inCustomView()) {
            hideCustomView();
        } else if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            // back press not handled here
            return false;
        }
        
        return true;
    }
}
