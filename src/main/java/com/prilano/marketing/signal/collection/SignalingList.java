/*
 * Read-only view of a signaling list: size, indexing, iteration and array copy, plus its add,
 * remove and reorder signals.
 */
package com.prilano.marketing.signal.collection;

import com.prilano.marketing.signal.Signal;

import java.util.List;

public interface SignalingList<E>
    extends Iterable<E>
{
    public int size();
    public E get(int index);

    public <T> T[] toArray(T[] array);

    public Signal<List<E>> getAddSignal();
    public Signal<List<E>> getRemoveSignal();
    public Signal<List<E>> getReorderSignal();
}
