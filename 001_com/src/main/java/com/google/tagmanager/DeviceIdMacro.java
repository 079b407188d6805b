/*
 * Macro function that yields the device's Android ID, read through Settings.Secure, and falls back
 * to ValueConverter's default value when no ID is available.
 */
package com.google.tagmanager;

import android.content.Context;
import android.provider.Settings;

import com.google.analytics.a.a.a;
import com.google.android.gms.common.util.VisibleForTesting;

import java.util.Map;

class DeviceIdMacro extends BaseFunction {
  private static final String functionId = a.DEVICE_ID.toString();
  private final Context context;

  public static String getFunctionId() {
    return functionId;
  }

  public DeviceIdMacro(Context context) {
    super(functionId);
    this.context = context;
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  /**
   * A null from readAndroidId maps to the default value instead of being passed into
   * objectToValue.
   */
  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> params) {
    String id = readAndroidId(this.context);
    if (id == null) {
      return ValueConverter.getDefaultValue();
    }
    return ValueConverter.objectToValue(id);
  }

  /**
   * Overridable hook marked for tests: a subclass can return a fixed ID or null to exercise both
   * branches of evaluate.
   */
  @VisibleForTesting
  protected String readAndroidId(Context context) {
    String str = Settings.Secure.getString(context.getContentResolver(), "android_id");
    return str;
  }
}
