/*
 * Maps server category codes to tab types.
 */
package com.cysanix.store.tab;

import android.text.TextUtils;

/**
 * 탭 (카테고리)의 종류를 나타내는 Enum<br> 
 */
public enum CategoryType {
  RECOMMEND("RECOMMEND"),
  TOP100("TOP100"),
  NEWEST("NEW"),
  STEADY("STEDY"),
  WALLPAPER(""),
  CARD(""),
  LOCKER(""),
  UNKNOWN("");

  private static final CategoryType[] VALUES = values();

  private String code;

  private CategoryType(String code) {
    this.code = code;
  }

  /**
   * Null or empty input returns UNKNOWN before the loop, so WALLPAPER, CARD and LOCKER are never
   * returned here. "NEW" returns NEWEST and "STEDY" returns STEADY.
   */
  public static CategoryType getValue(String code) {
    CategoryType result = UNKNOWN;

    if (!TextUtils.isEmpty(code)) {
      loop: for (CategoryType categoryType : VALUES) {
        if (categoryType.code.equals(code)) {
          result = categoryType;
          break loop;
        }
      }
    }

    return result;
  }
}
