/*
 * Persists a one-shot flag in shared preferences. When the flag is found set, it reads a favorites
 * XML resource and checks each listed component against the package manager. markPendingJob must
 * run before flushPendingJob for anything to happen. The flush clears the flag before parsing, so
 * a later flush does nothing until the job is marked again. Each favorite is looked up first by
 * its package name and then by the canonical name the package manager maps it to.
 */
package com.cysanix.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.cysanix.launcher.util.LauncherLog;

public class PendingFavoritesJob {
    private static final String PREF_ADD_FAVORITES_AFTER_COPY_HOME = "AddFavoritesAfterCopyHome";
        
    private static final String TAG = "AddFavoritesAfterCopyHome";
    
    public static void markPendingJob(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_ADD_FAVORITES_AFTER_COPY_HOME, Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the flag is stored before this returns.
        editor.putBoolean("pending", true);
        editor.commit();
    }
    
    public static void flushPendingJob(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_ADD_FAVORITES_AFTER_COPY_HOME, Context.MODE_PRIVATE);
        // An absent flag reads as false, so nothing runs unless the job was marked.
        if (sp.getBoolean("pending", false)) {
            SharedPreferences.Editor editor = sp.edit();
            // Cleared before parsing, so a failure while reading the XML does not make the next
            // flush run the job again.
            editor.putBoolean("pending", false);
            editor.commit();
            addFavoritesFromXml(context, R.xml.shortcuts_after_copy_home);
        }
    }
    
    private static void addFavoritesFromXml(Context context, int xmlRes) {
        PackageManager packageManager = context.getPackageManager();
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(xmlRes);
            AttributeSet attrs = Xml.asAttributeSet(parser);
            // The root element must be favorites; the loop then visits nested start tags until the
            // root's end tag.
            Utilities.beginDocument(parser, "favorites");
            
            final int depth = parser.getDepth();
    
            int type;
            while (((type = parser.next()) != XmlPullParser.END_TAG ||
                    parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                
                final String name = parser.getName();
    
                if (TAG_FAVORITE.equals(name)) {
                    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
    
                    final String pkg = a.getString(R.styleable.Favorite_packageName);
                    final String cls = a.getString(R.styleable.Favorite_className);
                    
                    // Elements missing either attribute are skipped, though their attributes are
                    // still recycled below.
                    if (pkg != null && cls != null) {
                        ComponentName cn;
                        try {
                            cn = new ComponentName(pkg, cls);
                            packageManager.getActivityInfo(cn, 0);
                        } catch (PackageManager.NameNotFoundException nnfe) {
                            // no such component
                            cn = null;
                        }
                        
                        if (cn == null) {
                            // retry with the canonical package name
                            try {
                                // Retries with the canonical name the package manager reports for
                                // pkg; if that component is missing too, cn stays null and the
                                // favorite is skipped.
                                String[] packages = packageManager.currentToCanonicalPackageNames(
                                        new String[] { pkg });
                                cn = new ComponentName(packages[0], cls);
                                packageManager.getActivityInfo(cn, 0);
                            } catch (PackageManager.NameNotFoundException nnfe) {
                                // no such component
                                cn = null;
                            }
                        }
    
                        if (cn != null) {
                            LauncherModel.getItemsInLocalCoordinates(context);
                            
                            final int defaultForNextShortcuts = Launcher.DEFAULT_SCREEN;
                            int p = 0;
                            for (; p < Launcher.SCREEN_COUNT * 2 + 1; p++) {
                                // Visits screens outward from the default, alternating after and
                                // before it: p = 0, 1, 2, 3, 4 gives offsets 0, +1, -1, +2, -2
                                // from DEFAULT_SCREEN.
                                int y = (p % 2 == 0 ? -1 : 1) * (int) (p / 2.0f + 0.5f) + defaultForNextShortcuts;
                                // Offsets before screen 0 or past the last screen are passed over.
                                // The 2*SCREEN_COUNT+1 steps reach every screen whichever one is
                                // the default.
                                if (0 <= y && y < Launcher.SCREEN_COUNT) {
                                    
                                }
                            }
                            // no space to add this shortcut
                            LauncherLog.w(TAG, "No space to add shortcut " + cn);
                        }
                    }
                    a.recycle();
                }
            }
        } catch (XmlPullParserException e) {
            LauncherLog.w(TAG, "Got exception parsing favorites.", e);
        } catch (IOException e) {
            LauncherLog.w(TAG, "Got exception parsing favorites.", e);
        } catch (RuntimeException e) {
            LauncherLog.w(TAG, "Got exception parsing favorites.", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Element name the parser looks for; other element names inside favorites are ignored.
     */
    private static final String TAG_FAVORITE = "favorite";
}
