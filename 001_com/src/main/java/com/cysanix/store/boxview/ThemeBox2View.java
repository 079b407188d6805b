/*
 * Holds the views of a theme box with a title and two items side by side. inflate creates the
 * layout once, finds the left and right item panes, then looks up each item's thumbnail, badge,
 * caption and overlay inside its own pane. Public fields carry these views to whatever binds the
 * box, and instances come only from inflate.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

/**
 * 테마 박스 2 뷰 (좌우 두 항목)<br>
 */
public class ThemeBox2View {
    public ViewGroup mRootView;
    public TextView mTitleView;
    public ViewGroup mLeftItemPane;
    public ImageView mLeftItemThumbImageView;
    public ImageView mLeftItemBadgeImageView;
    public TextView mLeftItemCaptionTextView;
    public ImageView mLeftItemOverImageView;
    public ViewGroup mRightItemPane;
    public ImageView mRightItemThumbImageView;
    public ImageView mRightItemBadgeImageView;
    public TextView mRightItemCaptionTextView;
    public ImageView mRightItemOverImageView;

    private ThemeBox2View() {
    }

    public static ThemeBox2View inflate(final Context context) {
        // ThemeBox2View 객체 생성 및 변수 초기화
        final ThemeBox2View box = new ThemeBox2View();

        box.mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_view_themebox2, null);
        box.mTitleView = (TextView) box.mRootView.findViewById(R.id.shopContentThemeBox2TitleTextView);
        box.mLeftItemPane = (ViewGroup) box.mRootView.findViewById(R.id.shopContentThemeBox2Item1View);
        // The two panes reuse the same child ids, so lookups are scoped to mLeftItemPane here;
        // searching from the root would return the first match and give both sides the same views.
        box.mLeftItemThumbImageView = (ImageView) box.mLeftItemPane.findViewById(R.id.shopContentThemeBox2ItemThumbImageView);
        box.mLeftItemBadgeImageView = (ImageView) box.mLeftItemPane.findViewById(R.id.shopContentThemeBox2ItemBadgeImageView);
        box.mLeftItemCaptionTextView = (TextView) box.mLeftItemPane.findViewById(R.id.shopContentThemeBox2ItemCaptionTextView);
        box.mLeftItemOverImageView = (ImageView) box.mLeftItemPane.findViewById(R.id.shopContentThemeBox2ItemOverImageView);
        box.mRightItemPane = (ViewGroup) box.mRootView.findViewById(R.id.shopContentThemeBox2Item2View);
        // Scoped to the right pane for the same reason, which yields the right item's own views.
        box.mRightItemThumbImageView = (ImageView) box.mRightItemPane.findViewById(R.id.shopContentThemeBox2ItemThumbImageView);
        box.mRightItemBadgeImageView = (ImageView) box.mRightItemPane.findViewById(R.id.shopContentThemeBox2ItemBadgeImageView);
        box.mRightItemCaptionTextView = (TextView) box.mRightItemPane.findViewById(R.id.shopContentThemeBox2ItemCaptionTextView);
        box.mRightItemOverImageView = (ImageView) box.mRightItemPane.findViewById(R.id.shopContentThemeBox2ItemOverImageView);

        return box;
    }
}
