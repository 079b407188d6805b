/*
 * Gates debug logging behind compile-time switches, one per area, each paired with its own log
 * tag. Each log method writes through Log.e only when its switch is true. With every switch false
 * as set here, the calls do nothing, though callers still build the message string before the
 * call.
 */
package com.prinedex.theme.sskin.liveback.common;

import android.util.Log;

public class DebugInfo {
    /**
     * Each flag is a compile-time constant, so a false flag lets the compiler drop the guarded
     * Log.e call entirely.
     */
    public static final boolean LIVEBACK_COMMON_DEBUG   = false;
    public static final boolean LIVEBACK_DEBUG          = false;
    public static final boolean LIVEBACK_COMPONENT_DEBUG= false;
    public static final boolean LIVEBACK_FUNCTION_DEBUG = false;
    public static final boolean LIVEBACK_ACTION_DEBUG   = false;
    public static final boolean LIVEBACK_UPDATER_DEBUG  = false;
    public static final boolean LIVEBACK_SCHEME_DEBUG   = false;
    public static final boolean LIVEBACK_OBJ_DEBUG   = false;
    
    public static final String LIVEBACK_COMMON_TAG    = "Liveback";
    public static final String LIVEBACK_UPDATER_TAG   = "LivebackUpdater";
    public static final String LIVEBACK_FUNCTION_TAG  = "LivebackFunction";
    public static final String LIVEBACK_SCHEME_TAG    = "LivebackScheme";
    public static final String LIVEBACK_ACTION_TAG    = "LivebackAction";
    public static final String LIVEBACK_COMPONENT_TAG = "LivebackComponent";
    public static final String LIVEBACK_OBJ_TAG = "LivebackObject";
    
    
    /**
     * Every helper logs at error priority with Log.e whatever the message is, so enabled output
     * shows up as errors in the log.
     */
    public static void logUpdater(String info){
        if(LIVEBACK_UPDATER_DEBUG)
            Log.e(LIVEBACK_UPDATER_TAG, info);
    }
    public static void logFunction(String info){
        if(LIVEBACK_FUNCTION_DEBUG)
            Log.e(LIVEBACK_FUNCTION_TAG, info);
    }
    public static void logScheme(String info){
        if(LIVEBACK_SCHEME_DEBUG)
            Log.e(LIVEBACK_SCHEME_TAG, info);
    }
    public static void logAction(String info){
        if(LIVEBACK_ACTION_DEBUG)
            Log.e(LIVEBACK_ACTION_TAG, info);
    }
    public static void logComponent(String info){
        if(LIVEBACK_COMPONENT_DEBUG)
            Log.e(LIVEBACK_COMPONENT_TAG, info);
    }
    public static void logObject(String info){
        if(LIVEBACK_OBJ_DEBUG)
            Log.e(LIVEBACK_OBJ_TAG, info);
    }
    public static void log(String info){
        if(LIVEBACK_COMMON_DEBUG)
            Log.e(LIVEBACK_COMMON_TAG, info);
    }
}
