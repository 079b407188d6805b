/*
 * Same hide-app chooser, logging search openings under the all-apps label instead of the settings
 * one.
 */
package com.cysanix.launcher;

import com.cysanix.launcher.util.EventLogger;

public class HideAppChooseDialogActivity extends HideAppChooseActivity {
    @Override
    public void logSearchOpened() {
        EventLogger.logEvent(this, "applist search", "allapps hide");
        EventLogger.logEvent(this, "applist search", "all");
    }
}
