/*
 * Read-only view of a signaling map: lookups, key and value views and clone, plus add and remove
 * signals whose payloads list the affected values, not keys.
 */
package com.prilano.marketing.signal.collection;

import com.prilano.marketing.signal.Signal;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public interface SignalingMap<K, V>
{
    public int size();
    public boolean isEmpty();
    public boolean containsKey(Object key);
    public boolean containsValue(Object value);
    public V get(Object key);
    public Set<K> keySet();
    public Collection<V> values();

    public Map<K, V> clone();

    public Signal<List<V>> getAddSignal();
    public Signal<List<V>> getRemoveSignal();
}
