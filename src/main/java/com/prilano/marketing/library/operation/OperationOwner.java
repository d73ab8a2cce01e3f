package com.prilano.marketing.library.operation;

/**
 * An Interface for any entity that can own an {@link Operation}
 * <p>
 * This interface defines methods for registering the given owners {@link Operation}s with the {@link OperationManager}
 * 
 */
public interface OperationOwner {
    /**
     * Registers the given {@link Operation} with the system
     * 
     * @param operation
     *            {@link Operation} to register
     */
    void registerOperation(Operation<?> operation);

    /**
     * Notifies the operation owner that the given {@link Operation} has completed its work.
     * 
     * @param operation {@link Operation} that has completed
     */
    void operationComplete(Operation<?> operation);
}
