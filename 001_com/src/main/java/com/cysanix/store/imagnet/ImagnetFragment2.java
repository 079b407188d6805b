/*
 * Hosts a web page in a WebView inside a store category tab and lets that page's script call back
 * into the app for wallpaper, sharing, downloads, market and browser links. Every script call is
 * posted to the main thread and ignored unless the fragment still has a live activity and the
 * WebView is on the start page's host. A WeakHandler owned by the fragment shows and hides the
 * loading overlay on behalf of page callbacks and the background image thread. Downloaded images
 * are written as JPEG files to the external cache folder and offered through a chooser. Returning
 * with request code 23947 deletes those files.
 */
package com.cysanix.store.imagnet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cysanix.launcher.R;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launchersupport.marketsupport.MarketType;
import com.cysanix.store.common.log.Logger2;
import com.cysanix.store.common.util.AppUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.common.util.ThemeWallpaperUtil;
import com.cysanix.store.web.CustomWebView;
import com.cysanix.store.web.ImageDownloadTask;

import dravonia.yatoyato.ennlibs.core.log.StackLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;

public class ImagnetFragment2 extends CategoryFragment {
    /**
     * Registered with the WebView under the name "android", so page script reaches these methods
     * as window.android.<method>.
     */
    private class JsBridge {
        @JavascriptInterface
        public void Appcall(final String url) {
            // Script-interface calls arrive on a WebView thread, not the UI thread; posting to the
            // main looper lets the body touch the activity, dialogs and WebView.getUrl().
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    // The same guard opens every bridge method: a missing or finishing activity, a
                    // blank argument or a page off the start page's host all end the call
                    // silently.
                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(url) || !isImagnetPage())
                        return;

                    try {
                        // The URL is only opened when AppUtil.isInstalled reports true; otherwise
                        // a dialog offers AppUtil.goMarket, and Cancel just dismisses it.
                        if (AppUtil.isInstalled(activity)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                        }
                        else {
                            new AlertDialog.Builder(activity)
                                .setMessage(R.string.store_imagnet_0007)
                                .setPositiveButton(R.string.store_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        AppUtil.goMarket(activity);
                                    }
                                })
                                .setNegativeButton(R.string.store_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                })
                                .show();
                        }
                    } catch(Exception e) {
                        Logger2.e("", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void settingWallpaper(final String url) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(url) || !isImagnetPage())
                        return;

                    // The fragment's handler is passed along to setWallpaper; only when
                    // setWallpaper returns true is the image also saved and shared on a separate
                    // thread.
                    if (ThemeWallpaperUtil.setWallpaper(activity, url, handler)) {
                        saveAndShareImageInBackground(url);
                    }
                }
            });
        }

        @JavascriptInterface
        public void doShare(final String url) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(url) || !isImagnetPage())
                        return;

                    try {
                        // Only the URL string is shared as plain text, not the image bytes.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, url);
                        startActivity(Intent.createChooser(intent, getString(R.string.store_imagnet_0005)));
                    }
                    catch (Exception e) {
                        Logger2.e("", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void doDownload(final String url) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(url) || !isImagnetPage())
                        return;

                    try {
                        // The cache folder is created first so the download task has somewhere to
                        // write.
                        AppUtil.makeCacheFolder();
                        new ImageDownloadTask(activity).execute(new String[]{url});
                    }
                    catch (Exception e) {
                        Logger2.e("", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void marketLink(final String playUrl, final String tstoreUrl) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    // Both URLs must be non-blank even though only one is used.
                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(playUrl) || StringUtil.isNullSpace(tstoreUrl) || !isImagnetPage())
                        return;

                    try {
                        MarketType type = MarketType.getCurrentMarket(activity);

                        // The first URL goes with the GOOGLE_PLAY market and the second with
                        // TSTORE; for any other market type nothing happens.
                        switch (type) {
                            case GOOGLE_PLAY:
                                MarketType.callMarketDetail(activity, playUrl);
                                break;
                            case TSTORE:
                                MarketType.callMarketDetail(activity, tstoreUrl);
                                break;
                            default:break;
                        }
                    }
                    catch (Exception e) {
                        Logger2.e("", e);
                    }
                }
            });
        }

        @JavascriptInterface
        public void browserLink(final String url) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();

                    if (activity == null || activity.isFinishing() || StringUtil.isNullSpace(url) || !isImagnetPage())
                        return;

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        // Unlike Appcall, the view intent here starts in a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    catch (Exception e) {
                        Logger2.e("", e);
                    }
                }
            });
        }
    }

    /**
     * Groups the inflated views. The field holding it is set to null in onDestroyView, so late
     * callbacks that check it do nothing.
     */
    private class ViewRefs {
        View layout;
        WebView webView;
        View loadingLayout;
    }

    class ImagnetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Message 0 shows the loading overlay; the link then loads in this same WebView, and
            // returning true keeps it from going to another app.
            handler.sendEmptyMessage(0);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Message 1 hides the overlay that shouldOverrideUrlLoading or reload showed.
            handler.sendEmptyMessage(1);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (views == null)
                return;
            // On a load error both the WebView and the overlay are hidden; onSelected makes the
            // WebView visible again.
            views.webView.setVisibility(View.GONE);
            views.loadingLayout.setVisibility(View.GONE);
        }
    }

    // 0 shows the loading view, 1 hides it, 2 saves and shares the image at the URL in msg.obj
    private static class WeakHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued;
         * handleMessage then finds null and drops the message.
         */
        private WeakReference<ImagnetFragment2> fragment;

        public WeakHandler(ImagnetFragment2 fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ImagnetFragment2 theFragment = fragment.get();
            // Messages are dropped once the views are released, so a background thread's finally
            // block can post safely after onDestroyView.
            if (theFragment == null || theFragment.views == null || theFragment.views.loadingLayout == null)
                return;

            switch (msg.what) {
                case 0:
                    theFragment.views.loadingLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    theFragment.views.loadingLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    // Message 2 needs a String URL in msg.obj; anything else is ignored.
                    if (msg.obj != null && msg.obj instanceof String)
                        theFragment.saveAndShareImageInBackground((String)msg.obj);
                    break;
            }
        }
    }

    private static final String TAG = ImagnetFragment2.class.getSimpleName();

    /**
     * Same value as the handler's save-and-share case, so code holding the handler can ask for it
     * with this constant.
     */
    public static final int WEBVIEW_HANDLER_SETTTING_WALLPAPER = 2;

    private ViewRefs views;
    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.shop_fragment_imagnet, parent, false);
        views = new ViewRefs();

        views.layout = fragmentView.findViewById(R.id.storeImagnetWebViewLayout);
        views.webView = (WebView)fragmentView.findViewById(R.id.storeImagnetWebView);
        views.loadingLayout = fragmentView.findViewById(R.id.storeWebViewLoadingProgressLayout);

        initWebView();

        // Created on the main thread, so its messages run there even when sent from the background
        // save thread.
        handler = new WeakHandler(this);

        StackLog.v(TAG, "onCreateView.");
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initialize();

        StackLog.v(TAG, "onActivityCreated.");
    }

    @Override
    public void onDestroyView() {
        // Cleared before the super call; handler, client and bridge all null-check it to stop
        // touching destroyed views.
        views = null;

        super.onDestroyView();

        StackLog.v(TAG, "onDestroyView");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 23947:
                try {
                    // For request code 23947 the cached images are removed: listFiles returns null
                    // if the folder is missing, which ends the method.
                    File folder = new File(Environment.getExternalStorageDirectory() + "/imagnet/cache");
                    File[] files = folder.listFiles();

                    if (files == null)
                        return;

                    Activity activity = getActivity();

                    for (File file : files) {
                        file.delete();

                        // Deletion goes on even when the activity is gone; only the media-scan
                        // broadcasts are skipped.
                        if (activity == null || activity.isFinishing())
                            continue;

                        // Scanning the now-deleted path tells the media store the file is gone.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + file.getAbsolutePath())));
                    }
                }
                catch (Exception e) {
                }

                break;
        }
    }

    @Override
    protected void onSelected() {
        super.onSelected();

        views.layout.setVisibility(View.VISIBLE);
        views.webView.setVisibility(View.VISIBLE);

        views.webView.scrollBy(0, 0);

        // Reloads the start page only if the user navigated away from it.
        reload();

        StackLog.v(TAG, String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.", getCategory().getParentTab().ordinal(), getCategory().getPosition()));
    }

    public boolean reload() {
        // Returns false with no load when the WebView has no URL yet or already shows the start
        // page; e.g. a tab reselected while on that page keeps its scroll and content.
        if (views == null || views.webView == null || views.webView.getUrl() == null || views.webView.getUrl().equals("https://google.com/"))
            return false;

        handler.sendEmptyMessage(0);
        views.webView.loadUrl("https://google.com/");

        return true;
    }

    /**
     * Compares hosts only, case-insensitively, so any path on the start page's host counts as the
     * page.
     */
    private boolean isImagnetPage() {
        if (views == null || views.webView == null || views.webView.getUrl() == null)
            return false;

        String host = Uri.parse(views.webView.getUrl()).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse("https://google.com/").getHost());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        views.webView.setWebChromeClient(new WebChromeClient());
        views.webView.setWebViewClient(new ImagnetWebViewClient());
        views.webView.addJavascriptInterface(new JsBridge(), "android");
        // Back goes through the WebView history first and finishes the activity only when there is
        // none; the key-down is consumed either way.
        views.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (views.webView == null || event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK)
                    return false;

                if (views.webView.canGoBack()) {
                    views.webView.goBack();
                }
                else {
                    final Activity activity = getActivity();

                    if (activity != null && !activity.isFinishing())
                        activity.finish();
                }

                return true;
            }
        });

        ((CustomWebView)views.webView).setOnScrollListener(new CustomWebView.OnScrollListener() {
            @Override
            public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
            }
        });

        WebSettings webSettings = views.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);

        // First load of the start page; the loading overlay is not shown for it, because handler
        // does not exist yet.
        views.webView.loadUrl("https://google.com/");
    }

    private void saveAndShareImageInBackground(final String imageUrl) {
        // The network fetch and file write must stay off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveAndShareImage(imageUrl);
            }
        }).start();
    }

    private void saveAndShareImage(String imageUrl) {
        FileOutputStream out = null;
        BufferedInputStream in = null;
        InputStream is = null;

        try {
            // Shown from this thread through the handler, which updates the overlay on the main
            // thread.
            handler.sendEmptyMessage(0);

            AppUtil.makeCacheFolder();

            URL url = new URL(imageUrl);
            URLConnection conn = url.openConnection();
            conn.connect();
            is = conn.getInputStream();
            in = new BufferedInputStream(is);
            // If the stream is not a decodable image, decodeStream returns null; compress then
            // throws and the generic catch logs it.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The current time in milliseconds names the file, so two saves in the same
            // millisecond write the same file.
            long uniqueName = System.currentTimeMillis();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            File file = new File(Environment.getExternalStorageDirectory() + "/imagnet/cache/imagnet_" + uniqueName + ".jpg");
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(stream.toByteArray());

            Activity activity = getActivity();

            if (activity != null && !activity.isFinishing()) {
                // ACTION_ATTACH_DATA limited to one package, wrapped in a chooser, lets the user
                // pick how to use the saved JPEG.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setPackage("com.cysanix.launcher");
                intent.putExtra("mimeType", "image/jpg");
                intent.setDataAndType(Uri.parse("file:///" + file.getAbsolutePath()), "image/jpg");

                activity.startActivity(Intent.createChooser(intent, getString(R.string.store_imagnet_0002)));
            }
        }
        catch (OutOfMemoryError e) {
            // Decoding a large image can run out of memory; it is logged as a warning rather than
            // crashing the thread.
            LauncherLog.warn(TAG, "Failed to create bitmap from stream", e);
        }
        catch (Exception e) {
            Logger2.e("", e);
        }finally{
            // The overlay is hidden whether the save succeeded or failed.
            handler.sendEmptyMessage(1);

            // Streams close in reverse order of opening; any close failure is ignored.
            try{
                if ( out != null ){
                    out.close();
                }
                if ( in != null ){
                    in.close();
                }
                if ( is != null ){
                    is.close();
                }
            }
            catch ( Exception e1 ){
            }
        }
    }
}
