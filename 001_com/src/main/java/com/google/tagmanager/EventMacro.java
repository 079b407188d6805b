/*
 * Macro function that evaluates to the name of the current event from its EventSource, or to
 * ValueConverter's default value when the name is null.
 */
package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class EventMacro extends BaseFunction {
  private static final String functionId = a.EVENT.toString();
  private final EventSource eventSource;

  public static String getFunctionId() {
    return functionId;
  }

  public EventMacro(EventSource eventSource) {
    super(functionId);
    this.eventSource = eventSource;
  }

  /**
   * Not cacheable, because the name comes from eventSource's current state, which can differ
   * between evaluations.
   */
  @Override
  public boolean isCacheable() {
    return false;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    String str = this.eventSource.getCurrentEventName();
    if (str == null) {
      return ValueConverter.getDefaultValue();
    }
    return ValueConverter.objectToValue(str);
  }
}
