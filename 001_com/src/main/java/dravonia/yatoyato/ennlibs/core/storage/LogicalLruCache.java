/*
 * Orders keys in a LinkedList from least to most recently used, so evictKey drops the front key
 * and touch moves a hit key to the back.
 */
package dravonia.yatoyato.ennlibs.core.storage;

import java.util.LinkedList;
import java.util.Map;

public class LogicalLruCache<K, V> extends LogicalCache<K, V> {
    private static final String TAG = LogicalLruCache.class.getSimpleName();

    private LinkedList<K> mKeyQueue;
    private Map<K, V> mValueMap;

    @SuppressWarnings({"unchecked"})
    public LogicalLruCache(long size){
        super(new LinkedList<K>(), size);
        // The cast holds because the constructor passed a LinkedList; both fields point at the
        // parent's own containers.
        mKeyQueue = (LinkedList<K>) keyCollection();
        mValueMap = valueMap();
    }

    public void onTouch(K key, V value) {

    }

    public void onEvict(K key, V value) {

    }

    public synchronized void touch(K key) {
        if (mKeyQueue.contains(key)) {
            mKeyQueue.remove(key);
            mKeyQueue.addLast(key);
            onTouch(key, mValueMap.get(key));
        }
    }

    protected K evictKey() {
        return mKeyQueue.pollFirst();
    }
}
