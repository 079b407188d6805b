/*
 * String matcher that succeeds only when the two strings match exactly, case included.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class EqualsMatcher extends StringComparisonFunction {
  private static final String functionId = a.EQUALS.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public EqualsMatcher() {
    super(functionId);
  }

  /**
   * params are ignored, and "abc" against "ABC" gives false.
   */
  @Override
  protected boolean compareStrings(
      String first, String second, Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return first.equals(second);
  }
}
