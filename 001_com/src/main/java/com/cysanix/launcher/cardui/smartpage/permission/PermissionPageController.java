/*
 * Shows and dismisses a single permission popup for the launcher and decides, per request, whether
 * to show that popup, ask the system for permissions, or open the app's settings screen. One
 * shared instance holds the current popup, the decor view it sits on and a listener that receives
 * the results. requestPermissionPageOrSettings does the deciding: the popup is shown for page type
 * 4097 only until the agreement record says it was called before, and for every other page type
 * whenever a listed permission is still disabled. Opening the popup applies the background
 * transition, and onPageClose reverts it. onRequestPermissionsResult records what the system
 * dialog showed, closes the popup and forwards the result to the listener.
 */
package com.cysanix.launcher.cardui.smartpage.permission;

import android.Manifest;
import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.cardui.controller.PermissionCallback;
import com.cysanix.launcher.cardui.smartpage.AgreementManager;
import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;
import com.cysanix.launcher.cardui.smartpage.blur.BlurUtils;
import com.cysanix.launchersupport.androidsdkcompatibilitysupport.CompatibilitySupport;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.CardContainerCallback;
import com.lanritro.smartpage.viewer.device.Prefs;
import com.lanritro.smartpage.viewer.fortune.IntentLauncher;
import com.lanritro.smartpage.viewer.popup.CommonPermissionPopup;

import java.util.Set;

public class PermissionPageController implements CardContainerCallback {

    /**
     * Set checked by showPermissionPageForSv under page type 4098.
     */
    public static final String[] SV_CHECK_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * background effect applied while the permission page is shown
     */
    private enum PageTransition {
        Blur {
            @Override
            protected void applyTransition(Activity activity, CommonPermissionPopup view) {
                BlurUtils.setBlurCurrentScreen(activity, true);
            }

            @Override
            protected void revertTransition(Activity activity) {
                BlurUtils.removeBlur(activity);
            }

        },
        Trans_Black {

            @Override
            protected void applyTransition(Activity activity, CommonPermissionPopup view) {
                View rootView = view.getRootView();
                if (rootView != null) {
                    // An alpha of 217 out of 255 is about 85% opaque black.
                    rootView.setBackgroundColor(Color.argb(217, 0, 0, 0));
                }
            }

        };

        protected void revertTransition(Activity activity) {
            // nothing
        }

        protected abstract void applyTransition(Activity activity, CommonPermissionPopup view);
    }

    private final int pageType = 0;
    /**
     * release() sets this back to null, so the next getInstance builds a fresh controller with no
     * listener.
     */
    private static PermissionPageController instance = null;
    private PermissionCallback listener;
    private CommonPermissionPopup popup;
    private ViewGroup cardContainer;

    /**
     * Synchronized so concurrent first calls cannot create two instances; isInstanceExist checks
     * without creating one.
     */
    public synchronized static PermissionPageController getInstance() {
        if (instance == null) {
            instance = new PermissionPageController();
        }
        return instance;
    }

    public static boolean isInstanceExist() {
        return instance != null;
    }

    public void release() {
        this.dismissPage();
        this.listener = null;
        instance = null;
    }

    private PermissionPageController() {

    }

    public void setISPControllerListener(PermissionCallback listener) {
        this.listener = listener;
    }

    /**
     * Page type 4097 without the always-denied check, so a repeat call never opens app settings.
     */
    public boolean showPermissionPage(Activity activity, String[] permissions, boolean useRequestIfDenied) {
        return this.requestPermissionPage(activity,
                4097,
                permissions,
                useRequestIfDenied);
    }

    /**
     * With alwaysDeniedCheckInCondition set, a repeat call can send the user to app settings
     * instead of the system dialog.
     */
    public boolean showPermissionPage(Activity activity, String[] permissions, boolean useRequestIfDenied, boolean alwaysDeniedCheckInCondition) {
        return this.requestPermissionPageOrSettings(activity,
                4097,
                permissions,
                useRequestIfDenied,
                alwaysDeniedCheckInCondition);
    }

    /**
     * Skips every permission check, passes no permission list and starts the popup in settings
     * mode; the result is always true.
     */
    public boolean showPermissionPageUnconditionally(Activity activity) {
        this.openPermissionPage(activity, 4097, null, true);
        return true;
    }

    /**
     * Because isNeedToCheckPermission is true for any type but 4097, this popup opens every time
     * some SV permission is disabled, and useRequestIfDenied false means no system request.
     */
    public boolean showPermissionPageForSv(Activity activity) {
        return this.requestPermissionPage(activity,
                4098,
                SV_CHECK_PERMISSIONS,
                false);
    }

    private boolean requestPermissionPage(Activity activity, int pageType, String[] permissions, boolean useRequestIfDenied) {
        return this.requestPermissionPageOrSettings(activity, pageType, permissions, useRequestIfDenied, false);
    }

    /**
     * Returns true only when the popup was opened; a system request or a settings launch both
     * return false.
     */
    private boolean requestPermissionPageOrSettings(Activity activity, int pageType, String[] permissions, boolean useRequestIfDenied, boolean alwaysDeniedCheck) {
        boolean result = false;
        if (permissions == null) {
            return result;
        }

        // A null result from the disabled-permission check ends the call with false.
        String[] needToRequestPerm = SmartPageUtils.getDisabledPermissions(activity, permissions);
        if (needToRequestPerm == null) {
            return result;
        }

        // 최초 호출인 경우 useRequestIfDenied값 관계없이 통신사 정책표시
        if (isNeedToCheckPermission(activity, pageType)) {
            this.openPermissionPage(activity, pageType, needToRequestPerm, false);
            result = true;
        } else if (useRequestIfDenied) {
            // 2번째 이상의 호출인 경우, useRequestIfDenied가 true면
            // system permission 호출
            if (alwaysDeniedCheck && !this.needsPermissionRequest(activity, needToRequestPerm)) {
                launchAppSetting(activity);
            } else {
                // Request code 100 is what the system result for this request carries.
                CompatibilitySupport.requestPermissions(activity, needToRequestPerm, 100);
            }
        }
        return result;
    }

    public void hidePermissionPage() {
        if (this.isShowing()) {
            this.dismissPage();
        }
    }

    public boolean isShowing() {
        boolean isShowing = false;
        if (this.popup != null) {
            isShowing = this.popup.isShowing();
        }
        return isShowing;
    }

    /**
     * Closes any earlier popup, telling the listener first, and records the decor view that
     * getCardContainerView returns while the popup is open.
     */
    private void openPermissionPage(Activity activity, int pageType, String[] permissions, boolean isStartSettingMode) {
        if (this.listener != null) {
            this.listener.closePermissionPage();
        }
        this.dismissPage();

        // permission 수집 팝업 배경 보카시 처리
        this.cardContainer = (ViewGroup) activity.getWindow().getDecorView();
        // The fixed field pageType (0) and the page type argument are passed as two separate
        // values.
        this.popup = new CommonPermissionPopup(activity, this, this.pageType, pageType, permissions);
        this.popup.setLaunchAppSetting(isStartSettingMode);
        // When the popup launches app settings, the controller dismisses it.
        this.popup.setonLaunchAppSettings(new CommonPermissionPopup.PermissionPageListener() {
            @Override
            public void doAction() {
                dismissPage();
            }
        });
        // The transition is applied before show(), so the background is already in place when the
        // popup appears.
        Holder.defaultTransition.applyTransition(activity, this.popup);
        this.popup.show();
    }


    /**
     * The popup reference is cleared only if it was showing; the container reference is always
     * cleared.
     */
    private void dismissPage() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.close();
            this.popup = null;
        }
        this.cardContainer = null;
    }


    /**
     * 요청이 허용된 목적에 따라 동의서 호출 여부를 결정한다.
     *
     * @param context
     * @param type     Agrement_Type
     */
    public boolean isNeedToCheckPermission(Activity context, int type) {
        boolean calledPreviously;
        switch (type) {
            case 4097:
                calledPreviously = AgreementManager.isPermissionPageCalledPreviously(context, 4097);
                break;
            default:
                calledPreviously = false;
                break;
        }
        return !calledPreviously;
    }

    /**
     * The permissions are recorded before the popup closes and the listener is told.
     */
    public void onRequestPermissionsResult(Activity activity, int type, String[] permissions, int[] results) {
        AgreementManager.setShowPermissionSystemUi(activity, permissions);

        this.dismissPage();
        if (this.listener != null) {
            this.listener.onRequestPermissionsResult(type, permissions, results);
        }
    }

    @Override
    public ViewGroup getCardContainerView() {
        return this.cardContainer;
    }

    /**
     * With the Blur transition this removes the tagged blur view from the activity.
     */
    @Override
    public void onPageClose(int i, Activity activity) {
        Holder.defaultTransition.revertTransition(activity);
    }

    public static void launchAppSetting(Activity context) {
        IntentLauncher.launchAppSettings(context, context.getPackageName());
    }

    /**
     * Holds the transition used for both apply and revert; because both use the same constant, the
     * revert matches whatever was applied.
     */
    private static class Holder {
        private static final PageTransition defaultTransition = PageTransition.Blur;
    }

    /**
     * Returns false only when every permission is non-empty, is in the stored
     * REQUEST_PERMISSION_SET and gets no rationale from Android, which is what Android reports
     * once a permission has been denied for good; e.g. CAMERA and READ_SMS both stored and without
     * rationale give false, and if READ_SMS shows a rationale the result is true. A null or empty
     * array, or no stored set, gives true.
     */
    private boolean needsPermissionRequest(Activity context, String[] permissions) {
        boolean shouldRequest = true;

        if (permissions != null && permissions.length > 0) {
            Set<String> needToRequestPerm = Prefs.PrefStore.COMMON.getStringSetValue(context, Prefs.PrefKey.REQUEST_PERMISSION_SET.key());
            if (needToRequestPerm != null) {
                boolean needToSetting = true;
                for (String permission : permissions) {
                    if (Utils.isEmptyString(permission) ||
                            !needToRequestPerm.contains(permission) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                        needToSetting = false;
                        break;
                    }
                }

                shouldRequest = !needToSetting;
            }
        }

        return shouldRequest;
    }
}
