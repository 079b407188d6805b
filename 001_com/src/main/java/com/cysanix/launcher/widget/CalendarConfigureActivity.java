/*
 * Adds a holiday tab (tab index 2) to the shared style and theme configuration screen used by the
 * two calendar widget types. The tab shows four holiday countries behind an on/off check box. The
 * chosen country lives in holidaySelection as 1 to 4, or HolidayLoader.HOLIDAYS_NONE when switched
 * off, and starts from the saved value or a locale-based default. buttonClick writes the style and
 * holiday choice to the widget's preferences, broadcasts an update for the widget and finishes
 * with RESULT_OK, which CalendarActivity uses to reload its holidays.
 */
package com.cysanix.launcher.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.HomeWidgetManager;

import java.util.Locale;

public class CalendarConfigureActivity extends AbsStyleAndThemeTabConfigureActivity {
    
    /**
     * Preference key for the holiday choice; CalendarActivity reads the same key.
     */
    public static final String PREFS_KEY_HOLIDAY = "hy";
    
    private boolean isDayWidget;
    
    private int initialHolidayCountry;
    private int holidaySelection;
    
    private PrevWidgets.ThemeScrollView holidayList;
    private LinearLayout holidayContainer;
    private CheckBox holidayToggle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void initHelpers() {
        // Type 53 is the day widget and any other type the month widget. The flag is set before
        // super.initHelpers() so the getters below already give the right names and type if the
        // superclass calls them.
        isDayWidget = (widgetType == 53);
        super.initHelpers();
        
        // The saved value is kept apart from the working choice so buttonClick can tell whether
        // the holiday choice changed.
        initialHolidayCountry = getSharedPreferences().getInt(PREFS_KEY_HOLIDAY, getDefaultHolidayCountry());
        holidaySelection = initialHolidayCountry;
    }
    
    private int getDefaultHolidayCountry() {
        int holidayCountry = HolidayLoader.HOLIDAYS_USA;
        try {
            final String language = getResources().getConfiguration().locale.toString();
            // Matches by substring of the locale string, so the bare language code also matches
            // every country variant of that language. Chinese is tested first, and any other
            // locale or an exception leaves the USA set.
            if (language.contains(Locale.CHINA.toString()) || language.contains(Locale.CHINESE.toString())) {
                holidayCountry = HolidayLoader.HOLIDAYS_CHINA;
                
            } else if (language.contains(Locale.JAPAN.toString()) || language.contains(Locale.JAPANESE.toString())) {
                holidayCountry = HolidayLoader.HOLIDAYS_JAPEN;
                
            } else if (language.contains(Locale.KOREA.toString()) || language.contains(Locale.KOREAN.toString())) {
                holidayCountry = HolidayLoader.HOLIDAYS_KOREA;
            }
        } catch (Exception e) {
        }
        return holidayCountry;
    }
    
    @Override
    public String getWidgetName() {
        return isDayWidget ? "calendarday" : "calendar";
    }
    
    @Override
    public String getWidgetSubName() {
        // Returns the other widget's name, the opposite of getWidgetName.
        return isDayWidget ? "calendar" : "calendarday";
    }

    @Override
    public int getWidgetType() {
        return isDayWidget ? 53 : 54;
    }
    
    @Override
    public void buttonClick(View v) {
        final HomeWidgetManager.HomeWidgetStyle selected = (selectedTheme != null) ? selectedTheme : selectedStyle;
        // Saves only when something is selected and either the style differs from the saved one or
        // the holiday choice changed; otherwise it just closes. All four keys are written
        // together.
        if (selected != null && (savedStyle == null || !savedStyle.equals(selected) || initialHolidayCountry != holidaySelection)) {
            final SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString("tp", selected.packageName);
            editor.putString("st", selected.styleName);
            editor.putInt("fl", selected.flag);
            editor.putInt(PREFS_KEY_HOLIDAY, holidaySelection);
            editor.commit();
            final Intent intent = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
            intent.putExtra("homeWidgetId", widgetId);
            sendBroadcast(intent);
        }
        // Always RESULT_OK, even when nothing was saved.
        finishWithResult(Activity.RESULT_OK);
    }
    
    @Override
    public int getTabCount() {
        // One tab beyond the superclass's tabs; index 2 below is that extra tab.
        return super.getTabCount() + 1;
    }
    
    @Override
    public int getTabTitleId(int index) {
        switch (index) {
        case 2:
            return R.string.widget_title_holiday_setting;
            
        default:
            return super.getTabTitleId(index);
        }
    }
    
    @Override
    protected View createTabView(int tabIndex) {
        switch (tabIndex) {
        case 2:
            View v = getLayoutInflater().inflate(R.layout.widget_configure_tabview_holiday, tabViewContainer, false);
            holidayList = (PrevWidgets.ThemeScrollView) v.findViewById(R.id.list);
            holidayContainer = (LinearLayout) v.findViewById(R.id.list_main);
            holidayToggle = (CheckBox) v.findViewById(R.id.check);

            final TextView guide = (TextView)v.findViewById(R.id.text);
            guide.setText(R.string.widget_guide_mark_holiday);

            holidayList.setCenterViewPort(true);
            return v;

        default:
            return super.createTabView(tabIndex);
        }
    }
    
    @Override
    protected void onTabViewCreated(int tabIndex) {
        switch (tabIndex) {
        case 2:
            // Filled only once the tab view exists, since the listeners need holidayToggle and
            // holidayList.
            populateHolidayList();
            break;
            
        default:
            super.onTabViewCreated(tabIndex);
            break;
        }
    }
    
    private void populateHolidayList() {
        holidayContainer.removeAllViews();
        // Entries 1 to 4 are used, so entry 0 of the array is never shown. The child index is
        // country - 1, hence holidaySelection = index + 1 below.
        final CharSequence[] countries = getResources().getTextArray(R.array.calendar_holiday_country_entries);
        final LayoutInflater inflater = getLayoutInflater();
        for (int country=1; country<=4; country++) {
            final View v = inflater.inflate(R.layout.widget_configure_holiday_item, holidayContainer, false);
            ((ImageView) v.findViewById(R.id.image)).setImageResource(HolidayLoader.getHolidayThumbId(country));
            ((TextView) v.findViewById(R.id.title)).setText(countries[country]);
            holidayContainer.addView(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the check box is off.
                    if (holidayToggle.isChecked()) {
                        final int index = holidayContainer.indexOfChild(view);
                        // onClickHoliday runs before setSelectionItem because it reads the
                        // previous selection from holidayList to hide that item's marker.
                        onClickHoliday(view, index);
                        holidaySelection = index + 1;
                        holidayList.setSelectionItem(index);
                    }
                }
            });
        }
        holidayToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                holidayContainer.setEnabled(isChecked);
                // Turning the box off clears the choice and every marker. Turning it on with no
                // choice selects the first country, while an existing choice is kept.
                if (!isChecked) {
                    holidaySelection = HolidayLoader.HOLIDAYS_NONE;
                    onClickHoliday(null, -1);
                    holidayList.setSelectionItem(-1);
                } else if (holidaySelection == HolidayLoader.HOLIDAYS_NONE) {
                    holidaySelection = 1;
                    onClickHoliday(holidayContainer.getChildAt(0), 0);
                    holidayList.setSelectionItem(0);
                }
            }
        });
    }
    
    @Override
    protected void onTabSelected(int tabIndex) {
        switch (tabIndex) {
        case 2:
            initHoliday();
            break;
            
        default:
            super.onTabSelected(tabIndex);
            break;
        }
    }
    
    public void initHoliday() {
        // holidayList is null until the holiday tab view has been created.
        if (holidayList != null) {
            if (holidaySelection == HolidayLoader.HOLIDAYS_NONE) {
                holidayContainer.setEnabled(false);
                holidayToggle.setChecked(false);
                holidayList.setSelectionItem(-1);
            } else {
                holidayContainer.setEnabled(true);
                holidayToggle.setChecked(true);
                // holidaySelection values 1 to 4 map to children 0 to 3.
                final int index = holidaySelection - 1;
                onClickHoliday(holidayContainer.getChildAt(index), index);
                holidayList.setSelectionItem(index);
            }
        }
    }
    
    public void onClickHoliday(View v, int index) {
        // Hides the marker of the item holidayList still holds as selected, then shows the marker
        // on v; a null v with -1 only clears.
        final int selectedIndex = holidayList.getSelectedItem();
        if (selectedIndex >= 0) {
            holidayContainer.getChildAt(selectedIndex).findViewById(R.id.select).setVisibility(View.GONE);
        }
        if (v != null) {
            v.findViewById(R.id.select).setVisibility(View.VISIBLE);
        }
    }
    
}
