/*
 * Macro function that evaluates to the current wall-clock time in milliseconds, wrapped by
 * ValueConverter; it ignores params.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

/**
 * Provides the user with the current time (in milliseconds).
 */
class TimeFunction extends BaseFunction {
  private static final String functionId = a.TIME.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public TimeFunction() {
    super(functionId);
  }

  @Override
  public boolean isCacheable() {
    // Reported as not cacheable since each evaluation yields a different time.
    return false;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(
      Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return ValueConverter.objectToValue(System.currentTimeMillis());
  }
}
