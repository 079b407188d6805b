/*
 * Holds the views of a single-item theme box. inflate creates the layout once and caches its
 * background, default image, title, thumbnail, badge, caption-and-icons pane, caption, icons and
 * thumbnail mask in public fields for a binder to fill. Instances come only from inflate, so every
 * field has been looked up before the object is returned.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;

/**
 * 테마 박스 1 뷰<br>
 */
public class ThemeBox1View {
    public ViewGroup mRootView;
    public ImageView mBackgroundImageView;
    public ImageView mDefaultImageView;
    public TextView mTitleTextView;
    public ImageView mThumbImageView;

    public ImageView mBadgeImageView;
    public ViewGroup mCaptionAndIconsPane;
    public TextView mCaptionTextView;
    public ImageView mIconsImageView;

    public ImageView mThumbnailMask;

    private ThemeBox1View() {
    }

    public static ThemeBox1View inflate(final Context context) {
        // ThemeBox1View 객체 생성 및 변수 초기화
        final ThemeBox1View box = new ThemeBox1View();

        // Inflated with no parent; every lookup below searches from this root, and an id absent
        // from the layout leaves its field null.
        box.mRootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.shop_view_themebox1, null);
        box.mBackgroundImageView = (ImageView) box.mRootView.findViewById(R.id.shopContentThemeBox1BackgroundImageView);
        box.mDefaultImageView = (ImageView) box.mRootView.findViewById(R.id.shopContentThemeBox1DefaultImageView);
        box.mTitleTextView = (TextView) box.mRootView.findViewById(R.id.shopContentThemeBox1TitleTextView);
        box.mThumbImageView = (ImageView) box.mRootView.findViewById(R.id.shopContentThemeBox1ThumbImageView);
        box.mBadgeImageView = (ImageView) box.mRootView.findViewById(R.id.shopContentThemeBox1ItemsBadgeImageView);
        box.mCaptionAndIconsPane = (ViewGroup) box.mRootView.findViewById(R.id.shopContentThemeBox1ItemsCaptionAndIconsPane);
        box.mCaptionTextView = (TextView) box.mRootView.findViewById(R.id.shopContentThemeBox1ItemsCaptionTextView);
        box.mIconsImageView = (ImageView) box.mRootView.findViewById(R.id.shopContentThemeBox1ItemsIconsImageView);
        // The mask id lacks the box prefix the others use; findViewById returns the first view
        // with that id anywhere under the root.
        box.mThumbnailMask = (ImageView) box.mRootView.findViewById(R.id.thumbnailMask);
        return box;
    }
}
