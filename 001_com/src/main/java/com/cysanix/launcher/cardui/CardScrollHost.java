/*
 * Lets a view ask its container to take over a horizontal scroll.
 */
package com.cysanix.launcher.cardui;

import android.view.View;

public interface CardScrollHost
{
    public boolean startContainerScroll(View caller, int deltaScrollX);
    public boolean isScrollFromLauncherToCard(boolean alwaysWrapEnabled);
}
