package com.cysanix.launcher.theme;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.theme.ImageAdapter;
import com.cysanix.launcher.usersettings.ListItem;
import com.cysanix.launcher.usersettings.ListItemAdapter;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;
import com.cysanix.launcher.util.TrackedActivity;
import com.cysanix.launcher.widget.DialogActionListener;
import java.util.ArrayList;
import java.util.List;

public class ThemeSettingActivity extends TrackedActivity implements DialogActionListener {

    private Drawable addIconDrawable;
    private int itemWidth;
    private int itemHeight;
    private ResourceManager themeHelper;
    
    private View settingsView;
    private CheckBox autoBackgroundEnableCheck;
    private CheckBox multiWallpaperCheck;
    private GridView themeGrid;

    private View titleView;

    private interface ItemClickListener {
        void onItemClick(int index);
    }

    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // PACKAGE_CHANGED passes this filter but neither branch below acts on it.
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                    || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                Uri data = intent.getData();
                // A package broadcast carries a "package:<name>" URI, so the scheme-specific part
                // is the package name.
                String packageName = data.getSchemeSpecificPart();
                // Updates send REMOVED and then ADDED with EXTRA_REPLACING set. Both are ignored,
                // so an update neither drops the theme nor recreates the screen.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (packageName == null || packageName.length() == 0) {
                    // they sent us a bad intent
                    return;
                }

                if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                    if (!replacing) {
                        removeThemePackage(packageName);
                    }
                } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    if (!replacing) {
                        recreateIfInstalled(packageName);
                    }
                }
            }
        }
    }

    private class ThemeItem {
        /**
         * -1 means no special type. 1 marks the "more" entry that opens a picker.
         */
        int type = -1;
        int index;
        ThemeInfo theme;
        String packageName;
        long timestamp ;

        ThemeItem() {
        }

        /**
         * Shallow copy. The theme object is shared with the source item.
         */
        ThemeItem(ThemeItem item) {
            this.type = item.type;
            this.index = item.index;
            this.theme = item.theme;
            this.packageName = item.packageName;
            this.timestamp = item.timestamp;
        }
    }

    private class ItemState {
        ThemeItem item;
        boolean checked;
        boolean selected; // portrait thumbnail
        int position;
    }

    private class AutoChangeAdapter extends ImageAdapter<ItemState> {
        private int thumbWidth;
        private int thumbHeight;
        private int portraitWidth;
        private int portraitHeight;
        private int gapWidth;


        /**
         * Sizes are given in dp and converted to pixels. At density 2.0, the 82 x 88 thumbnail
         * becomes 164 x 176 px.
         */
        public AutoChangeAdapter(Context context, int layout, int id, int defaultImg, List<ItemState> initItems) {
            super(context, layout, id, defaultImg, initItems);

            float density = context.getResources().getDisplayMetrics().density;
            thumbWidth = (int)(82 * density);
            thumbHeight = (int)(88 * density);
            portraitWidth = (int)(72 * density);
            portraitHeight = (int)(88 * density);
            gapWidth = (int)(10 * density);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemState itemState = getItem(position);
            // Records the position on the shared state so finish() can find this row's child in
            // the grid later.
            itemState.position = position;
            View view = super.getView(position, convertView, parent);
            view.setTag(itemState);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int selectedCount = getSelectedCount();
                    ItemState item = (ItemState)view.getTag();

                    // Type 1 is the trailing "more" tile. It opens a picker instead of toggling,
                    // and leaves the count unchanged.
                    if (item.item != null && item.item.type == 1) {
                        requestTheme(513);
                    } else {
                        item.checked = !item.checked;
                        if (item.checked) {
                            ++selectedCount;
                        } else {
                            --selectedCount;
                            // keep at least one item checked
                            if (selectedCount == 0) {
                                // Undoes the uncheck, so the last checked wallpaper can never be
                                // cleared.
                                item.checked = !item.checked;
                                ++selectedCount;
                            }
                        }
                    }
                    onSelect(item, view);
                    // Auto change needs at least two wallpapers to rotate between, so the checkbox
                    // follows whether more than one is checked.
                    autoBackgroundEnableCheck.setChecked(selectedCount > 1);
                }
            });
            // Applies the current check state to recycled views too, since convertView may still
            // show another row's frame.
            onSelect(itemState, view);

            if (itemState.item != null && itemState.item.type == 1) {
                view.findViewById(R.id.more).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.image)).setImageDrawable(null);
            } else {
                view.findViewById(R.id.more).setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public Bitmap loadBitmap(ItemState data) {
            Resources res = ThemeSettingActivity.this.getResources();
            Bitmap bitmap = null;

            ThemeItem item = data.item;
            boolean isPortrait = false;
            int itemWidth = thumbWidth;
            int itemHeight = thumbHeight;

            // The "more" tile has no picture. Returning null makes finish() do nothing.
            if (item.type == 1) {
                return null;
            }

            Bitmap orgBitmap = null;
            {
                // "current" marks the wallpaper in use. Any other package name with no theme is
                // read as a URI to an image file.
                if (item.theme != null && !"current".equals(item.packageName)) {
                    orgBitmap = themeHelper.getThemeManager().getWallpaper(item.theme, "home_wallpaper", itemWidth, itemHeight);
                } else if (item.packageName != null) {
                    if ("current".equals(item.packageName)) {
                        if (isDefaultTheme(item.theme) || item.theme == null) {
                            orgBitmap = ((BitmapDrawable)getCurrentWallpaperDrawable()).getBitmap();
                        } else {
                            orgBitmap = themeHelper.getThemeManager().getWallpaper(item.theme, "home_wallpaper", itemWidth, itemHeight);
                        }
                    } else {
                        try {
                            String path = Uri.parse(item.packageName).getPath();
                            BitmapFactory.Options opt = new BitmapFactory.Options();
                            // First pass reads only the bounds, so inSampleSize can be picked
                            // before the full image is decoded at reduced size.
                            opt.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(path, opt);

                            // Bounds stay 0 when the file is missing or not an image. The sample
                            // size is then left at its default, and the second decode returns null
                            // and falls back to the labeled icon.
                            if (opt.outWidth > 0 && opt.outHeight > 0) {
                                opt.inSampleSize = Utilities.computeSampleSize(opt, itemWidth, itemHeight);
                            }
                            opt.inJustDecodeBounds = false;

                            orgBitmap = BitmapFactory.decodeFile(path, opt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // No preview available, so a placeholder tile with a message is shown instead.
            if (orgBitmap == null) {
                return createLabeledIcon(itemWidth, itemHeight, res.getString(R.string.setting_theme_no_preview_img_msg), res.getDrawable(R.drawable.btn_livewallpaper_nor), null, 0);
            }

            // The orientation is only known after decoding. It is stored in selected, which
            // onSelect reads to choose between the tall and the wide selection frame.
            isPortrait = orgBitmap.getWidth() < orgBitmap.getHeight();
            data.selected = isPortrait;
            itemWidth = isPortrait ? portraitWidth : thumbWidth;
            itemHeight = isPortrait ? portraitHeight : thumbHeight;

            bitmap = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // Portrait tiles leave gapWidth empty on the right. Landscape tiles use the full
            // width.
            int drawableWidth = itemWidth;
            if (isPortrait) {
                drawableWidth -= gapWidth;
            }
            // Scales each axis separately, so the wallpaper is stretched to fill the tile rather
            // than cropped. For a portrait tile at density 2.0, 144 - 20 = 124 px of width is
            // drawn and the right-hand gap stays transparent.
            canvas.scale((float)drawableWidth / (float)orgBitmap.getWidth(), (float)itemHeight / (float)orgBitmap.getHeight());
            canvas.drawBitmap(orgBitmap, 0, 0, null);
            orgBitmap.recycle();
            // Detaches the canvas from the target bitmap before it is handed to the view.
            canvas.setBitmap(null);

            return bitmap;
        }

        @Override
        public void finish(final ItemState data, Bitmap bitmap) {
            if (bitmap != null) {
                final Bitmap finalBitmap = bitmap;

                // View updates must run on the UI thread, while loadBitmap results arrive from the
                // loader.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GridView grid = themeGrid;
                        if (grid.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        int start = grid.getFirstVisiblePosition();
                        int end = grid.getLastVisiblePosition();
                        // The load finishes off the UI thread, so the row may have scrolled away.
                        // In that case it is skipped, and getView will load it again when it
                        // returns.
                        if (!(start <= data.position && end >= data.position)) {
                            return;
                        }

                        // Grid children are only the visible rows, so the child index is the
                        // adapter position minus the first visible position.
                        FrameLayout frame = (FrameLayout)grid.getChildAt(data.position - start);
                        ImageView imageView = (ImageView)frame.findViewById(R.id.image);
                        Drawable drawable = imageView.getDrawable();
                        // The same bitmap is already shown, so fading it in again would only
                        // flicker.
                        if (drawable instanceof BitmapDrawable) {
                            if (((BitmapDrawable)drawable).getBitmap() == finalBitmap) {
                                return;
                            }
                        }

                        AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
                        alphaAnim.setDuration(300);
                        imageView.setAnimation(alphaAnim);
                        imageView.setImageBitmap(finalBitmap);
                        // Runs again because selected may have changed in loadBitmap now that the
                        // orientation is known.
                        onSelect(data, frame);
                    }
                });
            }
        }

        public void onSelect(ItemState itemState, View view) {
            // Checked portrait tiles use select_h and checked landscape tiles use select_w.
            // Unchecked tiles hide both.
            if (itemState.checked) {
                if (itemState.selected) {
                    view.findViewById(R.id.select_w).setVisibility(View.GONE);
                    view.findViewById(R.id.select_h).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.select_w).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.select_h).setVisibility(View.GONE);
                }
            } else {
                view.findViewById(R.id.select_w).setVisibility(View.GONE);
                view.findViewById(R.id.select_h).setVisibility(View.GONE);
            }
        }

        public int getSelectedCount() {
            int selectedCount = 0;
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ItemState item = getItem(i);
                if (item.checked) {
                    ++selectedCount;
                }
            }
            return selectedCount;
        }

        public String[] getSelectedList() {
            int count = getCount();
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < count; i++) {
                ItemState item = getItem(i);
                if (item.checked && item.item.packageName != null) {
                    list.add(item.item.packageName);
                }
            }
            // Returns null rather than an empty array when nothing with a package name is checked.
            return list.size() > 0 ? list.toArray(new String[0]) : null;
        }
    }

    public static class AutoChangeTimeDialog extends DialogFragment {
        /**
         * Parallel to optionValues: entry i of each array describes the same choice, so both must
         * be reordered together.
         */
        public static final int[] textIds = {
            R.string.setting_theme_auto_change_option1,
            R.string.setting_theme_auto_change_option3,
            R.string.setting_theme_auto_change_option6,
            R.string.setting_theme_auto_change_option12,
            R.string.setting_theme_auto_change_option0,
        };

        /**
         * Intervals are in seconds: 3600 is one hour, 3600 * 12 is twelve hours. 0 pairs with
         * option0.
         */
        public static final int[] optionValues = {
            3600,
            3600 * 3,
            3600 * 6,
            3600 * 12,
            0
        };

        public static AutoChangeTimeDialog newInstance(int index) {
            AutoChangeTimeDialog adlg = new AutoChangeTimeDialog();
            Bundle arguments = new Bundle();
            arguments.putInt("index", index);
            adlg.setArguments(arguments);
            return adlg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            ArrayList<ListItem> items = new ArrayList<ListItem>();
            for (int i = 0; i < textIds.length; i++) {
                ListItem item = new ListItem();
                item.title = getString(textIds[i]);
                item.tag = optionValues[i];
                items.add(item);
            }

            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default_nobackground, null);

            dialog.setContentView(root);

            TextView title = (TextView)root.findViewById(R.id.title);
            title.setText(R.string.setting_theme_auto_change_option);
            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            ListView listView = (ListView)inflater.inflate(R.layout.dialog_widget_list_transparent, content, false);
            content.addView(listView);
            listView.setAdapter(new ListItemAdapter(getActivity(), items, R.layout.popup_list_item_with_background, R.layout.preference_widget_radio));
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only the row index is sent back, not the seconds value, so the receiver must
                    // index optionValues with the same ordering.
                    if (getActivity() instanceof DialogActionListener) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", i);
                        ((DialogActionListener)getActivity()).onDialogFragmentDestroy("dialog.autochange.time", bundle, true);
                    }
                    dismiss();
                }
            });
            // Checks the row passed in newInstance. An index outside 0..4 checks nothing.
            listView.setItemChecked(getArguments().getInt("index"), true);

            root.findViewById(R.id.bottom).setVisibility(View.GONE);

            return dialog;
        }
    }

    private class ThemeIconList extends IconSelectionList {
        public ThemeIconList(ArrayList<ThemeItem> items) {
            super(items);
        }

        /**
         * Rebuilds the column from scratch each time. Type 1 items become a clickable header, and
         * all others become icon rows.
         */
        @Override
        public void initializeThemeScrollView(ThemeScrollViewV scrollView) {
            this.verticalScrollView = scrollView;
            container = verticalScrollView.getList();
            container.removeAllViews();
            LayoutInflater inflater = getLayoutInflater();
            int moreHeight = 0;
            for (final ThemeItem item : items) {
                if (item.type == 1) {
                    View directoryView = inflater.inflate(R.layout.theme_setting_background_more, container, false);
                    container.addView(directoryView);
                    directoryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestTheme(512);
                        }
                    });

                    // The header height comes from the layout's fixed height. Wrap or match sizes
                    // are negative and are ignored, which leaves no header.
                    int viewHeight = directoryView.getLayoutParams().height;
                    if (viewHeight > 0) {
                        moreHeight = viewHeight;
                    }
                    continue;
                }

                View itemView = inflater.inflate(R.layout.theme_setting_icon_item, container, false);
                final ImageView image = (ImageView)itemView.findViewById(R.id.image);
            View delete = itemView.findViewById(R.id.delete);
            final View deleteFinal = delete;

            image.setImageDrawable(addIconDrawable);
            container.addView(itemView);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parent = (View)image.getParent();
                    // The index is looked up at click time rather than captured, so it stays
                    // correct after earlier rows are removed.
                    int index = container.indexOfChild((View)parent);
                    // Clicking the already selected row does nothing, so the listener is not fired
                    // twice.
                    if (index < 0 || selectedIndex == index) {
                        return;
                    }
                    hideItemControls(selectedIndex);
                    showItemControls(index);
                    selectedIndex = index;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });

            deleteFinal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View parent = (View)deleteFinal.getParent();
                    int index = container.indexOfChild((View)parent);
                    // Called before the row is removed, so index still matches the row being
                    // deleted.
                    deleteTheme(ThemeIconList.this, item, index);
                    container.removeView((View)deleteFinal.getParent());
                }
            });
            }

            scrollView.initializeItem(itemWidth, itemHeight);
            // Without a "more" view, both header sizes are 0.
            scrollView.initializeHeader(moreHeight, moreHeight != 0 ? itemHeight : 0);
            scrollView.setOnItemStateListener(new ThemeScrollViewV.VisibleItemListener() {
                @Override
                public void onVisibleItem(int start, int end) {
                    loadVisibleItems(start, end);
                }
            });
        }

        @Override
        public void setSelectedScroll() {
            super.setSelectedScroll();
            // With no selection the list is scrolled back to the top.
            if (verticalScrollView != null && selectedIndex < 0) {
                verticalScrollView.setScrollY(0);
            }
        }
    }

    private class AllAppsBackgroundSetting extends AddImageLoader {
        public AllAppsBackgroundSetting() {
            super();
            // Key of the theme resource this loader reads and writes.
            themeKey = "allapps_bg";
        }
    }

    public static class ThemeDeleteDialog extends DialogFragment {
        public static ThemeDeleteDialog newInstance(String packageName, boolean errorForThemeUsed) {
            ThemeDeleteDialog adlg = new ThemeDeleteDialog();
            Bundle args = new Bundle();
            args.putString("package", packageName);
            args.putBoolean("used", errorForThemeUsed);
            adlg.setArguments(args);
            return adlg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default, null);

            dialog.setContentView(root);
            TextView title = (TextView)root.findViewById(R.id.title);
            title.setText(R.string.setting_theme_delete_title);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            TextView msg = (TextView)inflater.inflate(R.layout.dialog_delete_theme, content, false);
            content.addView(msg);

            // For a theme in use, the message changes and Cancel is hidden, so OK is the only
            // button.
            boolean isThemeUsed = getArguments().getBoolean("used");
            if (isThemeUsed) {
                msg.setText(R.string.setting_theme_delete_usedtheme);
            }

            FrameLayout cancel = (FrameLayout)root.findViewById(R.id.btn_preference_cancel);
            FrameLayout ok = (FrameLayout)root.findViewById(R.id.btn_preference_ok);
            final String packageName = getArguments().getString("package");

            cancel.setVisibility(isThemeUsed ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (packageName != null) {
                        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, null));
                        // NEW_TASK is set because the uninstall screen is started from the
                        // dialog's activity context. Exclude-from-recents keeps it out of the
                        // recents list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        // If no activity handles the uninstall, this only logs and the dialog
                        // still closes.
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LauncherLog.w("ThemeSettingActivity", "Failed to start activity " + intent, e);
                        }
                    }
                    dismiss();
                }
            });

            return dialog;
        }
    }

    public static class ThemeRetainIconDialog extends DialogFragment {
        public static ThemeRetainIconDialog newInstance() {
            return new ThemeRetainIconDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Dialog dialog = new Dialog(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            ViewGroup root = (ViewGroup)inflater.inflate(R.layout.dialog_default, null);

            dialog.setContentView(root);

            FrameLayout content = (FrameLayout)root.findViewById(R.id.content);
            TextView msg = (TextView)inflater.inflate(R.layout.dialog_msg, content, false);
            content.addView(msg);

            msg.setText(R.string.setting_theme_retain_used_icon_msg_for_reset);

            FrameLayout cancel = (FrameLayout)root.findViewById(R.id.btn_preference_cancel);
            FrameLayout ok = (FrameLayout)root.findViewById(R.id.btn_preference_ok);

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Results go to the host activity with this key, and a null bundle. Nothing is
                    // sent if the host is not a DialogActionListener.
                    if (getActivity() instanceof DialogActionListener) {
                        ((DialogActionListener)getActivity()).doNegativeClick("dialog.retainiconforreset", null);
                    }
                    dismiss();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof DialogActionListener) {
                        ((DialogActionListener)getActivity()).doPositiveClick("dialog.retainiconforreset", null);
                    }
                    dismiss();
                }
            });

            return dialog;
        }
    }
}
