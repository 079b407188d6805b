/*
 * Wraps the card content container from ContainerFactory, places its root view into the host
 * Activity's layout, and forwards data, scroll and lifecycle calls to it. The constructor sets up
 * Fresco, picks up a LauncherCallback when the Activity implements one, and decides single mode
 * from the app's package name. In single mode a MirrorBlurHelper over the host container draws the
 * blur behind detail screens. Otherwise blur, status bar and launcher queries go through the
 * LauncherCallback. The term and permission popups are built lazily and cached, with the list view
 * faded out while they show; onPageClose restores the list and drops the cache. onDestroy tears
 * everything down and nulls the activity, so the launch methods must not run after it.
 */
package com.lanritro.smartpage.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.manager.InstantSingletonManager;
import com.lanritro.smartpage.dataframework.network.RemoteDataHelper;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.common.AnalyticsEvents;
import com.lanritro.smartpage.viewer.common.SmartPageState;
import com.lanritro.smartpage.viewer.common.ViewerConstants;
import com.lanritro.smartpage.viewer.contents.ContentsControl;
import com.lanritro.smartpage.viewer.contents.SmartPageContents;
import com.lanritro.smartpage.viewer.contents.card.Card;
import com.lanritro.smartpage.viewer.fortune.ActivityStack;
import com.lanritro.smartpage.viewer.fortune.ContainerFactory;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.image.ImagePipelineConfigFactory;
import com.lanritro.smartpage.viewer.popup.MirrorBlurHelper;
import com.lanritro.smartpage.viewer.popup.CommonPermissionPopup;
import com.lanritro.smartpage.viewer.popup.PopupDialogs;
import com.lanritro.smartpage.viewer.popup.TermPopup;
import com.lanritro.smartpage.viewer.device.AnimationUtil;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.util.SoftKeyUtil;

import java.util.Map;

/**
 * 스마트페이지 핵심 기능 클래스 단위별 View Wrapper<br>
 * Activity 내 화면구성에 꼭 필요한 View 단위 모듈들을 받아서 구성하는 역할을 한다. <br>
 * Activity 는 SmartPageView 생성을 통해서 각 View 단위 모듈들을 SmartPageView 의 생명주기와 데이터 처리 결과에 따라
 * 처리되도록 해야 한다.
 * 
 */
@SuppressWarnings({"deprecation"})
public class SmartPageView implements CardContainerCallback {

	// Finds views inside the container's root on first request and caches them. Lookups go through
	// the outer contentContainer's root view, so a holder must only be built after the container
	// exists.
	private final class ViewHolder {

		private final View rootView;
		private SwipeRefreshLayout swipeRefreshLayout;
		private View circleImageView;
		private View contentListView;

		public ViewHolder(View rootView) {
			this.rootView = rootView;
		}

		public SwipeRefreshLayout getSwipeRefreshLayout() {
			// Only a found view is cached; a null result is searched again on the next call.
			if (swipeRefreshLayout == null) {
				swipeRefreshLayout = (SwipeRefreshLayout) contentContainer.getRootView().findViewById(R.id.swipe_container);
			}
			return swipeRefreshLayout;
		}

		public View getCircleImageView() {
			if (circleImageView == null) {
				// The spinner child has no id, so it is matched by its runtime simple class name;
				// if several children match, the last one wins.
				SwipeRefreshLayout swipeRefresh = getSwipeRefreshLayout();
				if (swipeRefresh != null) {
					int childCount = swipeRefresh.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View child = swipeRefresh.getChildAt(i);
						if ("CircleImageView".equals(child.getClass().getSimpleName())) {
							circleImageView = child;
						}
					}
				}
			}
			return circleImageView;
		}

		public View getContentListView() {
			if (contentListView == null) {
				contentListView = contentContainer.getRootView().findViewById(R.id.smartpage_listview);
			}
			return contentListView;
		}

		/**
		 * Not cached: it is searched under the list view on every call, so the result tracks
		 * whether an error title is present right now.
		 */
		public View getNetworkErrorTitleView() {
			View view = getContentListView().findViewById(R.id.main_title);
			return view;
		}
	}

	private Activity activity;
	// True only when the code runs in the viewer's own package; this decides whether blur is local
	// (MirrorBlurHelper) or delegated to the launcher.
	private boolean singleMode;

	private ContentsControl contentContainer;

	private MirrorBlurHelper mirrorBlurHelper;
	private ViewGroup containerParent;

	private LauncherCallback launcherCallback = null;

	private ViewHolder views;

	private Context appContext;

	// Set by callers and read by isConditionToPreventSwipingToLauncher; the result for request
	// code 39320 clears it.
	private boolean preventSwipingToLauncher;

	private TermPopup termPopup;

	private CommonPermissionPopup permissionPopup;

	// True only for the duration of the forwarding call in startContainerScroll, so it reads true
	// only when queried from inside that call.
	private boolean moveToLauncher;

	public SmartPageView(Context context) {
		appContext = context.getApplicationContext();
		// The context must be an Activity, or this cast throws ClassCastException.
		activity = (Activity) context;
		Fresco.initialize(context, ImagePipelineConfigFactory.getOkHttpImagePipelineConfig(appContext));
		if (activity instanceof LauncherCallback) {
			launcherCallback = (LauncherCallback) activity;
			LauncherBridge.getInstance().setILauncherCallback(
					(LauncherCallback) activity);
		}

		singleMode = "com.lanritro.smartpage.viewer".equals(appContext
				.getPackageName());

		// for main
		contentContainer = ContainerFactory.getContainer(
				ViewerConstants.CONTAINER_TYPE, this);
		// Must follow container creation, since the holder's getters read contentContainer.
		views = new ViewHolder(contentContainer.getRootView());
		
		addSoftKeySpacer();
	}

	public Context getContext() {
		return appContext;
	}

	public Activity getActivity() {
		return activity;
	}

	public boolean isSingleMode() {
		return singleMode;
	}

	public boolean isMoveToLauncher() {
		return moveToLauncher;
	}

	public void setContainerVisibility(final boolean visibility) {
		setContainerVisibility(visibility, null);
	}

	// Visibility is switched at once and the 200 ms fade then runs with cb handed to
	// AnimationUtil; the popup launchers show their popup through cb. If the list view is not
	// found, nothing runs and cb is never called.
	public void setContainerVisibility(final boolean visibility, final SimpleActionListener cb) {
		View listView = views.getContentListView();
		if (listView != null) {
			listView.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
			if (!visibility) {
				AnimationUtil.showFadeOut(listView, cb, 200L);
			} else {
				AnimationUtil.showFadeIn(listView, cb, 200L);
			}
		}
	}

	private boolean isCircleImageShowing() {
		View target = views.getCircleImageView();
		if (target != null) {
			// The spinner counts as showing when its bottom edge lies below its vertical padding.
			// Example: bottom 40 with paddings 0 and 0 gives 40 > 0, so it is showing; a spinner
			// parked at bottom 0 is not.
			int diff = target.getBottom() - target.getPaddingTop() - target.getPaddingBottom();
			return diff > 0;
		}
		return false;
	}
	
	public boolean isConditionToPreventSwipingToLauncher() {
		// Any single condition is enough to block swiping: a visible refresh spinner, the manual
		// flag, or a game in progress.
		return isCircleImageShowing()
				|| isPreventSwipingToLauncher()
				|| SmartPageState.INSTANCE.isPlayingGame();
	}

	private TermPopup getTermPopup() {
		if (termPopup == null) {
			termPopup = new TermPopup(activity, this, ViewerConstants.PAGE_REQ_ID_SP_TERM);
		}
		return termPopup;
	}

	// requestCode and permissionList only matter when the popup is first built. Its app-settings
	// action closes the popup.
	private CommonPermissionPopup getPermissionPopup(final int requestCode, final String[] permissionList) {
		if (permissionPopup == null) {
			permissionPopup = new CommonPermissionPopup(activity, this, ViewerConstants.PAGE_REQ_ID_SP_PERMISSION, requestCode, permissionList);
			permissionPopup.setonLaunchAppSettings(new CommonPermissionPopup.PermissionPageListener() {
				@Override
				public void doAction() {
					closePermissionScreen();
				}
			});
		}
		return permissionPopup;
	}

	private void clearTermPopup() {
		termPopup = null;
	}

	private void clearPermissionPopup() {
		permissionPopup = null;
	}

	public View getContentListView() {
		return views.getContentListView();
	}

	// Runs once per root view: it is skipped while the root already has a parent. In single mode
	// the root is appended to the container, which also hosts the blur. Otherwise it is inserted
	// at index 0, beneath existing children, and the container's parent is kept.
	public void attachView(ViewGroup container) {
		View view = contentContainer.getRootView();
		if (container != null && view != null && view.getParent() == null) {
			if (singleMode) {
				containerParent = container;
				containerParent.addView(view);
				mirrorBlurHelper = new MirrorBlurHelper(appContext, containerParent);
			} else {
				containerParent = (ViewGroup) container.getParent();
				container.addView(view, 0);
			}
		}
	}

	/**
	 * 초기 데이터를 로딩 한다.
	 */
	public void loadPresetData() {
		contentContainer.loadPresetData();
	}

	// Both detail results hide the blur shown by the matching launch method. 39320 brings the list
	// back and re-allows swiping. Other codes are ignored.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ViewerConstants.REQUEST_CODE_WEATHER_DETAIL) {
			if (singleMode) {
				if (mirrorBlurHelper != null) {
					mirrorBlurHelper.hideMirrorBlurFastly();
				}
			} else {
				if (launcherCallback != null) {
					launcherCallback.hideCurrentBlurWallpaper();
				}
			}
		} else if (requestCode == 39320) {
			setContainerVisibility(true);
			setPreventSwipingToLauncher(false);
		} else if (requestCode == ViewerConstants.REQUEST_FORTUNE_DETAIL) {
			if (singleMode) {
				if (mirrorBlurHelper != null) {
					mirrorBlurHelper.hideMirrorBlurFastly();
				}
			} else {
				if (launcherCallback != null) {
					launcherCallback.hideCurrentBlurWallpaper();
				}
			}
		}
	}

	public void onDestroy() {
		if (singleMode && mirrorBlurHelper != null) {
			mirrorBlurHelper.clearResource();
		}
		
		// Remote control
		RemoteDataHelper.getInstance(appContext).cancelAllRequest();
		// Contents Clear 
		if (InstantSingletonManager.isInstanceExist()) {
			InstantSingletonManager.getInstane().clearAll();
			InstantSingletonManager.clear();
		}
		// Contents Container 
		contentContainer.release();
		
		// DataFramework 해제
		SPDataFramework.getInstance(appContext).cancelUpdateLocation();
		SPDataFramework.getInstance(appContext).release();
		SPDataFramework.getInstance(appContext).destroy();
		
		activity = null;
	}

	public void adjustUpperLayerFadeEffect(float progress) {
		contentContainer.adjustUpperLayerFadeEffect(progress);
	}

	public void setScrollYToTop() {
		contentContainer.setScrollYToTop();
	}

	public void refreshData(int startPos) {
		contentContainer.refreshData(startPos);
	}

	public void setCurrentStatusBarCoverAlpha() {
		contentContainer.setCurrentStatusBarCoverAlpha();
	}

	public void resetCurrentStatusBarCoverAlpha() {
		contentContainer.resetCurrentStatusBarCoverAlpha();
	}

	// 날씨 카드 이벤트 실행 함수
	public void launchWeatherDetailScreen(Card card) {
		final Context context = getContext();
		// Without mobile data or Wi-Fi, only the blocking dialog is shown and no screen is
		// launched.
		if (!NetworkStatusUtil.use3GnWifi(context)) {
			PopupDialogs.showNetworkBlockingDlg(this);
		} else {
			if (singleMode) {
				if (mirrorBlurHelper != null) {
					// A tap during a running blur motion is dropped entirely, including logging.
					// With no helper or callback, the screen launches without blur.
					if (mirrorBlurHelper.isMotionActivating()) {
						return;
					}
					mirrorBlurHelper.showMirrorBlur();
				}
			} else {
				if (launcherCallback != null) {
					if (launcherCallback.isBlurMotionActivating()) {
						return;
					}
					launcherCallback.showCurrentBlurWallpaper(2);
				}
			}
			IntentLauncher.launchWeatherDetailActivity(activity);
			
			if (card != null) {
				// The event name comes from the card's simple class name; "SmartPage_Use" is
				// logged on every launch, with or without a card.
				LauncherBridge.getInstance().sendLogEvent(AnalyticsEvents.getEventName(card.getClass().getSimpleName()), true);
			}  
			LauncherBridge.getInstance().sendLogEvent("SmartPage_Use");
		}
	}
	
	// 날씨 카드 이벤트 실행 함수
	public void launchWeatherDetailScreen() {
		launchWeatherDetailScreen(null);
	}

	public void launchSmartPageTermScreen() {
		// Closing the permission popup first keeps the two popups from showing together. The term
		// popup appears only through the fade-out callback and is skipped if already showing.
		closePermissionScreen();
		if (!getTermPopup().isShowing()) {
			setContainerVisibility(false, new SimpleActionListener() {
				@Override
				public void doAction() {
					getTermPopup().show();
				}
			});
		}
	}
	
	public boolean isShowPermissionScreenPreviously() {
		return Prefs.PrefStore.COMMON.getBooleanValue(appContext, Prefs.PrefKey.IS_SHOW_PREMISSION_UI.key());
	}

	public void launchPermissionScreen(final String[] permissionList, final int requestCode) {
		if (launcherCallback != null) {
			// The launcher's own permission page and the term popup are both dismissed before this
			// one may show.
			launcherCallback.hidePermissionPage();
		}
		closeSmartPageTermScreen();

		// Null or empty lists give false, so no popup. Example: ["A","B"] with A granted and B not
		// sets the flag at i=1 and stops.
		boolean anyHasNoPermission = (permissionList != null && permissionList.length != 0);
		if (anyHasNoPermission) {
			anyHasNoPermission = false;
			for (int i=0; i<permissionList.length; i++) {
				String permission = permissionList[i];
				if (!PermissionUtil.isEnalbedPermission(appContext, permission)) {
					anyHasNoPermission = true;
					break;
				}
			}
		}
		// The first CommonPermissionPopup is cached. Later request codes and permission lists are
		// ignored until onPageClose clears the cache.
		if (anyHasNoPermission && !getPermissionPopup(requestCode, permissionList).isShowing()) {
			setContainerVisibility(false, new SimpleActionListener() {
				@Override
				public void doAction() {
					getPermissionPopup(requestCode, permissionList).show();
				}
			});
		}
	}

	public void closePermissionScreen() {
		if (permissionPopup != null && permissionPopup.isShowing()) {
			permissionPopup.close();
		}
	}

	public void closeSmartPageTermScreen() {
		if (termPopup != null && termPopup.isShowing()) {
			termPopup.close();
		}
	}

	public boolean isMainPageForeground() {
		// Not a pure query. When tracked upper activities exist or the spinner is showing, all
		// tracked activities are closed and false is returned. True means nothing had to be
		// closed.
		boolean alreadyShowing = (ActivityStack.getInstance().isExist()) ? true : isCircleImageShowing();

		boolean needToCloseActivities = alreadyShowing;
		if (needToCloseActivities) {
			ActivityStack.getInstance().closeAll();
		}
		return !needToCloseActivities;
	}

	public void clearUpperMainPage() {
		ActivityStack.getInstance().popNFinish();
	}

	public void setPreventSwipingToLauncher(boolean prevent) {
		preventSwipingToLauncher = prevent;
	}

	public boolean isPreventSwipingToLauncher() {
		return preventSwipingToLauncher;
	}

	public void loadContextData() {
		contentContainer.loadContextData();
	}

	public void loadContentData(boolean init) {
		contentContainer.loadContentData(init);
	}

	public void clearContextData() {
		contentContainer.clearContextData();
		
		// Remote control
		RemoteDataHelper.getInstance(appContext).cancelAllRequest();
	}

	public void clearContentData() {
		contentContainer.clearContentData();
	}
	
	/**
	 * 로딩된 컨텐츠 데이터가 없거나, 네트워크 에러를 체크하는.
	 */
	public boolean isEmptyContentsOrNetworkOff() {
		// True when the container reports no content or an error title view currently sits in the
		// list.
		return contentContainer.isEmptyContent() || views.getNetworkErrorTitleView() != null;
	}

	public void resetUI() {
		// Re-enables pull-to-refresh and stops any spinner, changing each only when needed.
		SwipeRefreshLayout swipeRefresh = views.getSwipeRefreshLayout();
		if (swipeRefresh != null) {
			if (!swipeRefresh.isEnabled()) {
				swipeRefresh.setEnabled(true);
			}
			if (swipeRefresh.isRefreshing()) {
				swipeRefresh.setRefreshing(false);
			}
		}
	}
	
	public void startContainerScroll(ViewGroup view, int velocityX) {
	    //! swipe부분에 대한 디스패칭처리
		moveToLauncher = true;
		if (launcherCallback != null) {
			launcherCallback.startContainerScroll(view, velocityX);
		}
		moveToLauncher = false;
	}

	public void awakeLauncerTouchEvent() {
		if (launcherCallback != null) {
			launcherCallback.awakeLauncerTouchEvent();
		}
	}

	// Without a launcher callback this defaults to false; isStatusBarVisible defaults to true and
	// isShowSmartPage to false.
	public boolean isLauncherLooping() {
		boolean result = false;

		if (launcherCallback != null) {
			result = launcherCallback.isLauncherLooping();
		}

		return result;
	}

	public Drawable getCurrentAppIcon(String launcherPackage) {
		Drawable icon = null;
		if (launcherCallback != null) {
			icon = launcherCallback.getCurrentAppIcon(launcherPackage);
		}
		// Falls back to the data framework's icon when there is no callback or it returns null.
		if (icon == null) {
			SPDataFramework dataFramework = SPDataFramework.getInstance(appContext);
			icon = dataFramework.getAppIcon(launcherPackage);
		}
		return icon;
	}

	public boolean isStatusBarVisible() {
		boolean result = true;
		if (launcherCallback != null) {
			result = launcherCallback.isStatusBarVisible();
		}
		return result;
	}

	public boolean isShowSmartPage() {
		boolean isSmartPageShowing = false;

		if (launcherCallback != null) {
			isSmartPageShowing = launcherCallback.isShowSmartPage();
		}

		return isSmartPageShowing;
	}

	@Override
	public ViewGroup getCardContainerView() {
		return (ViewGroup) this.contentContainer.getRootView();
	}

	@Override
	public void onPageClose(int ctrlId, Activity originActivity) {
		// On either close the list is shown again and the cached popup dropped, so the next launch
		// builds a fresh one with new arguments. A term close also records the agree-UI check
		// time. Other ids are ignored.
		switch (ctrlId) {
		case ViewerConstants.PAGE_REQ_ID_SP_TERM:
			if (launcherCallback != null) {
				launcherCallback.setAgreeUiCheckTime();
			}
			setContainerVisibility(true);
			clearTermPopup();
			break;
			
		case ViewerConstants.PAGE_REQ_ID_SP_PERMISSION:
			setContainerVisibility(true);
			clearPermissionPopup();
			break;
		}
	}

	public void sendLogEvent(String eventId, Map<String, ?> params) {
		// Events with an empty id or null params are dropped before logging. They reach the data
		// framework only when a launcher callback exists and reports agreement.
		if (Utils.isEmptyString(eventId) || params == null) {
			return;
		}
		Log.i("SPViewer", "@@@@@ [sendLogEvent] eventId : " + eventId);
		Log.i("SPViewer", "@@@@@ [sendLogEvent] params : " + params.toString());

		if (launcherCallback != null) {
			boolean isAgreed = launcherCallback.isAgreed();
			if (isAgreed) {
				SPDataFramework dataFramework = SPDataFramework.getInstance(appContext);
				dataFramework.logEvent(eventId, params);
			}
		}
	}

	// Same agreement gate as sendLogEvent: no callback or no agreement means no update.
	public void updateAirLogDau() {
		if (launcherCallback != null) {
			boolean isAgreed = launcherCallback.isAgreed();
			if (isAgreed) {
				SPDataFramework dataFramework = SPDataFramework.getInstance(appContext);
				dataFramework.updateAirLogDau();
			}
		}
	}
	
	public void testChangeContents() {
		// Requires the container from ContainerFactory to be a SmartPageContents.
		if (contentContainer != null) {
			((SmartPageContents) contentContainer).testChangeContents();
		}
	}

	/*
	* 스마트페이지 설정 화면을 표시한다.
	* */
	public void launchSmartPageSettingsScreen() {
		// The list is hidden without a callback, and the settings screen starts at once.
		setContainerVisibility(false);
		IntentLauncher.launchSmartPageSettingsActivity(activity);
	}

	/*
	 * 포춘 카드 클릭-실행 함수
	 * */
	public void launchFortuneDetailScreen(String type, String cpCode) {
		// Same network and blur gating as the weather screen, but no analytics events are sent.
		final Context context = getContext();
		if (!NetworkStatusUtil.use3GnWifi(context)) {
			PopupDialogs.showNetworkBlockingDlg(this);
		} else {
			if (singleMode) {
				if (mirrorBlurHelper != null) {
					if (mirrorBlurHelper.isMotionActivating()) {
						return;
					}
					mirrorBlurHelper.showMirrorBlur();
				}
			} else {
				if (launcherCallback != null) {
					if (launcherCallback.isBlurMotionActivating()) {
						return;
					}
					launcherCallback.showCurrentBlurWallpaper(2);
				}
			}
			IntentLauncher.launchFortuneDetailActivity(activity, type, cpCode);
		}
	}

	private void addSoftKeySpacer() {
		ViewGroup rootView = (ViewGroup) contentContainer.getRootView();
		// On devices with soft keys, a full-width view as tall as the soft key bar is pinned to
		// the bottom of the root. The root must accept RelativeLayout.LayoutParams.
		if (rootView != null && SoftKeyUtil.hasSoftKey(activity)) {
			View spacer = new View(appContext);
			// A fixed id lets the spacer be found in the root by id.
			final int id = 153621123;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					SoftKeyUtil.getSoftKeyHeight(activity));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			spacer.setLayoutParams(params);
			spacer.setId(id);
			rootView.addView(spacer);
		}
	}

}
