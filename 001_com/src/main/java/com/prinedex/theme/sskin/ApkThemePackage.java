/*
 * Loads theme resources from another installed Android package by creating a package context for
 * it and looking resources up by bare name. openTheme stores the manager and package name, resets
 * the drawable cache and creates mThemeContext; every lookup returns null while that context is
 * null, and close clears it again. Names are reduced by parseResourceName, then resolved as
 * "drawable" or "raw" identifiers in the theme package. getThemedDrawableLiveback decodes bitmaps
 * itself, retries at lower resolution after OutOfMemoryError, and caches shared results whose
 * bitmaps close later recycles.
 */
package com.prinedex.theme.sskin;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.cysanix.launcher.util.LauncherLog;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class ApkThemePackage extends AbstractThemePackage {
    private static final String TAG = "ThemeService";
    private static final boolean DEBUG = false;
    
    /**
     * The launcher's own context: used to create the theme's package context and as the Resources
     * for wrapping decoded bitmaps.
     */
    private final Context mContext;
    /**
     * Null whenever no theme is open; isOpen and every resource lookup test it first.
     */
    public Context mThemeContext;

    private String mPackageName = "";
    private ThemeManager mThemeManager;
    /**
     * Keyed by the caller's full resId string, not the parsed name; filled only with shared
     * liveback drawables and emptied by close.
     */
    public HashMap<String, Drawable> mThemedDrawableMap = new HashMap<String, Drawable>();
    
    public ApkThemePackage(Context context) {
        super();
        
        mContext = context;
    }
    
    @Override
    public ThemePackageInfo isValid(String path, boolean useCache, ThemeManager mgr) {
        // mgr is only checked for null here, never used.
        if (mgr == null || path == null || path.length() == 0)
            return null;

        try {
            // The created context is discarded; the call only proves that a package with this name
            // is installed.
            mContext.createPackageContext(path, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherLog.w(TAG, "Failed to create package context", e);
            return null;
        }

        // Only packageName is set, so label and the other fields keep their ThemePackageInfo
        // defaults.
        ThemePackageInfo tpi = new ThemePackageInfo();
        tpi.packageName = path;
        return tpi;
    }

    @Override
    public boolean openTheme(String path, boolean useCache, ThemeManager mgr) {
        boolean bRet = true;
        
        // These are assigned before the context is created, so a failed open still leaves
        // mPackageName set while isOpen reports false.
        mThemeManager = mgr;
        mPackageName = path;


        // The old map is replaced without recycling its bitmaps; only close does that.
        mThemedDrawableMap = new HashMap<String, Drawable>();


        try {
            mThemeContext = mContext.createPackageContext(path, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LauncherLog.w(TAG, "Failed to create package context", e);
            mThemeContext = null;
            bRet = false;
        }
        
        return bRet;
    }
    
    /**
     * Redraws an ARGB_8888 bitmap into a new RGB_565 bitmap of the same size with dithering and
     * filtering; for any other config it returns null and the caller keeps the source.
     */
    private static Bitmap make565Bitmap(BitmapDrawable src) {
        Bitmap bitmap = null;
        if (src.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
            bitmap = Bitmap.createBitmap(src.getBitmap().getWidth(), src.getBitmap().getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            src.setBounds(0, 0, src.getBitmap().getWidth(), src.getBitmap().getHeight());
            src.setDither(true);
            src.setFilterBitmap(true);
            src.draw(canvas);
            canvas.setBitmap(null);
        }

        return bitmap;
    }
    
    @Override
    public ThemeFileDescriptor openResourceFileDescriptor(String res) {
        if(mThemeContext != null) {
            String resName = parseResourceName(res);

            String resPkg = mThemeContext.getPackageName();
            
            int id;
            id = mThemeContext.getResources().getIdentifier(resName, "raw", resPkg);
            
            if(id <= 0) {
                return null;
            }
            return new ThemeFileDescriptor(mThemeContext.getResources().openRawResourceFd(id));
        }
        return null;
    }

    @Override
    public boolean isOpen() {
        return (mThemeContext != null);
    }    
    
    @Override
    public void close() {
        mPackageName = "";
        mThemeManager = null;

        // Entries whose key ends with ".9.png" are skipped; every other cached value is cast to
        // BitmapDrawable, which is the only type getThemedDrawableLiveback stores.
        Iterator<String> iter = mThemedDrawableMap.keySet().iterator();
        while(iter.hasNext()) {
            String key = iter.next();
            if (false == key.endsWith(".9.png")) {
                Drawable b =  mThemedDrawableMap.get(key);
                if(b != null
                        && ((BitmapDrawable)b).getBitmap() != null
                        && !((BitmapDrawable)b).getBitmap().isRecycled()) {
                    ((BitmapDrawable)b).getBitmap().recycle();
                }
            }
        }
        mThemedDrawableMap.clear();

        // Clearing the context last makes isOpen false and makes each later lookup return null
        // until the next openTheme.
        mThemeContext = null;
    }

    /**
     * This package type supplies no app icons, fixed shortcut icons or icon back, and no strings,
     * colors, wallpaper or backup; those methods return null, "", 0 or do nothing.
     */
    @Override
    public Drawable getThemedShortcutFixedIcon(int nIdx){
        return null;
    }

    @Override
    public Drawable[] getThemedAppIcons(ComponentName cn){
        return null;
    }

    @Override
    public Drawable getThemedSystemIconBack(){
        return null;
    }

    @Override
    public Drawable getThemedDrawable(String resId, boolean isSharedDrawable) {
        // Loaded through ContextCompat on each call with no caching; isSharedDrawable is not used
        // here.
        if(mThemeContext != null) {

            String resName = parseResourceName(resId);
            String resPkg = mThemeContext.getPackageName();

            int id = mThemeContext.getResources().getIdentifier(resName, "drawable", resPkg);
            if(id > 0) {
                return ContextCompat.getDrawable(mThemeContext, id);
            }
        }
        return null;
    }
    
    private static void closeSafely(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            LauncherLog.w(TAG, "Failed to close Closeable");
        }
    }

    // Retries decoding with a larger sample size after running out of memory.
    private Bitmap decodeResourceCatch(int density, int id, BitmapFactory.Options options) {
        // density is an attempt count: a value of 1 allows two decodes. Each OutOfMemoryError
        // raises options.inSampleSize by one, to at least 2, before the next try. Returns null when options is null
        // or every attempt fails.
        Bitmap bitmap = null;

        if(options != null) {
            // With density 1 and inSampleSize 1: a first OutOfMemoryError sets 2 and density
            // becomes 0, a second sets 3 and density becomes -1, and the loop ends returning null.
            for (; bitmap == null && density >= 0; ) {
                try {
                    bitmap = BitmapFactory.decodeResource(mThemeContext.getResources(), id, options);
                } catch (OutOfMemoryError oome) {
                    LauncherLog.w(TAG, "Failed to decode resource. Trying with low resolution: " + (options.inSampleSize = Math.max(options.inSampleSize + 1, 2)), oome);
                }
                density--;
            }
        }
        return bitmap;
    }

    @Nullable
    @Override
    public Drawable getThemedDrawableLiveback(String resId, boolean isSharedDrawable, boolean want565) {
        if(mThemeContext != null) {

            String resName = parseResourceName(resId);
            String resPkg = mThemeContext.getPackageName();
            Bitmap b = null;
            
            // A hit hands the same Drawable instance to every caller; "a/bg.png" and "b/bg.png"
            // parse to the same name but are cached separately.
            if(mThemedDrawableMap.containsKey(resId)) {
                return mThemedDrawableMap.get(resId);
            }

            int id = mThemeContext.getResources().getIdentifier(resName, "drawable", resPkg);
            if(id > 0) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The bounds-only pass allocates no pixels but fills options.inDensity, which the
                // real decode and the drawable below reuse.
                options.inJustDecodeBounds = true;
                try {
                    BitmapFactory.decodeResource(mThemeContext.getResources(), id, options);
                } catch (OutOfMemoryError oome) {
                    LauncherLog.w(TAG, "Failed to decode resource", oome);
                }
                // Do the actual decoding
                options.inJustDecodeBounds = false;
                // RGB_565 is only a preference; an image with alpha can still decode as ARGB_8888,
                // which the want565 branch handles.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // Making target density equal the source density stops BitmapFactory from scaling,
                // so the bitmap keeps its stored pixel size.
                options.inTargetDensity = options.inDensity;
                options.inPurgeable = true;

                // 1 allows two decode attempts.
                b = decodeResourceCatch(1, id, options);

                if(b!=null) {
                    BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), b);
                    // The drawable then reports its intrinsic size at the resource's own density.
                    drawable.setTargetDensity(options.inDensity);
                    
                    if(want565) {
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        if (drawable.getBitmap().getConfig() == Bitmap.Config.ARGB_8888) {
                            Bitmap bitmap = make565Bitmap(drawable);
                            // Only a real conversion recycles the original bitmap; the replacement
                            // drawable is not given setTargetDensity, unlike the first.
                            if (bitmap != null && bitmap != drawable.getBitmap()) {
                                drawable.getBitmap().recycle();
                                drawable = new BitmapDrawable(mContext.getResources(), bitmap);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            }
                        }
                    }

                    // Non-shared drawables are not cached, so close never recycles them.
                    if(isSharedDrawable) {
                        mThemedDrawableMap.put(resId, drawable);
                    }
                    
                    return drawable;
                }
            }
        }
        return null;
    }
    
    /**
     * Drops everything up to the last '/' and from the last '.' on: "res/bg.png" gives "bg",
     * "res/icon.9.png" gives "icon.9", and "bg" stays "bg".
     */
    private String parseResourceName(String resId) {
        int slashPos = resId.lastIndexOf("/");
        String temp = resId;
        if(slashPos >= 0) {
            temp = resId.substring(slashPos + 1);
        }
        int pos = temp.lastIndexOf(".");
        if(pos >= 0) {
            temp = temp.substring(0, pos);
        }
        return temp;
    } 

    @Override
    public String getThemedString(String name) {
        return "";
    }

    @Override
    public int getThemedColor(String name) throws Resources.NotFoundException {
        return 0;
    }
    
    @Override
    public void applyWallpaper() {
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public int makeInternalBackupFile() {
        return 0;
    }

    public Context getThemeContext() {
        return mThemeContext;
    }
}
