/*
 * Reads and writes string key/value settings through a content provider at
 * SettingContract.CONTENT_URI, and tells registered listeners when anything under that URI
 * changes. The single instance registers one ContentObserver at construction; its callbacks copy
 * the listener list under mLock and call each listener's onChange. Construction also turns on a
 * dev mode when a companion dev package with a matching signature is installed, copying any of
 * three server URL entries from that package's settings asset into the provider through setValue.
 * Every public accessor is synchronized on the instance, and provider failures are logged and
 * turned into a default return value.
 */
package com.cysanix.cfw.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.cysanix.cfw.IGlobalSettingManager;
import com.cysanix.cfw.L;
import com.cysanix.cfw.internal.setting.SettingContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class GlobalSettingManager implements IGlobalSettingManager {
    private static final String SETTING_DEV_FILE = "settings_dev.xml";
    private static final String TAG = "SettingManager";
    /**
     * Protected so other classes in this package can read the dev URLs by key, as TestMainActivity
     * does for the server URL.
     */
    protected static final String DEV_HTTP_SERVER_URL = "dev_http_server_url";
    protected static final String DEV_HTTP_DOWNLOADABLE_SERVER_URL
            = "dev_http_downloadable_server_url";
    protected static final String DEV_HTTP_BANNER_CARD_SERVER_URL
            = "dev_http_banner_card_server_url";
    private static final String DEV_CARDF_FRAMEWORK_PKG = "com.cysanix.cfw.dev";
    private static GlobalSettingManager sInstance = null;

    private Context mContext;
    private ContentResolver mContentResolver;
    private ContentObserver mContentObserver;
    /**
     * Guards mUpdateListeners. The observer callback takes only this lock, not the instance
     * monitor, so it does not wait on a provider call in progress.
     */
    private Object mLock = new Object();
    private ArrayList<UpdateListener> mUpdateListeners = new ArrayList<UpdateListener>();
    private boolean mIsDevMode = false;

    private GlobalSettingManager() {
        mContext = CFWApplication.getContext();
        mContentResolver = mContext.getContentResolver();
        // new Handler() binds to the looper of the thread that first calls getInstance, so
        // onChange runs on that thread and that first call must come from a thread with a looper.
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // Forwarding keeps a single notification path whichever overload is invoked.
                onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                ArrayList<UpdateListener> listeners;
                synchronized (mLock) {
                    // Listeners run on a copy taken under mLock, after the lock is released.
                    listeners = new ArrayList<UpdateListener>(mUpdateListeners);
                }
                for (UpdateListener l : listeners) {
                    l.onChange();
                }
            }
        };
        // Passing true also reports changes to URIs below CONTENT_URI, not just the URI itself.
        mContentResolver.registerContentObserver(SettingContract.CONTENT_URI, true,
                mContentObserver);

        // Dev mode is on when the dev package is installed and signed with the same certificate;
        // its settings file overrides server URLs
        try {
            PackageManager mgr = mContext.getPackageManager();
            // checkSignatures also returns a non-matching value when the dev package is not
            // installed, so both cases throw and fall to the final catch with mIsDevMode still
            // false.
            if (mgr.checkSignatures(mContext.getPackageName(), DEV_CARDF_FRAMEWORK_PKG)
                    != PackageManager.SIGNATURE_MATCH) {
                throw new SecurityException("Signature mismatch: " + DEV_CARDF_FRAMEWORK_PKG);
            }
            ApplicationInfo info = mgr.getPackageInfo(DEV_CARDF_FRAMEWORK_PKG,
                    PackageManager.GET_META_DATA).applicationInfo;
            Resources res = mgr.getResourcesForApplication(info);
            AssetManager am = res.getAssets();
            // open throws IOException when the asset is missing, which is logged and leaves dev
            // mode off.
            InputStream in = am.open(SETTING_DEV_FILE);
            if (in != null) {
                try {
                DocumentBuilderFactory documentBuilderFactory
                        = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder
                        = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(in);

                // Only the first settings element is read; its direct children are matched by node
                // name, and any other child, including whitespace text nodes, is skipped.
                NodeList tags = document.getElementsByTagName("settings");
                if ((tags != null) && (tags.getLength() > 0)) {
                    NodeList children = tags.item(0).getChildNodes();
                    if ((children != null) && (children.getLength() > 0)) {
                        for (int i = 0; i < children.getLength(); i++) {
                            Node child = children.item(i);
                            if (DEV_HTTP_SERVER_URL.equals(child.getNodeName())) {
                                // Each match is written to the provider immediately, so a tag
                                // repeated in the file leaves its last value.
                                setValue(DEV_HTTP_SERVER_URL,
                                        child.getTextContent());
                            } else if (DEV_HTTP_DOWNLOADABLE_SERVER_URL.equals(
                                    child.getNodeName())) {
                                setValue(DEV_HTTP_DOWNLOADABLE_SERVER_URL,
                                        child.getTextContent());
                            } else if (DEV_HTTP_BANNER_CARD_SERVER_URL.equals(
                                    child.getNodeName())) {
                                setValue(DEV_HTTP_BANNER_CARD_SERVER_URL,
                                        child.getTextContent());
                            }
                        }
                    }
                }

                } finally {
                    // Closed in finally so a parse failure still releases the asset stream before
                    // the exception reaches the catches below.
                    in.close();
                }
            }

            // Reached only when nothing above threw; a null stream skips parsing but still turns
            // dev mode on.
            mIsDevMode = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } catch (SAXException e) {
            Log.e(TAG, e.toString());
        } catch (ParserConfigurationException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public static synchronized GlobalSettingManager getInstance() {
        if(sInstance == null) {
            sInstance = new GlobalSettingManager();
        }

        return sInstance;
    }

    @Override
    public synchronized boolean isDevMode() {
        return mIsDevMode;
    }

    /**
     * Upserts by key: a query decides between update and insert. Returns true when the update
     * changed at least one row or the insert returned a non-empty URI; any exception is logged and
     * yields false. Example: the first setValue("a", "1") inserts a row, and a later setValue("a",
     * "2") updates it.
     */
    public synchronized boolean setValue(String key, String value) {
        Cursor c = null;
        boolean bOK = false;

        try {
            String[] projection = new String[] {
                    "value"
            };
            String selection = "key = ?";
            String[] selectionArgs = new String[] {
                    key
            };
            c = mContentResolver.query(SettingContract.CONTENT_URI, projection, selection,
                    selectionArgs, null);
            if ((c != null) && (c.getCount() > 0)) {
                ContentValues cv = new ContentValues();
                cv.put("value", value);
                bOK = (mContentResolver.update(SettingContract.CONTENT_URI, cv,
                        selection, selectionArgs) > 0);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                Uri uri = mContentResolver.insert(SettingContract.CONTENT_URI, cv);
                bOK = (uri != null) && (!Uri.EMPTY.equals(uri));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                if(!c.isClosed()) {
                    c.close();
                }
            }
        }

        return bOK;
    }

    /**
     * Returns the value column of the first matching row; if the key is absent, the cursor is null
     * or the query throws, the result is the empty string.
     */
    public synchronized String getValue(String key) {
        Cursor c = null;
        String value = "";

        try {
            String[] projection = new String[] {
                    "value"
            };
            String selection = "key = ?";
            String[] selectionArgs = new String[] {
                    key
            };

            c = mContentResolver.query(SettingContract.CONTENT_URI, projection, selection,
                    selectionArgs, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    value = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                if(!c.isClosed()) {
                    c.close();
                }
            }
        }

        return value;
    }

    /**
     * True when at least one row with the key was deleted; false when nothing matched or the call
     * threw.
     */
    public synchronized boolean deleteValue(String key) {
        try {
            String selection = "key = ?";
            String[] selectionArgs = new String[] {
                    key
            };

            return (mContentResolver.delete(SettingContract.CONTENT_URI, selection,
                    selectionArgs) > 0);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * The array is sized from getCount and filled in cursor order, one slot per row; a null cursor
     * or a thrown exception leaves the zero-length array, so callers can iterate without a null
     * check.
     */
    public synchronized String[] getAllKeys() {
        String[] protections = new String[0];
        Cursor c = null;

        try {
            String[] projection = new String[] {
                    "key"
            };
            c = mContentResolver.query(SettingContract.CONTENT_URI, projection, null, null, null);
            if (c != null) {
                protections = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    protections[i++] = c.getString(0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (c != null) {
                if (!c.isClosed()) {
                    c.close();
                }
            }
        }

        return protections;
    }

    @Override
    public synchronized void addUpdateListener(UpdateListener l) {
        L.d();

        synchronized (mLock) {
            if (!mUpdateListeners.contains(l)) {
                mUpdateListeners.add(l);
            }
        }
    }

    @Override
    public synchronized void removeUpdateListener(UpdateListener l) {
        L.d();

        synchronized (mLock) {
            // Removes the first element equal to l; with no match nothing changes.
            if (mUpdateListeners.contains(l)) {
                int i = mUpdateListeners.indexOf(l);
                mUpdateListeners.remove(i);
            }
        }
    }
}
