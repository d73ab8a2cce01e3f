package com.prilano.marketing.persistence;

/**
 * Marker for objects that are persisted.
 */
public interface Persistable {
}
