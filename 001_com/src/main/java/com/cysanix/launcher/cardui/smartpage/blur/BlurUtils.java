/*
 * Lays a blurred full-window view into an activity's decor view and takes it away again. The blur
 * comes from one of two sources: a centred, display-shaped slice of the system wallpaper, or a
 * blurred capture of the current decor view. Either way the bitmap is wrapped in a BitmapDrawable,
 * optionally darkened, and set as the background of a plain View tagged "blur_view". That tag is
 * the only link to the lookup helpers, so findBlurView, hasBlurView and removeBlur find only views
 * added here or views that carry the same tag.
 */
package com.cysanix.launcher.cardui.smartpage.blur;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.launcher.cardui.smartpage.SmartPageUtils;
import com.lanritro.smartpage.dataframework.util.Utils;
import com.lanritro.smartpage.viewer.widget.blur.BlurHelper;

public class BlurUtils {

    /**
     * 배경화면에 보카시 처리를 한다.
     *
     * @param activity
     */
    public static void setBlurWallpaper(Activity activity) {
        setBlurWallpaper(activity, false);
    }

    /**
     * 현재 화면에 대해서 보카시 처리를 한다.
     *
     * @param activity
     */
    public static void setBlurCurrentScreen(Activity activity) {
        setBlurCurrentScreen(activity, false);
    }

    /**
     * 배경화면에 보카시 처리를 한다.
     *
     * @param activity
     * @param applyDim 딤처리를 적용할 것인가 여부
     */
    public static void setBlurWallpaper(Activity activity, boolean applyDim) {
        if (activity == null) {
            return;
        }

        WallpaperManager wallpaperManager = WallpaperManager
                .getInstance(activity);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        if (wallpaperDrawable != null
                && wallpaperDrawable instanceof BitmapDrawable) {
            BitmapDrawable wallpaperBmDrawable = (BitmapDrawable) wallpaperDrawable;
            Bitmap wallpaperBitmap = wallpaperBmDrawable.getBitmap();
            if (wallpaperBitmap != null) {
                int height = wallpaperBitmap.getHeight();
                int width = wallpaperBitmap.getWidth();

                // width of the slice matching the display aspect ratio
                int slideWidth = (height * SmartPageUtils
                        .getDisplayWidth(activity))
                        / SmartPageUtils.getDisplayHeight(activity);
                // A display wider than the wallpaper's aspect would ask for more columns than
                // exist, e.g. 1080 from a 1000-wide bitmap, so the slice is clamped to the full
                // width.
                if (slideWidth > width) {
                    slideWidth = width;
                }

                // Bitmap.createBitmap rejects a zero width or height, and a zero display width
                // yields slideWidth 0, so nothing is added in that case.
                if (slideWidth > 0 && height > 0) {
                    View blurView = new View(activity);

                    // Centres the slice: a 2160-wide wallpaper with a 1080 slice starts at
                    // 1080-540 = 540 and covers columns 540 to 1619.
                    int startXoffset = (width / 2) - (slideWidth / 2);
                    BitmapDrawable drawable = createBlurredSlice(activity,
                            wallpaperBitmap, startXoffset, slideWidth);
                    if (drawable != null) {
                        if (applyDim) {
                            applyDimFilter(drawable);
                        }
                        blurView.setBackgroundDrawable(drawable);

                        // The tag is how findBlurView later recognises this view among the decor
                        // view's children.
                        blurView.setTag("blur_view");
                        ViewGroup rootView = (ViewGroup) activity.getWindow()
                                .getDecorView();
                        // Index 0 puts the wallpaper blur behind every existing child, whereas the
                        // current-screen blur below is appended on top.
                        rootView.addView(blurView, 0, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                }
            }
        }
    }

    /**
     * 현재 화면에 대해서 보카시 처리를 한다.
     *
     * @param activity
     * @param applyDim 딤처리를 적용할 것인가 여부
     */
    public static void setBlurCurrentScreen(Activity activity, boolean applyDim) {
        if (activity == null) {
            return;
        }
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        // The capture is taken before the blur view is added, so the blur view itself is not part
        // of the snapshot.
        Bitmap bitmap = BlurHelper.blurStrongly(rootView);
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(
                    activity.getResources(), bitmap);
            if (drawable != null) {
                View blurView = new View(activity);
                if (applyDim) {
                    applyDimFilter(drawable);
                }
                blurView.setBackgroundDrawable(drawable);
                blurView.setTag("blur_view");
                // Added without an index, so it is drawn over the content it was captured from.
                rootView.addView(blurView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Only the one view returned by findBlurView is removed per call; a null activity finds
     * nothing and returns quietly.
     */
    public static void removeBlur(Activity activity) {
        View blurView = findBlurView(activity);

        if (blurView != null) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            rootView.removeView(blurView);
        }
    }

    /**
     * 이미지뷰에서 보카시 처리중인 이미지뷰를 검색하여 결과를 반환한다.
     */
    private static View findBlurView(Activity activity) {
        View targetView = null;
        // check blur status
        if (activity != null) {
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            for (int i = 0, childCount = rootView.getChildCount(); i < childCount; i++) {
                View child = rootView.getChildAt(i);
                if (child != null) {
                    String tag = (String) child.getTag();
                    if (!Utils.isEmptyString(tag) && "blur_view".equals(tag)) {
                        targetView = child;
                    }
                }
            }
        }
        return targetView;
    }

    public static boolean hasBlurView(Activity activity) {
        return findBlurView(activity) != null;
    }

    private static void applyDimFilter(BitmapDrawable drawable) {
        if (drawable != null) {
            // 255 * 0.6 rounds to 153; MULTIPLY with rgb(153,153,153) scales each channel to 60%,
            // e.g. a red of 200 becomes 120.
            int intColorRGB = Math.round(255 * 0.6f);

            drawable.setColorFilter(Color.rgb(intColorRGB, intColorRGB,
                    intColorRGB), PorterDuff.Mode.MULTIPLY);
        }
    }

    private static BitmapDrawable createBlurredSlice(Context context,
                                                    Bitmap wallpaperBitmap, int offset, int slideWidth) {

        // Crops the full height of the wallpaper between offset and offset + slideWidth.
        Bitmap bitmap = Bitmap.createBitmap(wallpaperBitmap, offset, 0,
                slideWidth, wallpaperBitmap.getHeight());

        // BlurHelper.blur receives a mutable ARGB_8888 copy of the crop, not the crop itself.
        bitmap = BlurHelper.blur(bitmap.copy(Bitmap.Config.ARGB_8888, true));

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                bitmap);

        return drawable;
    }

}
