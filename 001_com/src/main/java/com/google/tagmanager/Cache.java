package com.google.tagmanager;

/**
 * A bounded key-value cache.
 */
interface Cache<K, V> {
  V get(K key);

  void put(K key, V value);
}
