package com.google.tagmanager;

/**
 * Receives a flag saying whether the store currently has no hits.
 */
abstract interface StoreStateListener {
  public abstract void reportStoreIsEmpty(boolean isEmpty);
}
