/*
 * Updates three ArcProgress gauges, for memory, processes and cache, to match a cleaning phase.
 * Labels come from string resources, and feature switches are read through OneShotPreferences. A
 * caller constructs the presenter with a Context, hands over the gauges with setArcProgressBar,
 * then calls updateOn for each phase and kind. Each update sets text on one gauge and invalidates
 * it. The last phase passed in is kept and backs isCleanTaskDoneMoment.
 */
package com.cysanix.launcher.oneshot.ui;

import android.content.Context;
import android.content.res.Resources;

import com.cysanix.launcher.R;
import com.cysanix.launcher.oneshot.OneShotPreferences;
import com.cysanix.launcher.oneshot.view.ArcProgress;

public class CleanProgressPresenter {
    public enum ResourceKind {
        MEMORY,
        PROCESS,
        CACHE
    }

    public enum CleanState {
        CLEAN_IDLE,
        CLEAN_TASKING,
        CLEAN_DONE,
        CACHE_SEARCH_ON,
        CACHE_SEARCH_DONE
    }

    /**
     * Resources are taken from the Context once, at construction.
     */
    private Resources resources;
    private CleanState cleanState;
    private ArcProgress memoryProgress;
    private ArcProgress processProgress;
    private ArcProgress cacheProgress;

    public CleanProgressPresenter(Context context) {
        resources = context.getResources();
    }

    /**
     * The gauges stay null until this method runs, so any updateOn that touches a gauge before
     * then throws a NullPointerException.
     */
    public void setArcProgressBar(ArcProgress memoryProgress, ArcProgress processProgress, ArcProgress cacheProgress) {
        this.memoryProgress = memoryProgress;
        this.processProgress = processProgress;
        this.cacheProgress = cacheProgress;
    }

    public void init() {
    }

    public boolean isCleanTaskDoneMoment() {
        // Reports only the most recent updateOn phase, whichever resource kind it was called for.
        return CleanState.CLEAN_DONE.equals(cleanState);
    }

    public void updateOn(CleanState cleanState, ResourceKind resourceKind) {
        // The phase is stored before the switch, so even a call that changes no gauge, such as
        // CACHE_SEARCH_ON with MEMORY, still updates isCleanTaskDoneMoment. A null phase or kind
        // makes the switch throw a NullPointerException.
        this.cleanState = cleanState;
        switch (cleanState) {
            case CLEAN_IDLE:
                switch (resourceKind) {
                    case MEMORY:
                        // When the feature is on, the gauge keeps its value and only gets its unit
                        // suffix and normal status text. When the feature is off, the gauge is
                        // zeroed and shows " - " with the off status.
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.BOOST_MEMORY_ON)) {
                            memoryProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_memory_suffix));
                            memoryProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_memory_status_normal_on));
                        } else {
                            memoryProgress.setValue(0);
                            memoryProgress.setUncheckedValue(" - ");
                            memoryProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_memory_status_normal_off));
                        }
                        // invalidate makes the view redraw with the new text and value; without it
                        // the gauge may keep showing the old state.
                        memoryProgress.invalidate();
                        break;
                    case PROCESS:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.HIBERNATE_APP_ON)) {
                            processProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_app_suffix));
                            processProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_app_status_normal_on));
                        } else {
                            processProgress.setValue(0);
                            processProgress.setUncheckedValue(" - ");
                            processProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_app_status_normal_off));
                        }
                        processProgress.invalidate();
                        break;
                    case CACHE:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON)) {
                            cacheProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_suffix_normal));
                            cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_normal_search_on));
                        } else {
                            cacheProgress.setValue(0);
                            cacheProgress.setUncheckedValue(" - ");
                            cacheProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_suffix_normal));
                            cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_normal_search_off));
                        }
                        cacheProgress.invalidate();
                        break;
                }
                break;
            case CLEAN_TASKING:
                // While cleaning, only gauges whose feature is switched on get the cleaning
                // status; disabled gauges are left untouched.
                switch (resourceKind) {
                    case MEMORY:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.BOOST_MEMORY_ON)) {
                            memoryProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_memory_status_clean_on));
                            memoryProgress.invalidate();
                        }
                        break;
                    case PROCESS:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.HIBERNATE_APP_ON)) {
                            processProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_app_status_clean_on));
                            processProgress.invalidate();
                        }
                        break;
                    case CACHE:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON)) {
                            cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_clean_on));
                            cacheProgress.invalidate();
                        }
                        break;
                }
                break;
            case CLEAN_DONE:
                // The done phase works the same way and shows the done status only for enabled
                // features.
                switch (resourceKind) {
                    case MEMORY:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.BOOST_MEMORY_ON)) {
                            memoryProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_memory_status_clean_done));
                            memoryProgress.invalidate();
                        }
                        break;
                    case PROCESS:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.HIBERNATE_APP_ON)) {
                            processProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_app_status_clean_done));
                            processProgress.invalidate();
                        }
                        break;
                    case CACHE:
                        if (OneShotPreferences.isBoolean(OneShotPreferences.FeatureSetting.CACHE_CLEAR_ON)) {
                            cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_clean_done));
                            cacheProgress.invalidate();
                        }
                        break;
                }
                break;
            case CACHE_SEARCH_ON:
                // The search phases apply only to the cache gauge and ignore CACHE_CLEAR_ON. They
                // switch its suffix to the searching string, then back to the normal one when the
                // search is done.
                switch (resourceKind) {
                    case CACHE:
                        cacheProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_suffix_searching));
                        cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_normal_search_on));
                        cacheProgress.invalidate();
                        break;
                }
                break;
            case CACHE_SEARCH_DONE:
                switch (resourceKind) {
                    case CACHE:
                        cacheProgress.setSuffixText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_suffix_normal));
                        cacheProgress.setBottomText(resources.getString(R.string.oneshot_mainview_arc_pg_cache_status_normal_search_done));
                        cacheProgress.invalidate();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
