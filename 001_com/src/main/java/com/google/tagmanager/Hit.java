package com.google.tagmanager;

import android.text.TextUtils;

class Hit {
  private final long hitId;
  private final long expiryTime;
  private final long timestamp;
  private String value;

  long getHitId() {
    return this.hitId;
  }

  long getTimestamp() {
    return this.timestamp;
  }

  Hit(long paramLong1, long paramLong2, long paramLong3) {
    this.hitId = paramLong1;
    this.timestamp = paramLong2;
    this.expiryTime = paramLong3;
  }

  String getValue() {
    return this.value;
  }

  void setValue(String paramString) {
    // Null, empty or whitespace-only input is ignored, so any earlier value, or null, stays in
    // place.
    if ((paramString != null) && (!TextUtils.isEmpty(paramString.trim()))) {
      this.value = paramString;
    }
  }
}
