package com.prilano.marketing.library.preview;

import android.os.Process;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.PrioritizedTaskScheduler;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles the retrieval of a bitmap over the cache hierarchy {memory cache, disk, remote } and
 * holds references to all requester {@link FolioPreviewProvider.RequestFuture} objects.
 */
class RequestFulfiller {

    /**
     * Result bundle containing the final {@link RefCountedBitmap} and this fulfiller.
     */
    public static class Result {

        public final RequestFulfiller fulfiller;
        /**
         * Null when every load fails or every request was removed before completion.
         */
        public final RefCountedBitmap previewBitmap;

        Result(RequestFulfiller fulfiller, RefCountedBitmap previewBitmap) {
            this.fulfiller = fulfiller;
            this.previewBitmap = previewBitmap;
        }
    }

    /**
     * The states for the fulfiller to iterate through.
     */
    private static enum State {
        /** Initial state. */
        INITIALIZED,
        /** Loading the resource from the disk cache. */
        LOADING_FROM_DISK,
        /** Loading the resource from a remote location. */
        LOADING_REMOTE_RESOURCE,
        /** Work complete. */
        DONE
    }

    /** The current state. */
    private State _state = State.INITIALIZED;

    /** The {@link FolioPreviewProvider.RequestFuture} objects that requested this bitmap. */
    private final Set<FolioPreviewProvider.RequestFuture> _requestFutures = new LinkedHashSet<FolioPreviewProvider.RequestFuture>();

    /** Interface to a queue that can differentiate between high priority and low priority requests. */
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _diskLoadScheduler;
    /**
     * Disk and remote loads use separate queues, chosen from the state in updateCurrentLoadTask.
     */
    private final PrioritizedTaskScheduler<PreviewLoadPriority> _remoteLoadScheduler;

    /** Cache instances to load the preview from. */
    private final PreviewCache _memoryCache;
    private final PreviewCache _diskCache;

    /** The remote {@link PreviewProvider} responsible for fetching the preview. */
    private final PreviewProvider _remoteProvider;

    /** A {@link Signal} dispatched when the work is done. */
    private final SignalFactory.SignalImpl<Result> _doneSignal;

    /** Descriptor representing this request. */
    private final PreviewDescriptor _descriptor;

    /** Currently running task for this request. */
    private FutureTask<RefCountedBitmap> _currentTask = null;

    /**
     * No work starts here. Loading begins when the first request future is added.
     */
    public RequestFulfiller(PreviewDescriptor descriptor,
                            PreviewCache memoryCache, PreviewCache diskCache, PreviewProvider remoteProvider,
                            PrioritizedTaskScheduler<PreviewLoadPriority> diskLoadScheduler,
                            PrioritizedTaskScheduler<PreviewLoadPriority> remoteLoadScheduler,
                            SignalFactory signalFactory) {
        _descriptor = descriptor;
        _memoryCache = memoryCache;
        _diskCache = diskCache;
        _remoteProvider = remoteProvider;
        _diskLoadScheduler = diskLoadScheduler;
        _remoteLoadScheduler = remoteLoadScheduler;
        _doneSignal = signalFactory.createSignal();
    }

    /**
     * Adds a {@link com.prilano.marketing.library.preview.FolioPreviewProvider.RequestFuture} to the fulfiller and
     * handles the priority-preemption logic.
     */
    public synchronized boolean addRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
        boolean added;
        // Taken before the add, so the new request is compared with the set as it was. A smaller
        // compareTo value means a higher priority, matching getHighestRequestPriority.
        PreviewLoadPriority previousHighestPriority = getHighestRequestPriority();
        // Returns false once DONE or when the future is already registered; nothing is scheduled
        // for it.
        if (_state != State.DONE && _requestFutures.add(requestFuture)) {
            added = true;
            // Only the first request starts work. Later ones can only raise the priority of the
            // running load.
            if (_requestFutures.size() == 1) {
                // Just added the first request for this descriptor.
                beginWork();
            } else if (previousHighestPriority != null && requestFuture.getPriority().compareTo(previousHighestPriority) < 0) {
                // Already working on it, but the new request is higher priority
                // than the current operation.  Must preempt current operation.
                updateCurrentLoadTask();
            }
        } else {
            // Already done or already in _requestFutures, so nothing to update.
            added = false;
        }
        return added;
    }

    /**
     * Removes a {@link com.prilano.marketing.library.preview.FolioPreviewProvider.RequestFuture} from the fulfiller.
     */
    public void removeRequestFuture(FolioPreviewProvider.RequestFuture requestFuture) {
        synchronized (this) {
            if (_state != State.DONE) {
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[Request Context] [%s] Removing future.", _descriptor, requestFuture.getPriority().toString());
                if (_requestFutures.remove(requestFuture)) {
                    // Removed from list, so check if the new list's priority is different.
                    PreviewLoadPriority newPriority = getHighestRequestPriority();
                    if (newPriority == null) {
                        // The last request was removed, so the work ends with a null bitmap and
                        // the done signal still fires.
                        if (_requestFutures.size() == 0) {
                            handleCompletion(null);
                        } else {
                            throw new IllegalStateException("Couldn't find next priority, yet there are outstanding requests!");
                        }
                    } else if (requestFuture.getPriority().compareTo(newPriority) < 0) {
                        // The removed request had a higher priority than any remaining one,
                        // so reschedule with the new priority.
                        updateCurrentLoadTask();
                    }
                }
            }
        }
    }

    public PreviewDescriptor getDescriptor() {
        return _descriptor;
    }

    public Signal<Result> getDoneSignal() {
        return _doneSignal;
    }

    private synchronized PreviewLoadPriority getHighestRequestPriority() {
        PreviewLoadPriority highestPriority = null;
        for (FolioPreviewProvider.RequestFuture future : _requestFutures) {
            PreviewLoadPriority priority = future.getPriority();
            // Keeps the smallest priority by compareTo, which this class treats as the highest.
            // The result is null only when there are no requests.
            highestPriority = (highestPriority == null || priority.compareTo(highestPriority) < 0) ? priority : highestPriority;
        }
        return highestPriority;
    }

    private synchronized void beginWork() {
        // Prevents a second load from starting if work is already in progress.
        if (_currentTask == null) {
            // Always check the memory cache first for a synchronous answer.
            RefCountedBitmap memoryCacheBitmap = null;
            try {
                memoryCacheBitmap = _memoryCache.getPreview(_descriptor);
            } catch (InterruptedException e) {
                // This should never happen.
                DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e, "Retrieval from the memory cache isn't expected to be interruptable!");
            }

            // A memory hit completes synchronously within the first addRequestFuture call, going
            // straight from INITIALIZED to DONE.
            if (memoryCacheBitmap != null) {
                DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Loaded from memory cache.", Process.myTid(), _descriptor);
                // Pre-emptively retain to make sure the call to handleCompletion doesn't
                // kill this bitmap before it's consumed downstream.
                memoryCacheBitmap.retain();
                handleCompletion(memoryCacheBitmap);
            } else {
                // Not a synchronous answer, so dispatch async work starting with the disk cache.
                _state = State.LOADING_FROM_DISK;
                updateCurrentLoadTask();
            }
        }
    }

    /**
     * Schedules a new load for the current state at the current highest priority and cancels any
     * previous task. Valid only in LOADING_FROM_DISK or LOADING_REMOTE_RESOURCE.
     */
    private synchronized void updateCurrentLoadTask() {

        final PreviewProvider provider;
        final PrioritizedTaskScheduler<PreviewLoadPriority> scheduler;

        // Determine which provider and queue to use based on state.
        if (_state == State.LOADING_FROM_DISK) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to load from disk.", Process.myTid(), _descriptor);
            provider = _diskCache;
            scheduler = _diskLoadScheduler;
        } else if (_state == State.LOADING_REMOTE_RESOURCE) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Updating task to remote load.", Process.myTid(), _descriptor);
            provider = _remoteProvider;
            scheduler = _remoteLoadScheduler;
        } else {
            throw new IllegalStateException("Unexpected call to updateCurrentLoadTask.");
        }

        // Set up an intermediate value
        final AtomicReference<RefCountedBitmap> bitmapHolder = new AtomicReference<RefCountedBitmap>(null);

        // Set up the task to access the provider and generate a response.
        final ListenableFutureTask<RefCountedBitmap> task = ListenableFutureTask.create(new Callable<RefCountedBitmap>() {
            @Override
            public RefCountedBitmap call() throws Exception {
                bitmapHolder.set(provider.getPreview(_descriptor));
                return bitmapHolder.get();
            }
        });

        // After the processing occurs on the background thread, handle the output depending on the cancelled state, failure or
        // success.
        task.addListener(new Runnable() {

            @Override
            public void run() {
                synchronized (RequestFulfiller.this) {
                    // A cancelled task that updateCurrentLoadTask has already replaced is ignored
                    // here. Only the current task may reschedule or complete.
                    if (task.isCancelled()) {
                        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task [%s] about to be cancelled.",
                                Process.myTid(), _descriptor, System.identityHashCode(this));
                        if (_currentTask == task) {
                            // The current operation was canceled
                            if (_requestFutures.size() > 0) {
                                // Higher priority must have preempted.  Cancelled in favour of
                                // the higher priority task.
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted but futures still exist.",
                                        Process.myTid(), _descriptor);
                                updateCurrentLoadTask();
                            } else {
                                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task preempted and no more futures.",
                                        Process.myTid(), _descriptor);
                                handleCompletion(null);
                            }
                        }
                    } else {
                        if (_currentTask != task) {
                            // Replaced by a newer task; only the current task may complete.
                            return;
                        }
                        // Processing finished without cancellation.
                        RefCountedBitmap output = null;
                        try {
                            // Any failure leaves output null. get() wraps failures in
                            // ExecutionException, so an interrupt is recognised through the cause.
                            output = task.get();
                        } catch (Exception e) {
                            // An interrupted remote load that wasn't cancelled is retried while
                            // requests are still outstanding.
                            if (e.getCause() instanceof InterruptedException) {
                                // Note that the task had a non-cancelled InterruptedException.
                                if (!task.isCancelled()
                                        && _state == State.LOADING_REMOTE_RESOURCE
                                        && _requestFutures.size() > 0) {
                                    // Only remote loads retry on interrupt, and only while
                                    // requests remain. An interrupted disk load falls through to
                                    // the remote load below.
                                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Task interrupted but not cancelled: Retry load task.",
                                            Process.myTid(), _descriptor);
                                    updateCurrentLoadTask();
                                    return;
                                }
                            }
                        }
                        // A null or failed disk load moves on to the remote provider. A null or
                        // failed remote load completes every request with null.
                        if (output != null || _state != State.LOADING_FROM_DISK) {
                            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Load task finished with bitmap [%s] in state [%s]",
                                    Process.myTid(), _descriptor, System.identityHashCode(output), _state);
                            handleCompletion(output);
                        } else {
                            // Disk load failed.  Try again with the remote resource.
                            _state = State.LOADING_REMOTE_RESOURCE;
                            updateCurrentLoadTask();
                        }
                    }
                }
            }
        }, MoreExecutors.directExecutor());

        // Recomputed each time, so a preempting or retried task runs at the priority of the
        // requests still present.
        PreviewLoadPriority priority = getHighestRequestPriority();
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Starting task [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));
        scheduler.schedule(task, priority);
        // _currentTask is switched before the old task is cancelled. The cancelled task's listener
        // runs synchronously inside cancel(), sees it is no longer current and does nothing,
        // instead of rescheduling or completing.
        FutureTask<RefCountedBitmap> oldTask = _currentTask;
        _currentTask = task;
        DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Current task now [%s]", Process.myTid(), _descriptor, System.identityHashCode(task));

        // Cancel the previous task after the new one has been set.
        if (oldTask != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cancelling task [%s]", Process.myTid(), _descriptor, System.identityHashCode(oldTask));
            oldTask.cancel(true);
        }
    }

    /**
     * DONE is set first, so later add and remove calls become no-ops. Every future receives the
     * same bitmap, which may be null.
     */
    private synchronized void handleCompletion(RefCountedBitmap bitmap) {
        _state = State.DONE;
        // Pass the results to the futures.
        for (FolioPreviewProvider.RequestFuture request : _requestFutures) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                    "[%s] [Request Context] [%s] Setting bitmap [%s] on future [%s].",
                    Process.myTid(), _descriptor, System.identityHashCode(bitmap), System.identityHashCode(request));
            request.setFinalResult(bitmap);
        }

        Result result = new Result(this, bitmap);
        _doneSignal.dispatch(result);
        // Released only after the futures and the done-signal handlers have received the bitmap.
        // For a memory-cache hit this balances the retain in beginWork.
        if (bitmap != null) {
            bitmap.release();
        }
        cleanUp();
    }

    /**
     * Drops all requests and cancels any task still pending. Cancelling a finished task has no
     * effect.
     */
    private synchronized void cleanUp() {
        // Remove all references to request.
        _requestFutures.clear();
        if (_currentTask != null) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Request Context] [%s] Cleaning up current task [%s]",
                    Process.myTid(), _descriptor, System.identityHashCode(_currentTask));
            FutureTask<RefCountedBitmap> task = _currentTask;
            _currentTask = null;
            task.cancel(true);
        }
    }

}
