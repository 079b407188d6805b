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

  public DeviceIdMacro(Context paramContext) {
    super(functionId);
    this.context = paramContext;
  }

  @Override
  public boolean isCacheable() {
    return true;
  }

  @Override
  public com.google.analytics.b.a.a.a.a_2 evaluate(Map<String, com.google.analytics.b.a.a.a.a_2> paramMap) {
    String id = readAndroidId(this.context);
    // Settings may hold no android_id; a null read yields the default value instead of a null
    // result.
    if (id == null) {
      return ValueConverter.getDefaultValue();
    }
    return ValueConverter.objectToValue(id);
  }

  /**
   * Overridable so tests can supply an id without a real content resolver.
   */
  @VisibleForTesting
  protected String readAndroidId(Context paramContext) {
    String str = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
    return str;
  }
}
