/*
 * Serves the themes built into the launcher's own resources. ThemeSettings maps a theme type
 * string to resource ids, and the Theme methods resolve drawable keys, the wallpaper, previews and
 * the class-to-icon map against that table. open has to run before the lookup methods, because it
 * stores the host and settings they all read; after close, or an open with no themeInfo, settings
 * is null and most methods return false, null or nothing. Most keys pass through toThemeName,
 * which turns symbolic names such as preview or allapps_bg into full resource names, and
 * getIdentifier then finds them as drawables in the launcher's package.
 */
package com.cysanix.launcher.theme;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.cysanix.launcher.R;
import com.cysanix.launcher.Utilities;
import com.cysanix.launcher.util.LauncherLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DefaultTheme extends Theme {
    /**
     * Set by open and cleared by close; the context of every resource lookup comes from here.
     */
    private ThemeController host;
    private ThemeInfo themeInfo;
    /**
     * Null until open succeeds with a themeInfo that has a themeType; most methods treat null as
     * "no theme open".
     */
    private ThemeSettings settings;

    @Override
    public boolean open(ThemeController host, ThemeInfo themeInfo) {
        // Clearing first means an open with a null themeInfo leaves no settings from an earlier
        // open behind.
        close();
        this.host = host;
        this.themeInfo = themeInfo;
        ThemeSettings settings = null;
        // An unknown themeType still gives a non-null settings with error set, so open returns
        // true but leaves themeInfo's fields as they were.
        if (themeInfo != null && themeInfo.themeType != null) {
            settings = new ThemeSettings(themeInfo.themeType);
            if (!settings.error) {
                themeInfo.pointColor = settings.pointcolor;
                // Any positive liveback collapses to 1, so themeInfo only ever sees 0 or 1.
                themeInfo.liveback = settings.liveback > 0 ? 1 : 0;
                // settings.name is a string resource id, and 0 (the field default) means the theme
                // has no name, giving null.
                themeInfo.name = settings.name > 0 ? host.getContext().getResources().getString(settings.name) : null;
                themeInfo.time = settings.time;
                themeInfo.flag = settings.flag;
                themeInfo.appiconScale = settings.appiconScale;
            }
        }
        this.settings = settings;
        return settings != null;
    }

    @Override
    public void close() {
        host = null;
        themeInfo = null;
        settings = null;
    }

    @Override
    public boolean applyResources(int flag) {
        // Reports support only and loads nothing; e.g. FLAG_TARGET_ICON alone gives true,
        // FLAG_TARGET_PREVIEW alone gives false.
        if (settings == null) {
            return false;
        }
        return hasFlag(flag, ThemeController.FLAG_TARGET_ICON) || hasFlag(flag, ThemeController.FLAG_TARGET_ICONSET)
                || hasFlag(flag, ThemeController.FLAG_TARGET_DRAWABLE);
    }

    @SuppressLint("ServiceCast")
    @Override
    public boolean applyWallpaper() {
        if (settings == null) {
            return false;
        }
        boolean result = false;
        // A wallpaper id of 0 means the theme has none; that counts as success and leaves the
        // system wallpaper alone.
        int wallpaper = settings.wallpaper;
        if (wallpaper > 0) {
            WallpaperManager wm = (WallpaperManager) host.getContext().getSystemService(Context.WALLPAPER_SERVICE);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A bounds-only decode fills inDensity and inTargetDensity without allocating pixels,
            // so the density check below is cheap.
            opt.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeResource(host.getContext().getResources(), wallpaper, opt);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When resource and target densities differ, the full decode lets BitmapFactory scale
            // the image and the result is set directly; otherwise, or if that decode fails,
            // setResource below hands the raw resource to WallpaperManager.
            if (opt.inDensity != opt.inTargetDensity) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(host.getContext().getResources(), wallpaper);
                    wm.setBitmap(bitmap);
                    // setBitmap has returned, so the local bitmap is recycled at once to free its
                    // pixels.
                    bitmap.recycle();
                    result = true;
                } catch (OutOfMemoryError e) {
                    LauncherLog.w("DefaultTheme", "Failed to decode resource", e);
                } catch (IOException e) {
                    LauncherLog.w("DefaultTheme", "Failed to decode resource", e);
                }
            }
            // Reached when densities match or the scaled path failed; result stays false only if
            // setResource also throws.
            if (!result) {
                try {
                    wm.setResource(wallpaper);
                    result = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public int getSize(int flag) {
        // Built-in themes report a size of 1 whatever the flag.
        return 1;
    }

    /**
     * With a positive width and height the resource stream is read twice: a bounds-only pass to
     * choose inSampleSize, then the real decode. Otherwise the drawable is drawn at its intrinsic
     * size into a new ARGB_8888 bitmap. Returns null when closed, when the key resolves to
     * nothing, or when the resource can't be opened or decoded.
     */
    @Override
    public Bitmap getBitmap(int flag, String key, int width, int height) {
        if (host != null) {
            Context context = host.getContext();
            // toThemeName gives null for a known key with no resource, a full resource name, or
            // the key unchanged.
            key = this.toThemeName(key);
            if (key != null) {
                // get resource ids
                InputStream instream = null;
                // getIdentifier returns 0 when no drawable of that name exists in this package,
                // which ends the lookup with null.
                int resid = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
                if (resid > 0) {
                    if (width > 0 && height > 0) {
                        try {
                            instream = context.getResources().openRawResource(resid);
                        } catch (Resources.NotFoundException e) {
                            LauncherLog.e("DefaultTheme", "getBitmap name=" + key + " resid=" + resid);
                            e.printStackTrace();
                        }
                        try {
                            if (instream != null) {
                                Bitmap b = null;
                                if (width > 0 && height > 0) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inJustDecodeBounds = true;
                                    // This pass only reads the header, but it consumes the stream,
                                    // which is why the stream is closed and reopened before the
                                    // real decode.
                                    BitmapFactory.decodeStream(instream, null, opts);
                                    // If we were cancelled, stop here.
                                    if (opts.mCancel || opts.outWidth == -1
                                            || opts.outHeight == -1) {
                                        return null;
                                    }
                                    // Utilities.computeSampleSize picks the downsampling factor
                                    // from the measured bounds and the requested width and height.
                                    int sampleSize = Utilities.computeSampleSize(opts, width, height);
                                    opts.inSampleSize = sampleSize;
                                    opts.inJustDecodeBounds = false;
                                    try {
                                        instream.close();
                                        instream = null;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A fresh stream starts at the first byte again for the
                                        // full decode.
                                        instream = context.getResources().openRawResource(resid);
                                    } catch (Resources.NotFoundException e) {
                                        LauncherLog.e("DefaultTheme", "getBitmap: step2 name=" + key + " resid=" + resid);
                                        e.printStackTrace();
                                        instream = null;
                                    }
                                    if (instream == null) {
                                        LauncherLog.e("DefaultTheme", "getBitmap: step2 : InputStream is a null=" + key);
                                        return null;
                                    }
                                    b = Utilities.decodeStream(flag, instream, opts);
                                    return b;
                                } else {
                                    b = Utilities.decodeStream(flag, instream, null);
                                    return b;
                                }
                            }
                        } finally {
                            // Closes whichever stream is still open, including the second one
                            // after decodeStream returns or throws.
                            if (instream != null) {
                                try {
                                    instream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Renders the drawable itself at its intrinsic size instead of decoding
                        // raw bytes.
                        Drawable d = context.getResources().getDrawable(resid);
                        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        d.draw(canvas);
                        // Detaches the canvas from the bitmap before it is returned.
                        canvas.setBitmap(null);
                        return bitmap;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void getThemes(ArrayList<ThemeInfo> list) {
        // Builds one ThemeInfo per THEME_DEFAULTES entry, filling fields as open does but without
        // checking settings.error; resolving a name uses host, which open sets.
        for (int i = 0; i < ThemeController.THEME_DEFAULTES.length; i++) {
            ThemeInfo info = new ThemeInfo();
            info.type = ThemeController.THEME_TYPE_DEFAULT;
            info.themeType = ThemeController.THEME_DEFAULTES[i];
            ThemeSettings settings = new ThemeSettings(info.themeType);
            info.time = settings.time;
            if (settings.name > 0) {
                info.name = host.getContext().getResources().getString(settings.name);
            }
            info.pointColor = settings.pointcolor;
            info.liveback = settings.liveback > 0 ? 1 : 0;
            info.flag = settings.flag;
            info.appiconScale = settings.appiconScale;
            list.add(info);
        }
    }

    @Override
    public void getEntries(ArrayList<String> list, int flag) {
        if (settings == null) {
            return;
        }
        // Previews go in as full resource names, the same form toThemeName returns.
        if (hasFlag(flag, ThemeController.FLAG_TARGET_PREVIEW)) {
            String name;
            if (settings.previews != null) {
                for (int resId : settings.previews) {
                    name = host.getContext().getResources().getResourceName(resId);
                    if (name != null) {
                        list.add(name);
                    }
                }
            }
        }
        // Each icon name from the appmap is added once and only if a drawable of that name exists;
        // the contains check also skips names already in list from the caller or the preview step.
        if (hasFlag(flag, ThemeController.FLAG_TARGET_ICON) || hasFlag(flag, ThemeController.FLAG_TARGET_ICONSET)) {
            HashMap<String, String> appmap = new HashMap<String, String>();
            Context context = host.getContext();
            loadAppMap(context, appmap);
            String value;
            for (String key : appmap.values()) {
                if (!list.contains(key)) {
                    value = key;
                    if (context.getResources().getIdentifier(value, "drawable", context.getPackageName()) > 0) {
                        list.add(value);
                    }
                }
            }
        }
    }

    @Override
    public boolean existEntry(String key) {
        // True only when the key resolves to a drawable that exists in this package; a closed
        // theme always gives false.
        if (host != null) {
            Context context = host.getContext();
            key = this.toThemeName(key);
            if (key != null) {
                int resId = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
                if (resId > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any bit of key is also set in flag.
     */
    private boolean hasFlag(int flag, int key) {
        return (flag & key) != 0;
    }

    @Override
    public void getAppsMap(HashMap<String, String> map) {
        if (host != null) {
            loadAppMap(host.getContext(), map);
        }
    }

    /**
     * Fills map from the theme's appmap XML: each item element with both class and name attributes
     * adds class to name, and a later item for the same class replaces the earlier one. A parse
     * error is only logged, and entries read before it stay in map.
     */
    private void loadAppMap(Context context, HashMap<String, String> map) {
        if (context == null) {
            return;
        }
        if (settings == null) {
            return;
        }
        int appmapId = settings.appmap;
        if (appmapId > 0) {
            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getXml(appmapId);
                Utilities.beginDocument(parser, "appmap");
                // The depth saved here is the root's level; an end tag at or above it means the
                // root closed, which ends the loop.
                final int depth = parser.getDepth();
                while (true) {
                    int type = parser.next();
                    if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth) {
                        break;
                    }
                    if (type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (type == XmlPullParser.START_TAG) {
                        if ("item".equals(parser.getName())) {
                            String className = null;
                            String iconName = null;
                            int count = parser.getAttributeCount();
                            for (int i = 0; i < count; i++) {
                                String name1 = parser.getAttributeName(i);
                                if ("class".equals(name1)) {
                                    className = parser.getAttributeValue(i);
                                } else if ("name".equals(name1)) {
                                    iconName = parser.getAttributeValue(i);
                                }
                            }
                            // Items missing either attribute are skipped without error.
                            if (className != null && iconName != null) {
                                map.put(className, iconName);
                            }
                        }
                    }
                }
            } catch (XmlPullParserException e) {
                LauncherLog.w("DefaultTheme", "Got exception parsing themeinfo.", e);
            } catch (IOException e) {
                LauncherLog.w("DefaultTheme", "Got exception parsing themeinfo.", e);
            } catch (RuntimeException e) {
                LauncherLog.w("DefaultTheme", "Got exception parsing themeinfo.", e);
            } finally {
                if (parser != null) {
                    // Closing in finally releases the parser on both normal exit and every caught
                    // exception.
                    parser.close();
                }
            }
        }
    }

    /**
     * preview, preview2 and preview3 pick previews[0..2]; home_wallpaper, allapps_bg and
     * home_home2apps_button pick single fields; appicon_background with an optional numeric suffix
     * indexes appbg. A positive id becomes the full resource name, an id of 0 (known key, nothing
     * configured) gives null, and an unknown key gets -1 and is returned unchanged, as is every
     * key when settings is null.
     */
    @Override
    public String toThemeName(String key) {
        int resid = 0;
        if (settings == null) {
            return key;
        }
        if (key.equals("preview")) {
            if (previewCount() > 0) {
                resid = settings.previews[0];
            }
        } else if (key.equals("preview2")) {
            if (previewCount() > 1) {
                resid = settings.previews[1];
            }
        } else if (key.equals("preview3")) {
            if (previewCount() > 2) {
                resid = settings.previews[2];
            }
        } else if (key.equals("home_wallpaper")) {
            resid = settings.wallpaper;
        } else if (key.equals("allapps_bg")) {
            resid = settings.allappsBg;
        } else if (key.equals("home_home2apps_button")) {
            resid = settings.allapps;
        } else if (key.startsWith("appicon_background")) {
            if (settings.appbg != null && settings.appbg.length > 0) {
                // E.g. appicon_background2 leaves the suffix "2" and selects appbg[2]; a bare
                // appicon_background keeps index 0.
                String index = key.replace("appicon_background", "");
                int iIndex = 0;
                if (index.isEmpty() || index.length() == 0) {
                } else {
                    iIndex = ThemeInfo.IntegerValueOf(index, -1);
                }
                // A suffix that IntegerValueOf turns into -1, or one past the end of appbg, leaves
                // resid at 0, so the key resolves to null.
                if (iIndex != -1 && settings.appbg.length > iIndex) {
                    resid = settings.appbg[iIndex];
                }
            }
        } else if (key.equals("appicon_mask")) {
        } else {
            // not support
            resid = -1;
        }
        if (resid > 0) {
            key = host.getContext().getResources().getResourceName(resid);
        } else if (resid == 0) {
            key = null;
        }
        return key;
    }

    private int previewCount() {
        // Treats a missing previews array as zero previews, so the preview keys fall through to
        // null.
        return settings.previews != null ? settings.previews.length : 0;
    }

    @Override
    public InputStream getInputStream(String key) {
        Context context = host.getContext();
        key = this.toThemeName(key);
        if (key != null) {
            int resid = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
            if (resid > 0) {
                try {
                    InputStream instream = context.getResources().openRawResource(resid);
                    return instream;
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Fixed table of built-in themes keyed by type string. The first default type gets a
     * wallpaper, appmap, one preview, a name, the all-apps button and scale 1.0; the second sets
     * only time, so its ids stay 0 and its lookups resolve to null; any other type sets error.
     */
    public static class ThemeSettings {
        public int wallpaper;
        public int[] previews;
        public int[] appbg;
        public int allapps;// home2apps button
        public int name, num = 0;
        public int pointcolor, liveback;
        public int allappsBg;
        public int appmap;
        public long time;
        public int flag;
        /**
         * Stays -1 for types that set no scale.
         */
        public float appiconScale = -1.f;
        public boolean error;// set when the theme type is unknown

        public ThemeSettings(String type) {
            if (type.equals(ThemeController.THEME_DEFAULTES[0])) {
                wallpaper = R.drawable.img_wallpaper_default1;
                appmap = R.xml.appmap_default1;
                previews = new int[1];
                previews[0] = R.drawable.theme_preview_default1;
                pointcolor = 0;
                name = R.string.setting_theme_default_theme_name1;
                allapps = R.drawable.home_home2apps_button;
                time = 10000;
                flag = 1;
                appiconScale = 1.0f;
            } else if (type.equals(ThemeController.THEME_DEFAULTES[1])) {
                time = 5000;
            } else {
                error = true;
            }
        }
    }

}
