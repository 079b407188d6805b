/*
 * A store category page that lists the newest theme contents three to a row, with a top banner as
 * the list header and a footer row, and loads more pages as the user scrolls. Two data providers
 * feed it. A content result makes the adapter re-copy the provider's whole list and redraw. A
 * banner result binds the top banner into the header. initialize, run from onActivityCreated after
 * onCreateView has built the holder, creates the providers and loaders. onDestroyView drops the
 * holder, so later provider callbacks skip all view work.
 */
package com.cysanix.store.imagnet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.store.boxview.BannerHelper;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopThemeContentModel;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.others.StatisticsSender;
import com.cysanix.store.receiver.ShopBannerDataProvider;
import com.cysanix.store.receiver.ShopThemeContentNewestDataProvider;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.indicator.Indicatable;
import dravonia.yatoyato.ennlibs.indicator.PagingIndicationController;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;

import java.util.ArrayList;
import java.util.List;

public class ShopNewestFragment extends CategoryFragment {
    private static final String TAG = ShopNewestFragment.class.getSimpleName();

    // For display.
    private ListHolder holder;

    // For bitmap lazy loading.
    private LazyImageLoader listLoader;
    /**
     * Banner-only loader: its offer bypasses the base queue and fetches at once, so header images
     * never wait for a load() call.
     */
    private LazyImageLoader bannerLoader;

    // For data.
    private ShopThemeContentNewestDataProvider newestProvider;
    private ShopBannerDataProvider bannerProvider;

    /**
     * Providers and loaders exist only after this runs, which is later than onCreateView, so the
     * listeners installed there check for null before using them.
     */
    @Override
    protected void initialize() {
        super.initialize();

        initProviders();
    }

    private void initProviders() {
        // The anonymous subclass hooks the provider's callbacks into this fragment's view refresh
        // and error reporting.
        newestProvider = new ShopThemeContentNewestDataProvider(getCategory(), getActivity()) {
            private final String logTag = TAG + "." + ShopThemeContentNewestDataProvider.class.getSimpleName();

            @Override
            protected void onReceived(ShopThemeContentsResponseModel data) {
                // The base handling runs first, so refreshNewest copies the provider's list only
                // after the response has been applied to it.
                super.onReceived(data);
                refreshNewest();
                StackLog.i(logTag, "onReceived: Successed.");
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                // A failed content request is shown to the user; a failed banner request below is
                // only logged.
                CommonUtil.networkFail(getActivity());
                StackLog.e(logTag, throwable);
            }
        };

        bannerProvider = new ShopBannerDataProvider(getCategory(), getActivity()) {
            private final String logTag = TAG + "." + ShopBannerDataProvider.class.getSimpleName();

            @Override
            protected void onReceived(ShopBannerResponseModel data) {
                super.onReceived(data);
                bindTopBanner();
                StackLog.i(logTag, "onReceived: Successed.");
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                StackLog.i(logTag, throwable);
            }
        };

        // Thumbnail loader: after the base handling, each url and its drawing work go to the
        // shared bitmap provider. load() is triggered by layout changes and by selection of this
        // page.
        listLoader = new LazyImageLoader() {
            @Override
            public void onLoading(String url, DrawingViewWork work) {
                super.onLoading(url, work);
                getBitmapProvider().requestBitmap(url, work);
            }
        };

        // onLoading is empty because offer below never calls the base implementation, so nothing
        // reaches this loader's queue.
        bannerLoader = new LazyImageLoader() {
            @Override
            public void onLoading(String url, DrawingViewWork work) {
                // nothing to do.
            }

            @Override
            public void offer(final String url, DrawingViewWork work) {
                final RemoteBitmapProvider provider = getBitmapProvider();

                // The listener removes itself on success and on failure, so each offer leaves no
                // listener behind once the result for its own url arrives.
                final String requestedUrl = url;
                provider.addOnBitmapReceiveListener(new RemoteBitmapProvider.OnBitmapReceiveListener() {
                    @Override
                    public void onBitmapReceived(String url, Bitmap bitmap, View view) {
                        // Results for other urls are ignored, so this listener stays registered
                        // until the result for its own url arrives.
                        if (!TextUtils.equals(requestedUrl, url)) return;
                        Activity a = getActivity();
                        if (a != null) {
                            // The callback may come off the UI thread, so the relayout is posted
                            // to it; getView can be null by then if the view was destroyed.
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    View v = getView();
                                    // A fresh layout pass lets the header take the downloaded
                                    // banner's size, and it can also run the root's layout-change
                                    // listener, which schedules listLoader.load().
                                    if(v != null) v.requestLayout();
                                }
                            });
                        }
                        provider.removeOnBitmapReceiveListener(this);
                    }

                    @Override
                    public void onBitmapReceivingFailed(String url, View view, Throwable e) {
                        if (!TextUtils.equals(requestedUrl, url)) return;
                        StackLog.w(TAG, "onBitmapReceivingFailed: " + e.toString());
                        provider.removeOnBitmapReceiveListener(this);
                    }
                });

                // The listener is registered before the request, so a result that arrives
                // immediately is not missed.
                provider.requestBitmap(url, work);
            }
        };
    }

    /**
     * holder is null before onCreateView and after onDestroyView; in those windows the data stays
     * in the provider and no view is touched.
     */
    private void refreshNewest() {
        // for list update.
        if (holder != null) {
            BaseAdapter adapter = holder.getAdapter();
            // This reaches NewestAdapter.notifyDataSetChanged, which replaces its items with the
            // provider's current list before redrawing.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the provider's onReceived calls this; it does nothing until both banner data and the
     * header view exist.
     */
    private void bindTopBanner() {
        if (bannerProvider.getBanners() == null || holder == null)
            return;

        final ShopBannerItem1Model content = bannerProvider.getBanners().getTopBanner();
        // bannerLoader is passed so the header image is fetched at once rather than queued.
        BannerHelper.setTopBanner(getActivity(), bannerLoader, content, holder.headerImage, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickBanner(content.getLinkType(), content.getIdx(), content.getLink());
            }
        }, transitionAttacher);
    }

    /**
     * Builds the list with its banner header, a footer, and the three-column adapter, and wires
     * scroll paging to newestProvider.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // (1) inflate layout.
        View v = inflater.inflate(R.layout.shop_fragment_newest, container, false);

        // (2) create grid holder.
        holder = new ListHolder();

        Indicatable indication = (Indicatable) v.findViewById(R.id.shopContentNewestActivityIndicator);
        holder.listView = (ListView) v.findViewById(R.id.shopContentNewestMainListView);

        // The header is inflated without a parent because ListView adopts it as a header row.
        holder.headerView = (ViewGroup) inflater.inflate(R.layout.shop_view_banner_header_item, null);
        holder.headerImage = (ImageView) holder.headerView.findViewById(R.id.shopContentBannerHeaderImageView);

        // (3) load images.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // listLoader is still null here until initialize runs; each later layout change
                // waits 100 ms before loading.
                if(listLoader != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listLoader.load();
                        }
                    }, 100L);
                }
            }
        });

        // Headers and footers are added before setAdapter, so ListView wraps the adapter in a
        // HeaderViewListAdapter, which ListHolder.getAdapter casts to.
        holder.listView.addHeaderView(holder.headerView);
        holder.listView.addFooterView((ViewGroup) inflater.inflate(R.layout.shop_view_banner_footer_item, null));
        holder.listView.setAdapter(new NewestAdapter());
        // Scrolling can start before initialize creates newestProvider, so each callback first
        // treats a null provider as nothing to request.
        holder.listView.setOnScrollListener(new PagingIndicationController(indication) {
            @Override
            public void nextPage() {
                if (newestProvider != null)
                    newestProvider.requestData();
            }

            @Override
            public boolean isPageRequesting() {
                if (newestProvider == null)
                    return false;

                return newestProvider.isRequesting();
            }

            @Override
            public boolean isPageRemaining() {
                if (newestProvider == null)
                    return false;

                // More pages remain while the provider does not yet report a full item list.
                return !newestProvider.hasFullItems();
            }
        });

        StackLog.v(TAG, "onCreateView.");

        // (4) return whole view.
        return v;
    }

    /**
     * initialize runs here, once the activity is attached, because the providers and loaders are
     * built with getActivity().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // (1) initialize.
        initialize();

        StackLog.v(TAG, "onActivityCreated.");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // (1) clear loader info.
        listLoader.clear();

        // (2) clear components reference.
        holder = null;

        StackLog.v(TAG, "onDestroyView.");
    }

    /**
     * Triggers image loading, fetches content only when none is held yet, and re-requests banners
     * each time this page is selected.
     */
    @Override
    protected void onSelected() {
        super.onSelected();

        View v = getView();
        if(v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    listLoader.load();
                }
            });
        }

        // if it has no data, request it.
        if (newestProvider != null && newestProvider.getContentList().size() == 0)
            newestProvider.requestData();

        // refresh every banner data.
        captureBanners(bannerProvider.getBanners());
        requestBanners(ShopBannerItem1Model.BannerWhere.NORMAL, bannerProvider);

        StackLog.v(TAG, String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.",
                getCategory().getParentTab().ordinal(), getCategory().getPosition()));
    }

    private class ListHolder {
        ListView listView;
        ViewGroup headerView;
        ImageView headerImage;

        /**
         * Unwraps the HeaderViewListAdapter that ListView created because a header and a footer
         * were added, giving back the NewestAdapter inside it.
         */
        BaseAdapter getAdapter() {
            ListAdapter adapter = listView.getAdapter();
            HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
            return (BaseAdapter) headerAdapter.getWrappedAdapter();
        }
    }

    /**
     * Each list row holds three content cells, so list positions count rows, not items.
     */
    private class NewestAdapter extends BaseAdapter {
        private final String TAG = ShopNewestFragment.class.getSimpleName();

        private final int columnCount = 3;
        private List<ShopThemeContentModel> items;

        public NewestAdapter() {
            items = new ArrayList<ShopThemeContentModel>(0);
        }

        @Override
        public int getCount() {
            // Rounds up: 7 items gives 7 / 3 = 2 plus 1 for the remainder, so 3 rows; 6 items
            // gives 2 rows; an empty list gives 0.
            return (items.size() / columnCount) + (items.size() % columnCount == 0 ? 0 : 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows have no single model, so no caller may use getItem or getItemAtPosition on this
         * list.
         */
        @Override
        public ShopThemeContentModel[] getItem(int position) {
            throw new UnsupportedOperationException("getItem() is unsupported for drawing performance...");
        }

        /**
         * items changes only here, so getCount and getView work from the copy taken at the last
         * notification.
         */
        @Override
        public void notifyDataSetChanged() {
            // set items.
            items.clear();
            items.addAll(newestProvider.getContentList());

            // show.
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row already carries its RowHolder and cell ItemHolders; only new rows are
            // inflated.
            if (v == null) {
                v = createRow();
            }

            RowHolder holder = (RowHolder) v.getTag();
            // All three cells are reset first, so a recycled row keeps no click handler, image or
            // badge from its previous position.
            clearItem(holder.item1);
            clearItem(holder.item2);
            clearItem(holder.item3);

            bindItem(holder.item1, position, 0);
            bindItem(holder.item2, position, 1);
            bindItem(holder.item3, position, 2);

            return v;
        }

        /**
         * Inflates one three-cell row and stores a RowHolder on it and an ItemHolder on each cell,
         * so findViewById runs once per row.
         */
        private View createRow() {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View rowView = inflater.inflate(R.layout.shop_view_newest_items_row, null);

            rowView.setTag(new RowHolder());

            RowHolder rHolder = (RowHolder) rowView.getTag();
            {
                rHolder.item1 = (ViewGroup) rowView.findViewById(R.id.shopContentNewestItem1View);
                rHolder.item2 = (ViewGroup) rowView.findViewById(R.id.shopContentNewestItem2View);
                rHolder.item3 = (ViewGroup) rowView.findViewById(R.id.shopContentNewestItem3View);

                rHolder.item1.setTag(new ItemHolder(rHolder.item1));
                rHolder.item2.setTag(new ItemHolder(rHolder.item2));
                rHolder.item3.setTag(new ItemHolder(rHolder.item3));
            }

            return rowView;
        }

        private void bindItem(final View item, int currentPosition, int index) {
            // Maps a row and column to a list index: row 2, column 1 gives 2 * 3 + 1 = 7.
            int actualIndex = (currentPosition * columnCount) + index;

            // With 7 items, row 2 asks for indices 6, 7 and 8; the last two are out of range, so
            // those cells come back null.
            final ShopThemeContentModel content = actualIndex < items.size()
                    ? items.get(actualIndex)
                    : null;

            final ItemHolder holder = (ItemHolder) item.getTag();

            if (content == null) {
                // not exists item.
                clearItem(item);
            } else {
                // bind content items.
                item.setVisibility(View.VISIBLE);
                // Tapping a cell opens the content's market detail page and records a contents
                // statistic for its idx.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.callMarketDetail(getActivity(), content.getMarketUrl());
                        StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, content.getIdx(), getActivity());
                    }
                });
                // Shows the overlay while pressed and hides it on release or cancel; returning
                // false lets the click listener still fire.
                item.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                holder.overView.setVisibility(View.VISIBLE);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                holder.overView.setVisibility(View.INVISIBLE);
                                break;
                        }

                        return false;
                    }
                });

                // A drawable already in memory is shown at once; only on a miss is the thumbnail
                // requested, drawn into this cell's ImageView.
                holder.thumbView.setImageDrawable(getBitmapProvider().getMemoryDrawable(content.getThumbUrl()));
                if (holder.thumbView.getDrawable() == null)
                    getBitmapProvider().requestBitmap(content.getThumbUrl(), new DrawingViewWork(holder.thumbView, transitionAttacher));

                // The badge is set only when the flag is on; clearItem has already emptied it for
                // the other case.
                if (content.isNewBadgeFlag())
                    holder.newBadgeView.setImageResource(R.drawable.shop_new);

                // THEME_PLUS and PLUS share the plus label; NONE, THEME and any other type show no
                // label.
                switch (content.getBadgeType()) {
                    case NONE:
                    case THEME:
                        holder.typeBadgeView.setImageDrawable(null);
                        break;
                    case THEME_PLUS:
                    case PLUS:
                        holder.typeBadgeView.setImageResource(R.drawable.shop_thumbnail_label_plus);
                        break;
                    case LIVE:
                        holder.typeBadgeView.setImageResource(R.drawable.shop_thumbnail_label_live);
                        break;
                    case LIVE_PLUS:
                        holder.typeBadgeView.setImageResource(R.drawable.shop_thumbnail_label_liveplus);
                        break;
                    case MULTI:
                        holder.typeBadgeView.setImageResource(R.drawable.shop_thumbnail_label_multi);
                        break;
                    case MULTI_PLUS:
                        holder.typeBadgeView.setImageResource(R.drawable.shop_thumbnail_label_multiplus);
                        break;
                    default:
                        holder.typeBadgeView.setImageDrawable(null);
                        break;
                }

                holder.captionView.setText(StringUtil.encodeString(content.getTitle()));
            }
        }

        /**
         * INVISIBLE rather than GONE keeps the empty cell's space, so a partial last row stays
         * aligned with the three columns.
         */
        private void clearItem(View item) {
            ItemHolder holder = (ItemHolder) item.getTag();

            item.setVisibility(View.INVISIBLE);
            item.setOnClickListener(null);
            item.setOnTouchListener(null);

            holder.thumbView.setImageDrawable(null);
            holder.newBadgeView.setImageDrawable(null);
            holder.typeBadgeView.setImageDrawable(null);
            holder.captionView.setText(null);
        }

        private class RowHolder {
            public ViewGroup item1;
            public ViewGroup item2;
            public ViewGroup item3;
        }

        /**
         * Looks up a cell's child views once, when the row is created.
         */
        private class ItemHolder {
            ImageView thumbView;
            ImageView newBadgeView;
            ImageView typeBadgeView;
            TextView captionView;
            ImageView overView;

            public ItemHolder(View v) {
                thumbView = (ImageView) v.findViewById(R.id.shopContentNewestItemThumbImageView);
                newBadgeView = (ImageView) v.findViewById(R.id.shopContentNewestItemNewBadgeImageView);
                typeBadgeView = (ImageView) v.findViewById(R.id.shopContentNewestItemTypeBadgeImageView);
                captionView = (TextView) v.findViewById(R.id.shopContentNewestItemCaptionTextView);
                overView = (ImageView) v.findViewById(R.id.shopContentNewestItemOverImageView);
            }
        }
    }
}
