package com.cysanix.launcher.cardui.smartpage.blur;

/**
 * Told how far the blurred wallpaper has faded in while the card page scrolls (0 to 1).
 */
public interface BlurEffecterListener {
    void adjustFadeEffect(float percent);
}
