package com.prilano.marketing.library.operation;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The OperationManager keeps track of all active Operations in the system
 * <p>
 * This manager will assign a unique operation ID to every operation registered with it that has no ID yet
 * 
 * @see Operation
 *
 */
@Singleton
public class OperationManager {
    private ReentrantReadWriteLock _lock = new ReentrantReadWriteLock();
    private Lock _readLock = _lock.readLock();
    private Lock _writeLock = _lock.writeLock();

    /** Map of currently active Operations */
    private SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<String, Operation<?>>();

    /** Future to allow non-blocking async Operation ID generation */
    private FutureTask<String> _uuidRequest = null;

    /** Callable to create Operation IDs */
    private Callable<String> _uuidCallable = new Callable<String>() {
        @Override
        public String call() throws Exception {
            // Produces IDs of 43 characters: the 7-character prefix plus a 36-character UUID
            // string.
            return "Native-" + UUID.randomUUID();
        }
    };

    /** The background executor service for this app */
    BackgroundExecutor _executor;

    /**
     * Instantiates the Operation Manager
     * 
     */
    @Inject
    public OperationManager(BackgroundExecutor executor) {
        _executor = executor;

        // In order to support non-blocking async calls we do this right away
        _uuidRequest = new FutureTask<String>(_uuidCallable);
        // Because the first ID is generated up front, the first registerOperation call usually
        // finds it ready instead of waiting on UUID creation.
        _executor.execute(_uuidRequest);
    }

    /**
     * Returns the active {@link Operation}s in the system.
     * 
     * @return the currently active {@link Operation}s in the system
     * @see SignalingMap
     */
    public SignalingMap<String, Operation<?>> getCurrentOperations() {
        _readLock.lock();
        try {
            // This returns the live map. The read lock covers only fetching the reference, not the
            // caller's later use of it.
            return _currentOperations;
        } finally {
            _readLock.unlock();
        }
    }

    /**
     * Registers an operation with the {@link OperationManager}
     * 
     * @param operation
     *            {@link Operation} to register
     */
    void registerOperation(Operation<?> operation) {
        // The write lock is held while waiting on the ID future, so other registrations,
        // completions and reads wait as well.
        _writeLock.lock();
        try {
            // Only operations without an ID get one. An ID that is already set, for example by the
            // factory, is kept.
            if(operation.getId() == null) {
                try {
                    operation.setId(generateOperationId());
                } catch(InterruptedException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected InterruptionException when generating Operation ID");
                    Thread.currentThread().interrupt();
                    operation.setId("Native-" + UUID.randomUUID());
                } catch(ExecutionException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e, "Unexpected ExecutionException when generating Operation ID");
                    operation.setId("Native-" + UUID.randomUUID());
                }
            }
            _currentOperations.put(operation.getId(), operation);
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Notification that an {@link Operation} has finished
     * 
     * @param operation
     *            {@link Operation} that has finished its work
     */
    void operationComplete(Operation<?> operation) {
        _writeLock.lock();
        try {
            // Removal is by ID, so the operation must still have the ID it was registered under.
            _currentOperations.remove(operation.getId());
        } finally {
            _writeLock.unlock();
        }
    }

    /**
     * Gets next Operation ID and preps the generator for a future request
     * 
     * @return a UUID for an Operation
     * @throws InterruptedException
     *             if the current thread was interrupted
     *             while waiting
     * @throws ExecutionException
     *             if the computation threw an
     *             exception
     */
    private String generateOperationId() throws InterruptedException, ExecutionException {
        try {
            // Each ID future is used once. The finally block queues a new one whether get returns
            // or throws, so a failed generation does not stop later ones.
            return _uuidRequest.get();
        } finally {
            // Prime the next generation request
            _uuidRequest = new FutureTask<String>(_uuidCallable);
            _executor.execute(_uuidRequest);
        }
    }
}
