/*
 * Value comparison that matches only when the first value orders strictly above the second.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class GreaterThanComparison extends ValueComparison {
  private static final String functionId = a.GREATER_THAN.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public GreaterThanComparison() {
    super(functionId);
  }

  /**
   * Unlike GreaterEqualsComparison, a compareTo result of zero yields false, so equal values do
   * not match.
   */
  @Override
  protected boolean compareValues(
      ComparableValue first, ComparableValue second, Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    boolean greater = first.compareTo(second) > 0;
    return greater;
  }
}
