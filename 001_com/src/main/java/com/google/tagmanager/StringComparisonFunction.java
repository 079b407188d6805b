/*
 * Base for string comparisons. compareValues converts both values to strings and calls
 * compareStrings only when neither result is the identical object that
 * ValueConverter.getDefaultString returns; otherwise it returns false.
 */
package com.google.tagmanager;

import com.google.analytics.b.a.a.a;

import java.util.Map;

abstract class StringComparisonFunction extends ComparisonFunction {

  public StringComparisonFunction(String functionId) {
    super(functionId);
  }

  @Override
  protected boolean compareValues(a.a_2 first, a.a_2 second, Map<String, a.a_2> params) {
    String aString = ValueConverter.valueToString(first);
    String bString = ValueConverter.valueToString(second);

    return (aString != ValueConverter.getDefaultString()
        && bString != ValueConverter.getDefaultString())
        && compareStrings(aString, bString, params);
  }

  protected abstract boolean compareStrings(String first, String second, Map<String, a.a_2> params);
}
