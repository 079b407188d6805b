/*
 * Drives infinite-scroll paging from AbsListView scroll callbacks and keeps a loading indicator in
 * step with the subclass's request state. Each onScroll checks whether the last item is visible.
 * If so, and another page exists and none is in flight, it calls nextPage; it also watches for
 * changes in the item count. Both paths end in notifyPageStateChanged, which shows the wrapped
 * indicator while isPageRequesting is true and hides it otherwise. Subclasses supply the three
 * abstract methods that report and start page loads.
 */
package dravonia.yatoyato.ennlibs.indicator;

import android.view.View;
import android.widget.AbsListView;

/**
 * 読み込み中インジケーター表示のスクロールイベントドリブンポーリング版
 */
public abstract class PagingIndicationController implements AbsListView.OnScrollListener {

    private static final String TAG = PagingIndicationController.class.getSimpleName();

    /**
     * -1 never equals a real item count, so the first onScroll always records the count and
     * refreshes the indicator.
     */
    private int mPrevTotalItemCount = -1;

    /**
     * No-op default, so notifyPageStateChanged needs no null check when no indicator is given.
     */
    private Indicatable mGenericIndicator = new Indicatable() {

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }
    };

    // ================================================================================
    // 構築系
    // ================================================================================

    public PagingIndicationController() {

    }

    public PagingIndicationController(final Indicatable indicator) {
        this.mGenericIndicator = new Indicatable() {

            @Override
            public void show() {
                indicator.show();
            }

            @Override
            public void hide() {
                indicator.hide();
            }
        };
    }

    public PagingIndicationController(final Indicatable indicator, final View... relatedViews) {
        this.mGenericIndicator = new Indicatable() {

            @Override
            public void show() {

                // Related views switch to VISIBLE before the indicator shows and to GONE before it
                // hides.
                for (View relatedView : relatedViews) {
                    relatedView.setVisibility(View.VISIBLE);
                }

                indicator.show();
            }

            @Override
            public void hide() {

                for (View relatedView : relatedViews) {
                    relatedView.setVisibility(View.GONE);
                }

                indicator.hide();
            }
        };
    }

    // ================================================================================
    // オーバーライドメソッド
    // ================================================================================

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

        // True when the last visible item is the last item; an empty list (0 + 0 == 0) also
        // matches, so a first page can be requested before any rows exist.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // 一番下にスクロールしたらページングする

            if (this.isPageRemaining() && !this.isPageRequesting()) {
                // まだページがあり、リクエスト中でなければ

                // 次ページをロード
                this.nextPage();

                // Shows the indicator here only if isPageRequesting already returns true right
                // after nextPage.
                this.notifyPageStateChanged();
            }
        }

        if (this.mPrevTotalItemCount != totalItemCount) {
            // 厳密にはデータの変更はItemが変化すに含まれていないので見落とす可能性あり

            // データの変更があればイベント
            this.mPrevTotalItemCount = totalItemCount;

            // Can run in the same call as the notify above, so the indicator may be refreshed
            // twice.
            this.notifyPageStateChanged();
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {

        // ポーリング版なのでイベントドリブンなこのメソッドを呼び出さない
    }

    // ================================================================================
    // パブリックメソッド
    // ================================================================================

    /**
     * 非同期で次ページが処理中
     */
    public abstract boolean isPageRequesting();

    /**
     * 次ページがあるかどうかを返す
     */
    public abstract boolean isPageRemaining();

    /**
     * 次ページ処理を要求する
     */
    public abstract void nextPage();

    public void notifyPageStateChanged() {

        if (this.isPageRequesting()) {
            this.mGenericIndicator.show();
        } else {
            this.mGenericIndicator.hide();
        }
    }
}
