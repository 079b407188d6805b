/*
 * Inflates the middle banner layout and keeps its root and its left and right image views in
 * public fields. Instances come only from inflate, and the root is inflated without a parent, so
 * the caller adds it to a container.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.launcher.R;

/**
 * 중단 배너 부분<br>
 */
public class MiddleBannerView {
    public ViewGroup mRootPane;
    public ImageView mLeftImageView;
    public ImageView mRightImageView;

    private MiddleBannerView() {
    }

    public static MiddleBannerView inflate(final Context context) {
        // MiddleBannerView 객체 생성 및 변수 초기화
        final MiddleBannerView banner = new MiddleBannerView();

        banner.mRootPane = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_view_banner_middle_items, null);
        banner.mLeftImageView = (ImageView) banner.mRootPane.findViewById(R.id.shopContentBannerMiddleLeftImageView);
        banner.mRightImageView = (ImageView) banner.mRootPane.findViewById(R.id.shopContentBannerMiddleRightImageView);

        return banner;
    }
}
