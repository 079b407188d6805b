/*
 * Shows one store category's top-100 theme list as a ListView whose rows each hold up to three
 * themes. A header banner sits above the list, and a footer below it holds the bottom banner and
 * link buttons; a pair of middle banners is shown inside the third row. Two data providers fetch
 * the contents and the banners, and their callbacks re-check theme states and rebind the adapter
 * and banners. The LayoutHolder in `views` is shared state: it is set in onCreateView and nulled
 * in onDestroyView, so the refresh paths test it before touching views. Package install changes
 * from the host activity trigger a full refresh.
 */
package com.cysanix.store.imagnet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.store.StoreMainActivity;
import com.cysanix.store.boxview.BannerHelper;
import com.cysanix.store.boxview.LinkButtonsView;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.common.util.StringUtil;
import com.cysanix.store.intent.ThemeStateChecker;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopBannerItem2Model;
import com.cysanix.store.model.item.ShopThemeContentModel;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.model.response.ShopThemeContentsResponseModel;
import com.cysanix.store.others.PackageInstallationListener;
import com.cysanix.store.others.StatisticsSender;
import com.cysanix.store.receiver.ShopBannerDataProvider;
import com.cysanix.store.receiver.ShopThemeContentTop100DataProvider;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with the host activity as a package listener between onAttach and onDetach, so theme
 * states are re-checked when packages change.
 */
public class ShopTop100Fragment extends CategoryFragment implements PackageInstallationListener {
  
  /**
   * The cell at row r, column c shows contents[r * 3 + c], so 100 themes fill 34 rows and the last
   * row has one visible cell.
   */
  private class Top100Adapter extends BaseAdapter {
    /**
     * Caches the child views of one cell and is stored as that cell's tag, so bindItem and
     * clearItem can skip repeated findViewById calls.
     */
    private class ItemHolder {
      ImageView  thumb;
      ImageView  rankBadge;
      TextView   rankText;
      ImageView  stateIcon;
      ImageView  typeBadge;
      TextView   captionText;
      ImageView  overlay;
      
      public ItemHolder(View v) {
        thumb = (ImageView) v.findViewById(R.id.shopContentTop100ItemThumbImageView);
        rankBadge = (ImageView) v.findViewById(R.id.shopContentTop100ItemRankingImageView);
        rankText = (TextView) v.findViewById(R.id.shopContentTop100ItemRankingTextView);
        stateIcon = (ImageView) v.findViewById(R.id.shopContentTop100ItemStateImageView);
        typeBadge = (ImageView) v.findViewById(R.id.shopContentTop100ItemTypeBadgeImageView);
        captionText = (TextView) v.findViewById(R.id.shopContentTop100ItemCaptionTextView);
        overlay = (ImageView) v.findViewById(R.id.shopContentTop100ItemOverImageView);
      }
    }
    
    /**
     * Stored as the row view's tag by createRow and read back in getView, so every row passed in
     * as convertView must have come from createRow.
     */
    private class RowHolder {
      ViewGroup  item1View;
      ViewGroup  item2View;
      ViewGroup  item3View;
      ViewGroup  middleBannerView;
      ImageView  middleLeftImage;
      ImageView  middleRightImage;
    }
    
    private final String             TAG            = FRAGMENT_TAG + '.' + Top100Adapter.class.getSimpleName();
    
    private final String             prefix         = "shop_top100_";
    
    private final int                columns        = 3;
    
    /**
     * Only cells with index 0 to 8, the first three rows, get a state icon. This matches the
     * nine-item limit in updateThemeStates, which re-checks only those states.
     */
    private final int                topRankCount   = 9;
    
    /**
     * A snapshot of the provider's list, replaced in notifyDataSetChanged. It stays empty until
     * the first notify, so getCount is 0 before then.
     */
    private List<ShopThemeContentModel> contents       = new ArrayList<ShopThemeContentModel>(0);
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = createRow();
      }
      RowHolder rowHolder = (RowHolder) view.getTag();
      
      // Recycled rows keep the previous binding, so all three cells are reset before binding;
      // bindItem also clears a cell whose index is past the end.
      clearItem(rowHolder.item1View);
      clearItem(rowHolder.item2View);
      clearItem(rowHolder.item3View);
      
      bindItem(rowHolder.item1View, position, 0);
      bindItem(rowHolder.item2View, position, 1);
      bindItem(rowHolder.item3View, position, 2);
      
      // The middle banner is shown inside the third row
      if (position == 2 && bannerProvider.getBanners() != null) {
        // The third row's banner views become the fragment's middle views, and bindBanners fills
        // them only once views.middleView is set.
        rowHolder.middleBannerView.setVisibility(View.VISIBLE);
        views.middleView = rowHolder.middleBannerView;
        views.middleLeftImage = rowHolder.middleLeftImage;
        views.middleRightImage = rowHolder.middleRightImage;
        
        bindBanners();
      } else {
        rowHolder.middleBannerView.setVisibility(View.GONE);
      }
      return view;
    }
    
    @Override
    public long getItemId(int position) {
      return position;
    }
    
    @Override
    public ShopThemeContentModel[] getItem(int position) {
      // Cells read contents directly, so any caller of getItem gets an
      // UnsupportedOperationException.
      throw new UnsupportedOperationException("getItem() is unsupported for drawing performance...");
    }
    
    @Override
    public int getCount() {
      // Rounds up: 100 contents give 33 + 1 = 34 rows, while 99 give exactly 33.
      return contents.size() / columns + ((contents.size() % columns == 0) ? 0 : 1);
    }
    
    @Override
    public void notifyDataSetChanged() {
      // The snapshot is refreshed before the base notify, so provider changes appear only after
      // this runs.
      contents.clear();
      contents.addAll(top100Provider.getContentList());
      super.notifyDataSetChanged();
    }
    
    private View createRow() {
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.shop_view_top100_items_row, null);
      
      RowHolder rowHolder = new RowHolder();
      v.setTag(rowHolder);
      rowHolder.item1View = (ViewGroup) v.findViewById(R.id.shopContentTop100Item1View);
      rowHolder.item2View = (ViewGroup) v.findViewById(R.id.shopContentTop100Item2View);
      rowHolder.item3View = (ViewGroup) v.findViewById(R.id.shopContentTop100Item3View);
      rowHolder.middleBannerView = (ViewGroup) v.findViewById(R.id.shopContentTop100MiddleBannerView);
      rowHolder.middleLeftImage = (ImageView) v.findViewById(R.id.shopContentBannerMiddleLeftImageView);
      rowHolder.middleRightImage = (ImageView) v.findViewById(R.id.shopContentBannerMiddleRightImageView);
      
      // These tags are what bindItem and clearItem cast back to ItemHolder.
      rowHolder.item1View.setTag(new ItemHolder(rowHolder.item1View));
      rowHolder.item2View.setTag(new ItemHolder(rowHolder.item2View));
      rowHolder.item3View.setTag(new ItemHolder(rowHolder.item3View));
      return v;
    }
    
    private void bindItem(View view, int row, int column) {
      // For example, row 2 and column 1 give index 7, shown as rank 8.
      int index = row * columns + column;
      
      ShopThemeContentModel content = null;
      if (index < contents.size()) {
        content = contents.get(index);
      }
      
      final ItemHolder item = (ItemHolder) view.getTag();
      if (content == null) {
        clearItem(view);
      } else {
        // A cell whose theme is already applied is disabled, and its click branch does nothing.
        view.setEnabled(!content.getState().equals(ThemeStateChecker.ThemeState.APPLIED));
        view.setVisibility(View.VISIBLE);
        
        final ShopThemeContentModel model = content;
        view.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            
            // The action uses the model's state when the click happens, so a state updated by
            // refreshTop100 takes effect even before the row is rebound.
            switch (model.getState()) {
              case UNINSTALLED:
                CommonUtil.callMarketDetail(getActivity(), model.getMarketUrl());
                StatisticsSender.sendStatisticsData(StatisticsSender.StatisticsType.CONTENTS, model.getIdx(), getActivity());
                break;
              case INSTALLED:
                CommonUtil.callThemeSettingView(getActivity());
                break;
              case APPLIED:
                break;
              default:
                StackLog.w(TAG, "bindDataView: " + "Unknown theme state.");
                break;
            }
            
          }
        });
        
        // Shows the pressed overlay while the finger is down. Returning false lets the event
        // continue, so the click listener still fires.
        view.setOnTouchListener(new View.OnTouchListener() {
          
          @Override
          public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                item.overlay.setVisibility(View.VISIBLE);
                break;
              case MotionEvent.ACTION_CANCEL:
              case MotionEvent.ACTION_UP:
                item.overlay.setVisibility(View.INVISIBLE);
                break;
              default:
                break;
            }
            return false;
          }
        });
        
        // The thumbnail is requested straight from the bitmap provider, not queued through
        // contentImageLoader.
        getBitmapProvider().requestBitmap(content.getThumbUrl(), new DrawingViewWork(item.thumb, transitionAttacher));
        
        item.rankText.setText(String.valueOf(index + 1));
        // Rank 100 is the only three-digit rank and uses its own text-size dimension.
        item.rankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (index + 1 == 100)
            ? CommonUtil.convertToPixel(getActivity(), R.dimen.store20_content_top100_badge_ranking_100_text_size)
            : CommonUtil.convertToPixel(getActivity(), R.dimen.store20_content_top100_badge_ranking_text_size));
        
        // Cells past the first nine get their icon cleared, so a recycled cell cannot keep an icon
        // from an earlier binding.
        if (index < topRankCount) {
          switch (content.getState()) {
            case UNINSTALLED:
              item.stateIcon.setImageResource(R.drawable.shop_selector_top100_state_download);
              break;
            case INSTALLED:
              item.stateIcon.setImageResource(R.drawable.shop_selector_top100_state_apply);
              break;
            case APPLIED:
              item.stateIcon.setImageResource(R.drawable.shop_thumbnail_apply);
              break;
            default:
              StackLog.w(TAG, "bindDataView: " + "Unknown theme state.");
              break;
          }
        } else {
          item.stateIcon.setImageDrawable(null);
        }
        
        // THEME and NONE both show no badge, and THEME_PLUS and PLUS share the plus label.
        switch (content.getBadgeType()) {
          case THEME:
          case NONE:
            item.typeBadge.setImageDrawable(null);
            break;
          case LIVE:
            item.typeBadge.setImageResource(R.drawable.shop_thumbnail_label_live);
            break;
          case MULTI:
            item.typeBadge.setImageResource(R.drawable.shop_thumbnail_label_multi);
            break;
          case THEME_PLUS:
          case PLUS:
            item.typeBadge.setImageResource(R.drawable.shop_thumbnail_label_plus);
            break;
          case LIVE_PLUS:
            item.typeBadge.setImageResource(R.drawable.shop_thumbnail_label_liveplus);
            break;
          case MULTI_PLUS:
            item.typeBadge.setImageResource(R.drawable.shop_thumbnail_label_multiplus);
            break;
          default:
            item.typeBadge.setImageDrawable(null);
            break;
        }
        
        item.captionText.setText(StringUtil.encodeString(content.getTitle()));
      }
    }
    
    /**
     * INVISIBLE rather than GONE keeps the empty cell's space in the row. The pressed overlay is
     * not reset here.
     */
    private void clearItem(View view) {
      ItemHolder item = (ItemHolder) view.getTag();
      
      view.setEnabled(false);
      view.setVisibility(View.INVISIBLE);
      
      item.thumb.setImageDrawable(null);
      item.rankBadge.setImageDrawable(null);
      item.rankText.setText(null);
      item.stateIcon.setImageDrawable(null);
      item.typeBadge.setImageDrawable(null);
      item.captionText.setText(null);
    }
  }
  
  /**
   * Holds view references that are valid from onCreateView until onDestroyView. The three middle
   * fields stay null until getView binds the third row.
   */
  private class LayoutHolder {
    ListView         listView;
    ViewGroup        headerView;
    ImageView        headerImage;
    ViewGroup        footerView;
    ImageView        footerImage;
    
    ViewGroup        middleView;
    ImageView        middleLeftImage;
    ImageView        middleRightImage;
    
    LinkButtonsView bannerViews;
    
    /**
     * After a header or footer is added, the ListView wraps the adapter in a
     * HeaderViewListAdapter, so the Top100Adapter is unwrapped here before it is notified.
     */
    BaseAdapter getAdapter() {
      HeaderViewListAdapter wrapped = (HeaderViewListAdapter) listView.getAdapter();
      return (BaseAdapter) wrapped.getWrappedAdapter();
    }
  }
  
  private static final String         FRAGMENT_TAG = ShopTop100Fragment.class.getSimpleName();
  
  private ShopThemeContentTop100DataProvider top100Provider;
  private ShopBannerDataProvider bannerProvider;
  
  private LazyImageLoader             contentImageLoader;
  private LazyImageLoader             bannerImageLoader;
  
  private LayoutHolder                views;
  
  /**
   * Records whether this category is selected. onLinkDataChanged reads it to decide whether the
   * footer is shown.
   */
  private boolean                     selected;
  
  @Override
  protected void initialize() {
    super.initialize();
    
    createLoaders();
  }
  
  private void createLoaders() {
    
    // When data arrives, the first nine states are re-checked and then the list is rebound. A
    // failure reports a network error to the activity and logs it.
    top100Provider = new ShopThemeContentTop100DataProvider(getCategory(), getActivity()) {
      private final String logTag = FRAGMENT_TAG + '.' + ShopThemeContentTop100DataProvider.class.getSimpleName();
      
      @Override
      protected void onReceived(ShopThemeContentsResponseModel data) {
        super.onReceived(data);
        refreshTop100();
        notifyListChanged();
        StackLog.i(logTag, "onReceived: " + "Successed.");
      }
      
      @Override
      protected void onFailed(Throwable e) {
        super.onFailed(e);
        CommonUtil.networkFail(ShopTop100Fragment.this.getActivity());
        StackLog.e(logTag, e);
      }
    };
    // When banner data arrives, the header, footer and middle banners are bound. A failure is only
    // logged, so the banners stay unbound.
    bannerProvider = new ShopBannerDataProvider(getCategory(), getActivity()) {
      private final String logTag = FRAGMENT_TAG + '.' + ShopBannerDataProvider.class.getSimpleName();
      
      @Override
      protected void onReceived(ShopBannerResponseModel data) {
        super.onReceived(data);
        bindBanners();
        StackLog.i(logTag, "onReceived: " + "Successed.");
      }
      
      @Override
      protected void onFailed(Throwable e) {
        super.onFailed(e);
        StackLog.e(logTag, e);
      }
    };
    
    // Forwards each queued key to the shared bitmap provider. The queue is drained by load(),
    // which runs after layout changes and on selection.
    contentImageLoader = new LazyImageLoader() {
      @Override
      public void onLoading(String key, DrawingViewWork target) {
        super.onLoading(key, target);
        getBitmapProvider().requestBitmap(key, target);
      }
    };
    // offer bypasses the loader's queue: it registers a listener and then requests the bitmap at
    // once, so onLoading has nothing to do.
    bannerImageLoader = new LazyImageLoader() {
      @Override
      public void onLoading(String key, DrawingViewWork target) {
      }
      
      @Override
      public void offer(final String key, final DrawingViewWork target) {
        final RemoteBitmapProvider provider = getBitmapProvider();
        
        // This is a one-shot listener: it removes itself after the result for its own key,
        // success or failure. On success it asks for a layout on the UI
        // thread so the banner view can resize to the image.
        final String requestedKey = key;
        provider.addOnBitmapReceiveListener(new RemoteBitmapProvider.OnBitmapReceiveListener() {
          @Override
          public void onBitmapReceived(final String key, Bitmap b, final View v) {
            // The listener is attached to the shared provider, so it also sees results for other
            // keys; those are ignored, and the listener stays registered until its own key
            // completes.
            if (!TextUtils.equals(requestedKey, key)) return;
            Activity activity = getActivity();
            if (activity != null) {
              // The activity and root view are null-checked because the fragment may be detached
              // or its view destroyed when the result arrives; runOnUiThread keeps requestLayout
              // on the UI thread whichever thread delivers the callback.
              activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  View view = getView();
                  if (view != null) {
                    view.requestLayout();
                  }
                }
              });
            }
            provider.removeOnBitmapReceiveListener(this);
          }
          
          @Override
          public void onBitmapReceivingFailed(final String key, View v, Throwable e) {
            if (!TextUtils.equals(requestedKey, key)) return;
            StackLog.w(FRAGMENT_TAG, "onBitmapReceivingFailed: " + e.toString());
            provider.removeOnBitmapReceiveListener(this);
          }
        });
        
        provider.requestBitmap(key, target);
      }
    };
  }
  
  /**
   * States are updated before the list is notified, so the rebound cells show the new states.
   */
  protected void refreshContent() {
    refreshTop100();
    refreshAll();
  }
  
  protected void refreshTop100() {
    updateThemeStates();
  }
  
  private void updateThemeStates() {
    int size = top100Provider.getContentList().size();
    // Only the first nine contents are re-checked, matching topRankCount; later items keep the
    // state the provider holds.
    for (int i = 0; i < 9 && i < size; i++) {
      ShopThemeContentModel model = top100Provider.getContentList().get(i);
      model.setState(ThemeStateChecker.checkThemeState(getActivity(), model.getPackageName()));
    }
  }
  
  protected void refreshAll() {
    notifyListChanged();
    
    bindBanners();
  }
  
  /**
   * Does nothing before onCreateView or after onDestroyView, when views is null.
   */
  private void notifyListChanged() {
    if (views != null) {
      views.getAdapter().notifyDataSetChanged();
    }
  }
  
  private void bindBanners() {
    // Returns until banner data exists; the banner provider's onReceived calls this again once
    // data arrives.
    if (bannerProvider.getBanners() == null) {
      return;
    }
    
    if (views != null) {
      final ShopBannerItem1Model topBanner = bannerProvider.getBanners().getTopBanner();
      // Each listener holds the banner model from the time of binding, and a later rebind replaces
      // it with the newer model.
      BannerHelper.setTopBanner(getActivity(), bannerImageLoader, topBanner, views.headerImage, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          performClickBanner(topBanner.getLinkType(), topBanner.getIdx(), topBanner.getLink());
        }
      }, transitionAttacher);
      
      final ShopBannerItem1Model bottomBanner = bannerProvider.getBanners().getBottomBanner();
      BannerHelper.setBottomBanner(getActivity(), bannerImageLoader, bottomBanner, views.footerImage, new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          performClickBanner(bottomBanner.getLinkType(), bottomBanner.getIdx(), bottomBanner.getLink());
        }
      }, transitionAttacher);
      
      // Middle banners are bound only after getView has shown the third row and set
      // views.middleView.
      if (views.middleView != null) {
        final ShopBannerItem2Model middleBanner = bannerProvider.getBanners().getMiddleBanner();
        BannerHelper.setMiddleBanners(getActivity(), bannerImageLoader, middleBanner, views.middleView, views.middleLeftImage, views.middleRightImage, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            performClickBanner(middleBanner.getLeftLinkType(), middleBanner.getIdx(), middleBanner.getLeftLink());
          }
        }, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            performClickBanner(middleBanner.getRightLinkType(), middleBanner.getIdx(), middleBanner.getRightLink());
          }
        }, transitionAttacher);
      }
    }
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that is not a StoreMainActivity throws a ClassCastException, which is logged; the
    // fragment then works without package-change refreshes.
    try {
      ((StoreMainActivity) activity).addPackageStateChangeListener(this);
    } catch (ClassCastException e) {
      StackLog.w(FRAGMENT_TAG, e.toString());
    }
  }
  
  @Override
  public void onDetach() {
    // The instanceof test matches onAttach, so only a listener that could have been added is
    // removed.
    if (getActivity() instanceof StoreMainActivity) {
      ((StoreMainActivity) getActivity()).removePackageStateChangeListener(this);
    }
    super.onDetach();
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.shop_fragment_top100, container, false);
    views = new LayoutHolder();
    views.listView = (ListView) root.findViewById(R.id.shopContentTop100MainListView);
    // Inflating with the list as parent but without attaching gives the header and footer the
    // list's layout params.
    views.headerView = (ViewGroup) inflater.inflate(R.layout.shop_view_banner_header_item, views.listView, false);
    views.headerImage = (ImageView) views.headerView.findViewById(R.id.shopContentBannerHeaderImageView);
    views.footerView = (ViewGroup) inflater.inflate(R.layout.shop_view_banner_footer_item, views.listView, false);
    views.footerImage = (ImageView) views.footerView.findViewById(R.id.shopContentBannerFooterImageView);
    views.bannerViews = LinkButtonsView.inflate(getActivity());
    
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    lp.bottomMargin = (int) CommonUtil.convertToPixel(getActivity(), R.dimen.store20_content_banner_footer_margin_top);
    // The link buttons go in at child index 1 of the footer, so the footer's first child stays
    // above them.
    views.footerView.addView(views.bannerViews.mRootPane, 1, lp);
    
    // Each layout change of the root schedules contentImageLoader.load() 100 ms later, so queued
    // images are drawn after the list settles.
    root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (contentImageLoader != null) {
          postDelayed(new Runnable() {
            @Override
            public void run() {
              contentImageLoader.load();
            }
          }, 100L);
        }
      }
    });
    // Adding the header and footer before setAdapter makes the ListView wrap the adapter, which
    // LayoutHolder.getAdapter relies on when it casts.
    views.listView.addHeaderView(views.headerView);
    views.listView.addFooterView(views.footerView);
    views.listView.setAdapter(new Top100Adapter());
    
    StackLog.v(FRAGMENT_TAG, "onCreateView.");
    
    return root;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // initialize creates the providers and loaders, which onStart's refreshContent and later
    // callbacks rely on.
    initialize();
    StackLog.v(FRAGMENT_TAG, "onActivityCreated.");
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Theme states are re-checked on each start, because themes may have been installed or applied
    // while the fragment was stopped.
    refreshContent();
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    
    contentImageLoader.clear();
    // With views null, provider callbacks that arrive later skip all view work.
    views = null;
    
    StackLog.v(FRAGMENT_TAG, "onDestroyView.");
  }
  
  @Override
  protected void onSelected() {
    super.onSelected();
    selected = true;
    
    View view = getView();
    if (view != null) {
      // Posting defers the load until the view's pending work, such as layout, has run.
      view.post(new Runnable() {
        @Override
        public void run() {
          contentImageLoader.load();
        }
      });
    }
    
    // Contents are requested only when none are held yet, while banners and links are requested on
    // every selection.
    if (top100Provider != null && top100Provider.getContentList().size() == 0) {
      top100Provider.requestData();
    }
    captureBanners(bannerProvider.getBanners());
    requestBanners(ShopBannerItem1Model.BannerWhere.NORMAL, bannerProvider);
    
    getLinkProvider().requestData();
    
    StackLog.v(FRAGMENT_TAG,
        String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.",
            getCategory().getParentTab().ordinal(),
            getCategory().getPosition()));
  }
  
  @Override
  protected void onDeselected() {
    super.onDeselected();
    selected = false;
    // The footer is hidden while deselected, and onLinkDataChanged shows it again only when
    // selected is true.
    if (views != null && views.footerView != null) {
      views.footerView.setVisibility(View.GONE);
    }
  }
  
  @Override
  protected void onLinkDataChanged() {
    super.onLinkDataChanged();
    if (views != null) {
      // The link buttons are rebound first, then the footer's visibility follows the current
      // selection.
      LinkButtonsView.bindView(getActivity(), bannerImageLoader, getLinkProvider().getLeftLinkModel(), getLinkProvider().getRightLinkModel(), views.bannerViews, transitionAttacher);
      if (selected) {
        views.footerView.setVisibility(View.VISIBLE);
      } else {
        views.footerView.setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  public void onPackageInstallationStateChanged(String packageName) {
    // The listener is registered in onAttach, before initialize creates top100Provider, so package
    // events in that gap are ignored instead of refreshing with no provider.
    if (top100Provider != null) {
      refreshContent();
    }
  }
}
