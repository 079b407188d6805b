/*
 * A store category page built as a scroll view: one view per recommended theme box, top, middle
 * and bottom banners, and a row of link buttons. A recommend result makes refreshThemeBoxes append
 * a view for each box. It then places the middle banner after at most the second box and moves the
 * link buttons to the end. A banner result binds all three banners. Box images go through
 * bannerLoader, which loads on layout changes, when scrolling stops and on selection. Banner and
 * link-button images go through bannerImageLoader, which fetches at once and relayouts the scroll
 * view.
 */
package com.cysanix.store.imagnet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.cysanix.launcher.R;
import com.cysanix.store.boxview.BannerHelper;
import com.cysanix.store.boxview.BoxViewInflater;
import com.cysanix.store.boxview.LinkButtonsView;
import com.cysanix.store.boxview.MiddleBannerView;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopBannerItem2Model;
import com.cysanix.store.model.item.ShopThemeBoxModel;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.receiver.ShopBannerDataProvider;
import com.cysanix.store.receiver.ShopThemeContentRecommendDataProvider;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;
import dravonia.yatoyato.ennlibs.view.ObservableScrollView;

import java.util.List;

public class ShopRecommendFragment extends CategoryFragment {

    private final static String TAG = ShopRecommendFragment.class.getSimpleName();

    /**
     * Null outside the span from onCreateView to onDestroyView; every callback that touches views
     * checks it first.
     */
    private RecommendHolder holder;

    /**
     * Passed to BoxViewInflater for theme box images; those images are fetched only when load()
     * runs.
     */
    private LazyImageLoader bannerLoader;
    /**
     * Used for the banners and link buttons.
     */
    private LazyImageLoader bannerImageLoader;

    private ShopThemeContentRecommendDataProvider recommendProvider;
    private ShopBannerDataProvider bannerProvider;

    @Override
    protected void initialize() {
        super.initialize();

        // (1) initialize data providers.
        initProviders();

        // The log needs getArguments() to be non-null; a missing position key reads as 0.
        StackLog.i(TAG, String.format("initialize: position: %d, type: %s.", getArguments().getInt("KEY_BUNDLE_POSITION"), getCategory().getType()));
    }

    private void initProviders() {
        recommendProvider = new ShopThemeContentRecommendDataProvider(getCategory(), getActivity()) {
            private final String logTag = TAG + "." + ShopThemeContentRecommendDataProvider.class.getSimpleName();

            @Override
            protected void onReceived(ShopThemeContentsResponseModel data) {
                super.onReceived(data);
                // Runs after the base handling, so the box list read by refreshThemeBoxes already
                // reflects this response.
                refreshThemeBoxes();
                StackLog.i(logTag, "onReceived: Successed.");
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                // Content failures are reported to the user; banner failures below are only
                // logged.
                CommonUtil.networkFail(getActivity());
                StackLog.e(logTag, throwable);
            }
        };

        bannerProvider = new ShopBannerDataProvider(getCategory(), getActivity()) {
            private final String logTag = TAG + "." + ShopBannerDataProvider.class.getSimpleName();

            @Override
            protected void onReceived(ShopBannerResponseModel data) {
                super.onReceived(data);

                // Banners are captured only while this page is visible; onSelected captures the
                // current banners itself when the page is selected.
                if (isVisible())
                    captureBanners(data);

                // Binding happens whether or not the page is visible, so banners are in place when
                // it is shown.
                bindBanners();

                StackLog.i(logTag, "onReceived: Successed.");
            }

            @Override
            protected void onFailed(Throwable throwable) {
                super.onFailed(throwable);
                StackLog.e(logTag, throwable);
            }
        };

        bannerLoader = new LazyImageLoader() {
            @Override
            public void onLoading(String url, DrawingViewWork work) {
                super.onLoading(url, work);
                getBitmapProvider().requestBitmap(url, work);
            }
        };

        // Banner and link-button images are fetched immediately on offer(). The listener asks the
        // scroll view for a layout pass, then removes itself after the result for its own url.
        bannerImageLoader = new LazyImageLoader() {
            @Override
            public void onLoading(String url, DrawingViewWork work) {
                // nothing to do.
            }

            @Override
            public void offer(final String url, DrawingViewWork work) {
                final RemoteBitmapProvider provider = getBitmapProvider();
                final String requestedUrl = url;

                provider.addOnBitmapReceiveListener(new RemoteBitmapProvider.OnBitmapReceiveListener() {
                    @Override
                    public void onBitmapReceived(String url, Bitmap bitmap, View view) {
                        // Results for other urls are ignored, so the listener waits for its own
                        // url.
                        if (!TextUtils.equals(requestedUrl, url)) return;
                        Activity a = getActivity();
                        if (a != null) {
                            a.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The view may be destroyed before this runs, so holder and
                                    // its scroll view are checked on the UI thread.
                                    if (holder != null && holder.scrollView != null)
                                        holder.scrollView.requestLayout();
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

                // Registered before requesting, so an immediate result still reaches the listener.
                provider.requestBitmap(url, work);
            }
        };
    }

    /**
     * middleBannerView and linkView are inflated apart from the layout and placed into contentPane
     * by refreshThemeBoxes.
     */
    private class RecommendHolder {
        ScrollView scrollView;
        ViewGroup contentPane;
        ImageView topBannerView;
        ImageView bottomBannerView;
        MiddleBannerView middleBannerView;
        LinkButtonsView linkView;
    }

    /**
     * Appends a view for each box in the provider's list, then places the middle banner and link
     * buttons relative to those boxes.
     */
    private void refreshThemeBoxes() {
        if (holder != null) {
            List<ShopThemeBoxModel> data = recommendProvider.getThemeBoxList();

            // middleIndex ends as the smaller of the box count and 2: 1 box gives 1, 5 boxes give
            // 2, and no boxes give 0, which puts the banner first.
            int i, middleIndex = 0;
            for (i = 0; i < data.size(); i++) {
                // create view object.
                ViewGroup boxView = BoxViewInflater.inflateThemeBoxView(data.get(i), getActivity(), bannerLoader);

                // set gap parameter.
                LinearLayout.LayoutParams boxParams = BoxViewInflater.createBoxLayoutParams(getActivity(), i != 0);

                holder.contentPane.addView(boxView, boxParams);

                // the middle banner goes after the second box at most.
                if (i + 1 <= 2)
                    middleIndex = i + 1;
            }

            // The view is detached before being added again, because addView rejects a child that
            // still has a parent.
            holder.contentPane.removeView(holder.middleBannerView.mRootPane);

            LinearLayout.LayoutParams boxParams = BoxViewInflater.createBoxLayoutParams(getActivity(), true);
            holder.contentPane.addView(holder.middleBannerView.mRootPane, middleIndex, boxParams);

            // The link buttons are moved to the end, after every box and the middle banner.
            holder.contentPane.removeView(holder.linkView.mRootPane);
            LinearLayout.LayoutParams linkBoxParams = BoxViewInflater.createBoxLayoutParams(getActivity(), true);
            holder.contentPane.addView(holder.linkView.mRootPane, linkBoxParams);
        }
    }

    /**
     * Does nothing until both banner data and the holder exist; it is called only from the
     * provider's onReceived.
     */
    private void bindBanners() {
        if (bannerProvider.getBanners() == null || holder == null)
            return;

        final ShopBannerItem1Model topBanner = bannerProvider.getBanners().getTopBanner();
        BannerHelper.setTopBanner(getActivity(), bannerImageLoader, topBanner, holder.topBannerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickBanner(topBanner.getLinkType(), topBanner.getIdx(), topBanner.getLink());
            }
        }, transitionAttacher);

        final ShopBannerItem1Model bottomBanner = bannerProvider.getBanners().getBottomBanner();
        BannerHelper.setBottomBanner(getActivity(), bannerImageLoader, bottomBanner, holder.bottomBannerView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClickBanner(bottomBanner.getLinkType(), bottomBanner.getIdx(), bottomBanner.getLink());
            }
        }, transitionAttacher);

        // Both middle halves report the same idx but carry their own link types and links.
        final ShopBannerItem2Model middleBanner = bannerProvider.getBanners().getMiddleBanner();
        BannerHelper.setMiddleBanners(getActivity(), bannerImageLoader, middleBanner,
                holder.middleBannerView.mRootPane,
                holder.middleBannerView.mLeftImageView,
                holder.middleBannerView.mRightImageView,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performClickBanner(middleBanner.getLeftLinkType(), middleBanner.getIdx(), middleBanner.getLeftLink());
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        performClickBanner(middleBanner.getRightLinkType(), middleBanner.getIdx(), middleBanner.getRightLink());
                    }
                },
                transitionAttacher);
    }

    /**
     * Builds the holder and installs the listeners that trigger box image loading; the boxes
     * themselves are added later by refreshThemeBoxes.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // (1) inflate layout.
        View v = inflater.inflate(R.layout.shop_fragment_recommend, container, false);

        // (2) create recommend components reference holder.
        holder = new RecommendHolder();
        holder.scrollView = (ScrollView) v.findViewById(R.id.shopContentRecommendationRootScrollView);
        holder.contentPane = (ViewGroup) v.findViewById(R.id.shopContentRecommendationContentPane);
        holder.topBannerView = (ImageView) v.findViewById(R.id.shopContentRecommendationBannerTopImageView);
        holder.bottomBannerView = (ImageView) v.findViewById(R.id.shopContentRecommendationBannerBottomImageView);
        holder.middleBannerView = MiddleBannerView.inflate(getActivity());
        holder.linkView = LinkButtonsView.inflate(getActivity());

        // (3) load images.
        v.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // bannerLoader is null until initialize runs after this method; each layout change
                // waits 100 ms before loading.
                if (bannerLoader != null) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bannerLoader.load();
                        }
                    }, 100L);
                }
            }
        });

        // (3-1) load images when scrolling stops.
        ((ObservableScrollView) v).setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // nothing to do.
            }

            @Override
            public void onScrollStopped(int l, int t) {
                // Queued box images are loaded each time scrolling comes to rest.
                if (bannerLoader != null)
                    bannerLoader.load();
            }
        });

        StackLog.v(TAG, "onCreateView.");

        // (4) return whole view.
        return v;
    }

    /**
     * initialize runs here because the providers are built with getActivity().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // (1) initialize data.
        initialize();

        StackLog.v(TAG, "onActivityCreated.");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // (1) clear loader info.
        bannerLoader.clear();

        // (2) clear components reference.
        holder = null;

        StackLog.v(TAG, "onDestroyView.");
    }

    @Override
    protected void onSelected() {
        super.onSelected();

        View v = getView();
        if (v != null) {
            v.post(new Runnable() {
                @Override
                public void run() {
                    bannerLoader.load();
                }
            });
        }

        // if it has no data, request it.
        if (recommendProvider != null && recommendProvider.getThemeBoxList().size() == 0)
            recommendProvider.requestData();

        // refresh every banner data.
        captureBanners(bannerProvider.getBanners());
        requestBanners(ShopBannerItem1Model.BannerWhere.NORMAL, bannerProvider);
        // Link data arrives through onLinkDataChanged, which binds the buttons.
        getLinkProvider().requestData();

        StackLog.v(TAG, String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.",
                getCategory().getParentTab().ordinal(), getCategory().getPosition()));
    }

    /**
     * Binds the left and right link models into the link buttons when a view exists, fetching
     * their images at once through bannerImageLoader.
     */
    @Override
    protected void onLinkDataChanged() {
        super.onLinkDataChanged();

        if (holder != null)
            LinkButtonsView.bindView(getActivity(), bannerImageLoader, getLinkProvider().getLeftLinkModel(), getLinkProvider().getRightLinkModel(), holder.linkView, transitionAttacher);
    }
}
