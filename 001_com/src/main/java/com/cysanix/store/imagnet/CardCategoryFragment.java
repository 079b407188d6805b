/*
 * Shows the card category tab: a scroll view holding a top banner, the card boxes, a middle banner
 * pane placed among the boxes, a bottom banner and a link-button pane at the end. onCreateView
 * builds the view holder, and onActivityCreated then runs initialize, which creates the data
 * providers and image loaders. Each selection of the tab fetches card contents if none are held
 * yet, saves the current banner indexes, requests banners and requests link data. The provider
 * callbacks bind the results into the views while they exist. Card images load lazily on layout
 * change, when scrolling stops and on selection. Banner images are requested as soon as they are
 * offered.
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
import android.widget.ScrollView;

import com.cysanix.launcher.R;
import com.cysanix.store.boxview.BannerHelper;
import com.cysanix.store.boxview.BoxViewInflater;
import com.cysanix.store.boxview.LinkButtonsView;
import com.cysanix.store.boxview.MiddleBannerView;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.item.ShopBannerItem2Model;
import com.cysanix.store.model.item.ShopCardBoxModel;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.model.response.ShopCardContentsResponseModel;
import com.cysanix.store.receiver.ShopBannerDataProvider;
import com.cysanix.store.receiver.ShopCardContentsDataProvider;

import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.LazyImageLoader;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;
import dravonia.yatoyato.ennlibs.view.ObservableScrollView;

import java.util.List;

public class CardCategoryFragment extends CategoryFragment
{
	private static final String TAG = CardCategoryFragment.class.getSimpleName();
	
	private ShopCardContentsDataProvider cardContentsProvider;
	private ShopBannerDataProvider bannerProvider;
	
	private LazyImageLoader cardImageLoader;
	private LazyImageLoader bannerImageLoader;
	
	@Override
	protected void initialize() {
		super.initialize();
		
		// This must run after super.initialize, because the providers are built with
		// getCategory(), and that value is set by super.initialize.
		createLoaders();
		
		StackLog.i(TAG, String.format("initialize: position: %d, type: %s.", 
				getArguments().getInt("KEY_BUNDLE_POSITION"),
				getCategory().getType()));
	}
	
	private void createLoaders() {
		cardContentsProvider = new ShopCardContentsDataProvider(getCategory(), getActivity()) {
			private final String tag = TAG + "." + ShopCardContentsDataProvider.class.getSimpleName(); 
			@Override
			protected void onReceived(ShopCardContentsResponseModel response) {
				super.onReceived(response);
				// bindCardBoxes appends box views to the content pane without removing earlier
				// ones. Each successful response therefore adds another set of boxes.
				bindCardBoxes();
				StackLog.i(tag, "onReceive: Successed."); 
			}
			
			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				// Only a card-contents failure shows the network failure notice. A banner failure
				// below is only logged.
				CommonUtil.networkFail(getActivity());
				StackLog.e(tag, e); 
			}
			
		};
		bannerProvider = new ShopBannerDataProvider(getCategory(), getActivity()) {
			private final String tag = TAG + "." + ShopBannerDataProvider.class.getSimpleName(); 
			@Override
			protected void onReceived(ShopBannerResponseModel response) {
				super.onReceived(response);
				// Indexes are saved here only while the fragment is visible. Otherwise onSelected
				// saves them from getBanners() the next time this tab is selected.
				if (isVisible()) {
					captureBanners(response);
				}
				bindBanners();
				StackLog.i(tag, "onReceived: Successed."); 
			}
			
			@Override
			protected void onFailed(Throwable e) {
				super.onFailed(e);
				StackLog.e(tag, e); 
			}
		};
		// Card images are queued and fetched through the shared bitmap provider only when load()
		// is called.
		cardImageLoader = new LazyImageLoader() {
			@Override
			public void onLoading(String $url, DrawingViewWork $work) {
				super.onLoading($url, $work);
				getBitmapProvider().requestBitmap($url, $work);				
			}
		};
		// Banner images skip the load() queue. offer registers a listener and requests the bitmap
		// at once, so a banner appears without waiting for scroll or layout events.
		bannerImageLoader = new LazyImageLoader() {
			
			@Override
			public void onLoading(String $url, DrawingViewWork $work) {
			}

			@Override
			public void offer(String $url, DrawingViewWork $work) {
				final RemoteBitmapProvider bitmapProvider = getBitmapProvider();
				// This listener is one-shot. It removes itself after the received or failed
				// callback for its own URL, and then relayouts the scroll view for the new image
				// size.
				bitmapProvider.addOnBitmapReceiveListener(new RemoteBitmapProvider.OnBitmapReceiveListener() {
					
					@Override
					public void onBitmapReceived(String $imageUrl, Bitmap $bitmap, View $view) {
						if (!TextUtils.equals($url, $imageUrl)) return;
						// getActivity returns null once the fragment is detached. In that case the
						// relayout is skipped, but the listener is still removed.
						final Activity activity = getActivity();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// views becomes null in onDestroyView, so the scroll view may
									// be gone by the time this runnable runs.
									if (views != null && views.scrollView != null) {
										views.scrollView.requestLayout();
									}
								}
							});
						}
						bitmapProvider.removeOnBitmapReceiveListener(this);
					}

					@Override
					public void onBitmapReceivingFailed(String $imageUrl, View $forView, Throwable $error) {
						if (!TextUtils.equals($url, $imageUrl)) return;
						StackLog.w(TAG, "onBitmapReceivingFailed: " + $error.toString());
						bitmapProvider.removeOnBitmapReceiveListener(this);
					}
				});
				bitmapProvider.requestBitmap($url, $work);
			};
		};
	}
	
	private void bindCardBoxes() {
		
		if (views != null) {
			final List<ShopCardBoxModel> cardBoxes = cardContentsProvider.getCardBoxList();
			final int size = cardBoxes.size();
			
			// The middle banner is placed after at most the first two card boxes.
			int middleBannerPosition = 0;
			// middleBannerPosition ends at min(size, 2). With 0 boxes the middle pane goes to
			// index 0, with 1 box to index 1, and with 5 boxes to index 2, which is after the
			// second box.
			int itemCount = 0;
			for (int i = 0; i < size; i++) {
				
				++itemCount;
				if (itemCount <= 2) {
					middleBannerPosition = i + 1;
				}
				
				// Every box except the first gets layout params with the flag set to true, because
				// the flag is i != 0.
				views.contentPane.addView(
						BoxViewInflater.inflateCardBoxView(cardBoxes.get(i), getActivity(), cardImageLoader), 
						BoxViewInflater.createBoxLayoutParams(getActivity(), i != 0));
			}
			
			// The pane is removed before it is added because addView throws if the child already
			// has a parent. removeView does nothing when the pane is not yet a child.
			views.contentPane.removeView(views.middleBannerViews.mRootPane);
			views.contentPane.addView(views.middleBannerViews.mRootPane, 
					middleBannerPosition,
					BoxViewInflater.createBoxLayoutParams(getActivity(), true));
			
			views.contentPane.removeView(views.lowerBannerViews.mRootPane);
			// Added without an index, the link-button pane always goes after the last card box.
			views.contentPane.addView(views.lowerBannerViews.mRootPane, 
					BoxViewInflater.createBoxLayoutParams(getActivity(), true));
		}
	}
	
	private void bindBanners() {
		if (views != null) {
			final ShopBannerItem1Model topBanner = bannerProvider.getBanners().getTopBanner();
			
			// Each click listener keeps the banner model it was bound with. A later bindBanners
			// call replaces the listeners with new ones built from the new models.
			BannerHelper.setTopBanner(getActivity(), bannerImageLoader, topBanner, views.topBannerView, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					performClickBanner(topBanner.getLinkType(), topBanner.getIdx(), topBanner.getLink());
				}
			}, transitionAttacher);
			
			final ShopBannerItem1Model bottomBanner = bannerProvider.getBanners().getBottomBanner();
			
			BannerHelper.setBottomBanner(getActivity(), bannerImageLoader, bottomBanner, views.bottomBannerView, new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					performClickBanner(bottomBanner.getLinkType(), bottomBanner.getIdx(), bottomBanner.getLink());
				}
			}, transitionAttacher);

			final ShopBannerItem2Model middleBanner = bannerProvider.getBanners().getMiddleBanner();
			BannerHelper.setMiddleBanners(getActivity(), bannerImageLoader, middleBanner, 
					views.middleBannerViews.mRootPane,
					views.middleBannerViews.mLeftImageView, 
					views.middleBannerViews.mRightImageView,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							// The left and right middle clicks report the same middleBanner idx to
							// statistics but open different link types and links.
							performClickBanner(middleBanner.getLeftLinkType(), middleBanner.getIdx(), middleBanner.getLeftLink());
						}
					}, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							performClickBanner(middleBanner.getRightLinkType(), middleBanner.getIdx(), middleBanner.getRightLink());
						}
					}, transitionAttacher);
		}
	}
	
	private CardViews views;
	@Override
	public View onCreateView(LayoutInflater $inflater, ViewGroup $container, Bundle $savedInstanceState) {
		final View view = $inflater.inflate(R.layout.shop_fragment_card, $container, false);
		
		views = new CardViews();
		
		views.scrollView = (ScrollView)view.findViewById(R.id.shopContentCardRootScrollView);
		views.contentPane = (ViewGroup)view.findViewById(R.id.shopContentCardContentPane);
		views.topBannerView = (ImageView)view.findViewById(R.id.shopContentCardBannerTopImageView);
		views.bottomBannerView = (ImageView)view.findViewById(R.id.shopContentCardBannerBottomImageView);
		views.middleBannerViews = MiddleBannerView.inflate(getActivity());
		views.lowerBannerViews = LinkButtonsView.inflate(getActivity());
		
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View $v, int $left, int $top, int $right, int $bottom, int $oldLeft, int $oldTop, int $oldRight, int $oldBottom) {
				// The null check matters because onCreateView runs before onActivityCreated
				// creates the loaders, so early layout passes can arrive before cardImageLoader
				// exists. Loading is delayed by 100 ms through the shared handler.
				if (cardImageLoader != null) {
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							cardImageLoader.load();
						}
					}, 100);
				}
			}
		});
			
		( (ObservableScrollView)view ).setOnScrollChangeListener(new ObservableScrollView.OnScrollChangeListener() {
			
			// Images load when a scroll stops, not on each scroll step. The cast above requires
			// the layout's root view to be an ObservableScrollView.
			@Override
			public void onScrollStopped(int $x, int $y) {
				if (cardImageLoader != null) {
					cardImageLoader.load();
				}
			}
			
			@Override
			public void onScrollChanged(int $x, int $y, int $oldx,	int $oldy) {
			}
		});
		
		StackLog.v(TAG, "onCreateView.");
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle $savedInstanceState) {
		super.onActivityCreated($savedInstanceState);
		// initialize runs here because it needs getActivity(), and the views from onCreateView
		// already exist by this point.
		initialize();
		StackLog.v(TAG, "onActivityCreated.");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		cardImageLoader.clear();
		// Provider callbacks and image listeners that arrive after the view is destroyed find
		// views null and skip binding.
		views = null;
		

		StackLog.v(TAG, "onDestroyView.");
	}
	
	@Override
	protected void onSelected() {
		super.onSelected();
		View view = getView();
		if (view != null) {
			// post runs load after the messages already queued on the view, so any layout still
			// pending goes first.
			view.post(new Runnable() {
				@Override
				public void run() {
					cardImageLoader.load();
				}
			});
		}
			
			// Card contents are requested only while the held list is empty. Banners and link data
			// are requested on every selection.
			if (cardContentsProvider != null && cardContentsProvider.getCardBoxList().size() == 0) {
				
				cardContentsProvider.requestData();
			}
			// The banner indexes are saved before requestBanners reads them back from
			// BannerIndexStore and sends them with the new request. Reversing these two calls
			// would send the previous selection's values.
			captureBanners(bannerProvider.getBanners());
			
			requestBanners(ShopBannerItem1Model.BannerWhere.CARD, bannerProvider);

			// The link provider is shared by all category fragments. Its response reaches each
			// live fragment through onLinkDataChanged.
			getLinkProvider().requestData();

		StackLog.v(TAG, String.format("onSelectThis: mainTabPosition: %d, categoryPosition: %d.",
				getCategory().getParentTab().ordinal(),
				getCategory().getPosition()));
	}
	
	@Override
	protected void onLinkDataChanged() {
		super.onLinkDataChanged();
		
		if (views != null) {
			// The link buttons use bannerImageLoader, so their images are requested immediately
			// rather than on load().
			LinkButtonsView.bindView(getActivity(), bannerImageLoader, 
					getLinkProvider().getLeftLinkModel(), getLinkProvider().getRightLinkModel(), 
					views.lowerBannerViews, transitionAttacher);
		}
	}

	/**
	 * Holds this fragment's view references. It is rebuilt in each onCreateView and set to null in
	 * onDestroyView.
	 */
	private class CardViews {
		
		ScrollView scrollView;
		ViewGroup contentPane;
		ImageView topBannerView;
		ImageView bottomBannerView;
		MiddleBannerView middleBannerViews;
		LinkButtonsView lowerBannerViews;
	}
}
