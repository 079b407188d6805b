package com.cysanix.cardviewer;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cysanix.cardviewer.activity.BaseActivity;
import com.cysanix.cardviewer.constant.StoreType;
import com.cysanix.cardviewer.controller.PageController;
import com.cysanix.cardviewer.custom.CustomLayout;
import com.cysanix.cardviewer.fragment.BaseFragment;
import com.cysanix.cardviewer.fragment.contents.CardContentsFragment;
import com.cysanix.cardviewer.fragment.mainmenu.MainMenuFragment;
import com.cysanix.cardviewer.fragment.support.CardDataHelper;
import com.cysanix.cardviewer.util.PrefStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The bridge between the card viewer and its host activity (cardviewer MainActivity): the views the
 * pages are drawn in (pager, indicator, side menu), the fragments run over the pages, the cover
 * progress, toasts, touch locks, and the host's settings (language, store, version, launch way).
 * The host makes one operator and hands it to PageController.initialize; it stays until the host
 * is destroyed.
 */
public class CardViewerOperator {
	/** The SIM operator whose store is T store (SK Telecom). */
	private static final String TSTORE_OPERATOR = "45005";
	private static final ArrayList<WeakReference<Activity>> sViewerActivities = new ArrayList<WeakReference<Activity>>();
	private static Application.ActivityLifecycleCallbacks sActivityTracker;

	private final FragmentActivity mActivity;
	private ProgressDialog mCoverProgress;
	private boolean mTouchLocked;
	private boolean mNeedReload;
	private boolean mSkipRefresh;
	private boolean mRecreateRequired;
	private boolean mRefreshExternalCard = true;
	private int mExternalCardCount;
	private int mAttachedCount;

	public CardViewerOperator(FragmentActivity activity) {
		mActivity = activity;
		trackViewerActivities(activity.getApplication());
	}

	// ---- static

	/** The mobile operator of the SIM (MCC+MNC), "" without one; saved preview state is kept per code. */
	public static String getOperatorCode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = tm == null ? null : tm.getSimOperator();
		return code == null ? "" : code;
	}

	/** The operator the card server keys its preview cards by (the SIM's MCC+MNC). */
	public static String getOperator(Context context) {
		return getOperatorCode(context);
	}

	/** Whether the viewer is running (its host has handed an operator to the page controller). */
	public static boolean isCardViewerEnabled(Context context) {
		return PageController.getInstance().getCardViewerOperator() != null;
	}

	/** The viewer runs in the launcher's process. */
	public static boolean isTwoProcessMode(Activity activity) {
		return false;
	}

	/** Whether this device lacks what the Drive backup needs; the stand-in Drive is always there. */
	public static boolean isNotSupported() {
		return false;
	}

	/** Closes the viewer's activities still open after the viewer has ended. */
	public static void finishRemainingActivities() {
		synchronized (sViewerActivities) {
			for (WeakReference<Activity> ref : sViewerActivities) {
				Activity activity = ref.get();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
			sViewerActivities.clear();
		}
	}

	private static synchronized void trackViewerActivities(Application application) {
		if (sActivityTracker != null || application == null) {
			return;
		}
		sActivityTracker = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof BaseActivity) {
					synchronized (sViewerActivities) {
						sViewerActivities.add(new WeakReference<Activity>(activity));
					}
				}
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				synchronized (sViewerActivities) {
					for (int i = sViewerActivities.size() - 1; i >= 0; i--) {
						Activity tracked = sViewerActivities.get(i).get();
						if (tracked == null || tracked == activity) {
							sViewerActivities.remove(i);
						}
					}
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		};
		application.registerActivityLifecycleCallbacks(sActivityTracker);
	}

	// ---- the host's views

	public Context getContext() {
		return mActivity;
	}

	/** The view holding the full-card indicator. */
	public View getIndicatorContainer() {
		return mActivity.findViewById(R.id.cardviewer_main_root);
	}

	/** The layout holding the pages; it shrinks aside when the side menu opens. */
	public CustomLayout getShrinkView() {
		return (CustomLayout) mActivity.findViewById(R.id.cardviewer_main_shrink);
	}

	/** The side menu's container. */
	public View getExpandView() {
		return mActivity.findViewById(R.id.cardviewer_main_side_menu);
	}

	/** Puts the main menu into the side menu's container, once. */
	public void prepareSideMenu() {
		FragmentManager fm = mActivity.getSupportFragmentManager();
		if (fm.findFragmentById(R.id.cardviewer_main_side_menu) == null) {
			fm.beginTransaction().add(R.id.cardviewer_main_side_menu, new MainMenuFragment()).commitNowAllowingStateLoss();
		}
	}

	/** Runs a screen (contents, editor, help ...) over the pages; back pops it. */
	public void runFragment(Fragment fragment) {
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.cardviewer_main_fragment, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	public void popFragment() {
		mActivity.getSupportFragmentManager().popBackStack();
	}

	/** Opens the card catalogue of the current home. */
	public void showCardStore() {
		PageController pageController = PageController.getInstance();
		if (pageController.getHomePageInstance() != null) {
			runFragment(new CardContentsFragment(pageController.getHomePageInstance()));
		}
	}

	/** Opens a web search, by voice when asked. */
	public void openInstantSearch(boolean voice) {
		Intent intent = voice ? new Intent(RecognizerIntent.ACTION_WEB_SEARCH) : new Intent(Intent.ACTION_WEB_SEARCH);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mActivity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			showToast(R.string.common_not_supported);
		}
	}

	/** Builds the pages again from scratch (the page controller starts over). */
	public void reload(boolean clearState) {
		PageController.getInstance().clear();
		mActivity.recreate();
	}

	/** Shows the home again with the current data. */
	public void reloadMainView() {
		PageController.getInstance().refresh();
	}

	public void resetData() {
		mExternalCardCount = 0;
		mRefreshExternalCard = true;
	}

	/** Runs the action behind a progress that covers the screen; dismissCoverProgress ends it. */
	public void showCoverProgress(final BaseFragment.BaseFragmentListener listener) {
		if (mCoverProgress == null || !mCoverProgress.isShowing()) {
			mCoverProgress = new ProgressDialog(mActivity);
			mCoverProgress.setCancelable(false);
			mCoverProgress.setMessage(mActivity.getString(R.string.common_dialog_loading));
			mCoverProgress.show();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.doAction();
				}
			}
		});
	}

	public void dismissCoverProgress() {
		if (mCoverProgress != null) {
			mCoverProgress.dismiss();
			mCoverProgress = null;
		}
	}

	public void executeAction(BaseFragment.BaseFragmentListener listener) {
		listener.doAction();
	}

	public void showToast(int resId) {
		Toast.makeText(mActivity, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
	}

	// ---- touches

	public void setActivateTouchEvent(boolean activate) {
		mTouchLocked = !activate;
		if (mActivity instanceof BaseActivity) {
			((BaseActivity) mActivity).setActivateTouchEvent(activate);
		}
	}

	public boolean isTouchEnabled() {
		return !mTouchLocked;
	}

	public boolean isTouchable() {
		return !mTouchLocked;
	}

	public boolean isTouchBlocked() {
		return mTouchLocked;
	}

	/** The standalone host leaves page swipes to the pager: no edge swipes of its own. */
	public boolean isMotionControlEnabled() {
		return false;
	}

	public boolean isRawTouchMode() {
		return false;
	}

	public boolean isLeftSwipeAllowed() {
		return true;
	}

	/** A swipe past the first or last page (the launcher host turns its own page then). */
	public void onEdgeSwipe(ViewGroup pager, int direction) {
	}

	public void onScrollingTouchReleased() {
	}

	// ---- the host's settings

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** T store on an SK Telecom SIM, Google Play otherwise. */
	public StoreType getStoreType() {
		return TSTORE_OPERATOR.equals(getOperatorCode(mActivity)) ? StoreType.TSTORE : StoreType.GOOGLE;
	}

	public StoreType getCurrentStoreType() {
		return getStoreType();
	}

	public String getVersionName() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppVersion() {
		return getVersionName();
	}

	/** How the viewer is opened from the launcher (the setting's index). */
	public void setLaunchWay(int launchWay, Activity activity) {
		PrefStore.Channel.COMMOM.put(activity, PrefStore.PrefKey.COMMON_LAUNCH_WAY.getKey(), launchWay);
	}

	public boolean isPolicyMenuHidden() {
		return false;
	}

	public boolean isStatusBarColorSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/** The host has no intro picture. */
	public boolean isIntroSkinShowing() {
		return false;
	}

	/** The number of cards installed on the device. */
	public int getHaveCardSize() {
		return CardDataHelper.getInstalledCardInfoList().size();
	}

	public void setExternalCardCount(int count) {
		mExternalCardCount = count;
	}

	public int getExternalCardCount() {
		return mExternalCardCount;
	}

	public boolean isRefreshExternalCard() {
		return mRefreshExternalCard;
	}

	public void setRefreshExternalCard(boolean refresh) {
		mRefreshExternalCard = refresh;
	}

	public void setRecreateRequired(boolean required) {
		mRecreateRequired = required;
	}

	public boolean isRecreateRequired() {
		return mRecreateRequired;
	}

	public void setNeedReload(boolean needReload) {
		mNeedReload = needReload;
	}

	public boolean isNeedReload() {
		return mNeedReload;
	}

	/** The next resume of the host skips refreshing the home (a card was just resized). */
	public void setSkipRefresh(boolean skipRefresh) {
		mSkipRefresh = skipRefresh;
	}

	public boolean isSkipRefresh() {
		return mSkipRefresh;
	}

	// ---- lifecycle of the screens over the pages

	public void onActivityCreated() {
	}

	public void onActivityDestroyed() {
	}

	public void onAttached() {
		mAttachedCount++;
	}

	public void onDetached() {
		mAttachedCount = Math.max(0, mAttachedCount - 1);
	}

	public void onContentsAttached() {
		onAttached();
	}

	public void onContentsDetached() {
		onDetached();
	}

	public void onShrinkNExpandStart() {
	}

	public void onShrinkNExpandEnd() {
	}
}
