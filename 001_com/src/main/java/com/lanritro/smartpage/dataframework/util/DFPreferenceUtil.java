/*
 * Wraps SharedPreferences with two enums. Each DFPreference constant names one private preference
 * file, and its methods look that file up by name on every call before reading or writing typed
 * values. DFPrefKey turns its constant names, plus an optional suffix, into the key strings used
 * for those values.
 */
package com.lanritro.smartpage.dataframework.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * This is class that management of values for saving and reading in Shared Preference.
 */

public class DFPreferenceUtil {

    public enum DFPreference {
        COMMON("dfpref_common");

        private String mPreferenceName;

        DFPreference(String name) {
            mPreferenceName = name;
        }

        public SharedPreferences getPreference(Context context) {
            return context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
        }

        /**
         * Picks the first matching type in the order shown; a null value or an unsupported type
         * such as Double writes nothing, yet commit still runs. commit writes synchronously on the
         * calling thread, and its boolean result is discarded here.
         */
        public void setValue(Context context, String key, Object value) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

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
                // The cast is unchecked, so a Set holding non-String elements is not rejected at
                // this point.
                editor.putStringSet(key, (Set<String>) value);
            }
            editor.commit();
        }

        /**
         * Removing a key that does not exist is harmless; the commit simply stores the unchanged
         * file.
         */
        public void remove(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }

        /**
         * This function returns the stored value cast to the requested type.
         */
        @SuppressWarnings("unchecked")
        public <T> T getValue(Context context, String key) {
            // Returns null for a missing key. Because the cast is unchecked, a type mismatch
            // surfaces only where the caller assigns the result; for example, an Integer stored
            // value read into a Long fails with ClassCastException there.
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return (T) preferences.getAll().get(key);
        }

        public boolean getBooleanValue(Context context, String key) {
            return getBooleanValue(context, key, false);
        }

        /**
         * The typed getters return the default only when the key is absent; a value stored under
         * another type makes SharedPreferences throw ClassCastException.
         */
        public boolean getBooleanValue(Context context, String key, boolean defValue) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return preferences.getBoolean(key, defValue);
        }

        public float getFloatValue(Context context, String key) {
            return getFloatValue(context, key, (float) 0);
        }

        public float getFloatValue(Context context, String key, float defValue) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return preferences.getFloat(key, defValue);
        }

        public int getIntValue(Context context, String key) {
            return getIntValue(context, key, 0);
        }

        public int getIntValue(Context context, String key, int defValue) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return preferences.getInt(key, defValue);
        }

        /**
         * Unlike the other numeric getters, this one has no default overload; a missing key yields
         * 0, boxed as a Long.
         */
        public Long getLongValue(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return preferences.getLong(key, 0);
        }

        public String getStringValue(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            // A missing key and a stored empty string both return "", so use contain to tell them
            // apart.
            return preferences.getString(key, "");
        }

        public Set<String> getStringSetValue(Context context, String key) {
            SharedPreferences preference = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            // A missing key returns a new empty HashSet rather than null.
            return preference.getStringSet(key, new HashSet<String>());
        }

        public boolean contain(Context context, String key) {
            SharedPreferences preferences = context.getSharedPreferences(mPreferenceName, Context.MODE_PRIVATE);
            return preferences.contains(key);
        }
    }

    /**
     * Stored keys are the constant names themselves, so renaming or retyping a constant leaves
     * values saved under the old name unreachable.
     */
    public enum DFPrefKey {
        COMMON_LATITUE,
        COMMON_LONGITUDE,
        COMMON_IS_AGREE_USE_LOCATION,
        ANNIVERSARY_SHOWN_DATA_UPDATED_DATE,
        ANNIVERSARY_SHOWN_DATA_LIST,
        AIRLOG_DAU_UPDATED_TIME,
        CACHED_DATA_LOCALE,
        DEBUG_WEATHER_ALERT,
        DEBUG_WEATHER_DUST,
        DEBUG_WEATHER_FORECAST,
        DEBUG_WEATHER_CHANGED;

        /**
         * Create a key in the enum DFPrefKey with suffix for the key.
         */
        public static String key(DFPrefKey enm, String suffix) {
            // For example, key(CACHED_DATA_LOCALE, "ko") gives "CACHED_DATA_LOCALE_ko"; when
            // Utils.isEmptyString reports the suffix empty, the result is the bare name with no
            // underscore.
            return enm.key() + (Utils.isEmptyString(suffix) ? "" : "_" + suffix);
        }

        /**
         * Get the key in the enum DFPrefKey.
         */
        public String key() {
            return name();
        }
    }
}
