/*
 * Launcher-side operations the smart page relies on: agreement prompting and timing, log delivery,
 * container scrolling, blur wallpaper control, launcher state queries and app icon lookup.
 */
package com.lanritro.smartpage.viewer;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.lanritro.smartpage.dataframework.tool.SimpleActionListener;

import java.util.HashMap;

public interface LauncherCallback {

    void setAgreeUiCheckTime();
    boolean startContainerScroll(View v, int moveTo);
    void sendLogEvent(String event, HashMap<String, String> hashMap);

    void showCurrentBlurWallpaper(int alpha);
    void hideCurrentBlurWallpaper();

    boolean isAgreed();
    /**
     * LauncherBridge.requestDoAgreement passes its listener through to this method unchanged.
     */
    void requestDoAgreement(SimpleActionListener listener);

    boolean isStatusBarVisible();
    void hidePermissionPage();
    boolean isBlurMotionActivating();
    boolean isShowSmartPage();
    boolean isLauncherLooping();
    boolean isOnSaveInstanceStateCalled();

    Drawable getCurrentAppIcon(String pkgName);
    void awakeLauncerTouchEvent();
}
