/*
 * Base for tags run for their side effects. evaluate passes params to evaluateTrackingTag and
 * always returns the default value; these tags report themselves as not cacheable.
 */
package com.google.tagmanager;

import com.google.analytics.b.a.a.a;

import java.util.Map;

abstract class TrackingTag extends BaseFunction {

  public TrackingTag(String functionId, String... keys) {
    super(functionId, keys);
  }

  @Override
  public boolean isCacheable() {
    return false;
  }

  @Override
  public a.a_2 evaluate(Map<String, a.a_2> params) {
    evaluateTrackingTag(params);
    return ValueConverter.getDefaultValue();
  }

  public abstract void evaluateTrackingTag(Map<String, a.a_2> params);
}
