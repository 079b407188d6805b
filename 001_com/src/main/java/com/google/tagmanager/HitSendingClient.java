/*
 * Contract for sending one hit string with a boolean result, plus a test hook.
 */
package com.google.tagmanager;

abstract interface HitSendingClient {
  public abstract boolean sendHit(String hit);

  public abstract void setUrlWrapModeForTesting(String paramString,
      String paramString2);
}
