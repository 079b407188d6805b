/*
 * Contract for storing timestamped hits, triggering dispatch, closing, and exposing the store's
 * Dispatcher.
 */
package com.google.tagmanager;

abstract interface HitStore {
  public abstract void putHit(long timestamp, String hit);

  public abstract void dispatch();

  public abstract void close();

  public abstract Dispatcher getDispatcher();
}
