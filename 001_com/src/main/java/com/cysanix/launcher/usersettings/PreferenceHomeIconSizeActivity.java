/*
 * Lets the user pick the home-screen icon size from seven fixed values by swiping a horizontal
 * ViewPager, and stores the chosen size when OK is tapped. onCreate reads the stored size, and
 * setupPicker maps that size to a pager position. The adapter builds one ImageView per size and
 * tags each with its position. The page-change listener reads those tags to switch each attached
 * view between its selected and unselected image. The OK handler writes the size under
 * "workspace.icon.size" through saveValue only when it differs from the value read at start, then
 * closes the activity.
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

public class PreferenceHomeIconSizeActivity extends TrackedActivity {
    /**
     * Sizes in picker order. A pager position indexes this array, and the stored value is the
     * element, not the index. Both image arrays below follow the same order and length.
     */
    public static final int[] ICON_SIZES = new int[] {70, 80, 90, 100, 110, 120, 130};
    /**
     * Position of 110, the same value onCreate uses when nothing is stored.
     */
    public static final int DEFAULT_ICON_SIZE_INDEX = 4;
    
    /**
     * Drawable for each position while it is not the current page, looked up by the view's tag.
     */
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
     * Size read at creation. The OK handler compares against it, so an unchanged choice writes
     * nothing.
     */
    private int savedValue;
    
    private ViewPager picker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_h_control_activity);
        preferences = Settings2.getSettingPreferences(this);
        // A missing key yields 110, which sits at index 4 of ICON_SIZES.
        savedValue = preferences.getInt("workspace.icon.size", 110);
        
        findViewById(R.id.image).setBackgroundResource(R.drawable.icon_size_img);
        ((TextView)findViewById(R.id.text)).setText(getTitle());
        ((TextView)findViewById(R.id.control_description)).setText(R.string.setting_screen_home_iconsize_description);
        
        picker = (ViewPager)findViewById(R.id.x_picker);
        setupPicker();
        
        findViewById(R.id.btn_preference_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is turned back into a size before comparing. For example, position
                // 2 gives 90, which is saved only if savedValue was not already 90.
                if (savedValue != ICON_SIZES[picker.getCurrentItem()]) {
                    saveValue(ICON_SIZES[picker.getCurrentItem()]);
                }
                finish();
            }
        });
    }
    
    private void setupPicker() {
        picker.setAdapter(new IconSizePickerAdapter());
        picker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageSelected(int position) {
                // Only views currently attached to the pager are visited. Each view's tag is its
                // adapter position, so the view whose tag equals the new position gets the
                // selected image and every other visited view gets the unselected one.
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
        
        // Fallback when the stored size is not in ICON_SIZES. For example, a stored 95 finds no
        // match and leaves the picker on index 3, which is 100.
        int defaultIndex = 3;
        
        for (int i=0; i< ICON_SIZES.length; i++) {
            if (ICON_SIZES[i] == savedValue) {
                defaultIndex = i;
                break;
            }
        }
        picker.setCurrentItem(defaultIndex);
        // A negative page margin pulls neighbouring pages toward the current one, so several items
        // show at once.
        picker.setPageMargin(-getResources().getDimensionPixelSize(R.dimen.gridpicker_item_margin_h));
        picker.setOffscreenPageLimit(5);
    }

    private class IconSizePickerAdapter extends PagerAdapter {
        public IconSizePickerAdapter() {}

        @Override
        public int getCount() {
            return ICON_SIZES.length;
        }
        
        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int i) {
            // The view is inflated without attaching, then added by hand, because instantiateItem
            // must add its page to the container itself.
            ImageView iconView = (ImageView) getLayoutInflater().inflate(R.layout.gridpicker_item_x, container, false);
            container.addView(iconView);
            iconView.setTag(i);
            // The starting image is chosen by comparing with the pager's current item. Views that
            // already exist are restyled later by onPageSelected.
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
        // commit writes synchronously before the main settings screen is told that a preference
        // changed.
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("workspace.icon.size", value);
            editor.commit();
            UserSettingsMainActivity.notifyPreferenceChanged(this);
        }
    }

}
