/*
 * Keeps a SmartPageView (the operator) and a two-page multi-space layer in step. The page-switch
 * listener turns idle and scrolling state changes into start, stop and complete callbacks. Those
 * callbacks reset blur effects, reload or clear smart-page data, and decide whether to show the
 * permission screen or the terms screen. Data refreshes run through SmartPageDataUpdateService,
 * and a lazily created SmartPageDataUpdateReceiver carries each result back to loadContentData.
 * The constructor registers this object with LauncherBridge. onDestroy unregisters it, stops the
 * background task and detaches the receiver, and attachView supplies the layer that paging needs.
 */
package com.cysanix.launcher.cardui.smartpage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.Launcher;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.cardui.CardPagedView;
import com.cysanix.launcher.cardui.MultiSpaceLayer;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecter;
import com.cysanix.launcher.cardui.smartpage.blur.BlurEffecterListener;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.cardui.smartpage.popup.PopupQueue;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.HomeEventLogger;
import com.lanritro.smartpage.dataframework.SPDataFramework;
import com.lanritro.smartpage.dataframework.util.NetworkStatusUtil;
import com.lanritro.smartpage.dataframework.util.PermissionUtil;
import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;
import com.lanritro.smartpage.viewer.LauncherBridge;
import com.lanritro.smartpage.viewer.LauncherCallback;
import com.lanritro.smartpage.viewer.SmartPageView;
import com.lanritro.smartpage.viewer.common.SmartPageState;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Drives the SmartPageView as page 0 of the multi-space layer, with the launcher as page 1. It
 * reacts to page scrolls, snaps between the pages, and starts background data updates. It is the
 * launcher's side of LauncherBridge, which the smart page's views call.
 */
public class SmartPageController implements LauncherCallback {
    /**
     * Page indices in the layer: the card page is 0 and the launcher page is 1. The page-switch
     * listener treats any start page other than 0 as the launcher.
     */
    private final int cardPageIndex = 0;
    private final int launcherPageIndex = 1;
    /**
     * Passed unchanged to every scroll callback; setMultiSpaceLayerDirection replaces it.
     */
    private int multiSpaceLayerDirection = 1;

    public SmartPageController(Context context, com.cysanix.launcher.cardui.controller.SmartPageController statusController) {
        this.context = context;
        operator = new SmartPageView(this.context);
        displayWidth = SmartPageUtils.getDisplayWidth(context);
        lock = new ReentrantReadWriteLock();
        this.cardStatus = statusController;
        // Registers this object with the bridge; onDestroy passes null here so the bridge stops
        // calling into a destroyed controller.
        LauncherBridge.getInstance().setILauncherCallback(this);
    }

    public boolean isCreated() {
        return created;
    }

    /** The smart page starts: its data is also refreshed in the background from now on (repeating alarm). */
    public void onStart() {
        created = true;
        SPDataFramework.getInstance(context).initBackgroundTask(null);
    }

    public void attachView(ViewGroup parent) {
        // Only a MultiSpaceLayer parent is kept. With any other parent the layer stays null, so
        // startContainerScroll returns false and awakeLauncerTouchEvent does nothing.
        if (parent instanceof MultiSpaceLayer) {
            layer = (MultiSpaceLayer) parent;
        }
        operator.attachView(parent);
        operator.loadPresetData();
    }

    public void onBackPressed() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        operator.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 100 is handled. The permission page closes whatever the user chose,
        // and agreement info is refreshed only if READ_PHONE_STATE ended up granted.
        if (requestCode == 100) {
            closePermissionPage();
            if (PermissionUtil.isEnalbedPermission(context, "android.permission.READ_PHONE_STATE")) {
                AgreementManager.refreshAgreementInfo(context);
            }
        }
    }

    public void closePermissionPage() {
        operator.closePermissionScreen();
    }

    public void onDestroy() {
        // Stopping the background task and clearing the receiver mean a refresh still running in
        // the service can no longer call loadContentData on this controller.
        operator.onDestroy();
        SPDataFramework.getInstance(context).stopBackgroundTask();
        if (dataUpdateReceiver != null) {
            dataUpdateReceiver.clear();
        }

        AgreeTransState.INSTANCE.clear();
        LauncherBridge.getInstance().setILauncherCallback(null);
    }

    public void setBlurEffecter(BlurEffecter blurEffecter) {
        this.blurEffecter = blurEffecter;
        // The argument is dereferenced at once, so null is not accepted; the listener forwards
        // each fade percent to the operator's upper layer.
        this.blurEffecter.setBlurEffecterListener(new BlurEffecterListener() {
            @Override
            public void adjustFadeEffect(float percent) {
                operator.adjustUpperLayerFadeEffect(percent);
            }
        });

    }

    public void setMultiSpaceLayerDirection(int direction) {
        this.multiSpaceLayerDirection = direction;
    }

    public SmartPageView getOperator() {
        return operator;
    }

    public CardPagedView.PageSwitchListener getMultiSpaceLayerPageSwitchListener() {
        return pageSwitchListener;
    }

    /**
     * Turns layer state changes into callbacks, with state 0 meaning idle and 1 scrolling. A
     * change from 0 to 1 records the page the drag began on, and the next change from 1 to 0
     * compares the final page with it. Example: a drag starts on page 0 and settles on page 1, so
     * onStopScrolledFromCardToLauncher and then onCompleteScrolledFromCardToLauncher run. Settling
     * back on 0 runs onCompleteScrolledFromCardToCard instead.
     */
    CardPagedView.PageSwitchListener pageSwitchListener = new CardPagedView.PageSwitchListener() {
        private int previousPage = -1;
        private int previousState = 0;
        @Override
        public void onPageSwitch(View newPage, int newPageIndex, int state) {
            if(previousState == 0 && state == 1){
                //Start scrolling
                previousPage = newPageIndex;
                if (previousPage == cardPageIndex) {
                    onStartScrolledFromCardToLauncher(multiSpaceLayerDirection);
                } else {
                    onStartScrolledFromLauncherToCard(multiSpaceLayerDirection);
                }
            } else if(previousState == 1 && state == 0){
                //Stop scrolling
                if(previousPage == cardPageIndex){
                    onStopScrolledFromCardToLauncher(multiSpaceLayerDirection);
                    //Stop scrolling page transfer
                    if(newPageIndex != previousPage){
                        onCompleteScrolledFromCardToLauncher(multiSpaceLayerDirection);
                    }else{
                        onCompleteScrolledFromCardToCard(multiSpaceLayerDirection);
                    }
                }else{
                    onStopScrolledFromLauncherToCard(multiSpaceLayerDirection);
                    //Stop scrolling page transfer
                    if(newPageIndex != previousPage){
                        onCompleteScrolledFromLauncherToCard(multiSpaceLayerDirection);
                    }else{
                        onCompleteScrolledFromLauncherToLauncher(multiSpaceLayerDirection);
                    }
                }
            }
            // Updated on every call, so repeated state 1 events during one drag start nothing new,
            // and a state other than 0 or 1 breaks the start and stop pairing.
            previousState = state;
        }
    };

    public void moveToLauncher(final MultiSpaceLayer layer) {
        // Only leaves the smart page when its main page is in front; while another smart-page
        // screen is in front the layer stays put.
        if(operator.isMainPageForeground()){
            // Move to Launcher
            snapLayerToPage(launcherPageIndex, layer);
        }
    }

    public void moveToSmartPage(final MultiSpaceLayer layer, boolean animation) {
        // Nothing happens without a blur effecter or while the current blur wallpaper is showing.
        // With animation, the snap is posted for the next animation frame with the layer's default
        // duration. Without it, snapLayerToPage waits 200 ms and then snaps over 150 ms.
        if (blurEffecter != null) {
            if (!blurEffecter.isShowCurrentBlurWallpaper()) {
                // Move to SmartPage
                if (animation) {
                    ViewCompat.postOnAnimation(layer, new Runnable() {
                        @Override
                        public void run() {
                            if (layer != null) {
                                layer.snapToPage(cardPageIndex);
                            }
                        }
                    });

                } else {
                    snapLayerToPage(cardPageIndex, layer);
                }
            }
        }
    }

    private void snapLayerToPage(final int viewpagerIndex, final MultiSpaceLayer layer) {
        if (layer != null) {
            // A null layer posts nothing; otherwise the snap is queued on the layer's animation
            // timeline rather than run at once.
            ViewCompat.postOnAnimationDelayed(layer, new Runnable() {
                @Override
                public void run() {
                    if (layer != null) {
                        layer.snapToPage(viewpagerIndex, 150);
                    }
                }
            }, 200);
        }
    }

    public static void restartPackageByForce() {
        // Kills the current process, so any state not yet saved is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void handleScrollTo(int scrollX, int scrollY) {

        float alpha = 1.0f;
        if (scrollX > 0 && scrollX < displayWidth) {
            alpha = 1.0f - ((float)scrollX /  (float)displayWidth);
        } else if (scrollX > displayWidth && scrollX < 2 * displayWidth) {
            alpha = ((float)(scrollX - displayWidth) / (float)displayWidth);
        } else if (scrollX > (-1 * displayWidth) && scrollX < 0) {
            alpha = 1.0f - ((float)Math.abs(scrollX) / (float)displayWidth);
        }
    }

    public void loadContentData(boolean forceLoading) {
        operator.loadContentData(forceLoading);
    }

    /**
     * True only when all four hold: the last update is old enough, the network is 3G or Wi-Fi, the
     * card UI is not showing, and the smart page UI is not already updating.
     */
    public boolean isConditionToUpdate() {
        boolean isCondition = false;
        boolean isLastUpdatedPassedSoLong = AgreementManager.isLastUpdateTimePassed(context);
        boolean isNetworkStatus3GOrWIFI = NetworkStatusUtil.use3GnWifi(context.getApplicationContext());
        boolean isVisibleCardUI = cardStatus.isShowCurrently();
        boolean isUpdatingData = SmartPageState.INSTANCE.isUpdatingDataInSPUI();

        isCondition = isLastUpdatedPassedSoLong && isNetworkStatus3GOrWIFI && !isVisibleCardUI && !isUpdatingData;
        return isCondition;
    }

    public void updateSPDFData() {
        // Created once and reused for every request; it posts through handler, so onReceiveResult
        // runs on that handler's thread.
        if (dataUpdateReceiver == null) {
            dataUpdateReceiver = new SmartPageDataUpdateReceiver(handler, this);
        }
        Intent intent = new Intent(context, SmartPageDataUpdateService.class);
        // ResultReceiver is Parcelable, so it travels in the intent extra and the service can
        // report back through it.
        intent.putExtra(SmartPageDataUpdateService.PARAM_RESULT_RECEIVER, dataUpdateReceiver);
        context.startService(intent);
    }

    public boolean isScrollingTLauncher() {
        return scrollingToLauncher;
    }

    public void resetChkScrollingTLauncherFlag() {
        scrollingToLauncher = false;
    }

    //Launcher <=> smartPage
    public void onStartScrolledFromCardToLauncher(int direction) {
        // Set at the start of a drag in either direction and cleared by every stop and complete
        // callback and by resetChkScrollingTLauncherFlag. It reads true only while a drag between
        // the pages is under way.
        scrollingToLauncher = true;
        operator.setCurrentStatusBarCoverAlpha();
    }

    public void onStartScrolledFromLauncherToCard(int direction) {
        scrollingToLauncher = true;
        // Context data is not reloaded while the smart page UI is already updating.
        if (!SmartPageState.INSTANCE.isUpdatingDataInSPUI()) {
            operator.loadContextData();
        }
    }

    public void onStopScrolledFromCardToLauncher(int direction) {
        scrollingToLauncher = false;
        operator.resetCurrentStatusBarCoverAlpha();
    }

    public void onStopScrolledFromLauncherToCard(int direction) {
        scrollingToLauncher = false;
    }

    public void onCompleteScrolledFromCardToLauncher(final int direction) {
        scrollingToLauncher = false;
        if (blurEffecter != null) {
            blurEffecter.resetFadeEffect();
        }

        boolean isMainPageForeground = operator.isMainPageForeground();
        // Exactly one path runs. If the UI is mid-update, it is reset. Otherwise, if the operator
        // reports empty contents or network off and 3G or Wi-Fi is available, a service refresh
        // starts. Otherwise context data is cleared, data is refreshed with argument 1 and the
        // list is scrolled to the top.
        if (SmartPageState.INSTANCE.isUpdatingDataInSPUI()) {
            operator.resetUI();
        } else if (operator.isEmptyContentsOrNetworkOff() && NetworkStatusUtil.use3GnWifi(context.getApplicationContext())) {
            updateSPDFData();
        } else {
            operator.clearContextData();
            operator.refreshData(1);
            operator.setScrollYToTop();
        }

        // Assumes context is the Launcher activity; any other Context throws ClassCastException
        // here.
        int page = ((Launcher) context).getWorkspace().getCurrentPage();
        ((Launcher) context).setUpdateGifIcon(page);
    }

    public void onCompleteScrolledFromLauncherToCard(final int direction) {
        scrollingToLauncher = false;

        // All pending popups are drained whenever the smart page is reached.
        if (PopupQueue.getInstance().hasItemInQueue()) {
            PopupQueue.getInstance().deQueueAllItem();
        }

        if (blurEffecter != null) {
            blurEffecter.showWallpaperMirrorViewUnconditionally();
        }

        //Permission 허용 관련 화면 노출 Logic
        String[] permittedList = PermissionUtil.getPermissionListForSmartPage(context);
        // A null result means no permission is missing. In that case, or when the permission page
        // was already called for 4096, the terms screen shows if AgreementManager allows it.
        // Otherwise the permission screen opens for just the missing permissions.
        String[] needPermission = SmartPageUtils.getDisabledPermissions(context, permittedList);
        if (needPermission == null) {
            if (AgreementManager.isConditionToShowAgeementUI(context)) {
                operator.launchSmartPageTermScreen();
            }
        } else if (AgreementManager.isPermissionPageCalledPreviously(context, 4096)) {
            if (AgreementManager.isConditionToShowAgeementUI(context)) {
                operator.launchSmartPageTermScreen();
            }
        } else {
            operator.launchPermissionScreen(needPermission, 4096);
        }

        // Runs on every arrival, whichever screen was launched, and the visit events are logged
        // after it.
        AgreementManager.refreshAgreementInfo(context);
        AppEventTracker.logEvent(context, "SmartPage_Visit");
        AppEventTracker.logEvent(context, "SmartPage1_Visit");
        HomeEventLogger.logEvent(context, "SmartPage_Visit", null);
    }

    public void onCompleteScrolledFromLauncherToLauncher(final int direction) {
        scrollingToLauncher = false;

        if (blurEffecter != null) {
            blurEffecter.resetFadeEffect();
        }

        // Context data is kept while the UI is updating and cleared otherwise.
        if (!SmartPageState.INSTANCE.isUpdatingDataInSPUI()) {
            operator.clearContextData();
        }
    }

    public void onCompleteScrolledFromCardToCard(final int direction) {
        scrollingToLauncher = false;
        if (blurEffecter != null) {
            blurEffecter.showWallpaperMirrorViewUnconditionally();
        }
    }

    // LauncherCallback: what the smart page's views ask of the launcher.

    @Override
    public void setAgreeUiCheckTime() {
        AgreementManager.setAgreeUiCheckTime(context);
    }

    /** A card view hands its sideways drag over to the card layer. */
    @Override
    public boolean startContainerScroll(View v, int moveTo) {
        return layer != null && layer.startContainerScroll(v, moveTo);
    }

    @Override
    public void sendLogEvent(String event, HashMap<String, String> hashMap) {
        AppEventTracker.logEvent(context, event, hashMap);
    }

    @Override
    public void showCurrentBlurWallpaper(int alpha) {
        if (blurEffecter != null) {
            blurEffecter.showCurrentBlurWallpaper(alpha);
        }
    }

    @Override
    public void hideCurrentBlurWallpaper() {
        if (blurEffecter != null) {
            blurEffecter.hideCurrentBlurWallpaper();
        }
    }

    @Override
    public boolean isAgreed() {
        return AgreementManager.isAgreeUsingPersonalInfo(context);
    }

    @Override
    public void requestDoAgreement(SimpleActionListener listener) {
        AgreementManager.requestDoAgreement(context, listener);
    }

    @Override
    public boolean isStatusBarVisible() {
        return AgreementManager.isStatusBarVisible(context);
    }

    @Override
    public void hidePermissionPage() {
        PermissionPageController.getInstance().hidePermissionPage();
    }

    @Override
    public boolean isBlurMotionActivating() {
        return blurEffecter != null && blurEffecter.isMotionActivating();
    }

    @Override
    public boolean isShowSmartPage() {
        return cardStatus.isShowCurrently();
    }

    @Override
    public boolean isLauncherLooping() {
        return Gestures.Settings2.isWorkspaceLoopable(context);
    }

    @Override
    public boolean isOnSaveInstanceStateCalled() {
        return cardStatus.isOnSaveInstanceStateCalled();
    }

    /** The icon of an installed app, or null when it is not installed. */
    @Override
    public Drawable getCurrentAppIcon(String pkgName) {
        try {
            return context.getPackageManager().getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The next touches go straight to the card layer's own paging. */
    @Override
    public void awakeLauncerTouchEvent() {
        if (layer != null) {
            layer.setAwakeTouchEvent(true);
        }
    }

    /** The card layer the smart page is attached to. */
    private MultiSpaceLayer layer;
    private com.cysanix.launcher.cardui.controller.SmartPageController cardStatus;
    /**
     * Created with the controller, so it is bound to the looper of the thread that constructs it.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first updateSPDFData call.
     */
    private SmartPageDataUpdateReceiver dataUpdateReceiver;
    private BlurEffecter blurEffecter;

    private final ReentrantReadWriteLock lock;
    private Context context;
    private SmartPageView operator;
    private int displayWidth;
    private boolean created;
    private boolean scrollingToLauncher;

}
