/*
 * Same hide-app chooser, but it reports the search-tab analytics event under a different label.
 */
package com.cysanix.launcher.usersettings;

import com.cysanix.launcher.util.EventTracker;

public class HideAppChooseDialogActivity extends HideAppChooseActivity {
    @Override
    public void callGAEvent() {
        EventTracker.sendEvent(this, "applist search", "allapps hide");
        EventTracker.sendEvent(this, "applist search", "all");
    }
}
