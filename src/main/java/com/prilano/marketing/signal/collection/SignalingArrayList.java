/*
 * An ArrayList that reports its changes through signals, each carrying a list of the affected
 * elements. The add methods dispatch on the add signal once the underlying ArrayList call
 * succeeds. clear and the remove methods dispatch on the remove signal with what was taken out.
 * The signals come from a SignalFactory held in a static field, which must be set before the first
 * list is constructed.
 */
package com.prilano.marketing.signal.collection;

import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

public class SignalingArrayList<E> extends ArrayList<E>
    implements SignalingList<E>
{
    private static final long serialVersionUID = 4281171889657403472L;

    @Inject
    static SignalFactory _signalFactory;

    protected final SignalFactory.SignalImpl<List<E>> _addSignal;
    protected final SignalFactory.SignalImpl<List<E>> _removeSignal;
    protected final SignalFactory.SignalImpl<List<E>> _reorderSignal;

    public SignalingArrayList()
    {
        // Dereferences the static factory, so constructing a list before static injection has
        // filled _signalFactory fails.
        _addSignal = _signalFactory.createSignal();
        _removeSignal = _signalFactory.createSignal();
        _reorderSignal = _signalFactory.createSignal();
    }

    @Override
    public boolean add(E object)
    {
        if (super.add(object))
        {
            // The single element is wrapped in a one-element list to match the List payload of the
            // add signal.
            List<E> added = new ArrayList<E>();
            added.add(object);

            _addSignal.dispatch(added);

            return true;
        }

        return false;
    }

    @Override
    public void add(int location, E object)
    {
        super.add(location, object);

        List<E> added = new ArrayList<E>();
        added.add(object);

        _addSignal.dispatch(added);
    }

    @Override
    public boolean addAll(Collection<? extends E> collection)
    {
        // An empty collection leaves the list unchanged, so ArrayList returns false and no signal
        // is dispatched.
        if (super.addAll(collection))
        {
            // The payload is a copy of the argument, not of this list, so it holds only the newly
            // added elements.
            _addSignal.dispatch(new ArrayList<E>(collection));

            return true;
        }

        return false;
    }

    @Override
    public boolean addAll(int location, Collection<? extends E> collection)
    {
        if (super.addAll(location, collection))
        {
            _addSignal.dispatch(new ArrayList<E>(collection));

            return true;
        }

        return false;
    }

    @Override
    public void clear()
    {
        if (!isEmpty())
        {
            // The snapshot is taken before super.clear, since afterwards the list holds nothing to
            // report.
            List<E> removed = new ArrayList<E>(this);
            super.clear();

            _removeSignal.dispatch(removed);
        }
    }

    @Override
    public E remove(int index)
    {
        List<E> removed = new ArrayList<E>();
        E object = super.remove(index);

        if (object != null)
        {
            removed.add(object);

            _removeSignal.dispatch(removed);
        }

        return object;
    }

    @Override
    public boolean remove(Object object)
    {
        if (super.remove(object))
        {
            List<E> removed = new ArrayList<E>();
            // The cast is unchecked, but super.remove returned true, so the object equalled an
            // element of this list.
            removed.add((E)object);

            _removeSignal.dispatch(removed);

            return true;
        }

        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        // Works out the removed elements before removing: the copy keeps only entries found in the
        // argument. For [a, b, c] with removeAll([b, x]), the payload is [b] and the list becomes
        // [a, c].
        List<E> removed = new ArrayList<E>(this);
        removed.retainAll(collection);

        if (super.removeAll(collection))
        {
            _removeSignal.dispatch(removed);

            return  true;
        }

        return false;
    }

    @Override
    public Signal<List<E>> getAddSignal()
    {
        return _addSignal;
    }

    @Override
    public Signal<List<E>> getRemoveSignal()
    {
        return _removeSignal;
    }

    @Override
    public Signal<List<E>> getReorderSignal()
    {
        return _reorderSignal;
    }
}
