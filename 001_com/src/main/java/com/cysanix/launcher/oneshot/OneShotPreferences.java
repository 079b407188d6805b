/*
 * Stores typed values in one SharedPreferences file, PREFERENCE_ONESHOT, keyed by enum constants
 * that implement Setting. Each call opens the file with the key's mode, reads or writes under the
 * key's name, and on reads falls back to the key's default. init must be given a Context before
 * any accessor runs, because every accessor dereferences appContext. Setters use commit, so the
 * write has finished when they return.
 */
package com.cysanix.launcher.oneshot;

import android.content.Context;
import android.content.SharedPreferences;

public class OneShotPreferences {

    private static Context appContext = null;


    private static final String PREFERENCE_ONESHOT = "PREFERENCE_ONESHOT";


    /**
     * A later call replaces the stored context, and the accessors then use the most recent one.
     */
    public static void init(Context context){
        appContext = context;
    }

    public static void setString(Setting key, String value){
        SharedPreferences prefs =  appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key.getName(), value);
        // commit blocks until the write is done, so a getString right after it sees the new value.
        edit.commit();
    }

    public static String getString(Setting key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        // The default goes through String.valueOf, so a Boolean false becomes "false" and an
        // Integer 0 becomes "0".
        String value = sharedPreferences.getString(key.getName(), String.valueOf(key.getDefault()));
        return value;
    }

    public static void setInt(Setting key, int value){
        SharedPreferences prefs =  appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key.getName(), value);
        edit.commit();
    }
    
    public static int getInt(Setting key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        // The default is parsed from its string form, so the key's default must be numeric.
        // LastExecutionSetting's 0 gives "0" and then 0, while an AutoCleanSetting default of
        // false gives "false" and throws NumberFormatException.
        int value = sharedPreferences.getInt(key.getName(), Integer.parseInt(String.valueOf(key.getDefault())));
        return value;
    }

    public static void setLong(Setting key, long value){
        SharedPreferences prefs =  appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key.getName(), value);
        edit.commit();
    }
    
    public static long getLong(Setting key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        // Parses the default the same way as getInt, so an Integer 0 becomes 0L. A value stored
        // with putInt under the same name makes getLong throw ClassCastException.
        long value = sharedPreferences.getLong(key.getName(), Long.parseLong(String.valueOf(key.getDefault())));
        return value;
    }

    public static void setBoolean(Setting key, boolean value){
        SharedPreferences prefs =  appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key.getName(), value);
        edit.commit();
    }

    public static boolean isBoolean(Setting key) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(PREFERENCE_ONESHOT, key.getMode());
        // Boolean.valueOf returns true only for the string "true", ignoring case, so a non-boolean
        // default such as 0 reads as false.
        boolean value = sharedPreferences.getBoolean(key.getName(), Boolean.valueOf(String.valueOf(key.getDefault())));
        return value;
    }

    /**
     * Describes one stored key: its default value, the Context mode passed to
     * getSharedPreferences, and the name written into the file.
     */
    public static interface Setting{
        Object getDefault();
        int getMode();
        String getName();
    }


    /**
     * Timestamp keys with a default of 0, read with getLong. getName returns the constant's name,
     * so renaming a constant loses whatever was stored under the old name.
     */
    public static enum LastExecutionSetting implements Setting{
        EXECUTE_LAST_DATETIME(Context.MODE_PRIVATE, 0),
        EXECUTE_LAST_DATETIME_AUTO_MEMORYCLEAN(Context.MODE_PRIVATE, 0);

        private int mode;
        private Object defaultValue;

        private LastExecutionSetting(int mode, Object defaultValue){
            this.mode = mode;
            this.defaultValue = defaultValue;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public Object getDefault(){
            return defaultValue;
        }
    }


    /**
     * On/off switches that default to false and are read with isBoolean.
     */
    public static enum AutoCleanSetting implements Setting{
        AUTOCLEAN_ON_UNLOCK(Context.MODE_PRIVATE, false),
        AUTOCLEAN_ON_SCREEN_OFF(Context.MODE_PRIVATE, false),
        AUTOCLEAN_ON_LOW_MEMORY(Context.MODE_PRIVATE, false),
        AUTOCLEAN_ON_ACTIVE_POPUP(Context.MODE_PRIVATE, false);
        
        private int mode;
        private Object defaultValue;
        
        private AutoCleanSetting(int mode, Object defaultValue){
            this.mode = mode;
            this.defaultValue = defaultValue;
        }
        
        @Override
        public String getName() {
            return name();
        }

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public Object getDefault(){
            return defaultValue;
        }
    }

    /**
     * Feature switches: BOOST_MEMORY_ON and HIBERNATE_APP_ON default to true, and CACHE_CLEAR_ON
     * defaults to false.
     */
    public static enum FeatureSetting implements Setting{
        BOOST_MEMORY_ON(Context.MODE_PRIVATE, true), CACHE_CLEAR_ON(Context.MODE_PRIVATE, false), HIBERNATE_APP_ON(Context.MODE_PRIVATE, true);

        private int mode;
        private Object defaultValue;

        private FeatureSetting(int mode, Object defaultValue){
            this.mode = mode;
            this.defaultValue = defaultValue;
        }

        @Override
        public int getMode() {
            return mode;
        }

        @Override
        public Object getDefault(){
            return defaultValue;
        }

        @Override
        public String getName() {
            return name();
        }
    }

}
