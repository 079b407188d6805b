/*
 * Macro function that evaluates to the install referrer returned by ReferrerLookup, passing along
 * an optional component parameter. When no referrer is found, it returns ValueConverter's default
 * value.
 */
package com.google.tagmanager;

import android.content.Context;

import com.google.analytics.a.a.a;

import java.util.Map;

class InstallReferrerMacro extends BaseFunction {
  private static final String functionId = a.INSTALL_REFERRER.toString();

  private static final String componentKey = com.google.analytics.a.a.b.COMPONENT
      .toString();

  private final Context context;

  public static String getFunctionId() {
    return functionId;
  }

  public InstallReferrerMacro(Context context) {
    super(functionId);
    this.context = context;
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(
      Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    // component stays null when params lack the componentKey entry. Otherwise the value is
    // converted to a string and passed to ReferrerLookup together with the context.
    String component = null;
    if (params.get(componentKey)
        != null) {
      component = ValueConverter
          .valueToString((com.google.analytics.b.a.a.a.a_2) params
              .get(componentKey));
    }
    String referrer = ReferrerLookup.getInstallReferrer(this.context, component);
    if (referrer != null) {
      return ValueConverter.objectToValue(referrer);
    }
    return ValueConverter.getDefaultValue();
  }
}
