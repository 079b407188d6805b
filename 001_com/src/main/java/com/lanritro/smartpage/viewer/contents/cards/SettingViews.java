/*
 * Looks up the child views of a settings layout once, in the constructor, and keeps them in public
 * final fields. Callers then reach them without repeated findViewById() calls.
 */
package com.lanritro.smartpage.viewer.contents.cards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanritro.smartpage.viewer.R;

public class SettingViews {

    public final ViewGroup settingViewGroup;
    public final TextView dateView;
    public final TextView timeView;
    public final ViewGroup dateGroup;
    public final ViewGroup timeGroup;
    public final ViewGroup numberGroup;
    public final TextView lunarView;
    public final TextView solarView;
    public final TextView younDalView;
    public final TextView pyeongDalView;
    public final TextView maleView;
    public final TextView femaleView;
    public final TextView showView;
    public final ViewGroup resultViewGroup;
    public final TextView storyView;
    public final ViewGroup settingGroupGroup;

    /**
     * Each lookup searches the given view's hierarchy. An id not found there leaves its field
     * null, and a view of another class makes the cast throw ClassCastException. Because the
     * fields are final, each must be assigned here and cannot be reassigned later.
     */
    public SettingViews(Context mContext, ViewGroup view) {
        settingViewGroup = (ViewGroup) view.findViewById(R.id.setting_group);
        dateView = (TextView) view.findViewById(R.id.dateview);
        timeView = (TextView) view.findViewById(R.id.timeview);
        lunarView = (TextView) view.findViewById(R.id.lunarview);
        solarView = (TextView) view.findViewById(R.id.solarview);
        younDalView = (TextView) view.findViewById(R.id.youndalview);
        pyeongDalView = (TextView) view.findViewById(R.id.pyeongdalview);
        maleView = (TextView) view.findViewById(R.id.maleview);
        femaleView = (TextView) view.findViewById(R.id.femaleview);
        showView = (TextView) view.findViewById(R.id.showview);
        resultViewGroup = (ViewGroup) view.findViewById(R.id.result_group);
        storyView = (TextView) view.findViewById(R.id.result_story);
        settingGroupGroup = (ViewGroup) view.findViewById(R.id.setting_group_group);
        dateGroup = (ViewGroup) view.findViewById(R.id.date_group);
        timeGroup = (ViewGroup) view.findViewById(R.id.time_group);
        numberGroup = (ViewGroup) view.findViewById(R.id.number_group);
    }
}
