package com.google.tagmanager;

import com.google.analytics.a.a.a;

import java.util.Map;

class EqualsMatcher extends StringComparisonFunction {
  private static final String functionId = a.EQUALS.toString();

  public static String getFunctionId() {
    return functionId;
  }

  public EqualsMatcher() {
    super(functionId);
  }

  @Override
  protected boolean compareStrings(
      String paramString1, String paramString2, Map<String, com.google.analytics.b.a.a.a.a_2> paramMap) {
    // Exact, case-sensitive String.equals; no trimming or type coercion happens here.
    return paramString1.equals(paramString2);
  }
}
