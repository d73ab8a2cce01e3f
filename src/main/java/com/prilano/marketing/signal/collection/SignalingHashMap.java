/*
 * A HashMap that reports changes through an add signal and a remove signal, each dispatching a
 * list of the affected values rather than keys. put and putAll dispatch added values, and clear,
 * remove and removeAll dispatch removed ones. The signals come from a static SignalFactory that
 * must be injected before the first map is built.
 */
package com.prilano.marketing.signal.collection;

import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

@SuppressWarnings("unchecked")
public class SignalingHashMap<K, V> extends HashMap<K, V>
    implements SignalingMap<K, V>
{
    private static final long serialVersionUID = 6199928296346095212L;

    @Inject
    static SignalFactory _signalFactory;

    protected final SignalFactory.SignalImpl<List<V>> _addSignal;
    protected final SignalFactory.SignalImpl<List<V>> _removeSignal;

    public SignalingHashMap()
    {
        _addSignal = _signalFactory.createSignal();
        _removeSignal = _signalFactory.createSignal();
    }

    @Override
    public void clear()
    {
        List<V> values = new ArrayList<V>(values());

        super.clear();

        if (!values.isEmpty())
            _removeSignal.dispatch(values);
    }

    @Override
    public V put(K key, V value)
    {
        // put dispatches even when the key already existed; the replaced value is returned but not
        // sent on the remove signal.
        V oldValue = super.put(key, value);

        List<V> added = new ArrayList<V>();
        added.add(value);

        _addSignal.dispatch(added);

        return oldValue;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map)
    {
        // Calls super.put so that this class's put does not dispatch once per entry; one dispatch
        // of all the argument's values follows.
        for (Entry<? extends K, ? extends V> entry : map.entrySet())
            super.put(entry.getKey(), entry.getValue());

        if (!map.isEmpty())
            _addSignal.dispatch(new ArrayList<V>(map.values()));
    }

    @Override
    public V remove(Object key)
    {
        V value = super.remove(key);

        if (value != null)
        {
            List<V> removed = new ArrayList<V>();
            removed.add(value);

            _removeSignal.dispatch(removed);
        }

        return value;
    }

    /**
     * Not a Map override: removes each listed key and sends a single dispatch with the values
     * found, skipping absent keys.
     */
    public void removeAll(List<? extends K> keys)
    {
        List<V> removed = new ArrayList<V>();
        V value;

        for (K key : keys)
        {
            if ((value = super.remove(key)) != null)
                removed.add(value);
        }

        if (!removed.isEmpty())
            _removeSignal.dispatch(removed);
    }

    @Override
    public Signal<List<V>> getAddSignal()
    {
        return _addSignal;
    }

    @Override
    public Signal<List<V>> getRemoveSignal()
    {
        return _removeSignal;
    }

    @Override
    public Map<K, V> clone()
    {
        // Returns a plain HashMap copy, so changes to the clone dispatch nothing on this map's
        // signals.
        return new HashMap<K, V>(this);
    }
}
