/*
 * Map cache bounded by total size, using a Sizer that gives each entry's size. put keeps
 * currSizeBytes equal to the sum of the stored sizes and, when it exceeds maxSizeBytes, evicts
 * entries in HashMap iteration order until the sum fits.
 */
package com.google.tagmanager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class SizeBoundedCache<K, V> implements Cache<K, V> {

  private final Map<K, V> cache = new HashMap<K, V>();
  private final CacheFactory.Sizer<K, V> valueSizer;
  private final int maxSizeBytes;
  private int currSizeBytes;

  SizeBoundedCache(int maxSizeBytes, CacheFactory.Sizer<K, V> valueSizer) {
    this.maxSizeBytes = maxSizeBytes;
    this.valueSizer = valueSizer;
  }

  @Override
  public synchronized V get(K k) {
    return cache.get(k);
  }

  @Override
  public synchronized void put(K k, V v) {
    if (k == null || v == null) {
      throw new NullPointerException("key == null || value == null");
    }

    // Removing the old value first keeps it from being counted twice. The new entry is inserted
    // only after eviction, so it is never evicted itself.
    V old = cache.remove(k);
    if (old != null) {
      currSizeBytes -= valueSizer.sizeOf(k, old);
    }
    currSizeBytes += valueSizer.sizeOf(k, v);

    // Example: max 100 with two entries of 40, putting 50 gives 130; removing one 40 leaves 90 and
    // stops.
    if (currSizeBytes > maxSizeBytes) {
      Iterator<Map.Entry<K, V>> iter = cache.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<K, V> next = iter.next();
        int sizeOfEntry = valueSizer.sizeOf(next.getKey(), next.getValue());
        currSizeBytes -= sizeOfEntry;
        iter.remove();
        if (currSizeBytes <= maxSizeBytes) {
          break;
        }
      }
    }

    cache.put(k, v);
  }

}
