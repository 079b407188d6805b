/*
 * Macro function that declares itself cacheable and, on evaluate, returns ValueConverter's default
 * value without reading params.
 */
package com.google.tagmanager;

import android.content.Context;

import com.google.analytics.a.a.a;

import java.util.Map;

class AdvertiserIdMacro extends BaseFunction {
  private static final String functionId = a.ADVERTISER_ID.toString();
  
  private final Context context;

  public static String getFunctionId() {
    return functionId;
  }

  public AdvertiserIdMacro(Context context) {
    super(functionId);
    this.context = context;
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  /**
   * Every call returns the same default from ValueConverter, and the params map is never read, so
   * a null or empty map gives the same result.
   */
  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    return ValueConverter.getDefaultValue();
  }
}
