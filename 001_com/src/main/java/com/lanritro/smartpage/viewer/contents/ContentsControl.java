/*
 * Declares the operations a smart page contents view offers: loading, clearing and releasing card
 * data, exposing its root view, and adjusting scroll position and the status bar cover fade.
 */
package com.lanritro.smartpage.viewer.contents;

import android.view.View;

public interface ContentsControl {
    void loadPresetData();
    void loadContextData();
    void loadContentData(boolean requestAll);
    void clearContextData();
    void clearContentData();
    boolean isEmptyContent();
    void release();

    View getRootView();
    void adjustUpperLayerFadeEffect(float ratio);
    void setScrollYToTop();
    void setCurrentStatusBarCoverAlpha();
    void resetCurrentStatusBarCoverAlpha();

    void refreshData(int adapterId);
}
