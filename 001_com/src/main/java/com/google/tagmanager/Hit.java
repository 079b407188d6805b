/*
 * Holder for one stored hit: the id, timestamp and expiry are fixed at construction, and a payload
 * string is set afterward.
 */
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

  Hit(long hitId, long timestamp, long expiryTime) {
    this.hitId = hitId;
    this.timestamp = timestamp;
    this.expiryTime = expiryTime;
  }

  String getValue() {
    return this.value;
  }

  /**
   * Null, empty or whitespace-only input is ignored and leaves the previous value in place, which
   * starts out null.
   */
  void setValue(String value) {
    if ((value != null) && (!TextUtils.isEmpty(value.trim()))) {
      this.value = value;
    }
  }
}
