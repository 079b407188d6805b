package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

/**
 *
 *  "startsWith" is implemented as a string comparison concrete class of StringComparisonFunction.
 *  A string comparison class uses a common method for type conversion and value checking.
 *
 * Returns true if both values cast to strings are defined and the first value
 * starts with the second value.
 */
class StartsWithFunction extends StringComparisonFunction {

    private static final String functionId = a.STARTS_WITH.toString();

    public static String getFunctionId() {
        return functionId;
    }

    public StartsWithFunction() {
        super(functionId);
    }

    /**
     * first is the value tested and second the prefix.
     */
    @Override
    protected boolean compareStrings(
        String first, String second, Map<String, com.google.analytics.b.a.a.a.a_2> params) {
      // Case-sensitive. An empty second always matches, since every string starts with the empty
      // string.
      return first.startsWith(second);
    }
}
