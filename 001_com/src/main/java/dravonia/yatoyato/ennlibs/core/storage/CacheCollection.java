package dravonia.yatoyato.ennlibs.core.storage;

import java.util.Collection;
import java.util.Map;

/**
 * A size-bounded key/value cache. size() is the sum of sizeOf() over all values, while count() is
 * the number of entries. get() touches an entry and evict() drops the oldest one. onTouch() and
 * onEvict() are hooks that subclasses override to add work to those two steps.
 */
public interface CacheCollection<K, V> {

    /**
     * get size limit
     */
    public long getLimitSize();

    /**
     * get the size of all values
     */
    public long size();

    /**
     * get the number of values
     */
    public int count();

    /**
     * if {@link #size} is overflow in size limit
     */
    public boolean isOverflow();

    /**
     * get the keys of the values
     */
    public Collection<K> keyCollection();

    /**
     * get the values mapped by their keys
     */
    public Map<K, V> valueMap();

    /**
     * check if there is the key in the values
     */
    public boolean contains(String keyStr);

    /**
     * remove a pair of key and value from the values
     * @return the removed value
     */
    public V remove(K key);

    /**
     * remove the oldest pair of key and value from the values 
     */
    public V evict();

    /**
     * get a value of the key and touch it in the list
     */
    public V get(K key);
    
    /**
     * touch a pair of key and value
     */
    public void touch(K key);
    
    /**
     * post the processing of touching a pair of key and value
     */
    public void onTouch(K key, V value);
    
    /**
     * post the processing of evicting a pair of key and value
     */
    public void onEvict(K key, V value);

    /**
     * add a pair of key and value to the values
     */
    public void put(K key, V value);

    /**
     * clear all objects in the values
     */
    public void clear();

    /**
     * the size of an instance
     */
    public long sizeOf(V value);

    /**
     * set the limit size
     */
    public void setLimitSize(long limitSize);

}
