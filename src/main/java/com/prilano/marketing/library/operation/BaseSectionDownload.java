package com.prilano.marketing.library.operation;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.library.operation.exceptions.OperationException;
import com.prilano.marketing.library.operation.exceptions.PartDownloadException;
import com.prilano.marketing.library.operation.exceptions.SectionDownloadException;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Content;
import com.prilano.marketing.model.FolioPart;
import com.prilano.marketing.model.OtherFolioPart;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.model.vo.DownloadPriority;
import com.prilano.marketing.persistence.Persistable;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * <h1>BaseSectionDownload</h1> <h2>com.prilano.marketing.library.operation</h2>
 * <p/>
 * installs a section by downloading its parts, retrying parts that failed
 */
public abstract class BaseSectionDownload<T> extends Operation<BaseSectionDownload.Progress> implements Persistable {

    /**
     * Upper bound on parts downloading at once, read by processQueue. _activeDownloads takes its
     * capacity from this value at construction, and ArrayBlockingQueue.add throws
     * IllegalStateException once full, so the bound must not exceed that capacity.
     */
    protected int NUM_SIMULTANEOUS_PART_DOWNLOADS = 4;
    /**
     * Stored as a foreign key, so a row loaded from the database holds only the section's id until
     * _getSection reloads it.
     */
    @DatabaseField(columnName = "sectionId", foreign = true)
    private Section _section;
    /**
     * Base64 text of the queued and active part collections. It is written by persist and read
     * back once by loadSerializedPersistenceData.
     */
    @DatabaseField(columnName = "serializedPersistenceData")
    protected String _serializedPersistenceData;
    @Inject
    PersistenceUtils _persistenceUtils;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    SignalFactory _signalFactory;
    @Inject
    FolioViewModel _folioViewModel;
    /**
     * Static, so it is filled by BaseSectionDownload$$StaticInjection rather than per instance.
     */
    @Inject
    static PersistenceManager _persistenceManager;
    /**
     * Folds each part's progress into the section totals only while the section is active.
     * Progress arriving while the section is paused, suspended or cancelled is dropped.
     */
    protected Signal.Handler<Operation<PartDownload.Progress>> _partProgressHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> operation) {
            if (getState() == OperationState.ACTIVE) {
                synchronized (_progressLock) {
                    updateProgress(getProgress().updateWith(operation.getProgress()));
                }
            }
        }
    };
    /**
     * Runs when a part download is removed. It records or clears the part's failure, requeues the
     * part on failure, frees its slot and wakes doWork. It takes _workLock, then _activeDownloads,
     * the same order as processQueue.
     */
    protected Signal.Handler<Operation<PartDownload.Progress>> _partDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>() {
        public void onDispatch(Operation<PartDownload.Progress> lastFailedOperation) {
            synchronized (_workLock) {
                // if the part download was cancelled, it means that this section
                // has been cancelled
                if (getState() == OperationState.CANCELLED) {
                    // A cancelled section does not requeue or record failures. It only frees the
                    // slot and wakes doWork so the loop can observe the cancellation.
                    synchronized (_activeDownloads) {
                        // we also have to remove the part that this operation was
                        // operating on
                        // because the cancel call is async
                        if (_activeDownloads.remove(((PartDownload)lastFailedOperation).getPart())) {
                            doMoreWork();
                        }
                    }
                    return;
                }
                boolean wasSuspended = lastFailedOperation.getState().equals(OperationState.SUSPENDED);
                // Detach first so a finished operation no longer feeds this section;
                // watchOperation reattaches both handlers if the operation is resumed later.
                lastFailedOperation.getProgressSignal().remove(_partProgressHandler);
                lastFailedOperation.getRemovedSignal().remove(_partDoneHandler);
                final FolioPart<?> owner = (FolioPart<?>)lastFailedOperation.getOwner();
                boolean failed = lastFailedOperation.getState() == OperationState.FAILED;
                if (owner == _prioritizedArticle) {
                    NUM_SIMULTANEOUS_PART_DOWNLOADS = 4;
                }
                if (failed) {
                    // check if this owner has already failed before
                    BaseSectionDownload<T>.OperationFailure failureForOwner = _failedParts.get(owner);
                    // A new record starts at one failure. A second failure of the same part brings
                    // it to 2, which sectionConsideredFailed treats as a section failure.
                    if (failureForOwner == null) {
                        failureForOwner = new OperationFailure();
                        failureForOwner.lastFailedOperation = lastFailedOperation;
                        _failedParts.put(owner, failureForOwner);
                    } else {
                        // a failure for this part exists, update its values
                        failureForOwner.lastFailedOperation = lastFailedOperation;
                        failureForOwner.numberOfFailures++;
                    }
                } else {
                    // we no longer have a failed download for this part, remove it
                    // from failures if it exists
                    _failedParts.remove(owner);
                }
                synchronized (_activeDownloads) {
                    // in case of failure, reschedule the download
                    if (failed) {
                        // Requeued by priority; processQueue polls it again once this slot is
                        // freed.
                        _downloadQueue.add(owner);
                    } else {
                        DpsLog.d(DpsLogCategory.DOWNLOAD, "Part(%s) download completed.", owner);
                    }
                    // if the operation was suspended, dont remove it from active downloads just yet
                    if (wasSuspended || !_activeDownloads.remove(owner)) {
                        DpsLog.e(DpsLogCategory.DOWNLOAD, "PartDownload completed but was unable to be removed from activeDownload collection.");
                    } else {
                        doMoreWork();
                    }
                }
            }
            // Cancelled or suspended parts skip the write. persist itself is asynchronous and does
            // nothing after unpersist.
            if (lastFailedOperation.getState() != OperationState.CANCELLED && lastFailedOperation.getState() != OperationState.SUSPENDED) {
                try {
                    persist();
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem persisting the sectiondownload [%s]", BaseSectionDownload.this);
                }
            }
            notifyOthersPartDone();
        }
    };

    /**
     * hook for subclasses, called after a part download has finished
     */
    protected void notifyOthersPartDone() {

    }

    /**
     * Serializes the database write in persist with the delete in unpersist.
     */
    private final Object _persistenceLock = new Object();
    protected AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);
    /**
     * Set once by unpersist. From then on persist is a no-op, so a deleted row is not written
     * back.
     */
    protected AtomicBoolean _unpersisted = new AtomicBoolean(false);
    private final Map<FolioPart<?>, OperationFailure> _failedParts = new HashMap<FolioPart<?>, OperationFailure>();
    protected Article _prioritizedArticle = null;
    /**
     * Guards the one-time restore of the queues from _serializedPersistenceData.
     */
    private final AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);
    /**
     * a priority-queue where the Parts with the highest priority are at the front
     */
    protected final PriorityQueue<FolioPart<?>> _downloadQueue = new PriorityQueue<FolioPart<?>>(100, new FolioPartComparator());

    /**
     * parts are downloaded concurrently, this collection holds parts that are currently downloading
     */
    protected final Collection<FolioPart<?>> _activeDownloads = new ArrayBlockingQueue<FolioPart<?>>(NUM_SIMULTANEOUS_PART_DOWNLOADS);
    /**
     * the lock is simply a lock used to inform the main section download thread that one or more
     * tasks have completed and we must clean up.
     */
    private final Object _workLock = new Object();

    /**
     * Failure is not terminal, so triggerCompletion keeps the persisted row after a failure and
     * the download can be retried.
     */
    BaseSectionDownload() {
        super(true);
        _isCancelable = true;
        _isPausable = true;
        _isDeterminate = true;
        _isFailureTerminal = false;
    }

    @Override
    public Progress getProgress() {
        // Builds the queues and totals lazily on first request, under _progressLock, the same lock
        // the progress handler holds while updating.
        synchronized (_progressLock) {
            if (super.getProgress() == null) {
                createQueuesAndProgress();
                super.getProgress()._section = _getSection();
            }
            return super.getProgress();
        }
    }

    @Override
    public boolean pause() {
        boolean result = false;
        // Pauses each active part's operation, then saves the queues. Parts stay in
        // _activeDownloads so resume finds them.
        if (super.pause()) {
            DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] SectionDownload w/ id: %s, %d active part", this.getId(), _activeDownloads.size());
            synchronized (_activeDownloads) {
                for (FolioPart<?> part : _activeDownloads) {
                    Operation<?> currentStateChangingOperation = part.getCurrentStateChangingOperation();
                    if (currentStateChangingOperation != null) {
                        currentStateChangingOperation.pause();
                    }
                }
            }
            persistIfStarted();
            result = true;
        }
        return result;
    }

    @Override
    public boolean resume() {
        boolean result = false;
        // Each active part is resumed, restarted or, if already installed, dropped. Iterating an
        // ArrayBlockingQueue is weakly consistent, so the removal inside the loop does not throw
        // ConcurrentModificationException.
        if (super.resume()) {
            // clear recorded failures so every part gets a fresh retry count
            _failedParts.clear();
            synchronized (_activeDownloads) {
                for (FolioPart<?> part : _getActiveDownloads()) {
                    // do not attempt to resume parts that are already installed
                    if (!part.isInstalled()) {
                        Operation<?> currentStateChangingOperation = part.getCurrentStateChangingOperation();
                        if (currentStateChangingOperation != null && !currentStateChangingOperation.isActive()) {
                            // Handlers are attached again because the done handler detached them
                            // when the operation was removed.
                            watchOperation(currentStateChangingOperation);
                            currentStateChangingOperation.resume();
                        } else if (currentStateChangingOperation == null) {
                            startDownload(part);
                        } else {
                            watchOperation(currentStateChangingOperation);
                            currentStateChangingOperation.resume();
                        }
                    } else {
                        // remove part if it's already installed
                        _getActiveDownloads().remove(part);
                    }
                }
            }
            persistIfStarted();
            // Wakes doWork so free slots are refilled.
            doMoreWork();
            result = true;
        }
        return result;
    }

    @Override
    public boolean cancel() {
        boolean result = false;
        // Only forwards the cancellation to active parts. The done handler's cancelled branch
        // frees each slot when the part operation is removed.
        if (super.cancel()) {
            synchronized (_activeDownloads) {
                DpsLog.d(DpsLogCategory.DOWNLOAD, "[CANCEL] SectionDownload w/ id: %s, %d active part", this.getId(), _activeDownloads.size());
                for (FolioPart<?> part : _activeDownloads) {
                    Operation<?> currentStateChangingOperation = part.getCurrentStateChangingOperation();
                    if (currentStateChangingOperation != null) {
                        currentStateChangingOperation.cancel();
                    }
                }
                result = true;
            }
        }
        return result;
    }

    public boolean suspend() {
        boolean result = false;
        // Parts keep their slots after suspension, because the done handler leaves suspended parts
        // in _activeDownloads.
        if (super.suspend()) {
            synchronized (_activeDownloads) {
                DpsLog.d(DpsLogCategory.DOWNLOAD, "[SUSPEND] SectionDownload w/ id: %s, %d active part", this.getId(), _activeDownloads.size());
                for (FolioPart<?> part : _activeDownloads) {
                    Operation<?> currentStateChangingOperation = part.getCurrentStateChangingOperation();
                    if (currentStateChangingOperation != null) {
                        currentStateChangingOperation.suspend();
                    }
                }
                result = true;
            }
            // Suspended parts keep their slots and wake no one, so doWork is woken here to see
            // SUSPENDED and complete.
            doMoreWork();
        }
        return result;
    }

    /**
     * Called once per doWork run, after the queues are built and before any part is started.
     */
    protected abstract void preDownloadSection();

    /**
     * this is the main background thread method of a section download
     */
    @Override
    public void doWork() throws Throwable {
        // this shouldn't happen, but who knows.
        if (_getSection() == null) {
            throw new IllegalStateException("setSection was never called for SectionDownload");
        }
        // ensure that the queues and progress are all properly calculated before
        // going into working mode
        if (_getDownloadQueue().size() == 0 && _activeDownloads.size() == 0) {
            createQueuesAndProgress();
        }
        preDownloadSection();
        // Loops until no part is queued or active. Each pass fills free slots, then, unless
        // suspended, sleeps on _workLock until a part finishes.
        while (true) {
            synchronized (_activeDownloads) {
                synchronized (_downloadQueue) {
                    if (_downloadQueue.size() == 0 && _activeDownloads.size() == 0) {
                        break;
                    }
                }
            }
            // processQueue and the wait run under one hold of _workLock. The done handler needs
            // that lock to notify, so a part finishing between them cannot be missed.
            synchronized (_workLock) {
                processQueue();
                // unless suspended, wait for an active download to complete
                if (!isSuspended() && _getActiveDownloads().size() > 0) {
                    _workLock.wait();
                }
            }
            // this checks for interruptions (cancels/pauses etc)
            checkForInterruption();
            // this now checks for failures
            checkForFailure();
        }
        // Reached only when every part has left both collections without an exception.
        _getSection().setInstalled(_key, true);
    }

    /**
     * Marks the section as loaded so _getSection does not reload it from the database.
     */
    public void setSection(Section section) {
        _section = section;
        _haveLoadedSection.set(true);
        setOwner(section);
    }

    public Section getSection() {
        return _getSection();
    }

    /**
     * persist this to database asynchronously
     */
    public void persist() throws SQLException {
        // Queues the write on the executor and returns. Nothing is written once unpersisted, or
        // once no part remains queued or active.
        if (!_unpersisted.get()) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (_activeDownloads) {
                        synchronized (_downloadQueue) {
                            if (_getDownloadQueue().size() > 0 || _activeDownloads.size() > 0) {
                                DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting PartDownload w/id: %s and section: %s", getId(), getSection());
                                List<Collection<FolioPart<?>>> persistedObjects = new ArrayList<Collection<FolioPart<?>>>(2);
                                // Index 0 is the queue and index 1 the active parts;
                                // loadSerializedPersistenceData reads them back in that order.
                                persistedObjects.add(0, _downloadQueue);
                                persistedObjects.add(1, _activeDownloads);
                                try {
                                    _serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(persistedObjects);
                                } catch (IOException e) {
                                    DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem serializing the FolioPart collections for sectiondownload [%s]", BaseSectionDownload.this);
                                }
                                synchronized (_persistenceLock) {
                                    try {
                                        getInternalDao().createOrUpdate((T)BaseSectionDownload.this);
                                    } catch (SQLException e) {
                                        DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to persist SectionDownload.");
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    public void unpersist() throws SQLException {
        // getAndSet lets only the first call schedule the delete.
        if (!_unpersisted.getAndSet(true)) {
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (_persistenceLock) {
                        try {
                            getInternalDao().delete((T)BaseSectionDownload.this);
                        } catch (SQLException e) {
                            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Failed to unpersist SectionDownload.");
                        }
                    }
                }
            });

        }

    }

    public abstract Dao<T, String> getInternalDao() throws SQLException;

    protected Section _getSection() {
        synchronized (_haveLoadedSection) {
            // The first call on an instance loaded from the database replaces the id-only section
            // with the full row. The flag is set before the query, so a failed query is not
            // retried and the id-only section is returned.
            if (!_haveLoadedSection.getAndSet(true)) {
                try {
                    // reload the section from the database by its local storage id
                    setSection(Section.getDao().queryForId(_section.getLocalStorageId()));
                } catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
                }
            }
        }
        return _section;
    }

    /**
     * create the download queues and progress for any one who is interested
     * <p/>
     * this is done in two different places, once during initialization, if _progress is null
     * and the second time in doWork()
     */
    protected void createQueuesAndProgress() {
        // Sums all part sizes into the total, and installed parts count as fully downloaded,
        // validated and extracted. Example: parts of 100, 200 and 300 bytes, with the first
        // installed and the second holding a 50-byte temp file, give total 600, downloaded 150,
        // validated 100 and extracted 100.
        long totalSize = 0;
        long bytesDownloaded = 0;
        long bytesValidated = 0;
        long bytesExtracted = 0;
        SignalingMap<String, FolioPart<?>> parts = getSection().getPartsMap();
        synchronized (_downloadQueue) {
            for (FolioPart<?> part : parts.values()) {
                totalSize += part.getDownloadSize();
                if (part.isInstalled()) {
                    bytesDownloaded += part.getDownloadSize();
                    bytesValidated += part.getDownloadSize();
                    bytesExtracted += part.getDownloadSize();
                } else {
                    // An installed version above -1 on an uninstalled part means a download was
                    // under way. Its bytes come from the live PartDownload or from the temp file.
                    if (part.getInstalledVersion() > -1) {
                        Operation<?> stateChangingOperation = part.getCurrentStateChangingOperation();
                        if (stateChangingOperation != null && stateChangingOperation instanceof PartDownload) {
                            PartDownload partDownload = (PartDownload)stateChangingOperation;
                            PartDownload.Progress progress = partDownload.getProgress();
                            bytesDownloaded += progress.getBytesDownloaded();
                            bytesValidated += progress.getBytesValidated();
                            bytesExtracted += progress.getBytesExtracted();
                            // _partProgressMap is static and shared by every section download. It
                            // holds the baseline that updateWith subtracts from.
                            Progress._partProgressMap.put(progress.getContent(), progress);
                            partDownload.getProgressSignal().add(_partProgressHandler);
                            partDownload.getRemovedSignal().add(_partDoneHandler);
                        } else {
                            // to account for the partially downloaded failed for this part.
                            try {
                                if (part.getSection() != _getSection()) {
                                    part.associateSection(_getSection(), true);
                                }
                                long partialDownloadSize = part.getTempFile(_key).length();
                                bytesDownloaded += partialDownloadSize;
                                PartDownload.Progress partialDLProgress = new PartDownload.Progress(part);
                                partialDLProgress._bytesDownloaded = partialDownloadSize;
                                Progress._partProgressMap.put(part, partialDLProgress);
                            } catch (Exception e) {
                                DpsLog.e(DpsLogCategory.DOWNLOAD, e);
                            }
                        }
                    } else {
                        // A part with no download under way drops any old baseline, so its next
                        // update counts from zero.
                        Progress._partProgressMap.remove(part);
                    }
                    // always make sure to add the part into the download queue to be queued for work
                    if (!_getDownloadQueue().contains(part) && !_activeDownloads.contains(part)) {
                        _getDownloadQueue().add(part);
                    }
                }
            }
        }
        // Replaces the section progress with fresh totals rather than adding to the old ones.
        Progress progress = new Progress(_getSection(), totalSize);
        progress._bytesDownloaded = bytesDownloaded;
        progress._bytesValidated = bytesValidated;
        progress._bytesExtracted = bytesExtracted;
        updateProgress(progress);
    }

    /**
     * reset this section's installed version
     */
    @Override
    protected void cleanUp() {
        // Resets to -1, the value createQueuesAndProgress reads as no download under way.
        _getSection().setInstalledVersion(_key, -1);
    }

    /**
     * unpersist on completion, unless the download failed and may still be retried
     */
    @Override
    protected void triggerCompletion(boolean completed) throws OperationException {
        super.triggerCompletion(completed);
        // The row is kept only when the download failed and failure is not terminal, so it can be
        // resumed later.
        if (completed || getState() != OperationState.FAILED || isFailureTerminal()) {
            try {
                unpersist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
            }
        }
    }

    /**
     * return the queue of parts to download
     */
    protected PriorityQueue<FolioPart<?>> _getDownloadQueue() {
        // Both accessors restore persisted queues first, so callers see them.
        loadSerializedPersistenceData();
        synchronized (_downloadQueue) {
            return _downloadQueue;
        }
    }

    /**
     * return the parts that are currently downloading
     */
    protected Collection<FolioPart<?>> _getActiveDownloads() {
        loadSerializedPersistenceData();
        synchronized (_activeDownloads) {
            return _activeDownloads;
        }
    }

    /**
     * read the serialized download queues aka de-serialize. if the queues are uninitialized, i.e. if we're coming
     * from a persisted state
     */
    @SuppressWarnings("unchecked")
    private void loadSerializedPersistenceData() {
        synchronized (_haveLoadedQueues) {
            // Runs at most once per instance, and only fills empty collections.
            if (!_haveLoadedQueues.getAndSet(true)) {
                synchronized (_activeDownloads) {
                    synchronized (_downloadQueue) {
                        if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0 &&
                                _downloadQueue.size() == 0 && _activeDownloads.size() == 0) {
                            try {
                                // Flag 0 is Base64.DEFAULT.
                                byte[] data = Base64.decode(_serializedPersistenceData, 0);
                                ObjectInputStream dataStream = new ObjectInputStream(new ByteArrayInputStream(data));
                                Queryable<FolioPart<?>> queryable = new Queryable<FolioPart<?>>() {
                                    @Override
                                    public FolioPart<?> queryForId(String id) throws SQLException {
                                        return FolioPart.queryForId(id);
                                    }
                                };
                                // Read order must match the write order in persist: download
                                // queue, then active parts. On any error the collections keep
                                // whatever was read before it.
                                _persistenceUtils.readPersistedObjectCollection(dataStream, _downloadQueue, queryable);
                                _persistenceUtils.readPersistedObjectCollection(dataStream, _activeDownloads, queryable);
                                dataStream.close();
                            } catch (StreamCorruptedException e) {
                                DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectiondownload [%s]", BaseSectionDownload.this);
                            } catch (IOException e) {
                                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectiondownload [%s]", BaseSectionDownload.this);
                            } catch (SQLException e) {
                                DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for sectiondownload [%s]", BaseSectionDownload.this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * checks for part failures. throws an IllegalStateException if the section is already
     * marked failed while doWork is still running, and a SectionDownloadException once the
     * section is considered failed.
     */
    private synchronized void checkForFailure() throws Throwable {
        // Runs on the doWork thread after each wake and is synchronized on this instance.
        if (getState() == OperationState.FAILED) {
            throw new IllegalStateException("SectionDownload appears to have failed but the thread is still executing!");
        }
        // Marks the section failed and throws a SectionDownloadException carrying the last error
        // of every failed part.
        SectionDownloadException error = null;
        synchronized (_workLock) {
            if (_failedParts.size() != 0 && sectionConsideredFailed()) {
                error = getError(_failedParts.values());
            }
        }
        if (error != null) {
            setState(OperationState.FAILED);
            throw error;
        }
    }

    /**
     * section is marked failed if any part failed 2 times
     */
    private boolean sectionConsideredFailed() {
        boolean result = false;
        int maxFailure = 0;
        for (OperationFailure operationFailure : _failedParts.values()) {
            maxFailure = Math.max(maxFailure, operationFailure.numberOfFailures);
        }
        // numberOfFailures starts at 1, so this is reached on the second failure of any one part.
        if (maxFailure >= 2) {
            result = true;
        }
        return result;
    }

    /**
     * a helper method to create a new section download exception from the collection
     * of failures
     */
    private SectionDownloadException getError(Collection<OperationFailure> failedParts) {
        List<Throwable> causes = new ArrayList<Throwable>();
        for (OperationFailure failure : failedParts) {
            causes.add(failure.lastFailedOperation.getThrowable());
        }
        return new SectionDownloadException("Download of " + _getSection() + " failed", causes);
    }

    private void processQueue() throws PartDownloadException {
        synchronized (_workLock) {
            synchronized (_activeDownloads) {
                // Fills free slots up to the limit while the section is active. A part joins
                // _activeDownloads before its operation starts, so a starting download already
                // counts.
                int sizeOfMoreDownloadsNeeded = NUM_SIMULTANEOUS_PART_DOWNLOADS;
                while (isActive() && _activeDownloads.size() < sizeOfMoreDownloadsNeeded) {
                    final FolioPart<?> part;
                    // only take another part if section has not reached
                    // failure limit
                    if (sectionConsideredFailed() == false) {
                        synchronized (_downloadQueue) {
                            part = _downloadQueue.poll();
                        }
                    } else {
                        // stop starting downloads once the section counts as failed
                        break;
                    }
                    // the queue is empty, nothing more to start
                    if (part == null) {
                        // Returning here skips the persist at the end of this method.
                        return;
                    } else if (!_activeDownloads.contains(part)) {
                        Operation<?> operation = part.getCurrentStateChangingOperation();
                        // if the operation is null, start a new one for this part
                        if (operation == null) {
                            // even though the start of this download is async, it's still calculated into the number of active operations
                            _activeDownloads.add(part);
                            startDownload(part);
                        }
                        // there is already an operation for this part
                        else {
                            if (operation instanceof PartDownload) {
                                // there is an existing operation, we should start/resume it.
                                OperationState currentState = operation.getState();
                                if (currentState == OperationState.INITIALIZED) {
                                    _activeDownloads.add(part);
                                    try {
                                        watchOperation(operation);
                                        operation.start(_executor);
                                    } catch (DoubleStartException e) {
                                        DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unexpected DoubleStartException encountered.");
                                    }
                                } else if (currentState == OperationState.PAUSED || currentState == OperationState.ACTIVE) {
                                    _activeDownloads.add(part);
                                    watchOperation(operation);
                                    operation.resume();
                                } else if (currentState == OperationState.CANCELLED || currentState == OperationState.SUSPENDED) {
                                    _activeDownloads.add(part);
                                    PartDownload download = (PartDownload)operation;
                                    // we were cancelled or suspended and now we want to restart
                                    // so we must wait for the cancellation and then restart a new download
                                    download.getRemovedSignal().add(new Signal.Handler<Operation<PartDownload.Progress>>() {

                                        @Override
                                        public void onDispatch(Operation<PartDownload.Progress> operation) {
                                            // start a brand new download for installation of this part
                                            startDownload(part);
                                        }
                                    });
                                } else {
                                    // Any other state, or an operation that is not a PartDownload,
                                    // aborts doWork with a PartDownloadException.
                                    throw new PartDownloadException(ViewerExceptionCode.INVALID_OPERATION_STATE,
                                            "A download for " + part + " already exists and seems to be in an Illegal state: " + operation.getState());
                                }
                            } else {
                                throw new PartDownloadException(ViewerExceptionCode.INVALID_OPERATION_STATE, "There is already a stateChangingOperation assocaited with " + part);
                            }
                        }
                    }
                }
            }
        }
        // Runs outside the locks; persist only schedules the write.
        try {
            persist();
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DOWNLOAD, e, "There was a problem persisting sectiondownload [%s]", BaseSectionDownload.this);
        }
    }

    /**
     * start a new part download with the appropriate watchers for progress and download end.
     */
    private void startDownload(final FolioPart<?> part) {
        PartDownload download = _operationFactory.createPartDownload(part);
        try {
            // Handlers are attached before start so no early progress or completion signal is
            // missed.
            watchOperation(download);
            download.start(_executor);
        } catch (DoubleStartException e) {
            DpsLog.w(DpsLogCategory.DOWNLOAD, e, "Unexpected DoubleStartException encountered.");
        }
    }

    private void watchOperation(Operation<?> download) {
        // Operations other than PartDownload are not watched.
        if (download instanceof PartDownload) {
            ((PartDownload)download).getProgressSignal().add(_partProgressHandler);
            ((PartDownload)download).getRemovedSignal().add(_partDoneHandler);
        }
    }

    private void doMoreWork() {
        synchronized (_workLock) {
            // Wakes the doWork thread waiting on _workLock.
            _workLock.notify();
        }
    }

    private void persistIfStarted() {
        // A download that never started gets no row.
        if (_started.get()) {
            try {
                persist();
            } catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
            }
        }
    }

    private class OperationFailure {
        public Operation<PartDownload.Progress> lastFailedOperation;
        /**
         * Starts at 1 because a record is created on the first failure.
         */
        public int numberOfFailures = 1;
    }

    public static class Progress extends PartDownload.Progress {
        /**
         * Static, so the baseline for a part is shared across every section download and survives
         * a new Progress.
         */
        protected static final Map<Content<?>, PartDownload.Progress> _partProgressMap = new ConcurrentHashMap<Content<?>, PartDownload.Progress>();
        protected Section _section;

        public Progress(Section section, long totalBytes) {
            // Section progress passes null as its content.
            super(totalBytes, null);
            _section = section;
        }

        /**
         * we must first find the delta (difference) of the update data from the previous update
         * there is a small race condition here in the line:
         * _partProgressMap.put(progress.getContent(), progress.clone());
         * that can potentially lead to adding of a stale delta.
         */
        protected synchronized Progress updateWith(PartDownload.Progress progress) {
            // Adds only the change since the last update for that part. Example: with 300 bytes
            // stored and a new report of 500, the section gains 200. With no stored entry the
            // whole 500 is added. A negative delta, when a part restarts, lowers the section
            // total.
            PartDownload.Progress oldProgress = _partProgressMap.get(progress.getContent());
            long deltaBytesDownloaded = progress.getBytesDownloaded();
            long deltaBytesValidated = progress.getBytesValidated();
            long deltaBytesExtracted = progress.getBytesExtracted();
            if (oldProgress != null) {
                deltaBytesDownloaded -= oldProgress.getBytesDownloaded();
                deltaBytesValidated -= oldProgress.getBytesValidated();
                deltaBytesExtracted -= oldProgress.getBytesExtracted();
            }
            // a part may restart its download from scratch; the decrease is only logged
            if (deltaBytesDownloaded < 0) {
                DpsLog.i(DpsLogCategory.DOWNLOAD, "Progress for part [%s] is decreasing from %d to %d", progress.getContent(), oldProgress.getBytesDownloaded(), deltaBytesDownloaded);
            }
            _partProgressMap.put(progress.getContent(), progress.clone());
            _bytesDownloaded += deltaBytesDownloaded;
            _bytesValidated += deltaBytesValidated;
            _bytesExtracted += deltaBytesExtracted;
            return this;
        }

        @Override
        public Progress clone() {
            // Copies the totals only; the per-part baselines live in the static map.
            Progress progress = new Progress(_section, _totalBytes);
            progress._bytesDownloaded = _bytesDownloaded;
            progress._bytesValidated = _bytesValidated;
            progress._bytesExtracted = _bytesExtracted;
            return progress;
        }
    }

    /**
     * Orders the download queue. The prioritized article comes first, then higher DownloadPriority
     * ordinal, then OtherFolioPart before other parts at equal priority. Articles at the same
     * level rank by index around the prioritized article's index: that index first, later indices
     * ascending, then earlier ones descending. Example: prioritized index 5 and indices 3, 4, 5,
     * 6, 8 give 5, 6, 8, 4, 3. With no prioritized article the reference index is 0.
     */
    private final class FolioPartComparator implements Comparator<FolioPart<?>> {
        @Override
        public int compare(FolioPart<?> lhs, FolioPart<?> rhs) {
            int result = 0;
            if (lhs != rhs) {
                // Nulls sort last.
                if (lhs == null) {
                    result = 1;
                } else if (rhs == null) {
                    result = -1;
                } else if (lhs == _prioritizedArticle) {
                    result = -1;
                } else if (rhs == _prioritizedArticle) {
                    result = 1;
                } else {
                    DownloadPriority outerLHS = lhs.getDownloadPriority();
                    DownloadPriority outerRHS = rhs.getDownloadPriority();
                    if (outerLHS.ordinal() > outerRHS.ordinal()) {
                        result = -1;
                    } else if (outerLHS.ordinal() < outerRHS.ordinal()) {
                        result = 1;
                    } else if (lhs instanceof OtherFolioPart && !(rhs instanceof OtherFolioPart)) {
                        result = -1;
                    } else if (!(lhs instanceof OtherFolioPart) && rhs instanceof OtherFolioPart) {
                        result = 1;
                    } else if (lhs instanceof OtherFolioPart && rhs instanceof OtherFolioPart) {
                    }// both are OtherFolioParts, treat them as equal
                    else {
                        // they are both at the same download priority level
                        int prioritizedIndex = 0;
                        if (_prioritizedArticle != null) {
                            prioritizedIndex = _prioritizedArticle.getIndex();
                        }
                        // Non-article parts take Integer.MAX_VALUE as their index. They therefore
                        // rank after articles at or past the reference index, but before articles
                        // below it.
                        int lhsIndex = Integer.MAX_VALUE; // make sure others
                        // are dl'd last
                        if (lhs instanceof Article) {
                            lhsIndex = ((Article)lhs).getIndex();
                        }
                        int rhsIndex = Integer.MAX_VALUE; // make sure others
                        // are dl'd last
                        if (rhs instanceof Article) {
                            rhsIndex = ((Article)rhs).getIndex();
                        }
                        if (lhsIndex == prioritizedIndex) {
                            result = -1;
                        } else if (rhsIndex == prioritizedIndex) {
                            result = 1;
                        } else if (lhsIndex >= prioritizedIndex && rhsIndex < prioritizedIndex) {// lhs at or after the prioritized index, rhs before it: lhs first
                            result = -1;
                        } else if (rhsIndex >= prioritizedIndex && lhsIndex < prioritizedIndex) {// rhs at or after the prioritized index, lhs before it: rhs first
                            result = 1;
                        } else if (lhsIndex > prioritizedIndex && rhsIndex > prioritizedIndex) {
                            // they are both to the right of prioritized article
                            if (lhsIndex < rhsIndex) {
                                result = -1;
                            } else if (rhsIndex < lhsIndex) {
                                result = 1;
                            }
                        } else if (lhsIndex < prioritizedIndex && rhsIndex < prioritizedIndex) {
                            // they are both to the left of prioritized article
                            if (lhsIndex > rhsIndex) {
                                result = -1;
                            } else if (rhsIndex > lhsIndex) {
                                result = 1;
                            }
                        }
                    }
                }
            }
            return result;
        }
    }
}
