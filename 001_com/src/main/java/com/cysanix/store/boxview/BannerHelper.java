/*
 * Binds remote banner images to ImageViews. setBanner decides visibility from the URL, attaches
 * the click listener, optionally posts a layout callback and queues a lazy image load.
 * setAdjustBanner supplies a callback that sizes the view from a design width and height, and the
 * top and bottom variants read those sizes from integer resources. setMiddleBanners binds a left
 * and right pair inside one container. Each view's tag holds the last URL requested for it and is
 * shared state between calls.
 */
package com.cysanix.store.boxview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysanix.launcher.R;
import com.cysanix.store.common.util.ImageUtil;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopBannerItem2Model;

import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork.BitmapAttachable;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;

public class BannerHelper {
  private static final String TAG = BannerHelper.class.getSimpleName();
  
  /**
   * A null view is ignored, and a null or empty URL hides the view with GONE so it takes no space.
   * Otherwise the view is shown and its click listener replaced. The optional runnable is posted
   * to the view's message queue, so it runs after the current layout pass rather than inline.
   */
  public static void setBanner(Context context, LazyImageLoader loader,
      String url, ImageView bannerView, OnClickListener onClickListener,
      BitmapAttachable bitmapAttachable,
      Runnable adjustVisiblePaneRunnable) {
    if (bannerView != null) {
      if (!TextUtils.isEmpty(url)) {
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setOnClickListener(onClickListener);
        if (adjustVisiblePaneRunnable != null) {
          bannerView.post(adjustVisiblePaneRunnable);
        }

        // The tag remembers the last URL offered for this view. Binding "a.png" twice queues one
        // load, while switching to "b.png" updates the tag and queues another. The tag is set
        // before the offer, so a rebind while the image is still loading is also skipped.
        if (!url.equals((String) bannerView.getTag())) {
          bannerView.setTag(url);
          loader.offer(url, new DrawingViewWork(bannerView,
              bitmapAttachable));
        }
      } else {
        bannerView.setVisibility(View.GONE);
      }
    }
  }
  
  public static void setAdjustBanner(final Context context, LazyImageLoader loader,
      String url, final ImageView bannerView, OnClickListener onClickListener,
      BitmapAttachable bitmapAttachable, final int width, final int height) {
    setBanner(context, loader, url, bannerView, onClickListener,
        bitmapAttachable, new Runnable() {
          @Override
          public void run() {
            ImageUtil.adjustImageContainerForScreenWidth(width, height, bannerView);
          }
        });
  }

  public static void setTopBanner(Context context, LazyImageLoader loader,
      ShopBannerItem1Model model, ImageView bannerView,
      OnClickListener onClickListener, BitmapAttachable bitmapAttachable) {
    // A null model passes a null URL, which hides the banner.
    setAdjustBanner(context, loader, model == null ? null : model.getThumbUrl(),
        bannerView, onClickListener, bitmapAttachable,
        context.getResources().getInteger(R.integer.store20_pixel_banner_top_width),
        context.getResources().getInteger(R.integer.store20_pixel_banner_top_height));
  }
  
  public static void setBottomBanner(Context context, LazyImageLoader loader,
      ShopBannerItem1Model model, ImageView bannerView,
      OnClickListener onClickListener, BitmapAttachable bitmapAttachable) {
    setAdjustBanner(context, loader, model == null ? null : model.getThumbUrl(),
        bannerView, onClickListener, bitmapAttachable,
        context.getResources().getInteger(R.integer.store20_pixel_banner_bottom_width),
        context.getResources().getInteger(R.integer.store20_pixel_banner_bottom_height));
  }
  
  public static void setMiddleBanners(Context context, LazyImageLoader loader,
      ShopBannerItem2Model model, ViewGroup container,
      ImageView leftBannerImageView, ImageView rightBannerImageView,
      OnClickListener leftOnClickListener,
      OnClickListener rightOnClickListener, BitmapAttachable bitmapAttachable) {
    if (model == null) {
      container.setVisibility(View.GONE);
    } else {
      container.setVisibility(View.VISIBLE);
      setBanner(context, loader, model.getLeftThumbUrl(),
          leftBannerImageView, leftOnClickListener, bitmapAttachable, null);
      setBanner(context, loader, model.getRightThumbUrl(),
          rightBannerImageView, rightOnClickListener, bitmapAttachable, null);
    }
  }
}
