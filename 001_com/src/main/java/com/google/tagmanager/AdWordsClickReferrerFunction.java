/*
 * Macro function that returns the referrer recorded for an AdWords conversion id. evaluate reads
 * the conversion id parameter and, if present, an optional component parameter, then asks
 * ReferrerLookup using the app context. A missing conversion id or a null lookup result both yield
 * ValueConverter's default value.
 */
package com.google.tagmanager;

import android.content.Context;

import com.google.analytics.a.a.a;

import java.util.Map;

/**
 * A Macro function object that allows developers to read the Conversion Id and Referrer
 * passed to their apps via AdWords.
 */
class AdWordsClickReferrerFunction extends BaseFunction {
  private static final String clickReferrerFunctionId = a.ADWORDS_CLICK_REFERRER.toString();
  private static final String componentKey = com.google.analytics.a.a.b.COMPONENT.toString();
  private static final String conversionIdKey = com.google.analytics.a.a.b.CONVERSION_ID.toString();

  public static String getFunctionId() {
    return clickReferrerFunctionId;
  }

  private final Context context;

  public AdWordsClickReferrerFunction(Context context) {
    super(clickReferrerFunctionId, conversionIdKey);
    this.context = context;
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(
      Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    com.google.analytics.b.a.a.a.a_2 conversionIdValue = params.get(conversionIdKey);
    // Without a conversion id no lookup is attempted.
    if (conversionIdValue == null) {
      return ValueConverter.getDefaultValue();
    }

    String conversionId = ValueConverter.valueToString(conversionIdValue);

    com.google.analytics.b.a.a.a.a_2 componentValue = params.get(componentKey);
    // The component is optional; when it is absent, null is passed to the lookup rather than a
    // default string.
    String component =
      (componentValue != null) ? ValueConverter.valueToString(componentValue) : null;

    String referrer = ReferrerLookup.lookup(context, conversionId, component);
    if (referrer != null) {
      return ValueConverter.objectToValue(referrer);
    } else {
      return ValueConverter.getDefaultValue();
    }
  }
}
