/*
 * Keeps entries in a value map beside a key collection supplied by a subclass, and counts the
 * summed sizeOf of the values against a limit. put, setLimitSize and clear call evict, which asks
 * the subclass's evictKey which entry to drop. get and a repeated put call touch instead. Every
 * mutating call is synchronized on the cache, so the size and both containers change together.
 */
package dravonia.yatoyato.ennlibs.core.storage;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class LogicalCache<K, V> implements CacheCollection<K, V> {
    private static final String TAG = LogicalCache.class.getSimpleName();

    private Collection<K> mKeyCollection;
    private Map<K, V> mValueMap;
    /**
     * Sum of sizeOf over the held values; with the default sizeOf of 1 it equals the number of
     * entries.
     */
    protected long mSize;
    protected long mLimitSize;

    public LogicalCache(Collection<K> keyColl, long limitSize) {
        mLimitSize = limitSize;
        mKeyCollection = keyColl;
        initialize();
    }

    protected void initialize() {
        mSize = 0L;
        mValueMap = new HashMap<K, V>();
    }

    protected abstract K evictKey();

    @Override
    public synchronized V get(K key) {
        V value = null;
        if (mKeyCollection.contains(key)) {
            touch(key);
            value = mValueMap.get(key);
        }
        return value;
    }

    @Override
    public synchronized void put(K key, V value) {
        // A key that is already present only gets touch, and its stored value is not replaced. For
        // a new key, evict runs until the size is back within the limit: with limit 2 and size 1
        // each, putting a, b and c brings the size to 3, so one eviction brings it down to 2.
        if (mKeyCollection.contains(key) == false) {
            mSize += sizeOf(value);
            mKeyCollection.add(key);
            mValueMap.put(key, value);
            while (isOverflow()) evict();
            onTouch(key, value);
        } else {
            touch(key);
        }
    }

    @Override
    public synchronized V remove(K key) {
        V value = null;
        if (mKeyCollection.contains(key)) {
            value = mValueMap.get(key);
            mSize -= sizeOf(value);
            mKeyCollection.remove(key);
            mValueMap.remove(key);
            onEvict(key, value);
        }
        return value;
    }

    @Override
    public synchronized V evict() {
        V value = null;
        // evict removes only the value and its size. The key leaves the key collection only if
        // evictKey takes it out, as the LRU subclass's pollFirst does.
        if (mSize > 0) {
            K key = evictKey();
            value = mValueMap.remove(key);
            mSize -= sizeOf(value);
            onEvict(key, value);
        }
        return value;
    }

    @Override
    public synchronized void clear() {
        while (mSize > 0) evict();
    }

    public boolean isOverflow() {
        // The test is strictly greater, so a size equal to the limit is kept.
        return mLimitSize < mSize;
    }
    public boolean contains(String key) {
        return mKeyCollection.contains(key);
    }

    public int count() {
        return mKeyCollection.size();
    }

    public long size() {
        return mSize;
    }

    public long sizeOf(V value) {
        return 1;
    }

    public Collection<K> keyCollection() {
        return mKeyCollection;
    }

    public Map<K, V> valueMap() {
        return mValueMap;
    }

    public long getLimitSize() {
        return mLimitSize;
    }

    public synchronized void setLimitSize(long limitSize) {
        mLimitSize = limitSize;
        while (isOverflow()) evict();
    }
}
