package com.google.tagmanager;

import com.google.analytics.a.a.a;
import com.google.analytics.a.a.b;
import com.google.analytics.b.a.a.a.a_2;

import java.util.Map;

class CustomVariable extends BaseFunction {

  private static final String functionId = a.CUSTOM_VAR.toString();

  private static final String nameKey = b.NAME.toString();
  private static final String defaultValueKey = b.DEFAULT_VALUE.toString();
  
  private final DataLayer dataLayer;
  
  public static String getFunctionId() {
    return functionId;
  }

  public CustomVariable(DataLayer dataLayer) {
    super(functionId, nameKey);
    this.dataLayer = dataLayer;
  }

  public static String getNameKey() {
    return nameKey;
  }

  public static String getDefaultValueKey() {
    return defaultValueKey;
  }

  /**
   * Not cacheable because the result follows the data layer, which may change between evaluations.
   */
  @Override
  public boolean isCacheable() {
    return false;
  }

  /**
   * Looks up the named entry in the data layer. If it is absent, the supplied default value
   * is returned, or the converter's default value when no default was supplied.
   */
  @Override
  public a_2 evaluate(Map<String, a_2> parameters) {
    String name = ValueConverter.valueToString(parameters.get(nameKey));
    
    a_2 value = null;
    Object dataModelValue = dataLayer.get(name);
    // A stored null counts as absent, so the default is returned.
    if (dataModelValue == null) {
      // The supplied default is returned as given, without conversion.
      value = parameters.get(defaultValueKey);
      if (value == null) {
        value = ValueConverter.getDefaultValue();
      }
    }
    else {
      // Found entries are converted from plain objects into a_2 values.
      value = ValueConverter.objectToValue(dataModelValue);
    }
    
    return value;    
  }
}
