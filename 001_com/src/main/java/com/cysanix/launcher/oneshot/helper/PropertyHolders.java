/*
 * Builds float PropertyValuesHolder objects for the standard View animation properties, so callers
 * can combine several into one animator without repeating property names.
 */
package com.cysanix.launcher.oneshot.helper;

import android.animation.PropertyValuesHolder;

public class PropertyHolders {

    /**
     * Each string must match a View property name, because ofFloat resolves the animated setter by
     * this name.
     */
    public final static String SCALE_X = "scaleX";
    public final static String SCALE_Y = "scaleY";
    public final static String TRANSLATION_Y = "translationY";
    public final static String TRANSLATION_X = "translationX";
    public final static String ALPHA = "alpha";
    public final static String ROTATION = "rotation";


    /**
     * The varargs are keyframe values: one value animates from the current property value, and two
     * or more run from first to last.
     */
    public static PropertyValuesHolder rotation(float ... values){
        return PropertyValuesHolder.ofFloat(ROTATION, values);
    }

    public static PropertyValuesHolder translationX(float ... values){
        return PropertyValuesHolder.ofFloat(TRANSLATION_X, values);
    }

    public static PropertyValuesHolder translationY(float ...values){
        return PropertyValuesHolder.ofFloat(TRANSLATION_Y, values);
    }

    public static PropertyValuesHolder scaleX(float... values){
        return PropertyValuesHolder.ofFloat(SCALE_X, values);
    }

    public static PropertyValuesHolder scaleY(float... values){
        return PropertyValuesHolder.ofFloat(SCALE_Y, values);
    }

    public static PropertyValuesHolder alpha(float ... values){
        return PropertyValuesHolder.ofFloat(ALPHA, values);
    }


}
