/*
 * Lets the user pick the size of app names on the home screen from seven steps in a horizontal
 * ViewPager. It stores the chosen step's position, not a dp size, under "home.appname.sizei".
 * onCreate reads that position and setupPicker scrolls the pager straight to it. The adapter
 * creates tagged ImageViews, and the page-change listener switches each attached view between its
 * selected and unselected image. The OK handler saves only a changed position, then finishes.
 * Three static helpers convert between positions, dp sizes and a signed offset around the middle
 * step.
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

public class PreferenceHomeTextSizeActivity extends TrackedActivity {
    /**
     * Text sizes in dp, indexed by the stored position.
     */
    public static final float[] TEXT_SIZES = new float[] {9f, 10f, 11f, 12f, 13f, 14f, 15f};
    /**
     * Index of 12f. Both conversion helpers fall back to it.
     */
    public static final int DEFAULT_TEXT_SIZE_INDEX = 3;
    
    private int[] unselectedImages = {
            R.drawable.sell_division_minus_03_n, R.drawable.sell_division_minus_02_n,
            R.drawable.sell_division_minus_01_n, R.drawable.sell_division_00_n,
            R.drawable.sell_division_01_n, R.drawable.sell_division_02_n,
            R.drawable.sell_division_03_n
        };
        private int[] selectedImages = {
            R.drawable.sell_division_minus_03_p, R.drawable.sell_division_minus_02_p,
            R.drawable.sell_division_minus_01_p, R.drawable.sell_division_00_p,
            R.drawable.sell_division_01_p, R.drawable.sell_division_02_p,
            R.drawable.sell_division_03_p
        };
    
    private SharedPreferences preferences;
    
    /**
     * Position read at creation. The OK handler compares against it before writing.
     */
    private int savedValue;
    
    private ViewPager picker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_h_control_activity);
        preferences = Settings2.getSettingPreferences(this);
        // The stored value is a position, and a missing key yields 3, the middle step.
        savedValue = preferences.getInt("home.appname.sizei", 3);
        
        findViewById(R.id.image).setBackgroundResource(R.drawable.appicon_launcherplanet);
        ((TextView)findViewById(R.id.text)).setText(getTitle());
        ((TextView)findViewById(R.id.control_description)).setText(R.string.setting_screen_home_textsize_description);
        
        picker = (ViewPager)findViewById(R.id.x_picker);
        setupPicker();
        
        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current item is compared and saved as is, because stored values and pager
                // positions share the range 0 to 6.
                if (savedValue != picker.getCurrentItem()) {
                    saveValue(picker.getCurrentItem());
                }
                finish();
            }
        });
    }
    
    private void setupPicker() {
        picker.setAdapter(new TextSizePickerAdapter());
        picker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Walks the attached children and uses each tag, its adapter position, to give the
                // view at the new position the selected image and every other tagged view the
                // unselected one.
                int n = picker.getChildCount();
                ImageView iv;
                for (int i=0; i<n; i++) {
                    iv = (ImageView)picker.getChildAt(i);
                    Object iobj = iv.getTag();
                    // Children without a tag are skipped rather than cast.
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
        
        // No lookup is needed here, unlike a size-valued setting, because the stored position goes
        // straight to the pager.
        picker.setCurrentItem(savedValue);
        picker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h));
        // Keeps up to five pages on each side of the current one created, which is what the
        // listener's child loop can reach.
        picker.setOffscreenPageLimit(5);
        
    }

    private class TextSizePickerAdapter extends PagerAdapter {

        public TextSizePickerAdapter() {}
        
        @Override
        public int getCount() {
            return TEXT_SIZES.length;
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
            // The starting image follows the pager's current item. Pages that already exist are
            // restyled by onPageSelected.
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
            // Only the position is written, and callers use getTextSizeDP to turn it back into a
            // size.
            editor.putInt("home.appname.sizei", value);
            editor.commit();
            UserSettingsMainActivity.notifyPreferenceChanged(this);
        }
    }
    
    /**
     * Returns the size at index, or the default 12f for any index outside 0 to 6. For example, 5
     * gives 14f and -1 gives 12f.
     */
    public static float getTextSizeDP(int index) {
        float dpSize = TEXT_SIZES[DEFAULT_TEXT_SIZE_INDEX];
        if (index >= 0 && index < TEXT_SIZES.length) {
            dpSize = TEXT_SIZES[index];
        }
        return dpSize;
    }
    
    /**
     * Linear search using exact float equality. For example, 13f gives 4, while a size not in the
     * table, such as 12.5f, returns the default index 3.
     */
    public static int getTextSizeIndex(float dpsize) {
        int defaultSizeIndex = DEFAULT_TEXT_SIZE_INDEX;
        int i=0;
        for (float size : TEXT_SIZES) {
            if (dpsize == size) {
                defaultSizeIndex = i;
                break;
            }
            i++;
        }
        return defaultSizeIndex;
    }
    
    public static int getTextSizeForView(float dpsize) {
        // Centres the index on the middle step. TEXT_SIZES.length / 2 is 3 by integer division, so
        // 9f maps to -3, 15f to 3, 12f to 0, and an unknown size also to 0.
        return getTextSizeIndex(dpsize) - TEXT_SIZES.length / 2;
    }
}
