package com.prilano.marketing.library.operation;

/**
 * This enum contains all of the {@link Operation} states that are possible for item
 *
 */
public enum OperationState {
    /**
     * All the states an Operation can be in. Nothing here restricts the transitions between them.
     */
    INITIALIZED, PAUSED, ACTIVE, COMPLETED, FAILED, CANCELLED, SUSPENDED;
}
