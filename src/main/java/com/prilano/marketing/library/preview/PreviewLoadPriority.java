package com.prilano.marketing.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Priority of a preview load task, should be later be able to be compared to other
 * priorities to determine which load task should be executed first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    /**
     * Declaration order is priority order. Enum compareTo uses the ordinal, so IN_VIEW sorts
     * before MEMORY_PRE_CACHE, which sorts before DISK_PRE_CACHE. Reordering these changes which
     * loads run first.
     */
    public enum LoadReason {
        IN_VIEW,
        MEMORY_PRE_CACHE,
        DISK_PRE_CACHE,
    }

    private final LoadReason _reason;
    private final Long _tiebreaker;

    // Used during construction of a LoadPriority when tie-breaking between two priorities of the same reason.
    // Values will be unique to each preview descriptor (depending on the implementation) and
    // larger values are lower priority.
    private static final AtomicLong _lowestPriorityTieBreaker = new AtomicLong(0L);

    /**
     * The returned value is used in {@link PreviewLoadPriority} to break a tie between two
     * priorities with the same reason. The returned value is expected to be unique to a load priority
     * with the same reason, but any number of items may get the same value as long as every
     * value has an identical reason.
     * For preview load priorities of different reasons, the reason of one will always have
     * higher priority than the reason of the other.
     *
     * @return A value unique to a preview load task with the same reason. Larger values are
     * lower priority.
     */
    private static Long getLowestPriorityTiebreaker() {
        return _lowestPriorityTieBreaker.incrementAndGet();
    }


    /**
     * Constructor
     *
     * @param reason     Reason the load task was created.
     * @param tiebreaker Used to break ties between two priorities of the same reason. Two priorities of the
     *                   same reason (after comparing the reasons) should only have the same tiebreaker value
     *                   if they are exactly the same priority.
     */
    PreviewLoadPriority(LoadReason reason, Long tiebreaker) {
        _reason = reason;
        _tiebreaker = tiebreaker;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(PreviewLoadPriority another) {
        if (another == null) {
            throw new IllegalArgumentException("Cannot compare to null.");
        }
        // The reason always dominates. The tiebreaker is consulted only when both reasons are
        // equal.
        int compareByReason = _reason.compareTo(another._reason);
        if (compareByReason != 0) {
            return compareByReason;
        }

        // Reasons are the same, so compare tiebreaker.
        // It's up to the implementation of the load requests to generate the tiebreaker
        // such that it actually breaks ties between tasks of the same LoadReason.
        return _tiebreaker.compareTo(another._tiebreaker);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return _reason.toString() + ", " + _tiebreaker.toString();
    }

    /**
     * Class which generates PreviewLoadPriority objects of a certain load reason.
     */
    public static class PreviewLoadPriorityGenerator {
        private final LoadReason _reason;

        /**
         * Constructor
         *
         * @param reason LoadReason associated with the generated PreviewLoadPriority objects.
         */
        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        /**
         * @return the next lowest preview load priority.
         */
        public synchronized PreviewLoadPriority getNext() {
            return new PreviewLoadPriority(_reason, getLowestPriorityTiebreaker());
        }
    }
}
