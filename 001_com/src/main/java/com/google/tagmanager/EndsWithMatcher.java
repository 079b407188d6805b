/*
 * String matcher that succeeds when the first string ends with the second, comparing
 * case-sensitively.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class EndsWithMatcher extends StringComparisonFunction {
  private static final String functionId = a.ENDS_WITH.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public EndsWithMatcher() {
    super(functionId);
  }

  /**
   * An empty second string matches any first string, since String.endsWith returns true for it.
   */
  @Override
  protected boolean compareStrings(
      String first, String second, Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return first.endsWith(second);
  }
}
