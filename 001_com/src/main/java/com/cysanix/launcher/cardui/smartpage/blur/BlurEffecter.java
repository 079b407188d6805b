package com.cysanix.launcher.cardui.smartpage.blur;

import android.content.Context;
import android.view.ViewGroup;

import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;

/**
 * The blurred wallpaper behind the card page. As the multi-space layer scrolls, the listener is
 * told how far the card page has faded in (1 on the card page, 0 on the launcher); the blurred
 * mirror of the parent is shown over the screen on request and while the card page rests.
 */
public class BlurEffecter {

    /** Run once a hidden blur has been removed. */
    public interface Action {
        void doAction();
    }

    private final MirrorBlurView mirrorBlurView;
    private final int displayWidth;
    private BlurEffecterListener listener;
    private boolean showCurrentBlurWallpaper;
    private boolean mirrorShown;
    private boolean mirrorShownForCurrent;

    public BlurEffecter(Context context, ViewGroup parent) {
        mirrorBlurView = new MirrorBlurView(context, parent);
        displayWidth = SmartPageUtils.getDisplayWidth(context);
    }

    public void setBlurEffecterListener(BlurEffecterListener listener) {
        this.listener = listener;
    }

    /**
     * x is the layer's scroll: 0 on the card page, one display width on the launcher. Past either
     * end (wrapping), the fade follows the distance to the nearest card page.
     */
    public void handleScrollTo(int x) {
        if (listener == null || displayWidth <= 0) {
            return;
        }
        float distance = Math.abs(x) <= displayWidth ? Math.abs(x) : Math.abs(2 * displayWidth - x);
        float percent = 1.0f - Math.min(1.0f, distance / displayWidth);
        listener.adjustFadeEffect(percent);
    }

    /** Back on the launcher: the mirror goes and nothing is faded. */
    public void resetFadeEffect() {
        if (mirrorShown && !showCurrentBlurWallpaper) {
            mirrorBlurView.hideMirrorBlur(null, false);
            mirrorShown = false;
        }
        if (listener != null) {
            listener.adjustFadeEffect(0f);
        }
    }

    /** On the card page: the blurred mirror stays under it. */
    public void showWallpaperMirrorViewUnconditionally() {
        if (!mirrorShown) {
            mirrorBlurView.showMirrorBlur(false);
            mirrorShown = true;
        }
        mirrorShownForCurrent = false;
    }

    /** The blurred screen over everything, as while a popup of the card page is open. */
    public void showCurrentBlurWallpaper(int alpha) {
        if (!mirrorShown) {
            mirrorBlurView.showMirrorBlur(alpha > 0);
            mirrorShown = true;
            mirrorShownForCurrent = true;
        }
        showCurrentBlurWallpaper = true;
    }

    public void hideCurrentBlurWallpaper() {
        if (showCurrentBlurWallpaper) {
            showCurrentBlurWallpaper = false;
            if (mirrorShownForCurrent) {
                mirrorBlurView.hideMirrorBlur(null, true);
                mirrorShown = false;
                mirrorShownForCurrent = false;
            }
        }
    }

    public boolean isShowCurrentBlurWallpaper() {
        return showCurrentBlurWallpaper;
    }

    public boolean isMotionActivating() {
        return mirrorBlurView.isMotionActivating();
    }
}
