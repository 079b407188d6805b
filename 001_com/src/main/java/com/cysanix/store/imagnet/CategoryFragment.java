/*
 * Base class for the store's category tab fragments. newInstance maps a sequential position to a
 * concrete subclass by category type, stores the position in the arguments and registers a weak
 * reference in a static set. initialize resolves the category and, under a lock, sets up the
 * bitmap provider, link provider and handler that all instances share. Tab events from
 * StoreMainActivity are turned into onSelected or onDeselected. Link responses are fanned out to
 * every live fragment's onLinkDataChanged. The banner helpers save indexes to BannerIndexStore and
 * send them back with each banner request.
 */
package com.cysanix.store.imagnet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.cysanix.store.StoreMainActivity;
import com.cysanix.store.bannerindex.BannerIndexStore;
import com.cysanix.store.bannerindex.BannerIndexStore.BannerPosition;
import com.cysanix.store.common.util.CommonUtil;
import com.cysanix.store.model.item.ShopBannerItem1Model;
import com.cysanix.store.model.response.ShopBannerResponseModel;
import com.cysanix.store.model.response.ShopLinkButtonResponseModel;
import com.cysanix.store.others.StatisticsSender;
import com.cysanix.store.others.StatisticsSender.StatisticsType;
import com.cysanix.store.receiver.ShopBannerDataProvider;
import com.cysanix.store.receiver.ShopLinkDataProvider;
import com.cysanix.store.tab.CategoryGroup;
import com.cysanix.store.tab.CategoryTab;
import com.cysanix.store.tab.CategoryType;
import com.cysanix.store.tab.TabEventListener;

import dravonia.yatoyato.ennlibs.cache.AndroidFileCacheDirectory;
import dravonia.yatoyato.ennlibs.cache.BitmapCacheManager;
import dravonia.yatoyato.ennlibs.core.log.StackLog;
import dravonia.yatoyato.ennlibs.provide.bitmap.DrawingViewWork;
import dravonia.yatoyato.ennlibs.provide.bitmap.RemoteBitmapProvider;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;


public abstract class CategoryFragment extends Fragment implements TabEventListener
{
	private static final String TAG = CategoryFragment.class.getSimpleName();
	/**
	 * Guards the setup of the static providers and handler when several fragments initialize.
	 */
	private static final Object lock = new Object();
	
	
	private static RemoteBitmapProvider bitmapProvider;
	private static ShopLinkDataProvider linkProvider;
	private static Handler handler;
	
	/**
	 * Fades each loaded bitmap in from transparent over 200 ms. The view passed in must be an
	 * ImageView for the cast to succeed.
	 */
	protected static final DrawingViewWork.BitmapAttachable transitionAttacher = 
			new DrawingViewWork.BitmapAttachable() {
				
				@Override
				public void onAttachBitmap(Bitmap $bitmap, View $view) {
					TransitionDrawable drawable = new TransitionDrawable(new Drawable[] { 
							new ColorDrawable(Color.TRANSPARENT), 
							new BitmapDrawable($view.getResources(), $bitmap) 
							});
					
					((ImageView)$view).setImageDrawable(drawable);
					drawable.startTransition(200);
				}
			};
	
	public static CategoryFragment newInstance(int $position) {
		Bundle b = new Bundle();
		CategoryFragment fragment = createFragment($position);
		b.putInt("KEY_BUNDLE_POSITION", $position);
		fragment.setArguments(b);
		// Weak references keep the registry from holding destroyed fragments. Cleared entries are
		// removed the next time link data arrives.
		liveFragments.add(new WeakReference<CategoryFragment>(fragment));
		return fragment;
	}

	private CategoryTab currentCategory;
	protected void initialize() {
		// The position must be the one newInstance stored, so the same category is resolved here
		// as in createFragment.
		currentCategory = CategoryGroup.getSequentialCategoryTab(getArguments().getInt("KEY_BUNDLE_POSITION"));
		synchronized (lock) {
			final Context context = getActivity().getApplicationContext();
			if (context == null) {
				getActivity().finish();
			}
			// The providers are built only on the first call and reused after that. The handler,
			// however, is replaced on every call and is bound to the calling thread's looper.
			bitmapProvider = createBitmapProvider(context); 
			linkProvider = createLinkDataProvider(context);
			handler = new Handler();
		}
	}
	
	private RemoteBitmapProvider createBitmapProvider(Context $context) {
		// The file cache directory is named "Bitmap" and sized at 1024 * 1024 * 100 = 104,857,600
		// bytes.
		return bitmapProvider == null ? 
				new RemoteBitmapProvider(
						new BitmapCacheManager(
								0.5f,
								new AndroidFileCacheDirectory("Bitmap", 1024 * 1024 * 100, $context)), $context
						) 
				: bitmapProvider;
	}
	
	private ShopLinkDataProvider createLinkDataProvider(Context $context) {
		return linkProvider == null ? 
				new ShopLinkDataProvider($context) {
					private final String tag = TAG + "." + ShopLinkDataProvider.class.getSimpleName(); 
					@Override
					protected void onReceived(final ShopLinkButtonResponseModel $response) {
						super.onReceived($response);
						// CopyOnWriteArraySet iterates over a snapshot, so removing a cleared
						// reference inside this loop is allowed.
						for (WeakReference<CategoryFragment> e : liveFragments) {
							CategoryFragment fragment = e.get();
							if (fragment == null) {
								liveFragments.remove(e);
							} else {
								fragment.onLinkDataChanged();
							}
						}
						StackLog.i(tag, "onReceived.");
					};
					@Override
					protected void onFailed(Throwable $t) {
						super.onFailed($t);
						StackLog.e(tag, "onFailed", $t);
					}
				} 
				: linkProvider;
	}
	
	protected void onLinkDataChanged() {
	}

	private static CopyOnWriteArraySet<WeakReference<CategoryFragment>> liveFragments = new CopyOnWriteArraySet<WeakReference<CategoryFragment>>();

	@Override
	public void onAttach(Activity $activity) {
		super.onAttach($activity);
		try {
			((StoreMainActivity)$activity).addTabStateChangeListener(this);	
		} catch (ClassCastException e) {
			StackLog.w(TAG, e.toString());
		}
	}
	
	@Override
	public void onDetach() {
		if (getActivity() instanceof StoreMainActivity) {
			((StoreMainActivity)getActivity()).removeTabStateChangeListener(this);
		}
		super.onDetach();
	}
	
	@Override
	public void onTabStateChanged(int $mainTabPosition, int $categoryPosition, boolean $isSelected) {
		// Any event that is not a selection of exactly this parent tab and position calls
		// onDeselected. A fragment can therefore receive onDeselected many times in a row.
		if ($isSelected && $mainTabPosition == currentCategory.getParentTab().ordinal()
				&& $categoryPosition == currentCategory.getPosition()) {
			onSelected();
		}
		else {
			onDeselected();
		}
	}
	
	protected void onSelected() {}
	
	protected void onDeselected() {}

	@Override
	public void onTabDuplicatingClicked(int $mainTabPosition, int $categoryPosition) {
	}

	private static CategoryFragment createFragment(int $position) {
		CategoryFragment fragment;
		final CategoryType category = CategoryGroup.getSequentialCategoryTab($position).getType();
		switch (category) {
		case RECOMMEND:
			fragment = new ShopRecommendFragment();
			break;
			
		case TOP100:
			fragment = new ShopTop100Fragment();
			break;

		case NEWEST:
			fragment = new ShopNewestFragment();
			break;

		case STEADY:
			// STEADY reuses the recommend fragment class.
			fragment = new ShopRecommendFragment();
			break;

		case WALLPAPER:
			fragment = new ImagnetFragment();
			break;
			
		case CARD:
			fragment = new CardCategoryFragment();
			break;
			
		case LOCKER:
			fragment = new ImagnetFragment2();
			break;

		default:
			StackLog.e(TAG, "createThis: Unknown category. position: " + $position);
			fragment = null;
			break;
		}
		return fragment;
	}
	
	protected void captureBanners(ShopBannerResponseModel $exposedData) {
		if ($exposedData != null) {
			BannerIndexStore store = BannerIndexStore.getInstance(getActivity());
			
			// The read index is the idx of the banner currently held, or -1 when there is none. -1
			// is also what BannerIndexStore returns for a key that was never saved.
			store.onBannerCaptured(getCategory(), 
					BannerPosition.TOP, 
					$exposedData.getTopLastExposedIdx(), 
					$exposedData.getTopBanner() == null ? -1 : $exposedData.getTopBanner().getIdx());
			
			store.onBannerCaptured(getCategory(), 
					BannerPosition.MIDDLE, 
					$exposedData.getMiddleLastExposedIdx(), 
					$exposedData.getMiddleBanner() == null ? -1 : $exposedData.getMiddleBanner().getIdx());
			
			store.onBannerCaptured(getCategory(), 
					BannerPosition.BOTTOM, 
					$exposedData.getBottomLastExposedIdx(), 
					$exposedData.getBottomBanner() == null ? -1 : $exposedData.getBottomBanner().getIdx());
		}
	}
	
	protected void requestBanners(ShopBannerItem1Model.BannerWhere $where, ShopBannerDataProvider $provider) {
		BannerIndexStore store = BannerIndexStore.getInstance(getActivity());
		
		// The six stored values are passed in a fixed order: exposed then read, for top, middle
		// and bottom.
		$provider.requestData($where,
				store.loadExposedIndex(getCategory(), BannerPosition.TOP),
				store.loadReadIndex(getCategory(), BannerPosition.TOP),
				store.loadExposedIndex(getCategory(), BannerPosition.MIDDLE),
				store.loadReadIndex(getCategory(), BannerPosition.MIDDLE),
				store.loadExposedIndex(getCategory(), BannerPosition.BOTTOM),
				store.loadReadIndex(getCategory(), BannerPosition.BOTTOM));
	}
	
	public void performClickBanner(ShopBannerItem1Model.BannerLinkType $linkType, long $idx, String $link) {
		
		// MarketDetail and REG_URL open the same market detail screen. Any other link type opens
		// nothing, but a statistic is still sent below.
		switch ($linkType) {
		
		case MarketSearch:
			CommonUtil.callMarketSearch(getActivity(), $link);
			break;
		
		case MarketDetail:
		case REG_URL:
			CommonUtil.callMarketDetail(getActivity(), $link);
			break;
			
			
		case ETC_URL:
			CommonUtil.callWebView(getActivity(), $link);
			break;
			
		default:
			break;
		}
		
		// Clicks from the CARD category are reported as CARDBANNER, and clicks from every other
		// category as BANNER.
		StatisticsSender.sendStatisticsData(
				currentCategory.getType().equals(CategoryType.CARD) ? 
						StatisticsType.CARDBANNER : StatisticsType.BANNER, 
				$idx, 
				getActivity());
	}
	
	protected void postDelayed(Runnable $task, long $delayMsec) {
		// initialize must have run first, because it creates the handler.
		handler.postDelayed($task, $delayMsec);
	}
	
	public RemoteBitmapProvider getBitmapProvider() {
		return bitmapProvider;
	}
	
	public static ShopLinkDataProvider getLinkProvider() {
		return linkProvider;
	}

	public CategoryTab getCategory() {
		return currentCategory;
	}
}
