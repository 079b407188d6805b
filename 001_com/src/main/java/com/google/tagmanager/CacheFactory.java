package com.google.tagmanager;

/**
 * Holds the sizing rule that bounded caches use.
 */
class CacheFactory<K, V> {

  /**
   * The size an entry counts for against a cache's limit.
   */
  public interface Sizer<K, V> {
    int sizeOf(K key, V value);
  }
}
