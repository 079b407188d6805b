/*
 * Static helpers for the launcher: they render icons into bitmaps of one fixed texture size, map
 * points and rects through view hierarchies, start activities and show toasts without crashing on
 * failure, query installed packages, network, locale and device traits, and copy files and bitmaps
 * to storage. Icon work shares static state: initPaints fills the size fields lazily on the first
 * createIconBitmap call, or setIconSize sets them directly, and icon bitmaps are drawn on one
 * shared Canvas guarded by a lock on it. Locale state is cached in sLocaleConfiguration:
 * checkForLocaleChange loads it from a private file on a background thread, compares it with the
 * current configuration and writes it back after a change. setIconBounds and createIconDrawable
 * read the texture size, so they expect it to be set before they run.
 */
package com.cysanix.launcher;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetHostView;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.launcher.allapps.AllAppsFolderIcon;
import com.cysanix.launcher.batteryheadset.BatteryChargeManageService;
import com.cysanix.launcher.batteryheadset.HeadsetPluginService;
import com.cysanix.launcher.oneshot.OneShotController;
import com.cysanix.launcher.oneshot.cleanup.MemoryUtils;
import com.cysanix.launcher.preferences.Gestures;
import com.cysanix.launcher.usersettings.VersionChecker;
import com.cysanix.launcher.util.AccessbilityService;
import com.cysanix.launcher.util.CfwLog;
import com.cysanix.launcher.util.LauncherLog;
import com.cysanix.launcher.util.ResourceManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class Utilities {

    private static final String TAG = "Launcher.Utilities";

    /**
     * Manufacturer names that the is...Model methods compare with Build.MANUFACTURER; the match is
     * exact and case-sensitive, so a value that differs only in case is not recognized.
     */
    public static final String MANUFACTURER_SAMSUNG = "samsung";
    public static final String MANUFACTURER_LG = "LGE";
    public static final String MANUFACTURER_PANTECH = "PANTECH";
    public static final String MANUFACTURER_XIAOMI = "Xiaomi";

    /**
     * Icon drawing size in pixels; -1 means not yet set, and createIconBitmap takes that as its
     * cue to call initPaints. The shown code always gives width and height the same value.
     */
    private static int sIconWidth = -1;
    private static int sIconHeight = -1;
    /**
     * Size of the bitmap every icon is rendered into; every shown setter makes it equal to the
     * icon size, and it stays -1 until initPaints or setIconSize runs.
     */
    public static int sIconTextureWidth = -1;
    public static int sIconTextureHeight = -1;

    /**
     * initPaints configures these paints: a 5 dp normal blur, two glow colors, and a desaturated,
     * half-transparent look for disabled icons.
     */
    private static final Paint sBlurPaint = new Paint();
    private static final Paint sGlowColorPressedPaint = new Paint();
    private static final Paint sGlowColorFocusedPaint = new Paint();
    private static final Paint sDisabledPaint = new Paint();
    /**
     * Scratch rect that holds a drawable's bounds while createIconBitmap changes them for a
     * moment; it is shared, so it is only used under the sCanvas lock.
     */
    private static final Rect sOldBounds = new Rect();
    /**
     * One canvas reused for every icon bitmap so no canvas is allocated per call; callers lock on
     * it because each call rebinds it to a new bitmap.
     */
    private static final Canvas sCanvas = new Canvas();
    /**
     * Last known locale, mobile country code and mobile network code; null until
     * checkForLocaleChange has read the stored copy, after which the isLocale... methods prefer it
     * over the live configuration.
     */
    public static LocaleConfig sLocaleConfiguration = null;

    static {
        // The filter clears dithering and turns on bitmap filtering for every draw on the shared
        // canvas, so scaled icon bitmaps are smoothed even when the drawable's own paint did not
        // ask for it.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Wraps an already rendered icon bitmap in a filtered drawable sized to the icon texture; the
     * texture size must be set first, or the bounds become 0,0,-1,-1.
     */
    public static Drawable createIconDrawable(Bitmap icon) {
        IconBitmapDrawable d = new IconBitmapDrawable(icon);
        d.setFilterBitmap(true);
        setIconBounds(d);
        return d;
    }

    /**
     * Bounds always start at the origin; whoever draws the drawable decides where it goes.
     */
    static void setIconBounds(Drawable drawable) {
        drawable.setBounds(0, 0, sIconTextureWidth, sIconTextureHeight);
    }

    /**
     * True only when the given log tag is loggable at VERBOSE, so a device-side log property acts
     * as a switch.
     */
    private static boolean isLogEnabled(String pro) {
        if (LauncherLog.isLoggable(pro, Log.VERBOSE))
            return true;
        return false;
    }

    static int sDebugColors[] = new int[] {
            Color.RED, Color.GREEN, Color.BLUE
        };
    static int sDefaultMode = 0;

    /**
     * Evaluated once when the class loads, so a later change to the log property has no effect
     * until the process restarts.
     */
    public static boolean sForceEnableRotation = isLogEnabled("launcher_force_rotate");

    /**
     * Maps an intent action to the action that replaces it; the only entry swaps the privileged
     * call action for the plain call action.
     */
    public static HashMap<String,String> sShortcutIntentActionSubstitutions = new HashMap<String,String>();
    static {
        sShortcutIntentActionSubstitutions.put("android.intent.action.CALL_PRIVILEGED",
                "android.intent.action.CALL");
    }

    /**
     * Rotation is allowed when the force flag is set or the resource boolean permits it; the
     * resource is read on every call, so it follows configuration-specific resource values.
     */
    public static boolean isRotationEnabled(Context context) {
        boolean enable = sForceEnableRotation || context.getResources().getBoolean(R.bool.allow_rotation);

        return enable;
    }

    /**
     * Maps a coordinate relative to the descendant into the ancestor's coordinates.
     *
     * @return the product of the scales of the views along the way.
     */
    public static float getDescendantCoordRelativeToParent(View descendant, View ancestor,
            int[] coord, boolean includeRootScroll) {
        // Holds the descendant first and the ancestor last, so the loop below applies each view's
        // transform from the innermost view outward.
        ArrayList<View> ancestorChain = new ArrayList<View>();

        float[] pt = {coord[0], coord[1]};

        // Stops at the ancestor or at a view with no parent; in the second case the ancestor is
        // still appended, so its transform is applied even though the walk never reached it.
        View v = descendant;
        while(v != ancestor && v != null) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(ancestor);

        float scale = 1.0f;
        int count = ancestorChain.size();
        // For each view the loop undoes its scroll, applies its transform matrix, then shifts by
        // its position in its own parent. The ancestor's own left and top are added too. Example:
        // coord (5, 5) in a descendant at left 10, top 20, inside an untransformed, unscrolled
        // ancestor that sits at 0, 0, becomes (15, 25).
        for (int i = 0; i < count; i++) {
            View v0 = ancestorChain.get(i);
            // For TextViews, scroll has a meaning which relates to the text position
            // which is very strange... ignore the scroll.
            if (v0 != descendant || includeRootScroll) {
                pt[0] -= v0.getScrollX();
                pt[1] -= v0.getScrollY();
            }

            v0.getMatrix().mapPoints(pt);
            // A DragLayer adds only its top to the point and never its left.
            pt[0] += v0 instanceof DragLayer ? 0 : v0.getLeft();
            pt[1] += v0.getTop();
            // Only the x scale is multiplied in, so the returned factor assumes uniform scaling; a
            // view scaled 0.5 inside one scaled 2 returns 1.0.
            scale *= v0.getScaleX();
        }

        // Math.round rounds halves up: 15.5 becomes 16.
        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Reverses the upward mapping: it turns a point in root's coordinates into the descendant's
     * own coordinates and returns the product of the x scales of every view below the root. The
     * upward walk needs root to be an ancestor of descendant.
     */
    public static float mapCoordInSelfToDescendent(View descendant, View root, int[] coord) {
        ArrayList<View> ancestorChain = new ArrayList<View>();
        float[] pt = {coord[0], coord[1]};

        View v = descendant;
        while(v != root) {
            ancestorChain.add(v);
            v = (View) v.getParent();
        }
        ancestorChain.add(root);

        float scale = 1.0f;
        Matrix inverse = new Matrix();
        // Walks from the root down; at each step the current view's scroll is added and the
        // child's offset and transform are removed. Example: point (15, 25) in an unscrolled root
        // whose untransformed child sits at left 10, top 20 maps to (5, 5).
        for (int i = ancestorChain.size() - 1; i >= 0; i--) {
            final View v0 = ancestorChain.get(i);
            final View v1 = (i > 0)  ? ancestorChain.get(i - 1) : null;

            // Adds the scroll of the current view, the descendant's own included on the last pass;
            // getDescendantCoordRelativeToParent skips the descendant's scroll unless asked to
            // include it.
            pt[0] += v0.getScrollX();
            pt[1] += v0.getScrollY();

            if (v1 != null) {
                pt[0] -= v1.getLeft();
                pt[1] -= v1.getTop();
                // Inverting the child's matrix undoes its scale, rotation and translation, in the
                // reverse of the upward mapping.
                v1.getMatrix().invert(inverse);
                inverse.mapPoints(pt);
                scale *= v1.getScaleX();
            }
        }

        coord[0] = Math.round(pt[0]);
        coord[1] = Math.round(pt[1]);
        return scale;
    }

    /**
     * Reads the icon size from resources and prepares the shared paints; createIconBitmap calls it
     * only while sIconWidth is still -1, so it never overwrites a size set by setIconSize.
     */
    private static void initPaints(Context context) {
        Resources res = context.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();

        // Blur radius of 5 dp: on a density 3.0 screen this is 15 px.
        final float blurPx = 5 * metrics.density;

        // The dimension is truncated to whole pixels and used for both sides, so the icons sized
        // here are square.
        int cwidth = (int) res.getDimension(R.dimen.app_icon_size);
        int cheight = cwidth;
        if (sIconWidth != cwidth || sIconHeight != cheight) {
            sIconWidth = cwidth;
            sIconHeight = cheight;

        }

        // The texture is kept the same size as the icon, with no padding added around it.
        if (sIconWidth != sIconTextureWidth || sIconHeight != sIconTextureHeight) {
            sIconTextureWidth = cwidth;
            sIconTextureHeight = cheight;
        }

        sBlurPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));
        sGlowColorPressedPaint.setColor(0xffffc300);
        sGlowColorFocusedPaint.setColor(0xffff8e00);
        // Saturation 0.2 keeps a fifth of the color, and alpha 0x88 is a little over half opacity.
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.2f);
        sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        sDisabledPaint.setAlpha(0x88);
    }

    /**
     * Sets icon and texture size together, in pixels; after this createIconBitmap skips
     * initPaints, so the shared paints keep whatever state they had.
     */
    public static void setIconSize(int size) {
        sIconHeight = size;
        sIconWidth = size;
        sIconTextureHeight = size;
        sIconTextureWidth = size;
    }

    /**
     * Scales the coordinates of the specified rect by the given factor.
     */
    public static void scaleRect(Rect r, float scale) {
        if (scale != 1.0f) {
            // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel: left
            // 5 at scale 1.5 gives 7.5 + 0.5 = 8.
            r.left = (int) (r.left * scale + 0.5f);
            r.top = (int) (r.top * scale + 0.5f);
            r.right = (int) (r.right * scale + 0.5f);
            r.bottom = (int) (r.bottom * scale + 0.5f);
        }
    }

    /**
     * Scales the rect r about its center.
     */
    public static void scaleRectAboutCenter(Rect r, float scale) {
        // Moves the center to the origin, scales, then moves it back. Rect (0, 0, 100, 50) at 0.5
        // shifts to (-50, -25, 50, 25) and scales to (-24, -12, 25, 13), because the cast
        // truncates toward zero. It then shifts back to (26, 13, 75, 38).
        int cx = r.centerX();
        int cy = r.centerY();
        r.offset(-cx, -cy);
        scaleRect(r, scale);
        r.offset(cx, cy);
    }

    /**
     * Starts the activity for a result and turns a missing target or a permission failure into a
     * short toast instead of a crash; only the permission failure is also logged. Other exceptions
     * still propagate.
     */
    public static void startActivityForResultSafely(
            Activity callingActivity, Intent intent, int requestCode) {

        try {
            callingActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(callingActivity, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(callingActivity, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            LauncherLog.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

    /**
     * Handles failures the same way as startActivityForResultSafely, for a start that expects no
     * result.
     */
    public static void startActivitySafely(Activity callingActivity, Intent intent) {
        try {
            callingActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(callingActivity, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
        } catch (SecurityException e) {
            Toast.makeText(callingActivity, R.string.activity_not_found,
                    Toast.LENGTH_SHORT).show();
            LauncherLog.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
    }

    /**
     * Advances the parser to the first start tag and checks its name, leaving the parser on that
     * tag so the caller can read the element's attributes and children next.
     */
    public static final void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        // Skips the prolog, comments, whitespace and processing instructions; the loop body is
        // empty because next() does the work.
        while ((type=parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            ;
        }

        // The end of the document came before any element.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                    ", expected " + firstElementName);
        }
    }

    public static boolean isSamsungModel() {
        return MANUFACTURER_SAMSUNG.equals(Build.MANUFACTURER);
    }

    /**
     * Returns true only when the context is non-null and the package named below is installed with
     * version code 172 or higher; a missing package logs a stack trace and gives false.
     */
    public static boolean isKaKaoBadgeAvailable(Context context) {

        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();

                PackageInfo info = pm.getPackageInfo("com.kakao.talk", 0);
                if (info != null) {
                    if (172 <= info.versionCode) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the mobile network first and falls back to Wi-Fi; either one being available and
     * connected is enough.
     */
    public static boolean isConnectedNetwork(Context aContext) {
        boolean connected = false;

        if (isConnectedMobileNetwork(aContext)) {
            return true;
        } else if (isConnectedWifiNetwork(aContext)) {
            return true;
        }

        return connected;
    }

    public static boolean isConnectedMobileNetwork(Context aContext) {
        boolean connected = false;
        try {
            ConnectivityManager conMgr =
                    (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null when the device has no network of that type, which
            // leaves the result false. A SecurityException, thrown when the app lacks the network
            // state permission, is also reported as not connected.
            NetworkInfo mobileNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (mobileNetwork != null) {
                if (mobileNetwork.isAvailable() && mobileNetwork.isConnected()) {
                    return true;
                } else {
                    connected = false;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return connected;
    }

    public static boolean isConnectedWifiNetwork(Context aContext) {
        boolean connected = false;
        try {
            ConnectivityManager conMgr =
                    (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Applies the same two checks as the mobile case to the Wi-Fi network.
            NetworkInfo wifiNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiNetwork != null) {
                if (wifiNetwork.isAvailable() && wifiNetwork.isConnected()) {
                    return true;
                } else {
                    connected = false;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return connected;
    }


    /**
     * Shows a toast with an icon image and one or two lines of text.
     */
    @SuppressLint("InflateParams")
    public static void showToastWithIcon(Context context, String textTitle,String textMessage,int imgId,
            boolean isDuration) {
        final LayoutInflater inflater =
                ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflated without a parent because the toast owns the view; the lint suppression above
        // covers this.
        final View toastRoot = inflater.inflate(R.layout.toast_with_icon_layout, null);
        ImageView imageView =
                (ImageView) toastRoot.findViewById(R.id.toast_with_icon_imageview);
        TextView textViewTitle =(TextView) toastRoot.findViewById(R.id.toast_with_icon_msg1);
        TextView textViewContent =(TextView) toastRoot.findViewById(R.id.toast_with_icon_msg2);
        // A zero resource id leaves the image the layout already has.
        if (imgId != 0) {
            imageView.setImageResource(imgId);
        }
        textViewTitle.setText(textTitle);
        // With no message the second line leaves the layout, so the toast shrinks to the title
        // alone.
        if (textMessage != null) {
            textViewContent.setText(textMessage);
        } else {
            textViewContent.setVisibility(View.GONE);
        }

        int yOffset = context.getResources().getDimensionPixelOffset(R.dimen.toast_offset_y);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setDuration(isDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Centers the toast and shifts it down by the configured offset in pixels.
        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }

    /**
     * Builds and positions the toast but does not show it; the caller must call show(), which is
     * why the lint warning is suppressed. The caller can also keep the returned toast to cancel
     * it.
     */
    @SuppressLint("ShowToast")
    public static Toast showToast(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);

        int yOffset = context.getResources().getDimensionPixelOffset(R.dimen.toast_offset_y);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        return toast;
    }

    /**
     * Looks up the resource's text and delegates; an unknown id throws Resources.NotFoundException
     * before any toast is made.
     */
    public static Toast showToast(Context context, int resId, int duration)
            throws Resources.NotFoundException {
        CharSequence text = context.getResources().getText(resId);
        return showToast(context, text, duration);
    }

    /**
     * Removes the first entry whose activity matches both the package and the class name and
     * returns the same list object; any later match stays. A null list gives a new empty list.
     * Both names must be non-null because equals is called on them.
     */
    public static List<ResolveInfo> removeItemFromList(String packageName, String className,
            List<ResolveInfo> list) {
        if (list != null) {
            ListIterator<ResolveInfo> iterator = list.listIterator();
            while (iterator.hasNext()) {
                ResolveInfo ri = iterator.next();
                // Both fields must match; an entry from the same package with another class is
                // kept.
                if (packageName.equals(ri.activityInfo.packageName)
                        && className.equals(ri.activityInfo.name)) {
                    iterator.remove();
                    break;
                }
            }

            return list;
        } else {
            List<ResolveInfo> resolveInfoList = new ArrayList<ResolveInfo>();
            return resolveInfoList;
        }

    }

    /**
     * Reads this app's own version name; it is null if the lookup fails or the package declares no
     * name.
     */
    public static String getVersionName(Context context) {
        PackageInfo pinfo;
        String currentVersion = null;
        String packageName = context.getPackageName();
        try {
            pinfo = context.getPackageManager().getPackageInfo(packageName, 0);
            currentVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    /**
     * Returns the default locale's language when it is one of the fourteen codes listed, matched
     * without regard to case, and "en" otherwise; a default of "nl" gives "en". The listed code
     * "in" is the legacy code Java uses for Indonesian.
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        if (language == null || (!language.equalsIgnoreCase("ko") &&
                !language.equalsIgnoreCase("en") && !language.equalsIgnoreCase("zh")
                && !language.equalsIgnoreCase("ja") && !language.equalsIgnoreCase("es")
                && !language.equalsIgnoreCase("pt") && !language.equalsIgnoreCase("fr")
                && !language.equalsIgnoreCase("ru") && !language.equalsIgnoreCase("ar")
                && !language.equalsIgnoreCase("it") && !language.equalsIgnoreCase("de")
                && !language.equalsIgnoreCase("vi") && !language.equalsIgnoreCase("th")
                && !language.equalsIgnoreCase("in")
                )) {
            language = "en";
        }
        return language;
    }

    /**
     * Reports whether this app's Launcher activity is stored as the preferred handler for a HOME
     * intent. Every app that can handle the intent is inspected, and for each one its preferred
     * filters and the matching components are fetched as parallel lists.
     */
    public static boolean isDefaultHome(Context context, PackageManager pm) {
        boolean isDefaultHome = false;
        Intent launcherHome = new Intent(Intent.ACTION_MAIN);
        launcherHome.addCategory(Intent.CATEGORY_HOME);
        launcherHome.addCategory(Intent.CATEGORY_DEFAULT);

        ComponentName defaultCn = new ComponentName(context.getPackageName(),
        Launcher.class.getName());
        List<ResolveInfo> applist = pm.queryIntentActivities(launcherHome, 0);
        List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
        List<IntentFilter> filters = new ArrayList<IntentFilter>();

        for (ResolveInfo ri : applist) {
            String pn = ri.activityInfo.packageName;
            // getPreferredActivities appends to the lists, so they are emptied before each package
            // to keep index n pointing at the same entry in both.
            preferredActivities.clear();
            filters.clear();

            pm.getPreferredActivities(filters, preferredActivities, pn);
            if (filters.size() > 0) {
                // 현재 리스너의 디폴트 필터를 끄집어 낸다.
                for (int n = 0; n < filters.size(); n++) {
                    IntentFilter filter = filters.get(n);

                    // default 리스너는 MAIN 과 Android.intent.category.HOME 를 포함하는  리스너이다.
                    if (!filter.matchAction(Intent.ACTION_MAIN)) {
                        continue;
                    }

                    // matchCategories returns null only when the filter holds every category of
                    // the intent; a non-null result means HOME or DEFAULT is missing, so the
                    // filter is skipped.
                    if (filter.matchCategories(launcherHome.getCategories()) != null) {
                        // 리스너가 다르면 continue
                        continue;
                    }

                    // The component at the same index as the filter is the activity that filter
                    // leads to; only an exact match on this app's Launcher counts.
                    ComponentName cn = preferredActivities.get(n);
                    if (cn != null && cn.equals(defaultCn)) {
                        return isDefaultHome = true;
                    }
                }
            }

        }

        return isDefaultHome;
    }

    /**
     * True when the package lookup succeeds; a failed lookup is swallowed without any log.
     */
    public static boolean findPackage(Context context, String str_package) {

        PackageInfo pkinfo = null;

        try {
            PackageManager pkmgr = context.getPackageManager();
            pkinfo = pkmgr.getPackageInfo(str_package, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        if (pkinfo == null) {

            return false;
        } else {

            return true;
        }
    }

    /**
     * Looks for any running process whose name starts with the given text; a null list from the
     * system counts as not running.
     */
    public static boolean isRunning (Context context, String processName){

        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos =
                activityManager.getRunningAppProcesses();

        if (procInfos != null) {
            for(ActivityManager.RunningAppProcessInfo appInfo : procInfos) {

                // The match is a prefix match, so "com.a" also matches processes named
                // "com.a:remote" and "com.ab".
                if (appInfo.processName != null && appInfo.processName.startsWith(processName)) {
                    CfwLog.d("Running Found : " + processName);
                    return true;
                }
            }

            return false;

        } else {

            return false;
        }
    }

    /**
     * Picks the API base address: a system property wins, and otherwise the presence of a
     * development package chooses between two fixed addresses. Nothing is cached, so both checks
     * run on every call.
     */
    public static String getServerDomain(Context context) {
        // The setting launcher.server.url points the calls at another server (the replacement on
        // 127.0.0.1).
        String setting = System.getProperty("launcher.server.url");
        if (setting != null) {
            return setting;
        }

        // Use the development server when the development package is installed.
        boolean isDevLauncher = findPackage(context, "com.cysanix.cfw.dev");

        if (isDevLauncher){
            return  "http://dev-api.example/api";
        } else {
            return "http://api.example/api";
        }
    }

    // Returns the sample size of the input bitmap, in order to resize the bitmap to small one.
    public static int computeSampleSize(BitmapFactory.Options options, int minWidth, int minHeight) {
        // Works out how far the image can be subsampled while still covering minWidth by
        // minHeight, as a value for BitmapFactory.Options.inSampleSize. Both minimums must be
        // non-zero.
        int w = options.outWidth;
        int h = options.outHeight;
        // Takes the smaller of the two ratios so neither side drops below its minimum: a 1000 by
        // 800 image with minimums 100 by 100 gives min(10, 8) = 8.
        int initialSize = Math.min(w / minWidth, h / minHeight);

        int roundedSize;
        // Up to 8, the size is rounded down to a power of two. 8 stays 8 (1, 2, 4, 8). 5 becomes
        // 4, since the loop reaches 8 and halves it. 0 stays 1, because the halving needs a
        // positive size.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
            if (initialSize > 0 && roundedSize > initialSize) {
                roundedSize >>= 1;
            }
        } else {
            // Above 8 the size is rounded up to a multiple of 8: 12 gives (12 + 7) / 8 * 8 = 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Widgets that get no padding.
     * Example of widgets : com.sec.android.widgetapp.**, ...
     */
    public static String[] sNoPaddingAppWidgetFilter = new String[] {
        "com.sec.", // AppWidgets provided by system.
        "com.android.settings/com.android.settings.accessibilitywidget.",
    };

    /**
     * True when the provider's flattened name, written as package/class, starts with any prefix in
     * sNoPaddingAppWidgetFilter; a null provider is never exempt.
     */
    public static boolean isNoPaddingAppWidget(ComponentName provider) {
        boolean ret = false;

        if (provider != null) {
            // A provider whose package begins with the first prefix matches whatever its class is,
            // since the prefix ends before the slash.
            String s = provider.flattenToString();
            if (s != null) {
                for (String filter : sNoPaddingAppWidgetFilter) {
                    if (s.startsWith(filter)) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the padding to place around a widget, filling and returning the passed rect when it
     * is non-null and a new rect otherwise. Exempt or null providers get zero padding.
     */
    public static Rect appWidgetHostViewGetDefaultPaddingForWidget_compat(Context context,
            ComponentName provider, Rect padding) {
        if (provider != null && !isNoPaddingAppWidget(provider)) {
            // From API 15 on, the platform computes the padding itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                padding = AppWidgetHostView.getDefaultPaddingForWidget(context, provider, padding);
            } else {
                PackageManager packageManager = context.getPackageManager();
                // If there's no padding information yet, try to get it.
                if (padding == null) {
                    padding = new Rect(0, 0, 0, 0);
                } else {
                    padding.set(0, 0, 0, 0);
                }
                ApplicationInfo info;
                try {
                    info = packageManager.getApplicationInfo(provider.getPackageName(), 0);
                } catch (Exception ex) {
                    // If the provider's application info cannot be loaded, the zeroed padding is
                    // returned.
                    return padding;
                }

                // Only apps that target API 14 or later get padding, 8 dp on each side: 16 px at
                // density 2.0.
                if (info.targetSdkVersion >= 14) {
                    // Apps targeting ICS or later get the default padding
                    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                    final int minPadding = (int) (8 * metrics.density);
                    padding.set(minPadding, minPadding, minPadding, minPadding);
                }
            }
        } else {
            // Also zeroes a rect the caller passed in, so no stale values come back.
            if (padding == null) {
                padding = new Rect(0, 0, 0, 0);
            } else {
                padding.set(0, 0, 0, 0);
            }
        }

        return padding;
    }

    /**
     * Integer wrapper: takes 0 to 255 channels and gives hue in whole degrees (0 to 359) and
     * saturation and value in percent, each truncated toward zero; pure red (255, 0, 0) gives (0,
     * 100, 100).
     */
    static public void rgb2hsv(int r, int g, int b, int[] hsv){
        double[] dhsv = {0, 0, 0};
        rgb2hsv(r/255.f, g/255.f, b/255.f, dhsv);
        hsv[0]=(int)(360.0*dhsv[0]);
        hsv[1]=(int)(100.0*dhsv[1]);
        hsv[2]=(int)(100.0*dhsv[2]);
    }

    /**
     * Integer wrapper in the other direction: hue in degrees and saturation and value in percent
     * go in, and each channel comes out rounded to the nearest 0 to 255 value by adding 0.5.
     */
    static public void hsv2rgb(int h, int s, int v, int[] rgb) {
        double[] drgb = {0, 0, 0};
        hsv2rgb(h/360.f, s/100.f, v/100.f, drgb);
        rgb[0]=(int)(255.0*drgb[0]+0.5);
        rgb[1]=(int)(255.0*drgb[1]+0.5);
        rgb[2]=(int)(255.0*drgb[2]+0.5);
    }

    /**
     * All inputs and outputs lie in 0..1, hue included, which is a fraction of a full turn rather
     * than degrees.
     */
    static public void rgb2hsv(double r, double g, double b, double[] hsv) {
        double h = 0;
        double s = 0;
        double v = 0;

        double min;
        double max;
        double delta;

        min = Math.min(r, Math.min(g, b));
        max = Math.max(r, Math.max(g, b));
        v = max;
        delta = max - min;

        // Gray, black included, has no hue or saturation; returning here also avoids dividing by a
        // zero delta or a zero max.
        if (delta != 0) {
            s = delta / max;
        } else {
            s = 0;
            h = 0;

            hsv[0] = h;
            hsv[1] = s;
            hsv[2] = v;

            return;
        }

        // The hue sector depends on which channel is largest: red near 0, green near 2, blue near
        // 4, counted in sixths of a turn.
        if (r == max) {
            h = (g - b) / delta;
        } else if (g == max) {
            h = 2 + (b - r) / delta;
        } else if (b == max) {
            h = 4 + (r - g) / delta;
        }

        // Example (1, 0, 0.5): red is max, h = (0 - 0.5) / 1 = -0.5, times 60 is -30, wrapped to
        // 330 degrees, then 330 / 360 ≈ 0.917.
        h *= 60;
        if (h < 0) {
            h += 360;
        }

        h /= 360;

        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
    }

    /**
     * Converts back from the double rgb2hsv's output: h, s and v in 0..1 go in, and channels in
     * 0..1 are written to rgb.
     */
    static public void hsv2rgb(double h, double s, double v, double[] rgb) {
        double r = 0;
        double g = 0;
        double b = 0;

        // Zero saturation means a gray with every channel equal to v, whatever the hue.
        if (s == 0) {
            r = v;
            g = v;
            b = v;

            rgb[0] = r;
            rgb[1] = g;
            rgb[2] = b;

            return;
        }

        // Scales the hue to sixths. i picks the sector and f is the position within it, while aa,
        // bb and cc are the low, falling and rising channel values.
        h *= 6;

        double i = Math.floor(h);
        double f = h - i;
        double aa = v * (1 - s);
        double bb = v * (1 - (s * f));
        double cc = v * (1 - (s * (1 - f)));

        // Example h = 0.5, s = 1, v = 1: h becomes 3, so i = 3 and f = 0, which gives aa = 0 and
        // bb = 1 and the result (0, 1, 1).
        if (i == 0) {
            r = v;
            g = cc;
            b = aa;
        } else if (i == 1) {
            r = bb;
            g = v;
            b = aa;
        } else if (i == 2) {
            r = aa;
            g = v;
            b = cc;
        } else if (i == 3) {
            r = aa;
            g = bb;
            b = v;
        } else if (i == 4) {
            r = cc;
            g = aa;
            b = v;
        } else {
            r = v;
            g = aa;
            b = bb;
        }

        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
    }

    /**
     * Decodes an image file with the density settings from getBitmapOptions; returns null when the
     * file cannot be decoded or memory runs out.
     */
    public static Bitmap decodeFile(int density, String filePath, BitmapFactory.Options options) {

        Bitmap favicon = null;

        try {
            favicon = BitmapFactory.decodeFile(filePath, getBitmapOptions(density, options));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return favicon;
    }


    /**
     * Stream form of decodeFile; running out of memory is logged and reported as null. The stream
     * is not closed here.
     */
    public static Bitmap decodeStream(int density, InputStream is, BitmapFactory.Options options) {

        Bitmap b = null;
        try {
            b = BitmapFactory.decodeStream(is, null, getBitmapOptions(density, options));
        } catch (OutOfMemoryError e) {
            LauncherLog.w(TAG, "Failed to decode stream", e);
        }

        return b;
    }

    /**
     * Fills in the density fields, creating options when none are given; a passed object is
     * changed in place and returned. Both densities default to the device's, which means no
     * scaling.
     */
    public static BitmapFactory.Options getBitmapOptions(int density, BitmapFactory.Options options) {
        if (options == null) {
            options = new BitmapFactory.Options();
        }
        options.inDensity = DisplayMetrics.DENSITY_DEVICE;
        options.inTargetDensity = DisplayMetrics.DENSITY_DEVICE;
        // For the five listed densities the source is declared at that density, so the decoder
        // scales it toward the device density: a 160 dpi source on a 320 dpi device comes out
        // twice as large. Zero and any other value keep the source at device density.
        if (density != 0) {
            switch (density) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
                options.inDensity = density;
                break;
            default:
                // Original Bit density
                options.inDensity = DisplayMetrics.DENSITY_DEVICE;
                break;
            }
        }

        return options;
    }

    /**
     * Returns the bitmap resized to the icon texture size if needed.
     */
    static Bitmap toIconBitmap(Bitmap bit, Context context) {
        // Does not recycle the input, so the caller keeps ownership of it even when a resized copy
        // comes back.
        return createIconBitmap(bit, context, false);
    }

    /**
     * Returns a bitmap which is of the appropriate size to be displayed as an icon.
     *
     * If the input bitmap does not have the icon texture size, a new bitmap of that size
     * is created from it.
     *
     * @param bitmap The bitmap to turn into an icon.
     * @param context The application context.
     * @param recycle Whether to recycle the input bitmap when a new one is created.
     */
    public static Bitmap createIconBitmap(Bitmap bitmap, Context context, boolean recycle) {
        // Fills the size fields on first use so that the comparison below has real values.
        if (sIconWidth == -1) {
            initPaints(context);
        }

        int width = sIconTextureWidth;
        int height = sIconTextureHeight;

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();
        // A bitmap already at the texture size is returned as is, as the same object; any other
        // bitmap is redrawn through a drawable at the new size.
        if (sourceWidth != width || sourceHeight != height) {
            // The density scale factor has changed, create a new bitmap of the right size
            Resources resources = context.getResources();
            Bitmap newBitmap = createIconBitmap(new BitmapDrawable(resources, bitmap), context);
            // Only the original is recycled, and only when a replacement was made; with recycle
            // true, the caller must stop using the argument whenever the result is a different
            // object.
            if (recycle) {
                bitmap.recycle();
            }
            bitmap = newBitmap;
        }

        return bitmap;
    }

    /**
     * Returns an ARGB_8888 bitmap of the icon texture size with the drawable drawn into it.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        // No background, no mask, full scale and no gravity.
        return createIconBitmap(icon, context, null, null, 1.0f, 0);
    }
    /**
     * Returns an ARGB_8888 bitmap of the icon texture size with the background, the icon
     * (optionally scaled and placed by scaleGravity) and the mask drawn into it.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, Bitmap backgroundBitmap,
            Bitmap maskBitmap, float cur_scale, int scaleGravity) {
        // Holds the lock for the whole method because sCanvas and sOldBounds are shared by all
        // callers; releasing it earlier would let another thread rebind the canvas in the middle
        // of a draw.
        synchronized (sCanvas) { // we share the statics :-(
            if (sIconWidth == -1) {
                initPaints(context);
            }

            int width = sIconWidth;
            int height = sIconHeight;

            // A PaintDrawable gets the icon size as its intrinsic size, so it fills the square
            // icon area.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(width);
                painter.setIntrinsicHeight(height);
            } else if (icon instanceof BitmapDrawable) {
                // Ensure the bitmap has a density.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                // Gives a bitmap without a density the display's target density before its
                // intrinsic size is read below.
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
                }
            }
            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();

            // Fits the source into the square icon size while keeping its aspect ratio. With icon
            // size 96, a 200 by 100 source gives ratio 2, so height becomes 96 / 2 = 48 and width
            // stays 96. Sources with no intrinsic size keep the full square.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // There are intrinsic sizes: keep the aspect ratio.
                final float ratio = (float) sourceWidth / sourceHeight;
                if (sourceWidth > sourceHeight) {
                    height = (int) (width / ratio);
                } else if (sourceHeight > sourceWidth) {
                    width = (int) (height * ratio);
                }
            }

            int textureWidth = sIconTextureWidth;
            int textureHeight = sIconTextureHeight;

            final Bitmap bitmap;
            try {
                // Allocated at the texture size, not the fitted size, so the icon is placed inside
                // it through left and top below.
                bitmap = Bitmap.createBitmap(textureWidth, textureHeight,
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // If the allocation fails, the icon cache's default icon is returned instead; the
                // caller gets null only when there is no cache.
                System.gc();
                LauncherLog.w(TAG, "Failed to create bitmap", e);
                IconCache iconCache = LauncherApp.getInstance().getIconCache();
                if (iconCache != null) {
                    return iconCache.getDefaultIcon();     // Android system default icon
                }

                return null; // cannot even get a default icon.
            }

            final Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);

            // Centers the fitted icon: in the 96 example, left = 0 and top = (96 - 48) / 2 = 24.
            int left = (textureWidth-width) / 2;
            int top = (textureHeight-height) / 2;

            // The background is drawn centered on the icon area and scaled uniformly by the
            // smaller of its two fit ratios, so it fits inside width by height.
            if (backgroundBitmap != null) {
                float xs = (float) width / (float) backgroundBitmap.getWidth();
                float ys = (float) height / (float) backgroundBitmap.getHeight();
                float scalez = Math.min(xs, ys);
                float dx = (width - backgroundBitmap.getWidth()) * 0.5f;
                float dy = (height - backgroundBitmap.getHeight()) * 0.5f;

                canvas.save();
                canvas.scale(scalez, scalez, width*0.5f, height*0.5f);
                canvas.drawBitmap(backgroundBitmap, dx, dy, null);
                canvas.restore();
            }

            int drawWidth;
            // A scale from 0 inclusive to 1 exclusive shrinks the icon and turns on gravity; a
            // scale of 1 or more, or a negative one, draws the icon at its fitted size and ignores
            // gravity.
            if (cur_scale >= 0.f && cur_scale < 1.f) {
                drawWidth = (int) (width * cur_scale + 0.5f);
                int newHeight = (int) (height * cur_scale + 0.5f);
                // Position of the scaled icon when it is centered.
                int centeredLeft = left + ((width - drawWidth) / 2);
                int centeredTop = top + ((height - newHeight) / 2);
                // From here on, left and top are the origin of the placement area, which the
                // switch may move into a quadrant.
                left = 0;
                top = 0;
                // Right and bottom edges of the area the icon is placed in.
                int areaRight;
                int areaBottom;
                // Bits 0xF00 pick a quadrant of the texture: 0x100 bottom right, 0x200 bottom
                // left, 0x400 top right, 0x800 top left, and any other value the whole texture.
                // Each case moves the centered position a quarter texture into its quadrant.
                // Example: texture 96 at scale 0.5 gives drawWidth 48 and centeredLeft 24, and
                // with 0x800 centeredLeft becomes 0 and the area spans 0 to 48.
                switch(scaleGravity & 0xF00) {
                    case 0x100:
                        centeredLeft += textureWidth/4;
                        centeredTop += textureWidth/4;
                        left = textureWidth/2;
                        top = textureHeight/2;
                        areaBottom = textureHeight;
                        areaRight = textureWidth;
                        break;
                    case 0x200:
                        centeredLeft -= textureWidth/4;
                        centeredTop += textureWidth/4;
                        left = 0;
                        top = textureHeight/2;
                        areaRight = textureWidth/2;
                        areaBottom = textureHeight;
                        break;
                    case 0x400:
                        centeredLeft += textureWidth/4;
                        centeredTop -= textureWidth/4;
                        left = textureWidth/2;
                        areaBottom = textureHeight/2;
                        areaRight = textureWidth;
                        top = 0;
                        break;
                    case 0x800:
                        centeredLeft -= textureWidth/4;
                        centeredTop -= textureHeight/4;
                        areaRight = textureWidth/2;
                        areaBottom = textureHeight/2;
                        top = 0;
                        left = 0;
                        break;
                    default:
                        areaBottom = textureHeight;
                        areaRight = textureWidth;
                        break;
                }
                // START keeps left at the area's left edge, END puts the icon's right edge on
                // areaRight, and any other value uses the centered position.
                switch(scaleGravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.START:
                        break;
                    case Gravity.END:
                        left = areaRight - drawWidth;
                        break;
                    default:
                        left = centeredLeft;
                        break;
                }
                // The vertical cases mirror the horizontal ones, and each sets height to the
                // scaled height that the draw below uses.
                switch(scaleGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        height = newHeight;
                        break;
                    case Gravity.BOTTOM:
                        top = areaBottom - newHeight;
                        height = newHeight;
                        break;
                    default:
                        top = centeredTop;
                        height = newHeight;
                        break;
                }
            } else {
                drawWidth = width;
            }

            // The drawable's own bounds are saved and restored around the draw, so the caller's
            // drawable keeps its layout bounds.
            sOldBounds.set(icon.getBounds());

            icon.setBounds(left, top, left+drawWidth, top+height);
            icon.draw(canvas);
            icon.setBounds(sOldBounds);

            // The mask is drawn centered over the finished icon with a default paint.
            if (maskBitmap != null) {
                final int maskWidth = textureWidth;
                final int maskHeight = textureHeight;

                float maskLeft = (maskWidth - maskBitmap.getWidth())/2;
                float maskTop = (maskHeight - maskBitmap.getHeight())/2;
                canvas.drawBitmap(maskBitmap, maskLeft, maskTop, null);
            }

            // Detaches the shared canvas so it stops drawing into the returned bitmap.
            canvas.setBitmap(null);

            return bitmap;
        }
    }

    /**
     * Opens the source, delegates to the stream version, then closes the input; a missing source
     * gives false.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(sourceFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        boolean isSuccess = false;
        if (fin != null) {
            isSuccess = copyFile (fin, destFile);

            try {
                fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * Writes the stream into destFile, replacing its contents, and returns false on any open,
     * read, write, flush or close error. The input stream is not closed, so its owner must close
     * it.
     */
    public static boolean copyFile(InputStream fin, File destFile) {
        FileOutputStream fout = null;
        if (fin == null || destFile == null)
            return false;
        boolean result = true;

        try {
            fout = new FileOutputStream(destFile);
            int len;
            byte[] buf = new byte[1024];
            // read returns -1 at the end of the stream, which ends the loop; bytes move 1024 at a
            // time.
            while ((len = fin.read(buf)) > 0) {
                fout.write(buf, 0, len);
            }
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Flush and close run even after an error, and a failed close turns an otherwise
            // successful copy into false.
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Saves the bitmap as PNG, which is lossless, so the quality of 90 is ignored. Returns
     * compress's own result, or false when the file cannot be opened or closed.
     */
    public static boolean copyBitmap(Bitmap bitmap, File destFile) {
        FileOutputStream fout = null;
        if (bitmap == null || destFile == null)
            return false;
        boolean result = false;

        try {
            fout = new FileOutputStream(destFile);
            result = bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * JPEG form of copyBitmap at full quality; if the file cannot be opened, the result stays
     * false.
     */
    public static boolean copyBitmapJpeg(Bitmap bitmap, File destFile) {
        FileOutputStream fout = null;
        if (bitmap == null || destFile == null)
            return false;
        boolean result = false;

        try {
            fout = new FileOutputStream(destFile);
            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.flush();
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Renders a single line of text into a bitmap cropped to the text's ink bounds, and can turn
     * it a quarter turn counterclockwise.
     */
    public static Bitmap createTextBitmap(String message, Typeface tf, int textSize,
            int color, boolean rotate) {

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(tf);

        Rect messageSize = new Rect();
        // getTextBounds measures from the baseline origin, so top is usually negative and left may
        // be non-zero.
        textPaint.getTextBounds(message, 0, message.length(), messageSize);

        // At least 1 pixel each way, since a bitmap cannot have a zero size; an empty string gives
        // a 1 by 1 bitmap.
        int width = Math.max(1, messageSize.width());
        int height = Math.max(1, messageSize.height());

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the negated bounds puts the top-left of the ink box at the bitmap's origin
        // when the text is drawn at 0, 0.
        canvas.translate(-messageSize.left, -messageSize.top);
        textPaint.setColor(color);
        canvas.drawText(message, 0, 0, textPaint);

        if (rotate) {
            Matrix matrix = new Matrix();
            // A -90 degree rotation swaps width and height, so 40 by 10 becomes 10 by 40; the
            // unrotated bitmap is recycled.
            matrix.setRotate(-90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            bitmap.recycle();
            bitmap = rotated;
        }

        return bitmap;
    }

    public static boolean isLGModel() {
        return MANUFACTURER_LG.equals(Build.MANUFACTURER);
    }
    
    public static boolean isPantechModel() {
        return MANUFACTURER_PANTECH.equals(Build.MANUFACTURER);
    }

    public static boolean isXiaomiModel() {
        return MANUFACTURER_XIAOMI.equals(Build.MANUFACTURER);
    }

    /**
     * This app's version code, or -1 if its own package cannot be looked up.
     */
    public static int getVersionCode(Context context) {
        int result = -1;
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when the package named below is installed with version code 148 or higher; a
     * missing package leaves result at -1 and gives false.
     */
    public static boolean isSyrupAppVersionValid(final Context context) {
        boolean ret = false;
        int result = -1;
        String packageName = "com.skt.skaf.OA00026910";
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            result = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (result >= 148) {
            ret = true;
        }

        return ret;
    }


    /**
     * Searches depth-first for the first app whose component matches, descending into each
     * folder's contents and skipping items of any other type. Returns null when nothing matches.
     */
    public static AppInfo findAppInfoImpl(ComponentName componentName, List<? extends ItemInfo> items) {
        AppInfo result = null;

        for (ItemInfo info : items) {
            if (info instanceof AppInfo) {
                AppInfo appInfo = (AppInfo) info;
                if (componentName.equals(appInfo.componentName)) {
                    result = appInfo;
                    break;
                }
            } else if (info instanceof FolderInfo) {
                final FolderInfo folderInfo = (FolderInfo) info;
                final AppInfo appInfo = findAppInfoImpl(componentName, folderInfo.contents);
                if (appInfo != null) {
                    result = appInfo;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Pixel size of icons, or -1 until initPaints or setIconSize has run.
     */
    public static int getIconSize() {
        return sIconWidth;
    }

    /**
     * True when the context is non-null and the package named below is installed; its version is
     * not checked.
     */
    public static boolean isKaKaoStoryBadgeAvailable(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo("com.kakao.story", 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when the context is non-null and the package named below is installed; a failed lookup
     * logs a stack trace and gives false.
     */
    public static boolean isFacebookAppBadgeAvailable(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo("com.facebook.katana", 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when the package named below is installed, with the same null-context and
     * lookup-failure handling as the other badge checks.
     */
    public static boolean isWhatsAppBadgeAvailable(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo("com.whatsapp", 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when the package named below is installed; its version is not checked.
     */
    public static boolean isLineBadgeAvailable(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo("jp.naver.line.android", 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True when the package named below is installed; a null context gives false without a lookup.
     */
    public static boolean isBandBadgeAvailable(Context context) {
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageInfo("com.nhn.android.band", 0);
                if (info != null) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stored locale triple; mcc and mnc start at -1, a value the configuration does not report, so
     * a fresh object compares as changed.
     */
    public static class LocaleConfig {
        public String locale;
        public int mcc = -1;
        public int mnc = -1;
    }

    /**
     * Works in two phases. The first call finds no cached config, reads the stored one on a
     * background thread, and calls itself again once the result is back on the main thread. Each
     * later call compares the live locale string, mcc and mnc with the cache. On any difference it
     * updates the cache, flushes the icon cache if asked, and saves the new values on a new
     * thread.
     */
    public static void checkForLocaleChange(final Context context,
            final IconCache iconCache, final boolean flush) {
        LauncherLog.d(Utilities.class.getName(),
                "jdoe start method : checkForLocaleChange fir: " + sLocaleConfiguration);
        if (sLocaleConfiguration == null) {
            new AsyncTask<Void, Void, LocaleConfig>() {
                @Override
                protected LocaleConfig doInBackground(Void... unused) {
                    LocaleConfig result = new LocaleConfig();

                    readLocaleConfiguration(context, result);

                    return result;
                }

                @Override
                protected void onPostExecute(LocaleConfig result) {
                    // onPostExecute runs on the main thread, so the static is set and the
                    // comparison runs there.
                    sLocaleConfiguration = result;
                    checkForLocaleChange(context, iconCache, flush);
                }
            }.execute();
        } else {
            final Configuration configuration = context.getResources().getConfiguration();
            final String previousLocale = sLocaleConfiguration.locale;
            final String locale = configuration.locale.toString();
            final int previousMcc = sLocaleConfiguration.mcc;
            final int mcc = configuration.mcc;
            final int previousMnc = sLocaleConfiguration.mnc;
            final int mnc = configuration.mnc;

            // On a first run with no stored file, locale is null and mcc is -1, so this is true
            // and the icon cache is flushed once.
            boolean localeChanged = !locale.equals(previousLocale) || mcc != previousMcc ||
                    mnc != previousMnc;

            if (localeChanged) {
                sLocaleConfiguration.locale = locale;
                sLocaleConfiguration.mcc = mcc;
                sLocaleConfiguration.mnc = mnc;

                if (iconCache != null && flush) {
                    iconCache.flush();
                }

                // Captured in a final local for the thread; it is the same object as the static,
                // not a copy.
                final LocaleConfig localeConfiguration = sLocaleConfiguration;
                new Thread("WriteLocaleConfiguration") {
                    @Override
                    public void run() {
                        writeLocaleConfiguration(context, localeConfiguration);
                    }
                }.start();
            }
        }
    }

    /**
     * Reads the locale string, then mcc, then mnc, the order writeLocaleConfiguration writes them
     * in. A missing or short file leaves every field not yet read at its default.
     */
    private static void readLocaleConfiguration(Context context, LocaleConfig result) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput("launcher.preferences"));
            result.locale = in.readUTF();
            result.mcc = in.readInt();
            result.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            // ignore
        } catch (IOException e) {
            // ignore
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void writeLocaleConfiguration(Context context, LocaleConfig localeConfiguration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", Context.MODE_PRIVATE));
            // The field order must match readLocaleConfiguration.
            out.writeUTF(localeConfiguration.locale);
            out.writeInt(localeConfiguration.mcc);
            out.writeInt(localeConfiguration.mnc);
            out.flush();
        } catch (FileNotFoundException e) {
            // Ignore
        } catch (IOException e) {
            // A failed write deletes the file, so the next read finds nothing rather than partial
            // data.
            context.getFileStreamPath("launcher.preferences").delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Takes the cached locale first, then the resources' configuration, then the default locale.
     * It is true only for an exact "ko_KR" match, so "ko" alone or another Korean region gives
     * false.
     */
    public static boolean isLocaleKorea(Context context) {
        String locale = null;
        if (sLocaleConfiguration != null) {
            locale = sLocaleConfiguration.locale;
        } else {
        	Resources resource = context.getResources();
        	if (resource != null) {
        		locale = resource.getConfiguration().locale.toString();
        	} else {
        		locale = Locale.getDefault().toString();
        	}
        }
        if (null != locale) {
            return locale.equals(Locale.KOREA.toString());
        } else {
            return false;
        }
    }

    /**
     * Uses the cached locale when there is one; true when the locale string contains "zh", so
     * every Chinese region matches.
     */
    public static boolean isLocaleChina(Context context) {
        String locale = null;
        if (sLocaleConfiguration != null) {
            locale = sLocaleConfiguration.locale;
        } else {
            locale = context.getResources().getConfiguration().locale.toString();
        }
        if (null != locale) {
            return locale.contains(Locale.CHINESE.toString());
        } else {
            return false;
        }
    }

    public static boolean isLocaleIndonesia(Context context) {
        String locale = null;
        if (sLocaleConfiguration != null) {
            locale = sLocaleConfiguration.locale;
        } else {
            locale = context.getResources().getConfiguration().locale.toString();
        }
        // Compared as "in_ID", the string Java produces for this Locale because it upper-cases the
        // country.
        Locale INDONESIA = new Locale("in", "id");
        if (null != locale) {
            return locale.equals(INDONESIA.toString());
        } else {
            return false;
        }
    }

    /**
     * The platform's medium animation duration, in milliseconds.
     */
    public static int getModeChangeAnimationDuration(Context context) {
        final int duration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        return duration;
    }

    /**
     * Uses {@link ViewGroup#offsetDescendantRectToMyCoords(android.view.View, Rect)} with
     * special cases.
     *
     * <p> Returns false if a view is null, the descendant has no parent, or the offset fails.
     */
    public static boolean descendantRectToAncestorRect(ViewGroup ancestorParent, View descendant,
                                                       Rect rectInOut) {
        if (descendant == null || ancestorParent == null) {
            return false;
        }

        if (descendant.getParent() == null) {
            return false;
        }

        // Starts from the descendant's bounds in its parent's coordinates, so the offset below
        // only has to travel from that parent to the ancestor.
        rectInOut.set(descendant.getLeft(),
                      descendant.getTop(),
                      descendant.getRight(),
                      descendant.getBottom());
        try {
            // Adds the offsets of every view between the parent and ancestorParent; it throws
            // IllegalArgumentException when the parent is not inside ancestorParent, and that
            // becomes false.
            ancestorParent.offsetDescendantRectToMyCoords(
                (View) descendant.getParent(),
                 rectInOut);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * create bitmap to render according to width, height, inset
     */
    public static Bitmap createSelectedBitmapWithDrawable(View container, Drawable drawable,
            int width, int height, int inset) {
        // Builds a bitmap at least as large as the container and grows it where the drawable
        // reaches past an anchor point. The anchor sits at the container's horizontal center and
        // at inset / 2 plus the top padding. Example: container 100 by 120, drawable 80 by 80,
        // inset 10 and top padding 4 give offsetX = 40 - 50 = -10 and offsetY = 40 - 9 = 31. The
        // bitmap is then 100 by 182, with the drawable drawn 10 px right of the origin.
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        // Non-positive sizes fall back to the drawable's intrinsic size; the drawable keeps the
        // bounds set here after the method returns.
        if (width <= 0) {
            width = drawable.getIntrinsicWidth();
        }
        if (height <= 0) {
            height = drawable.getIntrinsicHeight();
        }

        drawable.setBounds(0, 0, width, height);

        int translateX = containerWidth / 2;
        int translateY = inset / 2 + container.getPaddingTop();
        // For this folder icon type the anchor also moves down by the top of the preview
        // background.
        if (container instanceof AllAppsFolderIcon) {
            View previewBackground = container.findViewById(R.id.preview_background);
            translateY += previewBackground.getTop();
        }

        int offsetX = width / 2 - translateX;
        int offsetY = height / 2 - translateY;

        // Twice a positive offset is added to that side of the bitmap; a negative offset adds
        // nothing.
        int borderX = Math.max(offsetX + offsetX, 0);
        int borderY = Math.max(offsetY + offsetY, 0);

        Bitmap bitmap = Bitmap.createBitmap(Math.max(containerWidth + borderX, 1),
                Math.max(containerHeight + borderY, 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();

        // A negative offset shifts the drawing right or down by its size.
        if (offsetX < 0) {
            canvas.translate(-offsetX, 0);
        }
        if (offsetY < 0) {
            canvas.translate(0, -offsetY);
        }

        drawable.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * Returns true if the second argument is a descendant of the first.
     * A view is not considered to be the descendant of itself.
     */
    public static boolean isAncestorView(View firstView, View secondView) {
        // Starts at the parent, so a view is never its own ancestor.
        ViewParent vp = secondView.getParent();
        while (vp != null) {
            if (firstView == vp) {
                return true;
            }
            vp = vp.getParent();
        }
        return false;
    }

    /**
     * Opens a mail composer for the support address with device details as the body; if no app
     * handles it, a stack trace is logged.
     */
    public static void sendEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "mailto:support@company.example"));

        intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody(context));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String buildEmailBody(Context context){
        String ram="";

        try {
            // Treats ramTotal as bytes: 3221225472 divided by 1024 cubed formats as "3.00GB". The
            // format uses the default locale, so the decimal separator can differ, and any
            // exception leaves the field empty.
            double totalRam = MemoryUtils.getRamInfo(context).ramTotal;
            ram = String.format("%.2fGB",totalRam/(1024*1024*1024));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The arguments fill the string resource's placeholders in order: model, OS release, app
        // version with version code, RAM and CPU ABI.
        String body = context.getString(R.string.setting_about_send_email_content,
                Build.MODEL,
                Build.VERSION.RELEASE,
                VersionChecker.getInstance().getCurrentVersion()+" (vc"+Utilities.getVersionCode(context)+")",
                ram,
                Build.CPU_ABI);

        // Outside ko_KR, the display name of the current country is appended on a line of its own.
        if(!isLocaleKorea(context)){
            String locale = context.getResources().getConfiguration().locale.getDisplayCountry();
                body += "Locale: " + locale + "\n";
        }
        return body;
    }

    /**
     * Reads the card UI switch from the settings preferences and falls back to the default in
     * Gestures.CardUiPrefs.
     */
    public static boolean isCardEnabled(Context context) {
        boolean cardui = false;

        SharedPreferences settingPrefs = Gestures.Settings2.getSettingPreferences(context);

        cardui = settingPrefs.getBoolean("cardui.enabled",
                Gestures.CardUiPrefs.DEFAULT_CARDUI_ENABLED);

        return cardui;
    }

    /**
     * On API 21 and later, applies the status bar color saved in preferences. 0 means none was
     * saved and leaves the window untouched, so fully transparent black cannot be chosen. The flag
     * and the setter are reached by reflection, and any reflection failure is ignored.
     */
    public static void setStatusBarColor(final Activity act) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                SharedPreferences prefs = ResourceManager.getSharedPreferences(act);
                int pointColor = prefs.getInt("pointcolor.statusbar", 0);

                if (pointColor != 0) {
                    // The flag lets the window draw the status bar background, which
                    // setStatusBarColor needs before it takes effect.
                    Field f = WindowManager.LayoutParams.class
                            .getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                    act.getWindow().addFlags(f.getInt(null));

                    Method m = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                    m.invoke(act.getWindow(), pointColor);

                }
            } catch (NoSuchFieldException | NoSuchMethodException | IllegalAccessException
                    | IllegalArgumentException | InvocationTargetException e) {
                // Ignore.
            }
        }
    }

    /**
     * Looks through the enabled accessibility services of every feedback type for one whose class
     * name equals AccessbilityService's; the package is not compared.
     */
    public static boolean isAccessbilityServiceEnabled(Context context) {
        boolean isEnabled = false;
        final AccessibilityManager am = (AccessibilityManager)context.
                getSystemService(Context.ACCESSIBILITY_SERVICE);
        for (AccessibilityServiceInfo info : am
                .getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
            ResolveInfo resolveInfo = info.getResolveInfo();
            if (resolveInfo != null && resolveInfo.serviceInfo != null
                    && AccessbilityService.class.getName().equals(resolveInfo.serviceInfo.name)) {
                return true;
            }
        }
        return isEnabled;
    }

    public static boolean isSupportedCard(Activity activity) {
        return false;
    }

    /**
     * The card UI needs a non-tablet device with a density of 320 dpi or more
     * and a display of at least 1280 px on its long side.
     */
    public static boolean isConditionToSupportedCard(Activity activity) {
        return !LauncherApp.getInstance().isTabletUIDevice() && isHighResDevice(activity);
    }

    /**
     * True when the density is at least 320 dpi and the longest screen side is at least 1280 px:
     * 480 dpi at 1920 by 1080 qualifies, but 320 dpi with a longest side of 1184 px does not.
     */
    public static boolean isHighResDevice(Activity activity) {
        boolean highRes = false;
        if (activity.getResources().getDisplayMetrics().densityDpi >= 320) {
            int maxDimension = activity.getWindow().getWindowManager().getDefaultDisplay()
                    .getMaximumSizeDimension();
            LauncherLog.d("isHighResDevice", "maxDimen:" + maxDimension);
            if (maxDimension >= 1280) {
                highRes = true;
            }
        }
        return highRes;
    }

    /**
     * Same installed check as findPackage, but it also asks for the package's activities; only
     * whether the lookup succeeds matters.
     */
    public static boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * generate referrer campaign
     */
    public static String generateReferrer(String source, String medium, String
            campaign, String content) {
        // Builds a query fragment of "&referrer=" followed by the campaign fields, with the inner
        // = and & percent-encoded as %3D and %26 so they stay inside one referrer value. The
        // arguments themselves are appended unencoded. Example: a, b, c, d gives
        // &referrer=utm_source%3Da%26utm_medium%3Db%26utm_campaign%3Dc%26utm_content%3Dd.
        String referrer = null;
        String param = "referrer";

        StringBuilder builder = new StringBuilder();
        builder.append("&").append(param).append("=");
        builder.append("utm_source").append("%3D").append(source).append("%26");
        builder.append("utm_medium").append("%3D").append(medium).append("%26");
        builder.append("utm_campaign").append("%3D").append(campaign).append("%26");
        builder.append("utm_content").append("%3D").append(content);

        referrer = builder.toString();

        return referrer;
    }

    // Check PopupService is running.

    public static boolean isPopupServiceRunning(Context context) {
        // True when the controller reports that it is running; otherwise true when any running
        // service's class name matches an entry in sPopupServices.
        boolean ret = false;

        if (OneShotController.getInstance().isRunning()){
            ret = true;
        } else {

            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> list =
                    manager.getRunningServices(Integer.MAX_VALUE);

            if (list != null) {
                for (ActivityManager.RunningServiceInfo info : list) {

                    // The break only leaves the inner loop, so the outer loop keeps scanning, but
                    // ret stays true.
                    for (Class c : sPopupServices) {
                        if (c.getName().equals(info.service.getClassName())) {
                            ret = true;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Services that isPopupServiceRunning counts: if either one is running, it returns true.
     */
    public static final Class<?>[] sPopupServices = new Class[] {
        HeadsetPluginService.class,
        BatteryChargeManageService.class
    };

    /**
     * Formats the current date with the given pattern.
     */
    public static String getCurrentDate(Context context, String pattern){

        Calendar cal = Calendar.getInstance();
        // The pattern follows SimpleDateFormat rules and uses the default locale; an invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        String strDate = dateFormat.format(cal.getTime());

        return strDate;

    }

    /**
     * Deletes the named file if it exists; a null name is ignored, and a failed delete is not
     * reported.
     */
    public static void deleteFile(String fileName) {

        if (fileName == null) return;

        File f = new File(fileName);
        if (f != null && f.exists()) {
            f.delete();
        }
    }

    /**
     * Plain holder of icon label style values, with these defaults: text drawn, scale 1, color 0,
     * shadow 1, text size 12 dp.
     */
    public static class IconTextStyle {
        private boolean drawText = true;
        private float iconScale = 1.0f;
        private int textColor = 0;
        private int textShadow = 1;
        private float textSizeDP = 12.0f; // textSize is in dp

        public void setDrawText(boolean drawText) {
            this.drawText = drawText;
        }
        public boolean isDrawText() {
            return drawText;
        }
        public void setIconScale(float scale) {
            this.iconScale = scale;
        }
        public float getIconScale() {
            return iconScale;
        }
        public void setTextColor(int color) {
            this.textColor = color;
        }
        public int getTextColor() {
            return textColor;
        }
        public void setTextShadow(int shadow) {
            this.textShadow = shadow;
        }
        public int getTextShadow() {
            return textShadow;
        }
        public void setTextSizeDP(float textSizeDP) {
            this.textSizeDP = textSizeDP;
        }
        public float getTextSizeDP() {
            return this.textSizeDP;
        }
    }
}
