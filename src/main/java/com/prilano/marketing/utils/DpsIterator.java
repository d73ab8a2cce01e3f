package com.prilano.marketing.utils;

import java.util.Iterator;
import java.util.List;

/**
 * An {@link Iterator} implementation that can iterate over the elements in a {@link List} starting from an arbitrary element and traversing in various
 * welldefined schemes.
 *
 * @param <T>
 *            the type of elements in the {@link List}.
 */
public class DpsIterator<T> implements Iterator<T> {

    /**
     * An enum defining the various schemes this {@link DpsIterator} can use to traverse a {@link List}.
     *
     */
    public enum TraversalType {
        /**
         * Iterate from first index outwards, decreasing index indefinitely. When the decreasing index reaches 0 (resp. maxIndex), then the index will increase
         * indefinitely. Each time the index is decreased, inc gets set to the min (resp. max) index reached for this run, and each time the index increases, dec
         * gets set to the max (resp. min) index reached for this run.
         */
        OUTWARD_LOW_INDEX_FIRST,
        /**
         * Iterate from first index outwards, increasing index indefinitely. When the increasing index reaches maxIndex (resp. 0), then the index will decrease
         * indefinitely. Each time the index is increased, dec gets set to the max (resp. min) index reached for this run, and each time the index decreases, inc
         * gets set to the min (resp. max) index reached for this run.
         */
        OUTWARD_HIGH_INDEX_FIRST,
    }

    /**
     * The {@link List} to be iterated over.
     */
    private final List<T> _list;

    /**
     * The lower index that this {@link DpsIterator} was initially constructed with.
     */
    private final int _firstInitialIndex;

    /**
     * The upper index that this {@link DpsIterator} was initially constructed with.
     */
    private final int _lastInitialIndex;

    /**
     * An enum specifying the traversal type for this {@link DpsIterator}.
     */
    private final TraversalType _traversalType;

    /**
     * A flag which indicates whether or not this {@link DpsIterator} should wrap around when it reaches the beginning or the end of the {@link List}.
     */
    private final boolean _wrapsAround;

    /**
     * The current index for this {@link DpsIterator}.
     */
    private int _currentIndex = 0;

    /**
     * The lower bound of indices that have been visited.
     */
    private int _backwardCounter = 0;

    /**
     * The upper bound of indices that have been visited.
     */
    private int _forwardCounter = 0;

    /**
     * The number of outward iterations of this {@link DpsIterator} that have been performed.
     */
    private int _numIterations = 0;

    /**
     * Constructs a new {@link DpsIterator} for the specific <code>list</code>, with a starting index range specified by <code>firstIndex</code> and
     * <code>lastIndex</code>.
     * <p/>
     * Note that an empty list, with any index range, is allowed.
     *
     * @param list
     *            the {@link List} to iterate over. It must not be <code>null</code>, however it may be empty.
     * @param firstIndex
     *            the initial lower index that this {@link DpsIterator} will start with.
     * @param lastIndex
     *            the initial upper index that this {@link DpsIterator} will start with.
     * @param traversalType
     *            the {@link TraversalType} for this {@link DpsIterator}.
     * @param wrapsAround
     *            if this {@link DpsIterator} will wrap around to the opposite side of the {@link List} when it reaches the beginning or the end (i.e. treat the list
     *            as a circular buffer).
     * @throws IllegalArgumentException
     *             if any of the following constraints are violated:
     *             <ul>
     *             <li>if <code>list</code> is <code>null</code></li>
     *             <li>if <code>list</code> is not empty and <code>firstIndex</code> is not in the range [0, lastIndex]
     *             <li>if <code>list</code> is not empty and <code>lastIndex</code> is not in the range [firstIndex, list.size() - 1]
     *             </ul>
     */
    private DpsIterator(List<T> list, int firstIndex, int lastIndex, TraversalType traversalType, boolean wrapsAround) {
        // With an empty list the indices are not checked. hasNext() is then false for any index,
        // because the size is 0.
        if (list == null) {
            throw new IllegalArgumentException("List must not be null");
        }
        if (!list.isEmpty()) {
            if (firstIndex < 0 || firstIndex >= list.size()) {
                throw new IllegalArgumentException("First index " + firstIndex + " is not contained within the list size " + list.size());
            }
            if (lastIndex < 0 || lastIndex >= list.size()) {
                throw new IllegalArgumentException("Last index " + lastIndex + " is not contained within the list size " + list.size());
            }
            if (lastIndex < firstIndex) {
                throw new IllegalArgumentException("Last index " + lastIndex + " must be greater than or equal to first index " + firstIndex);
            }
        }
        _firstInitialIndex = firstIndex;
        _lastInitialIndex = lastIndex;
        _list = list;
        // The counters start at the ends of the initial range. They track the lowest and highest
        // indices reached outward so far.
        _backwardCounter = _firstInitialIndex;
        _currentIndex = _firstInitialIndex;
        _forwardCounter = _lastInitialIndex;
        _traversalType = traversalType;
        _wrapsAround = wrapsAround;
    }

    /**
     * Constructs a new {@link DpsIterator} for the specific <code>list</code> and starting <code>index</code>.
     * <p/>
     * Note that an empty list, with any <code>index</code>, is allowed.
     *
     * @param list
     *            the {@link List} to iterate over. It must not be <code>null</code>, however it may be empty.
     * @param index
     *            the starting index to be used by this {@link DpsIterator}.
     * @param traversalType
     *            an enum specifying the {@link TraversalType} for this {@link DpsIterator}.
     * @param wrapsAround
     *            if this {@link DpsIterator} will wrap around to the opposite side of the {@link List} when it reaches the beginning or the end (i.e. treat the list
     *            as a circular buffer).
     * @throws IllegalArgumentException
     *             if any of the following constraints are violated:
     *             <ul>
     *             <li>if <code>list</code> is <code>null</code></li>
     *             <li>if <code>list</code> is not empty and <code>index</code> is not in the range [0, list.size() - 1]
     *             </ul>
     */
    public DpsIterator(List<T> list, int index, TraversalType traversalType, boolean wrapsAround) {
        // A single starting index is an initial range of length one.
        this(list, index, index, traversalType, wrapsAround);
    }

    /**
     * Indicates whether this {@link DpsIterator} has more items to begin iteration.
     *
     * @return {@code true} if this {@link DpsIterator} has more items to begin iteration; otherwise {@code false}.
     */
    @Override
    public boolean hasNext() {
        // Any index outside the list, including the -1 set when traversal ends, stops iteration.
        return (_currentIndex >= 0 && _currentIndex < _list.size());
    }

    /**
     * Returns the next element in this iterator.
     *
     * @return the next element in this iterator.
     */
    @Override
    public T next() {
        // next() does not check hasNext(). After the end, List.get receives an out-of-range index
        // and throws IndexOutOfBoundsException.
        final T item = _list.get(_currentIndex);

        // Walk through the initial index range first, then traverse outwards from it
        if (_currentIndex >= _firstInitialIndex && _currentIndex < _lastInitialIndex) {
            _currentIndex++;
        } else {
            switch (_traversalType) {
                case OUTWARD_HIGH_INDEX_FIRST:
                case OUTWARD_LOW_INDEX_FIRST:
                    // Once every item has been visited, mark the iteration as finished
                    _currentIndex = _lastInitialIndex - _firstInitialIndex + 1 + _numIterations >= _list.size() ? -1 : getNextIndex();
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
            }
        }
        return item;
    }

    /**
     * Gets the next index to be traversed according to this {@link DpsIterator}'s {@link TraversalType}.
     *
     * @return the next index to be traversed according to this {@link DpsIterator}'s {@link TraversalType}.
     */
    private int getNextIndex() {
        switch (_traversalType) {
            case OUTWARD_LOW_INDEX_FIRST:
                // Return the index according to which traversal direction is to be used this iteration
                final int outwardLow = _numIterations++ % 2 == 0 ? --_backwardCounter : ++_forwardCounter;
                // Without wrap-around, passing index 0 continues on the high side instead. For
                // example, six items from index 1 yield 1, 0, 2, 3, 4, 5. Once both ends are
                // passed, the returned index is out of range and iteration ends.
                if (outwardLow < 0) {
                    if (_wrapsAround) {
                        // With wrap-around, a step below 0 continues from the end: -1 maps to size
                        // - 1.
                        return outwardLow + _list.size();
                    } else {
                        _forwardCounter = _forwardCounter + 1;
                        return _forwardCounter;
                    }
                } else if (outwardLow >= _list.size()) {
                    if (_wrapsAround) {
                        // With wrap-around, a step past the end continues from the start: size
                        // maps to 0.
                        return outwardLow % _list.size();
                    } else {
                        _backwardCounter = _backwardCounter - 1;
                        return _backwardCounter;
                    }
                }
                return outwardLow;
            case OUTWARD_HIGH_INDEX_FIRST:
                // Return the index according to which traversal direction is to be used this iteration
                final int outwardHigh = _numIterations++ % 2 == 0 ? ++_forwardCounter : --_backwardCounter;
                if (outwardHigh < 0) {
                    if (_wrapsAround) {
                        return outwardHigh + _list.size();
                    } else {
                        _forwardCounter = _forwardCounter + 1;
                        return _forwardCounter;
                    }
                } else if (outwardHigh >= _list.size()) {
                    if (_wrapsAround) {
                        return outwardHigh % _list.size();
                    } else {
                        _backwardCounter = _backwardCounter - 1;
                        return _backwardCounter;
                    }
                }
                return outwardHigh;
            default:
                throw new UnsupportedOperationException("Unsupported traversal type: " + _traversalType);
        }
    }

    /**
     * Not supported; always throws {@link UnsupportedOperationException}.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove is not implemented.");
    }

    /**
     * Returns the index that next() would read, or -1 once iteration has ended.
     */
    public int getIndexOfNextItem() {
        return hasNext() ? _currentIndex : -1;
    }
}
