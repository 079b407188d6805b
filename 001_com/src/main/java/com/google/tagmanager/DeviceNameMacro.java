/*
 * Macro function that builds a readable device name from the Build manufacturer and model strings,
 * avoiding a repeated or meaningless manufacturer prefix.
 */
package com.google.tagmanager;

import android.os.Build;

import com.google.analytics.a.a.a;

import java.util.Map;

class DeviceNameMacro extends BaseFunction {
  private static final String functionId = a.DEVICE_NAME.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public DeviceNameMacro() {
    super(functionId);
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Examples: manufacturer "Maker" with model "Maker X1" gives "Maker X1"; manufacturer
    // "unknown" with model "X1" gives "X1"; "Maker" with "X1" joins as "Maker X1". The prefix test
    // is case-sensitive.
    if (model.startsWith(manufacturer)
        || manufacturer.equals("unknown")) {
      manufacturer = model;
    } else {
      manufacturer = manufacturer + " " + model;
    }
    return ValueConverter.objectToValue(manufacturer);
  }
}
