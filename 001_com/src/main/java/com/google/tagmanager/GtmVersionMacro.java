/*
 * Macro function that evaluates to a fixed string literal, whatever the params hold.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class GtmVersionMacro extends BaseFunction {
  private static final String functionId = a.GTM_VERSION.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public GtmVersionMacro() {
    super(functionId);
  }

  /**
   * Cacheable because the result is a constant and never varies between calls.
   */
  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return ValueConverter.objectToValue("3.02");
  }
}
