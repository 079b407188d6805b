/*
 * Value comparison that matches when the first value orders at or above the second.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class GreaterEqualsComparison extends ValueComparison {
  private static final String functionId = a.GREATER_EQUALS.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public GreaterEqualsComparison() {
    super(functionId);
  }

  /**
   * Relies on ComparableValue.compareTo, and a result of zero, as for equal values, also counts as
   * a match.
   */
  @Override
  protected boolean compareValues(
      ComparableValue first, ComparableValue second, Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return first.compareTo(second) >= 0;
  }
}
