package com.cysanix.launcher.theme;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.cysanix.launcher.R;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.util.EventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener 
{
    private View appsPanel;
    private View bgPanel;
    private View footerView;
    private View bottomBar;
    private View settingsView;

    private View colorPalette;
    private View diyColorPaletteLayout;
    private ThemePreview themePreview;
    private ThemePreview diyPreview;

    private View progressView;
    
    private int userColor;
    
    private ResourceManager themeHelper;
    private SettingData currentSettings;

    /**
     * Palette and target selection for the DIY color screen. Colors chosen here are written
     * straight into currentSettings.colorData.
     */
    private class ColorSection {
        public static final int COLOR_TARGET_ALL = 0;
        public static final int COLOR_TARGET_HOME = 1;
        public static final int COLOR_TARGET_STATUSBAR = 2;
        public static final int COLOR_TARGET_HOME_TITLE = 3;
        public static final int COLOR_TARGET_APPS_TITLE = 4;

        private int[] colorBoxes = new int[] {
                R.drawable.theme_colorbox_3,
                R.drawable.theme_colorbox_5,
                R.drawable.theme_colorbox_7,
                R.drawable.theme_colorbox_9,
                R.drawable.theme_colorbox_11,
                R.drawable.theme_colorbox_13,
                R.drawable.theme_colorbox_15,
                R.drawable.theme_colorbox_17,
                R.drawable.theme_colorbox_2,
                R.drawable.theme_colorbox_4,
                R.drawable.theme_colorbox_6,
                R.drawable.theme_colorbox_8,
                R.drawable.theme_colorbox_10,
                R.drawable.theme_colorbox_12,
                R.drawable.theme_colorbox_14,
        };
        private int target;
        private View.OnClickListener targetClickListener = new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // Tags are the Integer target constants set on the four target views in the
                // constructor.
                int target = (Integer)view.getTag();
                setTarget(target);
                String label = null;
                switch(target)
                {
                    case COLOR_TARGET_HOME: label = "launcherbar&appsmenu"; break;
                    case COLOR_TARGET_HOME_TITLE: label = "home text"; break;
                    case COLOR_TARGET_APPS_TITLE: label = "apps text"; break;
                    case COLOR_TARGET_STATUSBAR: label = "statusbar"; break;
                }
                // COLOR_TARGET_ALL has no label, so no event is sent for it.
                if(label != null) EventTracker.sendEvent(ThemeSettingActivity.this, "DIY color", label);
            }
        };
        private View colorButtonLayout, colorButton, colorTargetPanel;
        private View topLayout;
        private CheckBox shadowCheck, transparencyCheck;
        
        /**
         * Reads the outer colorPalette, diyPreview and diyColorPaletteLayout, so they must already
         * be set before this is constructed, with colorPalette a ColorPalette. Starts on
         * COLOR_TARGET_ALL.
         */
        public ColorSection() {
            target = COLOR_TARGET_ALL;
            Resources res = getResources();
            ColorPalette colorItem = (ColorPalette) colorPalette;
            // 2 × 9 gives 18 slots, indexed 0 to 17. Slot 0 is the point color, 16 the user color
            // and 17 the picker.
            colorItem.setColumnAndRow(2, 9);
            colorItem.setOrientation(0);
            colorItem.setSelectedDrawable(res.getDrawable(R.drawable.theme_colorbox_selete));
            // Slot 0 starts as white because setPointColor maps 0 to 0xFFFFFFFF.
            setPointColor(0);
            
            int[] colors = res.getIntArray(R.array.pointcolor_entryvalues);
            // Resource colors fill slots 1 to colors.length. colorBoxes has 15 entries, so more
            // than 15 resource colors would index past it and would also run into slot 16 (user
            // color) and slot 17 (picker).
            for (int i = 0; i < colors.length; i++) {
                ColorPalette.ColorItem item = new ColorPalette.ColorItem();
                item.color = colors[i];
                item.bgDrawable = res.getDrawable(colorBoxes[i]);
                item.fgDrawable = res.getDrawable(R.drawable.theme_colorbox_fg);
                colorItem.setColor(i + 1, item);
            }

            setUserColor(userColor);
            // Last slot opens the color picker instead of selecting a color
            ColorPalette.ColorItem item = new ColorPalette.ColorItem();
            item.bgDrawable = res.getDrawable(R.drawable.theme_colorbox_18);
            item.fgDrawable = res.getDrawable(R.drawable.theme_colorbox_fg);
            item.select = false;
            // Position 17 is routed to the color picker before any color is applied, so this value
            // never reaches applyColor.
            item.color = 0x12345678;
            colorItem.setColor(17, item);
            
            colorItem.setOnColorClickListener(new ColorPalette.OnColorClickListener() {

                @Override
                public void onColorClick(int position, int color) {
                    // Request code 256 is the value that comes back to onActivityResult for this
                    // picker. If no activity handles the intent, the failure is only logged and
                    // the palette stays as it was.
                    if (position == 17) {
                        Intent i = new Intent(ThemeSettingActivity.this, ColorPickerActivity.class);
                        i.putExtra("color", userColor);
                        try {
                            startActivityForResult(i, 256);
                        } catch (ActivityNotFoundException e) {
                            LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + i, e);
                        }
                    } else {
                        // Apply first so the stored color is updated, then clear a status bar
                        // transparency that would contradict it, then redraw from currentSettings.
                        applyColor(target, color);
                        setupStatusbar();
                        refreshPreview(currentSettings);
                    }
                }
            });

            colorButtonLayout = diyPreview.findViewById(R.id.diy_preview_color_button_layout);
            colorButton = diyPreview.findViewById(R.id.diy_preview_color_button);
            colorTargetPanel = diyPreview.findViewById(R.id.diy_preview_color_target);
            // Both toggles reset the target to ALL. This one hides the target panel and shows the
            // button again, and the button's listener does the reverse.
            colorButtonLayout.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                    colorButton.setVisibility(View.VISIBLE);
                    colorTargetPanel.setVisibility(View.GONE);
                    setTarget(COLOR_TARGET_ALL);
                }
            });
            
            colorButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                    colorButton.setVisibility(View.GONE);
                    colorTargetPanel.setVisibility(View.VISIBLE);
                    setTarget(COLOR_TARGET_ALL);
                }
            });
            
            // Consumes clicks so they do not reach the views below
            colorTargetPanel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0)
                {
                }
            });
            
            View colorTarget1 = colorTargetPanel.findViewById(R.id.diy_preview_color_target1);
            View colorTarget2 = colorTargetPanel.findViewById(R.id.diy_preview_color_target2);
            View colorTarget3 = colorTargetPanel.findViewById(R.id.diy_preview_color_target3);
            View colorTarget4 = colorTargetPanel.findViewById(R.id.diy_preview_color_target4);
            colorTarget1.setTag(COLOR_TARGET_HOME);
            colorTarget2.setTag(COLOR_TARGET_STATUSBAR);
            colorTarget3.setTag(COLOR_TARGET_HOME_TITLE);
            colorTarget4.setTag(COLOR_TARGET_APPS_TITLE);
            colorTarget1.setOnClickListener(targetClickListener);
            colorTarget2.setOnClickListener(targetClickListener);
            colorTarget3.setOnClickListener(targetClickListener);
            colorTarget4.setOnClickListener(targetClickListener);
            if (!Gestures.DefaultValues.STATUSBAR_COLOR_ENABLED) {
                colorTarget2.setVisibility(View.GONE);
            }
            
            topLayout = diyColorPaletteLayout.findViewById(R.id.diy_color_top_layout);
            shadowCheck = (CheckBox) topLayout.findViewById(R.id.diy_color_check_shadow);
            shadowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the two title targets own a shadow flag, so for any other target the
                    // change is ignored.
                    switch (target) {
                        case COLOR_TARGET_HOME_TITLE:
                            currentSettings.colorData.homeTitleShadow = isChecked ? 1 : 0;
                            refreshPreview(currentSettings);
                            diyPreview.setHomeIconDrawable(
                                    res.getDrawable(R.drawable.theme_color_type02_icon),
                                    currentSettings.colorData.homeTitleShadow > 0 ? res
                                            .getDrawable(R.drawable.theme_color_type02_shadow_text)
                                            : res.getDrawable(R.drawable.theme_color_type02_text));
                            break;
                        case COLOR_TARGET_APPS_TITLE:
                            currentSettings.colorData.appsTitleShadow = isChecked ? 1 : 0;
                            refreshPreview(currentSettings);
                            diyPreview
                                    .setAppsIconDrawable(
                                            res.getDrawable(R.drawable.theme_color_type03_icon),
                                            currentSettings.colorData.appsTitleShadow > 0 ? res
                                                    .getDrawable(R.drawable.theme_color_type03_shadow_text)
                                                    : res.getDrawable(R.drawable.theme_color_type03_text));
                            break;
                    }
                }
            });
            // Tracking sits in onClick rather than in the checked listener, because that listener
            // also fires on the setChecked calls in setTarget. This counts only user taps.
            shadowCheck.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EventTracker.sendEvent(ThemeSettingActivity.this, "DIY color", "shadow");
                }
            });
            transparencyCheck = (CheckBox) topLayout.findViewById(R.id.diy_color_check_transparency);
            transparencyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switch (target) {
                        case COLOR_TARGET_STATUSBAR:
                            // Checking transparency selects color 0, which applyColor accepts only
                            // for the status bar target. Picking a palette color later unchecks
                            // the box through setupStatusbar, so a chosen color and transparency
                            // do not stay set together.
                            if (isChecked) setSelection(0);
                            currentSettings.colorData.statusbarTransparency = isChecked ? 1 : 0;
                            refreshPreview(currentSettings);
                            break;
                    }
                }
            });
        }
        
        public void setPointColor(int color) {
            ColorPalette item = (ColorPalette) colorPalette;
            ColorPalette.ColorItem colorItem = new ColorPalette.ColorItem();
            // A zero color is shown and stored in the slot as opaque white.
            colorItem.color = (color == 0) ? 0xFFFFFFFF : color;
            colorItem.bgDrawable = new ColorDrawable(colorItem.color);
            colorItem.fgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_fg);
            item.setColor(0, colorItem);
            item.invalidate();
        }

        public void setUserColor(int color) {
            ColorPalette item = (ColorPalette) colorPalette;
            ColorPalette.ColorItem colorItem = new ColorPalette.ColorItem();
            colorItem.color = (color == 0) ? 0xFFFFFFFF : color;
            colorItem.bgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_16);
            // Slot 16 keeps the box drawable and tints it with the color, unlike slot 0, which
            // draws a flat ColorDrawable.
            colorItem.bgDrawable.setColorFilter(ResourceManager.getColorFilter(colorItem.color));
            colorItem.fgDrawable = getResources().getDrawable(R.drawable.theme_colorbox_fg);
            item.setColor(16, colorItem);
            item.invalidate();
        }

        public void setSelection(int color) {
            ((ColorPalette) colorPalette).setSelectionColor(color);
            applyColor(target, color);
        }
        
        public void setupStatusbar() {
            if (target == COLOR_TARGET_STATUSBAR && transparencyCheck.isChecked()) {
                transparencyCheck.setChecked(false);
            }
        }
        
        private void applyColor(int target, int color) {
            // Zero means no color and is dropped for every target except the status bar. For the
            // status bar it is stored, which is how the transparency check box sets it through
            // setSelection(0).
            if (color != 0 || target == COLOR_TARGET_STATUSBAR) {
                switch (target) {
                    case COLOR_TARGET_STATUSBAR:
                        themePreview.setStatusBarColorFilter(ResourceManager
                                .getColorFilter(color));
                        
                        currentSettings.colorData.statusbarColor = color;
                        break;
                    case COLOR_TARGET_HOME:
                        themePreview.setHomeColorFilter(ResourceManager.getColorFilter(color));
                        // A zero homeColor means the home target follows baseColor. Picking a
                        // color equal to the base leaves it zero, so it keeps following. For
                        // example, with baseColor 0xFF112233 and homeColor 0, choosing 0xFF112233
                        // stores nothing. Any other color is stored, and so is any color once
                        // homeColor is non-zero.
                        if (currentSettings.colorData.homeColor != 0
                                || color != currentSettings.colorData.baseColor) 
                        {
                            currentSettings.colorData.homeColor = color;
                        }
                        break;
                    case COLOR_TARGET_HOME_TITLE:
                        themePreview.setHomeTitleColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.homeTitleColor = color;
                        break;
                    case COLOR_TARGET_APPS_TITLE:
                        themePreview.setAppsTitleColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.appsTitleColor = color;
                        break;
                    case COLOR_TARGET_ALL:
                    default:
                        themePreview.setColorFilter(ResourceManager.getColorFilter(color));
                        currentSettings.colorData.baseColor = color;
                        break;
                }
            }
        }
        
        /**
         * Enabling opens the target panel with the home target selected. Disabling only hides the
         * layout and leaves the current target as it is.
         */
        public void setTargetButtonEnabled(boolean enabled) {
            colorButtonLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
            if (enabled) {
                colorButton.setVisibility(View.GONE);
                colorTargetPanel.setVisibility(View.VISIBLE);
                setTarget(COLOR_TARGET_HOME);
            }
        }

        public void setTarget(int target) {
            // With status bar coloring disabled the request is ignored and the previous target
            // stays active. The constructor also hides that target button.
            if (!Gestures.DefaultValues.STATUSBAR_COLOR_ENABLED && target == COLOR_TARGET_STATUSBAR)
                return;
            int color;
            View colorTarget1 = colorTargetPanel.findViewById(R.id.diy_preview_color_target1);
            View colorTarget2 = colorTargetPanel.findViewById(R.id.diy_preview_color_target2);
            View colorTarget3 = colorTargetPanel.findViewById(R.id.diy_preview_color_target3);
            View colorTarget4 = colorTargetPanel.findViewById(R.id.diy_preview_color_target4);
            // The target must be stored before the check boxes are set below, because their
            // listeners read it to decide which field to write.
            this.target = target;
            switch (target) {
                case COLOR_TARGET_HOME:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_p);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.homeColor;
                    // A zero homeColor falls back to the base color, matching the rule kept in
                    // applyColor.
                    color = (color == 0) ? currentSettings.colorData.baseColor : color;
                    break;
                case COLOR_TARGET_STATUSBAR:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_p);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.statusbarColor;
                    // setChecked notifies the listener only when the state changes. A switch of
                    // target can therefore write the stored value back and refresh the preview.
                    transparencyCheck.setChecked(currentSettings.colorData.statusbarTransparency > 0);
                    break;
                case COLOR_TARGET_HOME_TITLE:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_p);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.homeTitleColor;
                    shadowCheck.setChecked(currentSettings.colorData.homeTitleShadow > 0);
                    break;
                case COLOR_TARGET_APPS_TITLE:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_p);
                    color = currentSettings.colorData.appsTitleColor;
                    shadowCheck.setChecked(currentSettings.colorData.appsTitleShadow > 0);
                    break;
                case COLOR_TARGET_ALL:
                default:
                    colorTarget1.setBackgroundResource(R.drawable.theme_color_type_launcherbar_n);
                    colorTarget2.setBackgroundResource(R.drawable.theme_color_type_statusbar_n);
                    colorTarget3.setBackgroundResource(R.drawable.theme_color_type_homescreen_n);
                    colorTarget4.setBackgroundResource(R.drawable.theme_color_type_appscreen_n);
                    color = currentSettings.colorData.baseColor;
                    break;
            }
            // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift
            // between targets.
            topLayout.setVisibility(
                    ((target == COLOR_TARGET_HOME_TITLE) || (target == COLOR_TARGET_APPS_TITLE) || (target == COLOR_TARGET_STATUSBAR)) ? View.VISIBLE : View.INVISIBLE);
            shadowCheck.setVisibility(
                    ((target == COLOR_TARGET_HOME_TITLE) || (target == COLOR_TARGET_APPS_TITLE)) ? View.VISIBLE : View.INVISIBLE);
            transparencyCheck.setVisibility(
                    (target == COLOR_TARGET_STATUSBAR) ? View.VISIBLE : View.INVISIBLE);
            selectPreviewTarget(diyPreview, target);
            // Re-selecting the stored color also re-applies it to the preview. A stored zero is
            // skipped for every target but the status bar.
            setSelection(color);
        }
    }

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {

        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }

    private class ThemeItem {
        int type = -1;

        int index;

        ThemeInfo theme;

        String packageName;

        long timestamp;

        ThemeItem() {

        }

        /**
         * A shallow copy, so theme is shared with the source.
         */
        ThemeItem(ThemeItem source) {
            this.type = source.type;
            this.index = source.index;
            this.theme = source.theme;
            this.packageName = source.packageName;
            this.timestamp = source.timestamp;
        }
    }

    private abstract class PreviewLoader {
        public abstract Bitmap getPreview(ThemeItem item, String uid, int width, int height,
                boolean preview);
    }

    private class ItemState {
        int position;

        ThemeItem item;

        boolean selected;
        
        boolean checked;
    }
    
    public static class SettingData implements Parcelable {
        public ThemeInfo theme;
        public ThemeInfo icon;
        public int multiWallpaperType;
        public String[] multiWallpaperUsedList;
        
        public ColorData colorData = new ColorData();
        public int filterStep = -1;
        public int opacity = 100;
        public int liveback = 0;
        public String background = null;
        public String allappsBackground = null;
        public int allappsBgOpacity = 30;
        public int bgScroll = 0;
        
        public static final Parcelable.Creator<SettingData> CREATOR = new Parcelable.Creator<SettingData>() {
            @Override
            public SettingData createFromParcel(Parcel in) {
                return new SettingData(in);
            }

            @Override
            public SettingData[] newArray(int size) {
                return new SettingData[size];
            }
        };

        public SettingData() {
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them. Any added field must go
         * in the same position in both.
         */
        public SettingData(Parcel in) {
            theme = in.readParcelable(ThemeInfo.class.getClassLoader());
            icon = in.readParcelable(ThemeInfo.class.getClassLoader());
            colorData = in.readParcelable(ColorData.class.getClassLoader());
            filterStep = in.readInt();
            opacity = in.readInt();
            liveback = in.readInt();
            multiWallpaperType = in.readInt();
            multiWallpaperUsedList = in.readStringArray();
            background = in.readString();
            allappsBackground = in.readString();
            allappsBgOpacity = in.readInt();
            bgScroll = in.readInt();
        }

        /**
         * colorData is copied into this object's own instance. theme, icon and
         * multiWallpaperUsedList are shared with the source, so changing the array contents
         * affects both objects.
         */
        public SettingData(SettingData source) {
            theme = source.theme;
            icon = source.icon;
            colorData.set(source.colorData);
            filterStep = source.filterStep;
            opacity = source.opacity;
            liveback = source.liveback;
            multiWallpaperType = source.multiWallpaperType;
            multiWallpaperUsedList = source.multiWallpaperUsedList;
            background = source.background;
            allappsBackground = source.allappsBackground;
            allappsBgOpacity = source.allappsBgOpacity;
            bgScroll = source.bgScroll;
        }
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(theme, flags);
            dest.writeParcelable(icon, flags);
            dest.writeParcelable(colorData, flags);
            dest.writeInt(filterStep);
            dest.writeInt(opacity);
            dest.writeInt(liveback);
            dest.writeInt(multiWallpaperType);
            dest.writeStringArray(multiWallpaperUsedList);
            dest.writeString(background);
            dest.writeString(allappsBackground);
            dest.writeInt(allappsBgOpacity);
            dest.writeInt(bgScroll);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
