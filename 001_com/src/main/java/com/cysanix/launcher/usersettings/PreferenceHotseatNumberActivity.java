/*
 * Lets the user choose how many hotseat screens to use, from one to seven, through a horizontal
 * ViewPager, storing the 1-based count under "hotseat.screencount". onCreate reads the count, and
 * setupPicker scrolls to the count minus one. The adapter builds seven tagged ImageViews, and the
 * page-change listener switches their selected and unselected images. On OK, a changed count goes
 * through saveValue. saveValue commits the count, runs computeCenter with the old and new counts,
 * sets a flag in the temp preferences and notifies the main settings screen.
 */
package com.cysanix.launcher.usersettings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures.Settings2;
import com.cysanix.launcher.util.TrackedActivity;
import android.support.v4.view.ViewPager;

public class PreferenceHotseatNumberActivity extends TrackedActivity {
    
    public static final float PICKER_TEXT_SIZE_NORMAL_DP = 15f;
    public static final float PICKER_TEXT_SIZE_SELECTED_DP = 21f;
    
    private int[] unselectedImages = {
            R.drawable.sell_division_01_n, R.drawable.sell_division_02_n,
            R.drawable.sell_division_03_n, R.drawable.sell_division_04_n,
            R.drawable.sell_division_05_n, R.drawable.sell_division_06_n,
            R.drawable.sell_division_07_n
        };
        private int[] selectedImages = {
            R.drawable.sell_division_01_p, R.drawable.sell_division_02_p,
            R.drawable.sell_division_03_p, R.drawable.sell_division_04_p,
            R.drawable.sell_division_05_p, R.drawable.sell_division_06_p,
            R.drawable.sell_division_07_p
        };
    
    private SharedPreferences preferences;
    
    /**
     * Count read at creation. The OK handler compares against it, and saveValue passes it to
     * computeCenter as the old count.
     */
    private int savedScreenCount;
    
    private ViewPager picker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_h_control_activity);
        preferences = Settings2.getSettingPreferences(this);
        // A missing key yields one screen, which is picker position 0.
        savedScreenCount = preferences.getInt("hotseat.screencount", 1);
        
        findViewById(R.id.image).setBackgroundResource(R.drawable.doc_menu_img);
        ((TextView)findViewById(R.id.text)).setText(getTitle());
        ((TextView)findViewById(R.id.control_description)).setText(R.string.setting_screen_hotseat_number_preview_description);
        
        picker = (ViewPager)findViewById(R.id.x_picker);
        setupPicker();
        
        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 2 means three screens.
                final int d = picker.getCurrentItem()+1;
                if (savedScreenCount != d) {
                    saveValue(d);
                }
                finish();
            }
        });
        setLogEventForStart("Settings Dockcount");
    }
    
    private void setupPicker() {
        picker.setAdapter(new HotseatNumberPickerAdapter());
        picker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Each attached child's tag is its position. The child at the new position shows
                // the selected image and the rest show the unselected one.
                int n = picker.getChildCount();
                ImageView iv;
                for (int i=0; i<n; i++) {
                    iv = (ImageView)picker.getChildAt(i);
                    Object iobj = iv.getTag();
                    if (iobj != null) {
                        int i_selected = (Integer)iobj;
                        if (i_selected == position) {
                            iv.setImageResource(selectedImages[i_selected]);
                        } else {
                            iv.setImageResource(unselectedImages[i_selected]);
                        }
                    }
                }
            }
        });
        
        // Converts the 1-based count to a 0-based page, for example 3 screens to page 2.
        picker.setCurrentItem(savedScreenCount-1);
        picker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h));
        picker.setOffscreenPageLimit(5);
        
    }

    private class HotseatNumberPickerAdapter extends PagerAdapter {

        public HotseatNumberPickerAdapter() {}
        
        @Override
        public int getCount() {
            // Fixed at seven, the length of both image arrays.
            return 7;
        }
        
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            ImageView iconView = (ImageView) getLayoutInflater().inflate(R.layout.gridpicker_item_x, container, false);
            container.addView(iconView);
            iconView.setTag(i);
            // The starting image follows the pager's current item. Views that already exist are
            // updated by onPageSelected.
            if (i == picker.getCurrentItem()) {
                iconView.setImageResource(selectedImages[i]);
            } else {
                iconView.setImageResource(unselectedImages[i]);
            }
            return iconView;
        }

        @Override
        public void destroyItem(ViewGroup container, int itemPosition, Object object) {
            container.removeView((View)object);
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
        
    private void saveValue(int value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("hotseat.screencount", value);
            editor.commit();
            
            // A stored count of zero skips the centre calculation. The default read in onCreate is
            // 1, so this happens only when zero was actually stored.
            if (savedScreenCount != 0) {
                computeCenter(savedScreenCount, value);
            }

            // The temp preferences are a separate store from the settings preferences. The flag is
            // written only after the new count has been committed.
            SharedPreferences tempPreferences = Settings2.getTempPreferences(PreferenceHotseatNumberActivity.this);
            SharedPreferences.Editor tempEditor = tempPreferences.edit();
            tempEditor.putBoolean("do.not.need.restoring", true);
            tempEditor.commit();
            // 변경완료 알리기
            UserSettingsMainActivity.notifyPreferenceChanged(this);
        }
    }

    // Computes the center offset between the old and new screen counts; the result is not used.
    private void computeCenter(int a, int b) {
        int centerIndex = 0;
        
        // With an even difference, the offset is half of it. For example, going from 1 to 3 gives
        // 1.
        if ((b - a) % 2 == 0) {
            centerIndex = (b - a) / 2;
        } else {
            // With an odd difference, one count is raised by one to make the difference even.
            // Going from 2 to 5 raises b to 6 and gives 2. Going from 5 to 2 raises a to 6 and
            // gives -2, because -3 % 2 is -1 in Java, so that case lands in this branch.
            if (a > b ) {
                if (b % 2 == 0) {
                    a += 1;
                }
            } else if (a % 2 == 0) {
                b += 1;
            }
            centerIndex = (b - a) / 2;
        }
    }
}
