/*
 * Stores and reads app settings in named SharedPreferences files, each opened in private mode.
 * PrefKey supplies key strings taken from its constant names, optionally with a suffix, and
 * PrefStore constants name the files. Callers pass a Context and a key string to each PrefStore
 * method, which reopens the file through the Context on every call. Writes commit right away, and
 * reads fall back to fixed defaults.
 */
package com.lanritro.smartpage.viewer.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanritro.smartpage.dataframework.util.Utils;

import java.util.HashSet;
import java.util.Set;

public class Prefs {

    public static enum PrefKey {
        TEST,
        IS_SHOW_PREMISSION_UI,
        REQUEST_PERMISSION_SET,
        ;

        public String key() { return this.name(); }

        /**
         * Appends the suffix after an underscore unless Utils.isEmptyString reports it empty, so
         * key(TEST, "a") gives "TEST_a" and key(TEST, "") gives "TEST".
         */
        public static String key(final PrefKey key, final String suffix) {
            return key.key() + (Utils.isEmptyString(suffix) ? "" : "_" + suffix);
        }
    }

    /**
     * Each constant carries the name of one preferences file, and all of its methods read or write
     * only that file.
     */
    public static enum PrefStore {
        COMMON("pref_common")
        ;


        private String prefName;

        PrefStore(String prefName) {
            this.prefName = prefName;
        }

        public SharedPreferences getPreference(Context context) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE);
        }

        /**
         * Picks the typed put by the value's runtime class; a value of any other type, or null,
         * matches no branch and leaves the file unchanged.
         */
        public void setValue(Context context, String key, Object value) {
            SharedPreferences.Editor editor = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).edit();

            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Set) {
                // The cast does not check the set's elements, so callers must pass only Strings.
                editor.putStringSet(key, (Set<String>) value);
            }
            // commit writes synchronously on the calling thread, and it still runs when no branch
            // matched.
            editor.commit();
        }

        public void remove(Context context, String key) {
            SharedPreferences.Editor e = context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).edit();
            e.remove(key);
            e.commit();
        }


        /**
         * Reads the raw stored object from getAll, giving null for a missing key; a wrong T
         * surfaces only as a ClassCastException where the caller assigns the result.
         */
        @SuppressWarnings("unchecked")
        public  <T> T getValue(Context context, String key) {
            return (T) context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getAll().get(key);
        }

        /**
         * Typed getters like this one throw ClassCastException when the key holds a value of
         * another type, and return the default when the key is missing.
         */
        public boolean getBooleanValue(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean(key, false);
        }

        public boolean getBooleanValue(Context context, String key, boolean defaultValue) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getBoolean(key, defaultValue);
        }

        public float getFloatValue(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getFloat(key, 0);
        }

        public float getFloatValue(Context context, String key, float defaultValue) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getFloat(key, defaultValue);
        }

        public int getIntValue(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt(key, 0);
        }

        public int getIntValue(Context context, String key, int defaultValue) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getInt(key, defaultValue);
        }

        public Long getLongValue(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getLong(key, 0);
        }

        public String getStringValue(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getString(key, "");
        }

        public Set<String> getStringSetValue(Context context, String key) {
            // A missing key yields a new empty HashSet on each call.
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).getStringSet(key, new HashSet<String>());
        }

        public boolean contain(Context context, String key) {
            return context.getSharedPreferences(prefName, Activity.MODE_PRIVATE).contains(key);
        }
    }
}
