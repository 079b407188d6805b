/*
 * Removes home-screen shortcuts in response to the UNINSTALL_SHORTCUT broadcast. A favorites row
 * is deleted when its title equals the shortcut name and its stored intent filter-equals the
 * shortcut intent, and a toast confirms any removal. While deferral is on, requests are queued in
 * the static list in arrival order. flushDeferred turns deferral off and processes the queue in
 * that order. Removal runs while holding the LauncherApp instance lock.
 */
package com.cysanix.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.cysanix.launcher.datasource.db.FavoritesDbInfo;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

public class UninstallShortcutReceiver extends BroadcastReceiver {
    /**
     * Static, so queued requests are shared by all receiver instances in the process.
     */
    private static ArrayList<PendingShortcut> pendingShortcuts = new ArrayList<PendingShortcut>();
    private static boolean deferred = false;

    @Override
    public void onReceive(Context context, Intent data) {
        if ("com.android.launcher.action.UNINSTALL_SHORTCUT".equals(data.getAction())) {
            PendingShortcut pendingShortcut = new PendingShortcut(data);
            // While deferred, only the intent is kept; nothing is read from it until the flush.
            if (deferred) {
                pendingShortcuts.add(pendingShortcut);
            } else {
                uninstallShortcut(context, pendingShortcut);
            }
        }
    }

    static void enableDeferral() {
        deferred = true;
    }

    static void flushDeferred(Context context) {
        // Deferral is cleared before draining, so requests received afterwards are handled
        // straight away.
        deferred = false;
        Iterator<PendingShortcut> iterator = pendingShortcuts.iterator();
        while (iterator.hasNext()) {
            uninstallShortcut(context, iterator.next());
            // Each entry is removed after it is processed, leaving the list empty at the end.
            iterator.remove();
        }
    }

    private static void uninstallShortcut(Context context,
        PendingShortcut pendingShortcut) {
        final Intent data = pendingShortcut.intent;
        // The application context is stored in LauncherApp before its instance is fetched and
        // locked.
        LauncherApp.setApplicationContext(context.getApplicationContext());
        synchronized (LauncherApp.getInstance()) {
            removeMatchingShortcuts(context, data);
        }
    }

    /** Note: must be called from within a synchronized block. */
    private static void removeMatchingShortcuts(Context context, Intent data) {
        Intent intent = data
            .getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String label = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // A missing extra counts as true, so every matching row is deleted; false stops after the
        // first match.
        boolean duplicate = data.getBooleanExtra("duplicate", true);
        // Without both a target intent and a name, nothing can be matched.
        if (intent == null || label == null) {
            return;
        }

        boolean changed = false;
        ContentResolver cr = context.getContentResolver();

        // Only rows whose title equals the label are fetched; the intent comparison happens per
        // row below.
        Cursor cursor = cr.query(FavoritesDbInfo.CONTENT_URI,
            new String[] {
                FavoritesDbInfo.FavoritesColumn.ID.getFieldName(),
                FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName()
            },
            FavoritesDbInfo.FavoritesColumn.TITLE.getFieldName() + "=?", new String[] { label }, null);
        final int intentIndex = cursor
            .getColumnIndexOrThrow(FavoritesDbInfo.FavoritesColumn.INTENT.getFieldName());
        final int idIndex = cursor.getColumnIndexOrThrow(FavoritesDbInfo.FavoritesColumn.ID.getFieldName());
        try {
            while (cursor.moveToNext()) {
                try {
                    // A row whose stored intent is null or cannot be parsed is skipped, and the
                    // loop continues.
                    Intent intentInDb = Intent.parseUri(
                        cursor.getString(intentIndex), 0);
                    // filterEquals compares action, data, type, package, component and categories,
                    // but not extras.
                    if (intent.filterEquals(intentInDb)) {
                        long id = cursor.getLong(idIndex);
                        Uri uri = FavoritesDbInfo.getContentUri(id, false);
                        cr.delete(uri, null, null);
                        changed = true;
                        if (!duplicate) {
                            break;
                        }
                    }
                } catch (URISyntaxException e) {
                } catch (NullPointerException e) {
                }
            }
        } finally {
            cursor.close();
        }

        if (changed) {
            // Observers of the favorites URI are notified once, after all deletions.
            cr.notifyChange(FavoritesDbInfo.CONTENT_URI, null);

            Toast.makeText(context, context
                .getString(R.string.shortcut_uninstalled, label), Toast.LENGTH_SHORT)
                .show();
        }
    }

    private static class PendingShortcut {
        Intent intent;

        public PendingShortcut(Intent data) {
            intent = data;
        }
    }
}
