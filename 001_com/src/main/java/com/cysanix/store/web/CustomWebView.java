/*
 * WebView that remembers one scroll position per loaded page and reports it to an
 * OnScrollListener. Each load method pushes a (0,0) entry onto history, onOverScrolled overwrites
 * the newest entry with the live offset, and goBack pops the newest entry. After loads and goBack,
 * scrollBy(0,0) replays the top entry to the listener instead of scrolling. The listener must be
 * set before any load, since once history is non-empty scrollBy and onOverScrolled call it without
 * a null check.
 */
package com.cysanix.store.web;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CustomWebView extends WebView {
    private static final String TAG = CustomWebView.class.getSimpleName();

    /** Scroll position remembered for one loaded page */
    private class ScrollPosition {
        int x, y;
        public ScrollPosition(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * One entry per load call, newest last; entries are only added, read and removed at the tail.
     */
    private List<ScrollPosition> history;

    private OnScrollListener scrollListener;

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.history = new LinkedList<ScrollPosition>();
    }

    @Override
    public int getSolidColor() {
        return Color.WHITE;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        // Pushed after the super call; the following scrollBy(0,0) then reports the new page's
        // (0,0) to the listener.
        this.history.add(new ScrollPosition(0, 0));
        this.scrollBy(0, 0);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        this.history.add(new ScrollPosition(0, 0));
        this.scrollBy(0, 0);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        this.history.add(new ScrollPosition(0, 0));
        this.scrollBy(0, 0);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        this.history.add(new ScrollPosition(0, 0));
        this.scrollBy(0, 0);
    }

    @Override
    public void scrollBy(int x, int y) {
        // A zero scroll re-reports the remembered position of the current page
        if (x == 0 && y == 0 && this.history.size() > 0) {
            this.scrollListener.onOverScrolled(this.history.get(this.history.size() - 1).x, this.history.get(this.history.size() - 1).y, false, false);
        } else {
            super.scrollBy(x, y);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // Scrolls before any page load reach only the superclass; the listener is not told.
        if (this.history.size() > 0) {
            this.history.get(this.history.size() - 1).x = scrollX;
            this.history.get(this.history.size() - 1).y = scrollY;
            this.scrollListener.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        }
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void goBack() {
        super.goBack();
        try {
            // Pops the current page's entry; with empty history remove(-1) throws, which is
            // swallowed so goBack still finishes.
            this.history.remove(this.history.size() - 1);
        } catch (Exception e) {
        }
        // Reports the previous page's remembered offset, e.g. if page A sat at (0,240) when B was
        // loaded, going back tells the listener (0,240).
        this.scrollBy(0, 0);
    }

    public interface OnScrollListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

}
