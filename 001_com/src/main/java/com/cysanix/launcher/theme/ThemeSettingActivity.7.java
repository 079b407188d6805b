package com.cysanix.launcher.theme;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.cardui.smartpage.permission.PermissionPageController;
import com.cysanix.launcher.settings.prefs.SettingsPrefs;
import com.cysanix.launcher.util.AppEventTracker;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;
import java.util.ArrayList;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {
    private View contentView;
    private View bottomView;
    private ThemePreview themePreview;
    private View settingsView;
    private View dividerView;

    private ResourceManager themeHelper;
    private ThemeListAdapter themeList;
    private IconListAdapter iconList;
    private CustomListAdapter customList;
    private SettingData appliedSettings;
    private SettingData currentSettings;
    private CheckBox liveBackCheck;
    private CheckBox multiWallpaperCheck;
    private CheckBox retainIconCheck;
    private CheckBox scrollBgCheck;

    // Auto Change Wallpaper Panel
    private GridView autoChangeGrid;
    private CheckBox autoOptionBgScroll;
    private TextView autoBackgroundTimeText;

    //  IconBG 영역
    private View detailPanel;
    private GridView iconBgGrid;

    // icon screen background items
    private IconBgAdapter iconAdapter;
    private ArrayList<ThemeItem> appScreenBgItems;
    private int[] iconBgResIds;
    private ImageView[] iconBgImages;
    private Handler handler;

    private class ItemState {
        ThemeItem item;
        int position;
        boolean checked;
        boolean selected;
    }

    private interface ItemClickListener {
        public void onItemClick(int position);
    }

    private class ThemeItem {
        int type;
        int index;
        ThemeInfo theme;
        String packageName;
        long timestamp;

        ThemeItem() {
            // A type of -1 marks an item whose type has not been set.
            type = -1;
        }

        ThemeItem(ThemeItem item) {
            type = item.type;
            index = item.index;
            theme = item.theme;
            packageName = item.packageName;
            timestamp = item.timestamp;
        }
    }

    private abstract class PreviewLoader {
        public abstract Bitmap getPreview(ThemeItem item, String themeKey, int width, int height, boolean withReflection);
    }

    private class AllAppsBackgroundSetting extends WallpaperPreviewLoader {
        public AllAppsBackgroundSetting() {
            super();
            themeKey = "allapps_bg";
        }
    }

    private Bitmap createLabeledIcon(int width, int height, String label, Drawable bg, Drawable top, int pading) {
        Bitmap tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        // Half the padding is trimmed from each side. For example, width 200 and padding 20 clip
        // drawing to 10..190, and the text wraps at 180.
        tempCanvas.clipRect(
                pading / 2, pading / 2,
                width - pading / 2, height - pading / 2);
        if (bg != null) {
            bg.setBounds(
                    pading / 2, pading / 2,
                    width - pading / 2, height - pading / 2);
            bg.draw(tempCanvas);
        } else {
            // With no background drawable, the clipped area is filled with white.
            tempCanvas.drawRGB(255, 255, 255);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(20);
        textPaint.setColor(0xff626262);
        textPaint.setAntiAlias(true);
        StaticLayout label0Layout = new StaticLayout(label, textPaint, width - pading,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Without ellipsizing, the layout's ellipsized width equals its wrap width, so textX comes
        // out as half the padding, and ALIGN_CENTER centres each line within the layout.
        float textX = (width - label0Layout.getEllipsizedWidth()) / 2.0f;
        float textY = (height - label0Layout.getHeight()) / 2.0f;

        if (top != null) {
            // The division binds first, so the block height is the icon height plus one line
            // height of gap plus the whole text height. For example, icon 48 and two lines
            // totalling 52 give 48 + 26 + 52 = 126, so top0 is (200 - 126) / 2 = 37 and textY is
            // 37 + 126 - 52 = 111.
            int totalHeight = top.getIntrinsicHeight() + label0Layout.getHeight()
                    / label0Layout.getLineCount() + label0Layout.getHeight();

            int left = (width - top.getIntrinsicWidth()) / 2;
            int top0 = (height - totalHeight) / 2;
            top.setBounds(left, top0, left + top.getIntrinsicWidth(), top0
                    + top.getIntrinsicHeight());
            top.draw(tempCanvas);
            textY = top0 + totalHeight - label0Layout.getHeight();
        }

        tempCanvas.save();
        tempCanvas.translate(textX, textY);
        label0Layout.draw(tempCanvas);
        tempCanvas.restore();

        return tempBitmap;
    }

    private void removeThemePackage(String packageName) {
        // Until the theme list exists this is a no-op. Only themes found in a list are removed,
        // and the applied theme and icon are read before anything is cleared.
        if (themeList != null) {
            ThemeInfo theme = appliedSettings.theme;
            ThemeInfo icon = appliedSettings.icon;
            boolean recreate = false;

            int index = findThemeIndex(themeList, packageName, null);
            if (index != -1) {
                // The selection is read before removal. If the removed item came before it, the
                // index is shifted down by one so it still points at the same theme. For example,
                // selected 5 with 2 removed becomes 4.
                int selectedIndex = themeList.selectedIndex;
                if (theme != null && packageName.equals(theme.packageName)) {
                    themeHelper.clearCurrentTheme();
                    recreate = true;
                }
                themeList.removeItem(index);
                refreshItemList(themeList.getItems());
                if (selectedIndex > index) {
                    themeList.setSelectedItemIndex(selectedIndex - 1);
                } else {
                    themeList.setSelectedItemIndex(selectedIndex);
                }
            }

            index = findThemeIndex(iconList, packageName, null);
            if (index != -1) {
                if (icon != null && packageName.equals(icon.packageName)) {
                    themeHelper.clearCurrentIconPack();
                    recreate = true;
                }
                // Selection is cleared before removal so the adapter never holds an index past the
                // shortened list.
                iconList.setSelectedItemIndex(-1);
                iconList.removeItem(index);
                refreshItemList(iconList.getItems());
            }

            index = findThemeIndex(customList, packageName, null);
            if (index != -1) {
                customList.setSelectedItemIndex(-1);
                customList.removeItem(index);
                refreshItemList(customList.getItems());
            }

            // This runs only when the removed package was the applied theme or icon pack. Settings
            // and selection are then reloaded from the cleared state, and the launcher is told
            // that the theme changed.
            if (recreate) {
                loadResourceManager();
                loadSettingData();
                restoreSelection((Bundle) null);

                Intent changeIntent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                sendBroadcast(changeIntent);
            }

            // The pending refresh is cancelled before reposting, so several removals in quick
            // succession trigger a single preview refresh 100 ms after the last one.
            themePreview.removeCallbacks(refreshRunnable);
            themePreview.postDelayed(refreshRunnable, 100);
        }
    }

    private void recreateIfInstalled(String packageName) {
        if (isThemeInstalled(packageName)) {
            recreate();
        }
    }

    /**
     * A package counts as installed only while it still resolves an activity for the
     * "com.cysanix.launcher.THEME" action.
     */
    private boolean isThemeInstalled(String packageName) {
        Intent intent = new Intent("com.cysanix.launcher.THEME");
        intent.setPackage(packageName);
        return (getPackageManager().resolveActivity(intent, 0) != null);
    }

    private boolean autoBackgroundOpened;
    private View autoChangeFooter;
    private View autoChangeBody;

    /**
     * A null list gives false. The value must not be null.
     */
    private boolean containsString(String[] list, String value) {
        if (list != null) {
            for (String s : list) {
                if (value.equals(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void loadAutoChangeState(Bundle state) {
        autoChangeBody.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        mainBottomView.setVisibility(View.GONE);

        autoBackgroundOpened = true;

        int timeCycle;
        boolean bgScrolling;
        boolean enabled;
        String[] selectedList = null;

        if (state != null) {
            timeCycle = state.getInt("acb_timecycle");
            bgScrolling = state.getBoolean("acb_bgscrolling", true);
            // These keys, including the spelling "acb_enabed", must match the ones used when the
            // state bundle is saved.
            enabled = state.getBoolean("acb_enabed", false);
            selectedList = state.getStringArray("acb_selectedlist");
        } else {
            timeCycle = themeHelper.getWallpaperAutoTimeCycle();
            bgScrolling = themeHelper.isWallpaperAutoBgScrolling();
            // Auto-change is shown as enabled only if it is stored as enabled and the current
            // background is "auto". The stored list is read only in that case, so a disabled state
            // checks "current" alone.
            enabled = (themeHelper.isWallpaperAutoEnabled() && "auto".equals(currentSettings.background));
            if (enabled) {
                selectedList = themeHelper.getWallpaperAutoList();
            }
        }

        autoBackgroundTimeText.setText(getAutoChangeTimeText(timeCycle));
        autoOptionBgScroll.setChecked(bgScrolling);
        autoBackgroundEnableCheck.setChecked(enabled);

        ArrayList<ItemState> list = new ArrayList<ItemState>();
        // The first entry is a type-1 item with no package name, and it always starts unchecked.
        ItemState state0 = new ItemState();
        ThemeItem item0 = new ThemeItem();
        item0.type = 1;
        state0.item = item0;
        list.add(state0);

        ItemState state1 = new ItemState();
        ThemeItem item1 = new ThemeItem();
        item1.packageName = "current";
        item1.theme = currentSettings.theme;
        state1.item = item1;
        state1.checked = ((selectedList == null) || containsString(selectedList, item1.packageName));
        list.add(state1);

        for (ThemeItem item : customList.getItems()) {
            ItemState itemState = new ItemState();
            // Each entry gets its own ThemeItem copy, so the auto-change list does not share item
            // objects with customList. The copy is shallow, and the ThemeInfo is still shared.
            itemState.item = new ThemeItem(item);
            itemState.checked = containsString(selectedList, itemState.item.packageName);
            list.add(itemState);
        }

        autoChangeItems = list;
        setAutoChangeList(list);
    }

    private ArrayList<ItemState> autoChangeItems;
    private AutoChangeAdapter autoChangeAdapter;

    private void setAutoChangeList(ArrayList<ItemState> items) {
        // The previous adapter is destroyed before it is replaced, so only one adapter is ever
        // attached to the grid.
        if (autoChangeAdapter != null) {
            autoChangeAdapter.destory();
        }
        autoChangeAdapter = new AutoChangeAdapter(this, R.layout.theme_setting_autochange_bg_item, R.id.image, 3 * 6, items);
        autoChangeGrid.setAdapter(autoChangeAdapter);
    }

    private CheckBox autoBackgroundEnableCheck;
    private String[] wallpaperAutoList;

    private void hideAutoChangeView() {
        autoChangeBody.setVisibility(View.GONE);
        bottomView.setVisibility(View.VISIBLE);
        mainBottomView.setVisibility(View.VISIBLE);
        autoBackgroundOpened = false;
    }

    private void saveAutoChangeSettings() {
        String[] selectedList = autoChangeAdapter.getSelectedList();

        ResourceManager.WallpaperAutoData wallpaperAutoData = new ResourceManager.WallpaperAutoData();
        // The tag is set only by the time dialog, so it stays null and saves as 0 until the user
        // picks a time.
        wallpaperAutoData.timeCycle = (autoBackgroundTimeText.getTag() == null) ? 0 : (Integer) autoBackgroundTimeText.getTag();
        // A selection of exactly one entry counts as disabled, and the list is then saved as null.
        // For example, ["current"] turns auto-change off, while ["current", "pkgA"] keeps it on.
        wallpaperAutoData.enabled = ((selectedList != null) && (selectedList.length != 1));
        if (!wallpaperAutoData.enabled) {
            selectedList = null;
        }
        wallpaperAutoData.list = selectedList;
        wallpaperAutoList = selectedList;
        wallpaperAutoData.bgScrolling = autoOptionBgScroll.isChecked();
        themeHelper.saveWallpaperAutoData(wallpaperAutoData);

        customList.setSelectedItemIndex(-1);

        currentSettings.background = wallpaperAutoData.enabled ? "auto" : null;

        scrollBgCheck.setChecked(wallpaperAutoData.bgScrolling);

        themePreview.releaseWallpaper();
        themePreview.setWallpaperDrawable(getBackgroundDrawable(currentSettings));

        boolean theme_livewallpaper =
                currentSettings.theme != null && currentSettings.theme.liveback == 1;
        boolean theme_multiwallpaper = ThemeController.isMultiWallpaper(currentSettings.theme);

        // An automatic background replaces the theme's live or multi wallpaper, so those
        // checkboxes are cleared when they are currently in use.
        if (theme_livewallpaper && currentSettings.liveback != 0) {
            liveBackCheck.setChecked(false);
        } else if (theme_multiwallpaper) {
            if (currentSettings.multiWallpaperType != 2) {
                multiWallpaperCheck.setChecked(false);
            }
        }

        applySettings(currentSettings);

        // The wallpaper mode is written only while the auto-change panel is open: 0 when
        // background scrolling is checked, 2 otherwise. commit() finishes writing before the
        // broadcast goes out.
        if (autoBackgroundOpened == true) {
            SharedPreferences pref = SettingsPrefs.getSettingPreferences(this);
            pref.edit()
                    .putInt("workspace.wallpaper_mode",
                            autoOptionBgScroll.isChecked() ? 0 : 2).commit();
            Intent intent = new Intent("com.cysanix.launcher.intent.action.WALLPAPER_CHANGED");
            sendBroadcast(intent);
        }
    }

    private int getAutoChangeTimeText(int tag) {
        int index = findAutoChangeOptionIndex(tag);
        // Index 4 is also the fallback for an unknown time value, and it is shown with the short
        // text for option 0.
        return index == 4 ? R.string.setting_theme_auto_change_option0_short : AutoChangeTimeDialog.textIds[index];
    }

    private int findAutoChangeOptionIndex(int tag) {
        for (int i = 0; i < AutoChangeTimeDialog.optionValues.length; i++) {
            if (AutoChangeTimeDialog.optionValues[i] == tag) {
                return i;
            }
        }
        // This falls back to 4 when no option value matches the tag.
        return 4;
    }

    private void showIconBgView() {
        AppEventTracker.logEvent(this, "IconBG page view");

        detailPanel.setVisibility(View.VISIBLE);
        bottomView.setVisibility(View.GONE);
        mainBottomView.setVisibility(View.GONE);

        Button btnok = (Button) findViewById(R.id.btnIconBgOk);
        btnok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (iconAdapter == null) {
                    return;
                }

                if (iconAdapter.getSelectedItemPosition() == -1) {
                    return;
                }

                SharedPreferences defaultPrefs = ResourceManager.getSharedPreferences(ThemeSettingActivity.this);
                if (defaultPrefs != null) {
                    SharedPreferences.Editor editor = null;
                    int position = iconAdapter.getSelectedItemPosition();
                    // Built-in backgrounds are saved as "THEME_ICON_BACKROUND_DEFAULT/" plus the
                    // position (0 to 7); themed ones as the theme's flattened key. The key name
                    // and prefix are spelled "BACKROUND", and the restore code below must match
                    // them exactly.
                    if (position < 8) {
                        editor = defaultPrefs.edit();
                        editor.putString("theme.icon.backround", "THEME_ICON_BACKROUND_DEFAULT/" + position);
                        editor.commit();
                    } else {
                        ThemeItem item = iconAdapter.getItem(iconAdapter.getSelectedItemPosition());
                        if (item == null) {
                            return;
                        }
                        editor = defaultPrefs.edit();
                        editor.putString("theme.icon.backround", item.theme.flattenToStringExceptDesc());
                        editor.commit();
                    }

                    // The change broadcast goes out after 100 ms. The home screen is started after
                    // 1000 ms, and the activity finishes even if that start fails.
                    handler.postDelayed(new Runnable() {

                        public void run() {
                            AppEventTracker.logEvent(ThemeSettingActivity.this, "IconBG set");
                            Intent changeIntent = new Intent("com.cysanix.launcher.intent.action.THEME_APPLIED");
                            sendBroadcast(changeIntent);
                        }
                    }, 100);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setPackage(getPackageName());
                            intent.setFlags(320864256);

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException nfe) {
                                LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + intent, nfe);
                            }
                            finish();
                        }

                    }, 1000);
                }
            }
        });

        for (int i = 0; i < iconBgImages.length; i++) {
            iconBgImages[i].setImageResource(iconBgResIds[i]);
        }

        iconAdapter = new IconBgAdapter(this, R.layout.view_theme_icon_bg_change_row, appScreenBgItems);
        iconBgGrid.setAdapter(iconAdapter);
        iconBgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (iconAdapter.getSelectedItemPosition() != position) {
                    iconAdapter.setSelectItemPosition(position);
                    iconAdapter.notifyDataSetChanged();
                    updateIconBgPreview(position);
                }
            }
        });

        int itemSelectedPosition = 0;

        String key = ResourceManager.getSharedPreferences(this).getString("theme.icon.backround",
                null);
        // With no saved key, the selection falls back to the grid entry whose theme matches the
        // applied theme (list index + 8), or to position 0 if none matches.
        if (key == null || key.equals("")) {
            ThemeController themeManager = themeHelper.getThemeManager();
            ThemeInfo icon = themeManager.getAppliedTheme();
            if (icon != null && appScreenBgItems != null && appScreenBgItems.size() > 0) {
                for (int i = 0; i < appScreenBgItems.size(); i++) {
                    ThemeItem item = appScreenBgItems.get(i);
                    String itemKey = item.theme.flattenToStringExceptDesc();
                    if (icon.flattenToStringExceptDesc().equals(itemKey)) {
                        itemSelectedPosition = i + 8;
                        break;
                    }
                }
            }
        } else {
            boolean isDefaultIconBg = false;
            // Only the exact strings ".../0" to ".../7" count as built-in; any other value with
            // this prefix goes on to the theme-key match and then defaults to position 0.
            if (key.contains("THEME_ICON_BACKROUND_DEFAULT/")) {
                int defaultIconBgCount = 8;
                for (int i = 0; i < defaultIconBgCount; i++) {
                    if (key.equals("THEME_ICON_BACKROUND_DEFAULT/" + i)) {
                        isDefaultIconBg = true;
                        itemSelectedPosition = i;
                        break;
                    }
                }
            }

            if (!isDefaultIconBg && appScreenBgItems != null && appScreenBgItems.size() > 0) {
                for (int i = 0; i < appScreenBgItems.size(); i++) {
                    ThemeItem item = appScreenBgItems.get(i);
                    String itemKey = item.theme.flattenToStringExceptDesc();
                    if (key.equals(itemKey)) {
                        itemSelectedPosition = 8 + i;
                        break;
                    }
                }
            }

        }
        iconAdapter.setSelectItemPosition(itemSelectedPosition);
        updateIconBgPreview(itemSelectedPosition);
    }

    private void hideIconBgView() {
        bottomView.setVisibility(View.VISIBLE);
        mainBottomView.setVisibility(View.VISIBLE);
        detailPanel.setVisibility(View.GONE);
    }

    private void updateIconBgPreview(int position) {
        if (iconAdapter != null) {
            ThemeController themeManager = themeHelper.getThemeManager();
            // Position 0 shows the plain preview resources. Positions 1 to 7 composite the
            // built-in background for each preview slot (slot numbers start at 1). Themed entries
            // use the first background bitmap with the theme's mask.
            if (position == 0) {
                for (int i = 0; i < iconBgImages.length; i++) {
                    iconBgImages[i].setImageResource(iconBgResIds[i]);
                }
            } else if (position < 8) {
                for (int i = 0; i < iconBgImages.length; i++) {
                    int resId = themeManager.getDefaultIconBgId(position, i + 1);
                    if (resId > -1) {
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                        if (bitmap != null) {
                            Bitmap iconBG = Utilities.createIconBitmap(getResources().getDrawable(
                                    iconBgResIds[i]), this, bitmap, null, themeHelper.getAppIconScale(),
                                    themeHelper.getAppIconGravity());
                            if (iconBG != null) {
                                iconBgImages[i].setImageBitmap(iconBG);
                            }
                            // The decoded background is needed only while compositing and is
                            // recycled right after.
                            bitmap.recycle();
                        }
                    }
                }
            } else {
                // This reads the adapter's selection rather than the position argument, so callers
                // must call setSelectItemPosition before updateIconBgPreview, as both current
                // callers do.
                ThemeItem item = iconAdapter.getItem(iconAdapter.getSelectedItemPosition());
                if (item == null) {
                    return;
                }
                Bitmap[] icons = themeManager.getIcons(item.theme, "appicon_background",
                        8);
                Bitmap mask = themeManager.getIcon(item.theme, "appicon_mask");
                if (icons != null) {
                    for (int i = 0; i < iconBgImages.length; i++) {
                        Bitmap iconBG = Utilities.createIconBitmap(getResources().getDrawable(
                                iconBgResIds[i]), this, icons[0], mask, themeHelper.getAppIconScale(),
                                themeHelper.getAppIconGravity());
                        if (iconBG != null) {
                            iconBgImages[i].setImageBitmap(iconBG);
                        }
                    }
                }
            }

        }
    }

    /**
     * Grid positions 0 to 7 are the eight built-in icon backgrounds and have no ThemeItem;
     * position 8 and above map to items.get(position - 8). getCount, getItem, the preference key
     * and the preview all rely on this offset of 8.
     */
    public class IconBgAdapter extends ArrayAdapter<ThemeItem> {
        private ArrayList<ThemeItem> items = null;
        private Context context = null;
        private int layoutId;
        private int selectedPosition = -1;
        private com.cysanix.launcher.theme.ThemeController themeManager = null;

        public IconBgAdapter(Context context, int layoutId, ArrayList<ThemeItem> items) {
            super(context, layoutId, items);
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
            this.themeManager = themeHelper.getThemeManager();
        }

        public int getCount() {
            return items != null ? items.size() + 8 : 8;
        }

        public ThemeItem getItem(int position) {
            ThemeItem ti = null;
            // This is meant for positions 8 and up; it returns null when position - 8 is past the
            // end of the list.
            if (position > -1 && items.size() > (position - 8)) {
                ti = items.get(position - 8);
            }
            return ti;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            IconBgHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(layoutId, null);
            }

            holder = (IconBgHolder) v.getTag();
            if (holder == null) {
                holder = new IconBgHolder();
                holder.position = position;

                holder.iconBgContainer = v.findViewById(R.id.viewIconBg);
                holder.bgImage = (ImageView) v.findViewById(R.id.iviewBg);
                holder.maskImage = (ImageView) v.findViewById(R.id.iviewMask);
                holder.checkImage = (ImageView) v.findViewById(R.id.iviewCheck);
                v.setTag(holder);
            } else {
                // Recycled rows keep their holder, so only the position is updated.
                holder.position = position;
            }
            if (position < 8) {
                int bgResId = themeManager.getDefaultIconBgId(position, 1);
                if (bgResId > -1) {
                    holder.bgImage.setImageDrawable(context.getResources().getDrawable(bgResId));
                }
                holder.maskImage.setVisibility(View.GONE);
            } else {
                ThemeItem item = getItem(position);
                if (item != null) {
                    Bitmap mask = themeManager.getIcon(item.theme, "appicon_mask");
                    if (mask != null) {
                        holder.maskImage.setVisibility(View.VISIBLE);
                        holder.maskImage.setImageBitmap(mask);
                    } else {
                        holder.maskImage.setVisibility(View.GONE);
                    }

                    Bitmap[] icons = themeManager.getIcons(item.theme, "appicon_background",
                            8);

                    // A theme with no background icons shows built-in background 0 instead.
                    if (icons != null) {
                        holder.bgImage.setImageBitmap(icons[0]);
                    } else {
                        int bgResId = themeManager.getDefaultIconBgId(0, 1);
                        if (bgResId > -1) {
                            holder.bgImage.setImageDrawable(context.getResources().getDrawable(bgResId));
                        }
                    }
                }

            }

            if (selectedPosition > -1 && selectedPosition == position) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.GONE);
            }

            return v;
        }

        public void setSelectItemPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedItemPosition() {
            return selectedPosition;
        }

        private class IconBgHolder {
            int position;
            View iconBgContainer;
            ImageView bgImage;
            ImageView maskImage;
            ImageView checkImage;
        }
    }

    private Runnable refreshRunnable;
    private View mainBottomView;

    @Override
    public void doPositiveClick(String id, Bundle args) {
        // Confirming the dialog clears "retain icon" before applying. Declining applies with the
        // checkbox left as it is.
        if ("dialog.retainiconforreset".equals(id)) {
            retainIconCheck.setChecked(false);
            applyChanges();
        }
    }

    @Override
    public void doNegativeClick(String id, Bundle args) {
        if ("dialog.retainiconforreset".equals(id)) {
            applyChanges();
        }
    }

    private View autoChangeHeader;

    @Override
    public void onDialogFragmentDestroy(String id, Bundle result, boolean toClose) {
        if ("dialog.autochange.time".equals(id)) {
            int index = result.getInt("index", -1);
            // Only a confirmed choice with a valid index updates the text. The option value goes
            // into the tag, which saveAutoChangeSettings reads back.
            if (index >= 0 && toClose) {
                autoBackgroundTimeText.setText(index == 4 ? R.string.setting_theme_auto_change_option0_short : AutoChangeTimeDialog.textIds[index]);
                autoBackgroundTimeText.setTag(AutoChangeTimeDialog.optionValues[index]);
            }
        }
    }

    /**
     * This matches themes of type -1 whose themeType starts with "default", but not
     * ResourceManager.DEFAULT_THEME itself.
     */
    private boolean isDefaultTheme(ThemeInfo theme) {
        return theme != null && theme.type == -1 &&
                theme.themeType != null &&
                !theme.themeType.equals(ResourceManager.DEFAULT_THEME) &&
                theme.themeType.startsWith("default");
    }

    private ThemeInfo appliedTheme;
    private View lockScreenApply;

    /**
     * Such themes are replaced by the recorded applied theme when one exists; every other theme,
     * and null, passes through unchanged.
     */
    private ThemeInfo resolveAppliedTheme(ThemeInfo theme) {
        return appliedTheme != null && theme != null && isDefaultTheme(theme) ? appliedTheme : theme;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionPageController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
