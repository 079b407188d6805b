/*
 * Runs the configuration screen for the quick-settings home widget. On top of the style and theme
 * tabs it adds a function tab whose rows each toggle one bit of the enabledItems mask. Rows come
 * from three arrays indexed alike (functionFlags, thumbDrawables and entries), skipping any bit in
 * hiddenItems, and clicks keep between one and six bits set. Each change re-initializes the
 * QuickSetting preview with the mask. The OK button writes package, style and mask to the widget's
 * SharedPreferences and broadcasts an update only when something differs from what was loaded,
 * while onResume and onPause start and stop the preview's settings work.
 */
package com.cysanix.launcher.widget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.HomeWidgetManager;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;

public class QuickSettingConfigureActivity extends AbsStyleAndThemeTabConfigureActivity {

    /**
     * Preference key for the enabled-item bitmask; onCreate and initHelpers read it, and onCreate
     * and saveSelection write it.
     */
    public static final String PREFS_KEY_ENABLED_ITEMS = "ei";

    /**
     * Live preview placed in previewFrameContainer; null until the first setupPreviews call and
     * replaced on each later one.
     */
    private QuickSetting quickSetting;

    /**
     * Scroll view and row container of the function tab, set in createTabView; initFunction does
     * nothing while themeScrollView2 is still null.
     */
    private PrevWidgets.ThemeScrollView themeScrollView2;
    private LinearLayout listLayout;
    /**
     * Row titles, index-aligned with functionFlags and thumbDrawables; initHelpers loads a
     * separate array on Android N and later to match the shorter arrays used there.
     */
    private CharSequence[] entries;

    /**
     * One bit per row, in display order; rows map back to their bit by array index, so this array,
     * thumbDrawables and entries must keep the same length and order.
     */
    private int[] functionFlags = {
            1,
            2,
            4,
            8,
            16,
            32,
            64,
            128,
            256,
            512,
            1024,
            2048,
            32768
    };

    private int[] thumbDrawables = {
            R.drawable.w_thumb_qs_wifi,
            R.drawable.w_thumb_qs_bt,
            R.drawable.w_thumb_qs_gps,
            R.drawable.w_thumb_qs_sd,
            R.drawable.w_thumb_qs_rt,
            R.drawable.w_thumb_qs_sync,
            R.drawable.w_thumb_qs_br,
            R.drawable.w_thumb_qs_st,
            R.drawable.w_thumb_qs_fl,
            R.drawable.w_thumb_qs_tethering,
            R.drawable.w_thumb_qs_air,
            R.drawable.w_thumb_qs_data,
            R.drawable.w_thumb_qs_ws
    };

    /**
     * Mask as read from preferences, kept so buttonClick can detect a change; the default 2016
     * sets bits 32, 64, 128, 256, 512 and 1024, which is six items.
     */
    private int savedItems = 2016;
    /**
     * Current selection, edited by the function tab and handed to the preview.
     */
    private int enabledItems = 2016;
    /**
     * Bits that are cleared from enabledItems and left out of the function list.
     */
    private int hiddenItems = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // the item with flag 0x800 is not offered from Lollipop on
            hiddenItems |= 0x800;
        }
        // hiddenItems is filled before super.onCreate, so any override reached from there already
        // sees it.
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the 512 bit and the tethering thumbnail are dropped from both
            // arrays together, so every later index still lines up with the N entries array.
            functionFlags = new int[] {
                    1,
                    2,
                    4,
                    8,
                    16,
                    32,
                    64,
                    128,
                    256,
                    1024,
                    2048,
                    32768
            };

            thumbDrawables = new int[] {
                    R.drawable.w_thumb_qs_wifi,
                    R.drawable.w_thumb_qs_bt,
                    R.drawable.w_thumb_qs_gps,
                    R.drawable.w_thumb_qs_sd,
                    R.drawable.w_thumb_qs_rt,
                    R.drawable.w_thumb_qs_sync,
                    R.drawable.w_thumb_qs_br,
                    R.drawable.w_thumb_qs_st,
                    R.drawable.w_thumb_qs_fl,
                    R.drawable.w_thumb_qs_air,
                    R.drawable.w_thumb_qs_data,
                    R.drawable.w_thumb_qs_ws
            };

            SharedPreferences prefs = getSharedPreferences();
            // Migrates the stored mask: hidden bits are cleared and the 512 bit is switched off,
            // then the result is committed. With the default 2016 and 0x800 hidden, 2016 stays
            // 2016, and clearing 512 gives 1504, which is five items.
            enabledItems = prefs.getInt(PREFS_KEY_ENABLED_ITEMS, 2016) & ~hiddenItems;
            if (isFlagSet(512)) toggleFlag(512); // the tethering item is no longer listed, so turn it off
            SharedPreferences.Editor ed = prefs.edit();
            ed.putInt(PREFS_KEY_ENABLED_ITEMS, enabledItems);
            ed.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview exists only after setupPreviews, hence the null checks here and in onPause.
        if (quickSetting != null) {
            quickSetting.startSettings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (quickSetting != null) {
            quickSetting.stopSettings();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
    }

    @Override
    protected void initHelpers() {
        super.initHelpers();
        SharedPreferences prefs = getSharedPreferences();
        // savedItems takes the raw stored value before hidden bits are stripped, so a stored
        // hidden bit makes the two differ, and buttonClick then saves even without a user change.
        enabledItems = prefs.getInt(PREFS_KEY_ENABLED_ITEMS, 2016);
        savedItems = enabledItems;

        if (hiddenItems > 0) {
            // Equivalent to enabledItems & ~hiddenItems: with 0x800 hidden, a stored 4064 (2016
            // plus 2048) becomes 2016.
            enabledItems = enabledItems & ~(enabledItems & hiddenItems);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            entries = getResources().getStringArray(R.array.quicksetting_entries_above24);
        } else {
            entries = getResources().getStringArray(R.array.quicksetting_entries);
        }
    }

    @Override
    protected void setupPreviews() {
        // Removing the old preview first keeps repeated calls from stacking views in the
        // container.
        if (quickSetting != null) {
            previewFrameContainer.removeView(quickSetting);
        }
        // Created before super.setupPreviews, so updatePreviewQuickSetting finds it if it is
        // reached from there.
        quickSetting = new QuickSetting(this);
        super.setupPreviews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Six density-independent pixels per side, for example 12 px at density 2.0; the int cast
        // truncates fractions.
        params.leftMargin = (int) (6 * getResources().getDisplayMetrics().density);
        params.rightMargin = params.leftMargin;
        previewFrameContainer.addView(quickSetting, params);
    }

    @Override
    public String getWidgetName() {
        return "quicksetting";
    }

    @Override
    public int getWidgetType() {
        return 57;
    }

    @Override
    public void buttonClick(View v) {
        // A selected theme takes precedence over a selected style.
        HomeWidgetManager.HomeWidgetStyle candidateStyle = selectedTheme != null ? selectedTheme : selectedStyle;
        // Saves and broadcasts only when there is a candidate and either the style or the item
        // mask differs from what was loaded; the activity finishes with RESULT_OK either way.
        if (candidateStyle != null &&
                (savedStyle == null || !savedStyle.equals(candidateStyle)
                        || savedItems != enabledItems))
        {
            saveSelection(candidateStyle);

            // Asks the home screen to refresh the widget with this widgetId.
            Intent msg = new Intent("com.cysanix.launcher.intent.action.HOMEWIDGET_UPDATE");
            msg.putExtra("homeWidgetId", widgetId);
            sendBroadcast(msg);
        }
        finishWithResult(RESULT_OK);
    }

    // Tab

    @Override
    public int getTabCount() {
        // Adds the function tab, which the tab switches below handle at index 2.
        return super.getTabCount() + 1;
    }

    @Override
    public int getTabTitleId(int tabIndex) {
        switch(tabIndex) {
            case 2:
                return R.string.widget_title_function_setting;

            default:
                return super.getTabTitleId(tabIndex);
        }
    }

    @Override
    protected View createTabView(int tabIndex) {
        View pane;
        switch(tabIndex) {
            case 2:
                // Reuses the theme tab layout, swapping in the quick-settings guide text and
                // keeping its scroll view and inner list for the function rows.
                pane = getLayoutInflater().inflate(R.layout.theme_setting_tabview_theme, tabViewContainer, false);
                TextView textView = (TextView) pane.findViewById(R.id.text);
                textView.setText(R.string.widget_guide_quicksettings);
                themeScrollView2 = (PrevWidgets.ThemeScrollView) pane.findViewById(R.id.theme_list);
                listLayout = (LinearLayout) themeScrollView2.findViewById(R.id.list_main);
                break;

            default:
                pane = super.createTabView(tabIndex);
        }

        return pane;
    }

    @Override
    protected void onTabViewCreated(int tabIndex) {
        switch (tabIndex) {
            case 2:
                populateFunctionList();
                break;

            default:
                super.onTabViewCreated(tabIndex);
        }
    }

    /**
     * Tests hiddenItems, not the selection; isFlagSet tests enabledItems.
     */
    private boolean hasFlag(int flag) {
        return (hiddenItems & flag) != 0;
    }

    // Fills the function list with every item that is not hidden
    protected void populateFunctionList() {
        // Clearing first lets the list be rebuilt without duplicate rows.
        listLayout.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < functionFlags.length; i++) {
            if (hasFlag(functionFlags[i])) {
                continue;
            }

            // styleListLayout only supplies layout parameters because the row is not attached to
            // it; the row is added to listLayout instead.
            View view = inflater.inflate(
                    R.layout.widget_configure_quicksettings_function_item, styleListLayout, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setImageDrawable(getResources().getDrawable(thumbDrawables[i]));
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setText(entries[i]);
            listLayout.addView(view);
            // The tag is the array index, not the flag, so click handling and initFunction can
            // find the row's bit even when hidden rows leave gaps in the list.
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickFunction(v, (Integer) v.getTag());
                }

            });
        }
    }

    @Override
    protected void onTabSelected(int tabIndex) {
        switch(tabIndex) {
            case 2:
                // Refreshes check marks and enabled state from enabledItems each time the tab is
                // shown.
                initFunction();
                break;

            default:
                break;
        }

        super.onTabSelected(tabIndex);
    }

    @Override
    public void setPreviewWidget() {
        updatePreviewQuickSetting();
    }

    private void saveSelection(HomeWidgetManager.HomeWidgetStyle style) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor ed = preferences.edit();
        ed.putString("tp", style.packageName);
        ed.putString("st", style.styleName);
        ed.putInt(PREFS_KEY_ENABLED_ITEMS, enabledItems);
        // commit writes synchronously, so the values are stored before buttonClick sends its
        // update broadcast.
        ed.commit();
    }

    private void updatePreviewQuickSetting() {
        HomeWidgetManager.HomeWidgetStyle candidateStyle = selectedTheme != null ? selectedTheme : selectedStyle;
        // Without a chosen style or theme, the preview is left unchanged.
        if (quickSetting != null && candidateStyle != null) {
            quickSetting.initialize(
                    candidateStyle.packageName, candidateStyle.styleName, enabledItems, true, true);
        }
    }

    private boolean isFlagSet(int flag) {
        return (enabledItems & flag) != 0;
    }

    private void toggleFlag(int flag) {
        if (isFlagSet(flag)) {
            enabledItems &= ~flag;
        } else {
            enabledItems |= flag;
        }
    }

    /**
     * Counts set bits by shifting the mask right one place at a time: 1504, binary 10111100000,
     * gives 5.
     */
    private int countEnabled() {
        int count = 0;
        int flag = enabledItems;
        while (flag != 0) {
            count += (flag & 0x1);
            flag = flag >> 1;
        }
        return count;
    }

    // Functions

    public void initFunction() {
        // Rows stay enabled while fewer than six items are chosen. At six, only the chosen rows
        // stay enabled, so they can still be turned off.
        if (themeScrollView2 != null) {
            int count = countEnabled();
            int childCount = listLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = listLayout.getChildAt(i);
                int index = (Integer) childView.getTag();
                boolean isSelected = isFlagSet(functionFlags[index]);
                childView.findViewById(R.id.select).setVisibility(isSelected ? View.VISIBLE : View.GONE);
                setItemEnabled(childView, count < 6 || isSelected);
            }
        }
    }

    public void onClickFunction(View v, int position) {
        // Disabled rows are ignored, which enforces the six-item cap.
        if (v != null && v.isEnabled()) {
            // Turning off the only enabled item is refused with a toast, so a click here never
            // leaves the selection empty.
            if (countEnabled() == 1 && isFlagSet(functionFlags[position])) {
                Utilities.showToast(this,
                        R.string.quicksetting_item_more_one,
                        Toast.LENGTH_SHORT).show();
            } else {
                toggleFlag(functionFlags[position]);
                v.findViewById(R.id.select).setVisibility(
                        isFlagSet(functionFlags[position]) ? View.VISIBLE : View.GONE);

                // Recounts after the toggle and reapplies the cap to every row: reaching six greys
                // out all unchosen rows, and dropping back to five enables them again.
                int count = countEnabled();
                int childCount = listLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View childView = listLayout.getChildAt(i);
                    int index = (Integer) childView.getTag();
                    setItemEnabled(childView, count < 6 || isFlagSet(functionFlags[index]));
                }

                setPreviewWidget();
            }
        }
    }

    private void setItemEnabled(View v, boolean isEnabled) {
        v.setEnabled(isEnabled);
        // Disabled rows are drawn at half opacity as the visible cue for the cap.
        v.setAlpha(isEnabled ? 1.0f : 0.5f);
    }
}
