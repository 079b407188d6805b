/*
 * Shows a month calendar in a horizontally paged view, one page per month, with that month's
 * holidays listed under the grid and a button that opens the holiday settings. setupViews builds
 * the pager and loads the optional themed digit and weekday images. onCreate then reads the widget
 * id and type from the launching intent, and loadHolidays fills two shared maps keyed by yyyymmdd
 * integers. CalendarPageAdapter reads this shared state each time it creates a page. When the
 * settings screen returns OK, the holidays are reloaded and a fresh adapter is set so that every
 * page is rebuilt.
 */
package com.cysanix.launcher.widget;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cysanix.launcher.LauncherHomeWidgetConfigureActivity;
import com.cysanix.launcher.R;
import com.cysanix.launcher.util.TrackedActivity;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarActivity extends TrackedActivity {
    private ViewPager viewPager;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    /**
     * Ten digit images indexed by digit. If any one is missing from the theme the whole array
     * becomes null, so a page gets either a full set or none.
     */
    private Drawable[] monthImages;
    private Drawable[] yearImages;
    /**
     * Seven weekday images with Sunday at index 0, or null when the theme lacks any of them.
     */
    private Drawable[] dayImages;
    /**
     * Time captured when the activity was set up; each page position is a month offset from it.
     */
    private Calendar baseCalendar;
    private int pageCount;
    
    /**
     * Position of the current month. It is only set in setupViews, so it stays at the middle page,
     * and onActivityResult returns there.
     */
    private int currentPage;
    /**
     * Holiday set chosen in the widget settings. It stays 0 when no widget id was passed, and 0 or
     * less means no holidays are loaded or listed.
     */
    private int holidayType;

    /**
     * Holiday names and titles keyed by a yyyymmdd integer, filled by HolidayLoader and read by
     * every page.
     */
    private SparseArray<String> holidayNames = new SparseArray<String>();
    private SparseArray<String> holidayTitles = new SparseArray<String>();
    
    /**
     * -1 means the activity was not started for a widget.
     */
    protected int homeWidgetId = -1;
    protected int homeWidgetType = -1;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the settings screen started from a page's button. Pages are built
        // once with the holiday data of that moment, so a new adapter is needed to rebuild them.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadHolidays();
            viewPager.setAdapter(new CalendarPageAdapter());
            viewPager.setCurrentItem(currentPage, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_activity);
        
        // Views are set up before the intent is read; holidays load afterwards because
        // loadHolidays needs homeWidgetId.
        setupViews();
        
        final Intent i = getIntent();
        if ( i != null ) {
            homeWidgetId = i.getIntExtra("homeWidgetId", -1);
            homeWidgetType = i.getIntExtra("homeWidgetType", -1);
        }
        
        loadHolidays();
    }
    
    private void setupViews() {
        viewPager = (ViewPager) findViewById(R.id.pager);
        baseCalendar = Calendar.getInstance();
        
        // 720 months with the middle page at 360 leaves 30 years on each side of the current
        // month.
        pageCount = 720;
        viewPager.setAdapter(new CalendarPageAdapter());
        currentPage = pageCount / 2;
        viewPager.setCurrentItem(currentPage);
        
        // Themed month digit images named by digit 0 to 9; one missing image drops the whole set.
        monthImages = new Drawable[10];
        for (int idx = 0; idx < monthImages.length; idx++) {
            final Drawable d = LauncherHomeWidgetConfigureActivity.getThemeDrawable(this, getPackageName(), "setting_calendar_month_" + idx);
            if ( d != null ) {
                monthImages[idx] = d;
            } else {
                monthImages = null;
                break;
            }
        }
        
        yearImages = new Drawable[10];
        for (int idx = 0; idx < yearImages.length; idx++) {
            final Drawable d = LauncherHomeWidgetConfigureActivity.getThemeDrawable(this, getPackageName(), "setting_calendar_year_" + idx);
            if ( d != null ) {
                yearImages[idx] = d;
            } else {
                yearImages = null;
                break;
            }
        }
        
        dayImages = new Drawable[7];
        // Calendar.SUNDAY through SATURDAY are 1 to 7, so idx - 1 stores them at 0 to 6.
        for (int idx = Calendar.SUNDAY; idx <= Calendar.SATURDAY; idx++) {
            final Drawable d = LauncherHomeWidgetConfigureActivity.getThemeDrawable(this, getPackageName(), "setting_calendar_day_" + CalendarWidget.getDayOfWeekToString(idx));
            if ( d != null ) {
                dayImages[idx - 1] = d;
            } else {
                dayImages = null;
                break;
            }
        }

        arrowLeft = (ImageView) findViewById(R.id.arrow_left);
        arrowRight = (ImageView) findViewById(R.id.arrow_right);
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrows hide as soon as they are tapped and come back when the pager reports
                // the idle state.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                fadeArrows(false);
            }
        });
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                fadeArrows(false);
            }
        });
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageSelected(int arg0) {}

            @Override
            public void onPageScrollStateChanged(int state) {
                // The arrows fade out while the user drags and fade back in once the scroll comes
                // to rest.
                if ( state == ViewPager.SCROLL_STATE_DRAGGING ) {
                    fadeArrows(false);
                    
                } else if ( state == ViewPager.SCROLL_STATE_IDLE ) {
                    fadeArrows(true);
                }
            }
        });
    }
    
    private void loadHolidays() {
        // Defaults to 1 when the widget has no saved setting.
        if (homeWidgetId != -1)
            holidayType = CalendarConfigureActivity.getSharedPreferences(this, homeWidgetId).getInt(CalendarConfigureActivity.PREFS_KEY_HOLIDAY, 1); // KR
        
        // Cleared first so that a reload after changing the setting keeps no entries from the
        // previous holiday set.
        holidayNames.clear();
        holidayTitles.clear();
        if ( holidayType > 0 ) {
            HolidayLoader.getHolidays(this, holidayType, holidayNames, holidayTitles);
        }
    }
    
    private void fadeArrows(boolean fadeIn) {
        // Both arrows animate to fully visible or fully transparent; only their alpha changes and
        // the views stay in place.
        final ViewPropertyAnimator left = arrowLeft.animate();
        final ViewPropertyAnimator right = arrowRight.animate();
        if ( fadeIn ) {
            left.alpha(1.0f);
            right.alpha(1.0f);
            
        } else {
            left.alpha(0.0f);
            right.alpha(0.0f);
        }
        left.start();
        right.start();
    }
    
    private class CalendarPageAdapter extends PagerAdapter {
        
        public CalendarPageAdapter() {
            
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return (v == o);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = getLayoutInflater().inflate(R.layout.calendar_activity_page, container, false);
            container.addView(v);
            
            final CalendarMonthView calendarView = (CalendarMonthView) v.findViewById(R.id.calendar);
            calendarView.setImages(monthImages, yearImages, dayImages, getResources().getDrawable(R.drawable.setting_calendar_today_bg), null, getResources().getDrawable(R.drawable.setting_calendar_month_dot));
            calendarView.setColors(0xff333333, 0xffb22828);
            if ( dayImages != null ) {
                // dayImages[0] is the Sunday image, and its height caps the day text size.
                calendarView.setMaxDayTextSize(dayImages[0].getIntrinsicHeight());
            }
            final ScrollView scrollView = (ScrollView) v.findViewById(R.id.scroll);
            final LinearLayout content = (LinearLayout) v.findViewById(R.id.text);
            
            final Button button = (Button) v.findViewById(R.id.button);
            
            scrollView.setVisibility((holidayType > 0) ? View.VISIBLE : View.GONE);
            
            // Page 361 gives offset 1, the month after the current one, and page 359 gives the
            // month before. Calendar.add rolls the year, so offset 1 from December lands in
            // January of the next year.
            final int offset = position - currentPage;
            final Calendar c = (Calendar) baseCalendar.clone();
            c.add(Calendar.MONTH, offset);
            final int year = c.get(Calendar.YEAR);
            final int month = c.get(Calendar.MONTH);
            
            calendarView.setup(year, month);
            
            final boolean useHolidayNames = holidayNames.size() > 0;
            final boolean useHolidayTitles = holidayTitles.size() > 0;
            if ( useHolidayNames ) {
                calendarView.setHolidays(holidayNames);
            } else {
                calendarView.setHolidays(null);
            }
            
            if ( useHolidayNames || useHolidayTitles ) {
                // getActualMaximum gives the number of days in the shown month, for example 28 or
                // 29 for February.
                c.setTimeInMillis(calendarView.getTimeInMillis());
                final int max = c.getActualMaximum(Calendar.DATE);
                // Keyed by the holiday text and kept in order of first appearance. One name spread
                // over several days becomes a single row with its day numbers joined, such as
                // "1,2,3", and a title equal to a name shares that row.
                final LinkedHashMap<String, String> texts = new LinkedHashMap<String, String>();
                for (int day=0; day<max; day++ ) {
                    // Locale.US keeps the digits ASCII so Integer.valueOf can parse them. Month
                    // index 2 and day 5 append "0305" to the year, the same yyyymmdd form
                    // CalendarDayView builds.
                    final String key = String.format(Locale.US,"%d%02d%02d", year, month+1, day+1);
                    final int d = Integer.valueOf(key);
                    final String name = holidayNames.get(d);
                    if ( name != null && name.trim().length() > 0 ) {
                        String nums = texts.get(name);
                        if ( nums != null ) {
                            nums += "," + String.valueOf(day+1);
                        } else {
                            nums = String.valueOf(day+1);
                        }
                        texts.put(name, nums);
                    }
                    
                    final String title = holidayTitles.get(d);
                    if ( title != null && title.trim().length() > 0 ) {
                        String nums = texts.get(title);
                        if ( nums != null ) {
                            // Titles are joined with ", ", while names are joined with "," and no
                            // space.
                            nums += ", " + String.valueOf(day+1);
                        } else {
                            nums = String.valueOf(day+1);
                        }
                        texts.put(title, nums);
                    }
                }
                
                for( Map.Entry<String, String> entry : texts.entrySet() ) {
                    final LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.calendar_activity_text, content, false);
                    final TextView textDay = (TextView) item.findViewById(R.id.text_day);
                    final TextView textContent = (TextView) item.findViewById(R.id.text_content);
                    
                    if ( textDay != null ) {
                        String days = entry.getValue();
                        textDay.setText(days);
                    }
                    if ( textContent != null ) {
                        textContent.setText(entry.getKey());
                    }
                    
                    content.addView(item);
                }
                
                content.requestLayout();
            }
            
            
            // Overrides the earlier visibility: the list shows only when at least one row was
            // added.
            scrollView.setVisibility((content.getChildCount() > 0) ? View.VISIBLE : View.GONE);
            
            // The result comes back through onActivityResult with request code 100.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(CalendarActivity.this, CalendarConfigureActivity.class);
                    intent.putExtra("homeWidgetId", homeWidgetId);
                    intent.putExtra("homeWidgetType", homeWidgetType);
                    startActivityForResult(intent, 100);
                }
            });
            
            
            // Tapping the page outside its controls closes the activity.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarActivity.this.finish();
                }
            });
            
            // An empty listener makes the grid clickable, so taps on it stay there instead of
            // reaching the page's closing listener.
            calendarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are plain views added in instantiateItem, so removing the view is the whole
            // cleanup.
            container.removeView((View) object);
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            
        }
        
    }
    
}
