package com.prilano.marketing.library.operation;

import com.j256.ormlite.field.DatabaseField;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.exceptions.OperationException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.persistence.PostConstruct;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ModificationKey;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Class representing a unit of work/Operation to be performed by the Library.
 */
public class Operation<T> implements PostConstruct, Runnable {
    /**
     * {@link OperationManager} to which the Operation belongs.
     */
    @Inject
    OperationManager _operationManager;
    /**
     * {@link OperationOwner} of the Operation.
     */
    protected OperationOwner _owner;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    BackgroundExecutor _executor;

    /**
     * Counted down once per run in triggerCompletion. resume() swaps in a new latch before a
     * restart.
     */
    private CountDownLatch _latch = new CountDownLatch(1);
    /**
     * Set by start() and run(), and cleared by the first triggerCompletion. It blocks a second
     * start and a second latch countdown.
     */
    protected AtomicBoolean _started = new AtomicBoolean(false);
    private boolean _hasPostConstructed = false;

    /**
     * Unique Operation Identifier.
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id = null;
    /**
     * Guards _state only. Waiting and notifying use the object's own monitor. Callers take this
     * monitor first and _stateLock second.
     */
    private Object _stateLock = new Object();
    @DatabaseField(columnName = "state")
    private OperationState _state = OperationState.INITIALIZED;
    private Throwable _throwable = null;
    /**
     * The progress of the Operation.
     */
    protected T _progress = null;
    @DatabaseField(columnName = "isCancelable")
    protected boolean _isCancelable = false;
    @DatabaseField(columnName = "isPausable")
    protected boolean _isPausable = false;
    @DatabaseField(columnName = "isDeterminate")
    protected boolean _isDeterminate = false;
    /**
     * When true, a failure runs cleanUp and removes the operation from its owner and manager. When
     * false, a failed operation stays registered and resume() can restart it.
     */
    @DatabaseField(columnName = "isFailureTerminal")
    protected boolean _isFailureTerminal = true;
    protected ModificationKey _key = null;

    protected final Object _idLock = new Object();
    protected final Object _throwableLock = new Object();
    protected final Object _progressLock = new Object();
    protected final Object _isFailureTerminalLock = new Object();

    @DatabaseField(columnName = "isStateChanging")
    private boolean _isStateChanging;

    private SignalFactory.SignalImpl<Operation<T>> _workDoneSignal;
    private SignalFactory.SignalImpl<Operation<T>> _progressSignal;
    private SignalFactory.SignalImpl<Operation<T>> _stateChangeSignal;
    private SignalFactory.SignalImpl<Operation<T>> _removedSignal;

    /**
     * Get the Operation associated with the supplied OperationOwner and Operation id. This helper function manages the
     * translation between the defined inheritance hierarchy and the implemented database schema.
     *
     * @param owner Owner of the desired Operation.
     * @param id    Identifier of the desired Operation.
     * @return Operation
     * @throws SQLException If any problems are encountered.
     */
    public static Operation<?> getOperationById(OperationOwner owner, String id) throws SQLException {
        // Tables are queried in the order shown and the first match wins. Returns null if the
        // owner is neither a Folio nor a Section, or if no table has the id.
        Operation<?> operation;
        if (owner instanceof Folio) {
            operation = (Operation<?>) FolioDownload.getDao().queryForId(id);
            if (operation != null) return operation;
            operation = (Operation<?>) FolioUpdate.getDao().queryForId(id);
            if (operation != null) return operation;
            operation = (Operation<?>) FolioArchive.getDao().queryForId(id);
            if (operation != null) return operation;
            DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Folio [%s]", id);
        } else if (owner instanceof Section) {
            operation = (Operation<?>) SectionDownload.getDao().queryForId(id);
            if (operation != null) return operation;
            operation = (Operation<?>) SectionUpdate.getDao().queryForId(id);
            if (operation != null) return operation;
            DpsLog.w(DpsLogCategory.DATABASE, "Unable to load Operation associated with Section [%s]", id);
        }
        return null;
    }

    /**
     * Default constructor.
     */
    public Operation() {
    }

    /**
     * Constructor setting whether the Operation is state changing.
     */
    protected Operation(boolean isStateChanging) {
        _isStateChanging = isStateChanging;
    }

    /**
     * Called immediately following Dependency injection.
     */
    @Override
    public void postConstruct() {
        _hasPostConstructed = true;
        // An operation loaded in the ACTIVE state has no thread running it, so it becomes PAUSED.
        // _state is assigned directly because no state-change signal exists yet.
        if (isActive()) {
            _state = OperationState.PAUSED;
        }
        _workDoneSignal = _signalFactory.createSignal();
        _removedSignal = _signalFactory.createSignal();
        _progressSignal = _signalFactory.createSignal();
        _stateChangeSignal = _signalFactory.createSignal();
        // Registration comes after the signals are created, so the manager can subscribe to them.
        _operationManager.registerOperation(this);
    }

    @Override
    public boolean shouldPostConstruct() {
        // postConstruct runs at most once per instance.
        return !_hasPostConstructed;
    }

    /**
     * Assigns a new OperationOwner to the Operation and registers the Operation with it.
     *
     * @param owner OperationOwner of the Operation.
     */
    public void setOwner(OperationOwner owner) {
        if (owner != null) {
            _owner = owner;
            // A null owner is ignored, and any previous owner is kept.
            _owner.registerOperation(this);
        }
    }

    /**
     * Starts the Operation on the supplied {@link Executor}.
     */
    public void start(Executor executor) throws DoubleStartException {
        // The atomic getAndSet means only one of two concurrent start calls gets past this check.
        if (_started.getAndSet(true)) {
            throw new DoubleStartException("An Operation can't be started more than once");
        }
        executor.execute(this);
    }

    /**
     * The overridden Runnable.run method implements the Operation's business logic. This implementation explicitly
     * handles transitions between OperationStates and ensures the CountDownLatch coordinating completion is
     * decremented.
     */
    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        String originalThreadName = currentThread.getName();
        // The thread is renamed to the operation class and hash for diagnostics. The original name
        // is restored at the end of run().
        currentThread.setName(getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode()));

        // Set again in case run() is called without start(). triggerCompletion only counts down
        // the latch when this flag is true.
        _started.set(true);

        try {
            // The state is not INITIALIZED when the operation was paused, cancelled or suspended
            // before running. A paused operation blocks here until it is resumed.
            if (!compareAndSetState(OperationState.INITIALIZED, OperationState.ACTIVE)) {
                checkForInterruption();
            }
            doWork();
            // The state changed while doWork ran. Interruption handling either throws or waits for
            // resume, and then the completion transition is retried.
            if (!compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED)) {
                checkForInterruption();
                compareAndSetState(OperationState.ACTIVE, OperationState.COMPLETED);
            }
        } catch (SuspensionException e) {
            setState(OperationState.SUSPENDED);
        } catch (CancellationException e) {
            setState(OperationState.CANCELLED);
        } catch (Throwable e) {
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
            synchronized (_throwableLock) {
                _throwable = e;
            }
            setState(OperationState.FAILED);
            if (isFailureTerminal()) {
                cleanUp();
            }
        }
        try {
            // false means a failed, non-terminal operation stays registered with its owner and
            // manager.
            triggerCompletion(false);
        } catch (OperationException e) {
            DpsLog.e(DpsLogCategory.OPERATIONS, e);
        }

        currentThread.setName(originalThreadName);
    }

    /**
     * Indicates this Operation has finished its work and begins the process of notifying dependent
     * actors that it has finished.
     */
    protected void triggerCompletion(boolean hardStop) throws OperationException {
        // The getAndSet clears the flag, so only the first call after a start counts down the
        // latch and dispatches workDone.
        if (_started.getAndSet(false)) {
            if (_latch.getCount() == 0) {
                throw new OperationException(ViewerExceptionCode.DOUBLE_COMPLETION, "triggerCompletion has already been called!");
            }
            _latch.countDown();
            _workDoneSignal.dispatch(this);
        }
        // hardStop removes the operation regardless of state. Otherwise it is removed unless it
        // failed non-terminally.
        if (hardStop || getState() != OperationState.FAILED || isFailureTerminal()) {
            _owner.operationComplete(this);
            _operationManager.operationComplete(this);
            _removedSignal.dispatch(this);
        }
    }

    /**
     * Subclasses override to implement the Operation's work. Default implementation is a NOOP.
     */
    protected void doWork() throws Throwable {
    }

    /**
     * Synchronized convenience method for the Operation to check if it needs to handle a
     * Cancellation/Suspension/Pause/Resume.
     */
    protected synchronized void checkForInterruption(boolean failOnPause) throws InterruptedException {
        // Synchronized on this so waitForResume can call wait(). resume, cancel and suspend wake
        // it with notifyAll on the same monitor.
        if (wasInterrupted()) {
            if (!isPaused()) {
                if (isCancelled()) {
                    cleanUp();
                    throw new CancellationException();
                } else {
                    throw new SuspensionException();
                }
            } else {
                try {
                    // With failOnPause, a paused operation throws instead of blocking.
                    if (failOnPause) {
                        throw new PausedException();
                    }
                    waitForResume();
                } catch (InterruptedException e) {
                    // Converts a halted wait into the matching cancellation or suspension.
                    if (isCancelled()) {
                        cleanUp();
                        throw new CancellationException();
                    } else if (isSuspended()) {
                        throw new SuspensionException();
                    }
                    // A thread interrupt that is neither a cancel nor a suspend propagates
                    // unchanged.
                    throw e;
                }
            }

        }
    }

    protected void checkForInterruption() throws InterruptedException {
        checkForInterruption(false);
    }

    protected boolean wasInterrupted() {
        synchronized (_stateLock) {
            return (_state == OperationState.PAUSED || _state == OperationState.CANCELLED || _state == OperationState.SUSPENDED);
        }
    }

    protected void waitForResume() throws InterruptedException {
        // The loop re-checks the state after each wakeup, including spurious ones.
        while (getState() == OperationState.PAUSED) {
            wait();
            synchronized (_stateLock) {
                if (_state == OperationState.CANCELLED || _state == OperationState.SUSPENDED) {
                    throw new InterruptedException("Operation was halted via cancel or suspend");
                }
            }
        }
    }

    /**
     * Updates the Operation's progress and notifies the progress signal.
     */
    protected void updateProgress(T progress) {
        synchronized (_progressLock) {
            setProgress(progress);
            // The signal is null until postConstruct runs.
            if (_progressSignal != null) {
                _progressSignal.dispatch(this);
            }
        }
    }

    protected void setProgress(T progress) {
        synchronized (_progressLock) {
            _progress = progress;
        }
    }


    /**
     * Subclasses override to release resources on cancellation or terminal failure. Default implementation is a NOOP.
     */
    protected void cleanUp() {
    }

    /**
     * Updates the current state of the Operation only if the current state is {@code expect}
     *
     * @param expect the State we expect the Operation to be in
     * @param update the State we want to update the Operation to
     * @return Whether the Update was successful
     */
    public boolean compareAndSetState(OperationState expect, OperationState update) {
        // setState re-enters _stateLock on the same thread, so the check and the update happen
        // atomically.
        synchronized (_stateLock) {
            boolean success = false;
            if (_state.equals(expect)) {
                setState(update);
                success = true;
            }
            return success;
        }
    }

    /**
     * Attempts to pause the Operation.
     *
     * @return Boolean indicating the successful completion of the pause()
     */
    public boolean pause() {
        boolean success = true;
        synchronized (_stateLock) {
            // Pausing an already paused operation counts as success. Only pausable operations in
            // ACTIVE or INITIALIZED can move to PAUSED.
            if (!_state.equals(OperationState.PAUSED)) {
                if (_isPausable && (_state.equals(OperationState.ACTIVE) || _state.equals(OperationState.INITIALIZED))) {
                    setState(OperationState.PAUSED);
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Attempts to resume the Operation.
     *
     * @return Boolean indicating the successful completion of the resume()
     */
    public boolean resume() {
        boolean success;
        boolean restart;
        // Locks are taken in the same order as checkForInterruption (this, then _stateLock).
        // notifyAll needs the this monitor.
        synchronized (this) {
            restart = !_started.get();
            synchronized (_stateLock) {
                if (_state.equals(OperationState.PAUSED)) {
                    setState(OperationState.ACTIVE);
                    notifyAll();
                    success = true;
                } else {
                    success = false;
                }
            }
        }
        // A never-started or already completed run (for example a non-terminal failure) is
        // restarted on the executor. This returns true even if the state was not PAUSED.
        if (restart) {
            try {
                setState(OperationState.ACTIVE);
                _throwable = null;
                // The previous latch was already counted down, so a restart needs a new one.
                _latch = new CountDownLatch(1);
                start(_executor);
                return true;
            } catch (DoubleStartException e) {
                DpsLog.w(DpsLogCategory.OPERATIONS, e, "Tried to start this operation [%s], but it was already started.", this);
            }
        }
        return success;
    }

    public boolean cancel() {
        boolean success = true;
        if (_isCancelable) {
            boolean wasFailed;
            boolean wasCancelled;
            synchronized (_stateLock) {
                wasFailed = _state == OperationState.FAILED;
                wasCancelled = _state == OperationState.CANCELLED;
                setState(OperationState.CANCELLED);
            }
            // A running operation is only woken. It sees CANCELLED in checkForInterruption and
            // cleans up itself. A not-running or failed operation is cleaned up and removed here.
            if ((_started.get() && !wasFailed) || wasCancelled) {
                synchronized (this) {
                    this.notifyAll();
                }
            } else {
                cleanUp();
                try {
                    // hardStop removes the operation even if it previously failed.
                    triggerCompletion(true);
                } catch (OperationException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e);
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    public boolean suspend() {
        // No state check is made, so suspend always changes the state and returns true.
        setState(OperationState.SUSPENDED);
        synchronized (this) {
            this.notifyAll();
        }
        // A running operation sees SUSPENDED and completes itself.
        if (_started.get()) {
            return true;
        }
        // Completion runs on the executor, not on the caller's thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    triggerCompletion(true);
                } catch (OperationException e) {
                    DpsLog.e(DpsLogCategory.OPERATIONS, e);
                }
            }
        });
        return true;
    }

    /**
     * Returns the Operation's id.
     */
    public String getId() {
        synchronized (_idLock) {
            return _id;
        }
    }

    /**
     * Sets the Operation's id.
     */
    public void setId(String id) {
        synchronized (_idLock) {
            _id = id;
        }
    }

    /**
     * Returns the Operation's owner.
     */
    public OperationOwner getOwner() {
        return _owner;
    }

    /**
     * Returns the Operation's state.
     */
    public OperationState getState() {
        synchronized (_stateLock) {
            return _state;
        }
    }

    /**
     * Sets the Operation's state.
     */
    protected OperationState setState(OperationState state) {
        synchronized (_stateLock) {
            OperationState prev = _state;
            // Setting the same state dispatches no signal.
            if (!_state.equals(state)) {
                _state = state;
                // The signal is only created in postConstruct.
                if (_stateChangeSignal != null) {
                    _stateChangeSignal.dispatch(this);
                }
            }
            return prev;
        }
    }

    public boolean isActive() {
        return (getState() == OperationState.ACTIVE);
    }

    public boolean isCancelled() {
        return (getState() == OperationState.CANCELLED);
    }

    public boolean isPaused() {
        return (getState() == OperationState.PAUSED);
    }

    public boolean isSuspended() {
        return (getState() == OperationState.SUSPENDED);
    }

    public boolean isDone() {
        // Depends on enum declaration order: COMPLETED and every state declared after it count as
        // done.
        return (getState().compareTo(OperationState.COMPLETED) >= 0);
    }

    public boolean isCancelable() {
        return _isCancelable;
    }

    public boolean isPausable() {
        return _isPausable;
    }

    public boolean isDeterminate() {
        return _isDeterminate;
    }

    public boolean isFailureTerminal() {
        synchronized (_isFailureTerminalLock) {
            return _isFailureTerminal;
        }
    }

    public T getProgress() {
        synchronized (_progressLock) {
            return _progress;
        }
    }

    public Throwable getThrowable() {
        synchronized (_throwableLock) {
            return _throwable;
        }
    }

    public boolean isStateChanging() {
        return _isStateChanging;
    }

    public Signal<Operation<T>> getWorkDoneSignal() {
        return _workDoneSignal;
    }

    public Signal<Operation<T>> getStateChangeSignal() {
        return _stateChangeSignal;
    }

    public Signal<Operation<T>> getRemovedSignal() {
        return _removedSignal;
    }

    public Signal<Operation<T>> getProgressSignal() {
        return _progressSignal;
    }

    public void provideKey(ModificationKey key) {
        _key = key;
    }

    /**
     * As a CancellationException, this is caught by run() and leads to CANCELLED.
     */
    public static class PausedException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }

    /**
     * run() catches this before the general CancellationException, so it leads to SUSPENDED.
     */
    public static class SuspensionException extends CancellationException {
        private static final long serialVersionUID = 1L;
    }

    public static class DoubleStartException extends Exception {
        private static final long serialVersionUID = 8758051277016709586L;

        /**
         * Constructor taking a String describing the Exception.
         *
         * @param e String describing the Exception.
         */
        public DoubleStartException(String e) {
            super(e);
        }
    }

}
