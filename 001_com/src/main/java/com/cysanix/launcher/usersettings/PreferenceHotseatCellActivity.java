/*
 * Lets the user choose how many cells the hotseat row has, from one up to a resource-defined
 * maximum, by swiping a horizontal ViewPager. The stored count is 1-based while pager positions
 * start at 0. So setupPicker scrolls to the count minus one, and the OK handler saves the position
 * plus one. The adapter's page count comes from config_workspaceMaxCellCount. Tagged views let the
 * page-change listener switch selected and unselected images, and saveValue writes
 * "hotseat.cellcount_x" and then notifies the main settings screen.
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

public class PreferenceHotseatCellActivity extends TrackedActivity {

    /**
     * Page count for the adapter, read from resources in onCreate before setupPicker attaches the
     * adapter. The image arrays hold ten entries, so positions the adapter creates must stay below
     * ten.
     */
    private int maxCellCount;
    
    private int[] unselectedImages = {
            R.drawable.sell_division_01_n, R.drawable.sell_division_02_n,
            R.drawable.sell_division_03_n, R.drawable.sell_division_04_n,
            R.drawable.sell_division_05_n, R.drawable.sell_division_06_n,
            R.drawable.sell_division_07_n, R.drawable.sell_division_08_n,
            R.drawable.sell_division_09_n, R.drawable.sell_division_10_n
        };
        private int[] selectedImages = {
            R.drawable.sell_division_01_p, R.drawable.sell_division_02_p,
            R.drawable.sell_division_03_p, R.drawable.sell_division_04_p,
            R.drawable.sell_division_05_p, R.drawable.sell_division_06_p,
            R.drawable.sell_division_07_p, R.drawable.sell_division_08_p,
            R.drawable.sell_division_09_p, R.drawable.sell_division_10_p
        };
    
    private SharedPreferences preferences;
    
    /**
     * Stored 1-based cell count read at creation, used both for the starting position and for the
     * change check on OK.
     */
    private int savedValue;
    
    private ViewPager picker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_h_control_activity);
        preferences = Settings2.getSettingPreferences(this);
        // When nothing is stored, the fallback count comes from the hotseat_cell_count resource.
        int defaultValue = getResources().getInteger(R.integer.hotseat_cell_count);
        savedValue = preferences.getInt("hotseat.cellcount_x", defaultValue);
        maxCellCount = getResources().getInteger(R.integer.config_workspaceMaxCellCount);
        
        findViewById(R.id.image).setBackgroundResource(R.drawable.doc_app_img);
        ((TextView)findViewById(R.id.text)).setText(getTitle());
        ((TextView)findViewById(R.id.control_description)).setText(R.string.setting_screen_hotseat_cell_preview_description);
        
        picker = (ViewPager)findViewById(R.id.x_picker);
        setupPicker();
        
        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 means one cell, so position 4 saves 5.
                int d = picker.getCurrentItem()+1;
                if (savedValue != d) {
                    saveValue(d);
                }
                finish();
            }
        });
    }
    
    private void setupPicker() {
        picker.setAdapter(new HotseatCellPickerAdapter());
        picker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Each attached child's tag holds its position. The child at the new position gets
                // the selected image and every other tagged child the unselected one.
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
        
        // Converts the count to a position, so a stored count of 5 selects page 4.
        picker.setCurrentItem(savedValue-1);
        picker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h));
        picker.setOffscreenPageLimit(5);
        
    }

    private class HotseatCellPickerAdapter extends PagerAdapter {

        public HotseatCellPickerAdapter() {}
        
        @Override
        public int getCount() {
            // Unlike a fixed list, this page count depends on the device's resource value.
            return maxCellCount;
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
            // The starting image follows the pager's current item. Later selections are handled by
            // onPageSelected.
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
    
    /**
     * The value is committed synchronously before the main settings screen is notified.
     */
    private void saveValue(int value) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("hotseat.cellcount_x", value);
            editor.commit();
            UserSettingsMainActivity.notifyPreferenceChanged(this);
        }
    }

}
