/*
 * Prefetches previews for a folio list in the background, first in one orientation and then in the
 * other, skipping any already cached. A run is a chain of tasks: start trims the cache, then each
 * step finds the next uncached descriptor, asks the FolioPreviewProvider to load it, caches the
 * loaded bitmap and schedules the next search. The iterator, current orientation and
 * other-orientation flag are shared state guarded by the instance lock. cancel only sets a flag
 * that stops the next scheduling step; the done signal fires when a task or load request reports
 * cancellation, or when no uncached descriptor remains.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Task which executes a pre-cache in the background. Previews already in the cache are skipped.
 */
class PreviewPrefetcher {
    // Cache which we're fetching previews for.
    private final PreviewCache _cache;

    // Provider of previews.
    private final FolioPreviewProvider _previewProvider;

    // Priority generator.
    private final PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;

    // Widths in pixels of the portrait and landscape previews to cache.
    private final int _portraitWidth;
    /**
     * A width of zero or less makes hasNextDescriptor skip that orientation; a landscape width of
     * 0 means only portrait previews are fetched.
     */
    private final int _landscapeWidth;

    /**
     * Dispatched with a null payload once the chain stops.
     */
    private final SignalFactory.SignalImpl<Void> _doneSignal;

    // The list of Folios whose previews we cache.
    private final Collection<Folio> _foliosToCache;

    // Orientation of the previews we're currently fetching.
    private Orientation _currentOrientationToFetch;
    // The other orientation which we'll cache for all previews, if we haven't done
    // so yet.
    private boolean _shouldCacheOtherOrientation;

    /**
     * Replaced with a fresh iterator over the same collection when the orientation switches.
     */
    private Iterator<Folio> _folioIterator;

    /**
     * Volatile because cancel is not synchronized, so schedulers on other threads still see the
     * new value.
     */
    private volatile boolean _cancelled = false;

    BackgroundExecutor _executor;

    /**
     * Constructor
     */
    PreviewPrefetcher(PreviewCache cache,
                      FolioPreviewProvider previewProvider,
                      PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator,
                      int portraitWidth,
                      int landscapeWidth,
                      List<Folio> allFolios,
                      Orientation orientationToFetch,
                      SignalFactory signalFactory,
                      BackgroundExecutor executor) {
        _cache = cache;
        _previewProvider = previewProvider;
        _loadPriorityGenerator = loadPriorityGenerator;
        _portraitWidth = portraitWidth;
        _landscapeWidth = landscapeWidth;
        _foliosToCache = allFolios;
        _currentOrientationToFetch = orientationToFetch;
        _doneSignal = signalFactory.createSignal();
        _executor = executor;

        // The other orientation is still pending at the start; switchToOtherOrientation clears
        // this, so it flips at most once per run.
        _shouldCacheOtherOrientation = true;
        _folioIterator = allFolios.iterator();
    }

    public synchronized void start() {
        // Once cancelled, the prefetcher cannot be started again.
        if (_cancelled) {
            throw new IllegalStateException("Cannot restart a stopped prefetcher!");
        }
        Callable<Void> nextCallable = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Previews for folios no longer in the list are dropped before any new ones are
                // fetched.
                _cache.trimCache(_foliosToCache);
                return null;
            }
        };

        FutureTask<Void> futureTask = new FutureTask<Void>(nextCallable) {
            @Override
            protected void done() {
                super.done();
                // FutureTask calls done also when call throws, so a failed trim still goes on to
                // fetching.
                if (!isCancelled()) {
                    scheduleGetNextPreviewTask();
                } else {
                    _doneSignal.dispatch(null);
                }
            }
        };
        _executor.execute(futureTask);
    }

    public void cancel() {
        _cancelled = true;
    }

    /**
     * Handles preview loading task completion event.
     */
    private final Signal.Handler<FolioPreviewProvider.RequestFuture> _loadDoneHandler = new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
        @Override
        public void onDispatch(FolioPreviewProvider.RequestFuture result) {
            // The handler detaches itself, since scheduleLoadTask adds it to every request.
            result.getDoneSignal().remove(this);
            if (!result.isCancelled()) {
                RefCountedBitmap previewBitmap = null;
                try {
                    previewBitmap = result.get();
                } catch (InterruptedException e) {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, e, "Precaching [%s] failed due to interruption.", result.getDescriptor());
                } catch (ExecutionException e) {
                    DpsLog.d(DpsLogCategory.PREVIEW_IMAGES, e, "Precaching [%s] failed due to an error.", result.getDescriptor());
                }
                // A failed load or a null bitmap skips this preview; the iterator has already
                // moved past it, so it is not retried in this run.
                if (previewBitmap == null) {
                    scheduleGetNextPreviewTask();
                } else {
                    scheduleCacheTask(previewBitmap, result.getDescriptor());
                }
            } else {
                _doneSignal.dispatch(null);
            }
        }
    };

    /**
     * @return True if there is another descriptor to process.
     */
    private synchronized boolean hasNextDescriptor() {
        // Example: with three folios, portrait current and the iterator exhausted, this stays true
        // while the landscape pass is pending and the landscape width is above zero.
        return (_folioIterator.hasNext() && getCurrentWidth() > 0)
                || (_shouldCacheOtherOrientation && !_foliosToCache.isEmpty() && getOtherWidth() > 0);
    }

    /**
     * @return Next descriptor to process, change in the orientation is part of this method.
     */
    private synchronized PreviewDescriptor getNextDescriptor() {
        PreviewDescriptor nextDescriptor;
        if (_folioIterator.hasNext() && getCurrentWidth() > 0) {
            nextDescriptor = new PreviewDescriptor(_folioIterator.next(), _currentOrientationToFetch, getCurrentWidth());
        } else if (_shouldCacheOtherOrientation && !_foliosToCache.isEmpty() && getOtherWidth() > 0) {
            // Recursion is at most one level deep because the switch clears the flag, so the
            // second call either uses the fresh iterator or returns null.
            switchToOtherOrientation();
            nextDescriptor = getNextDescriptor();
        } else {
            nextDescriptor = null;
        }
        return nextDescriptor;
    }

    /**
     * Sends out a task which gets the next preview to fetch and then fetches it in a background thread.
     */
    private synchronized void scheduleGetNextPreviewTask() {
        // After cancel nothing is scheduled, and the done signal is not dispatched on this path.
        if (!_cancelled) {
            Callable<PreviewDescriptor> nextCallable =
                    new Callable<PreviewDescriptor>() {
                        @Override
                        public PreviewDescriptor call() throws Exception {
                            PreviewDescriptor nextDescriptor = null;
                            // Runs on an executor thread; each check and fetch takes the instance
                            // lock separately, and cached descriptors are consumed and skipped.
                            while (hasNextDescriptor()) {
                                // Thread.interrupted clears the flag; breaking here leaves null,
                                // which ends the run through the done signal.
                                if (Thread.interrupted()) {
                                    break;
                                }
                                PreviewDescriptor descriptor = getNextDescriptor();
                                if (!_cache.isCached(descriptor)) {
                                    nextDescriptor = descriptor;
                                    break;
                                }
                            }
                            return nextDescriptor;
                        }
                    };
            FutureTask<PreviewDescriptor> futureTask = new FutureTask<PreviewDescriptor>(nextCallable) {
                @Override
                protected void done() {
                    super.done();
                    synchronized (PreviewPrefetcher.this) {
                        if (!isCancelled()) {
                            PreviewDescriptor result = null;
                            try {
                                result = get();
                            } catch (Exception e) {
                                // A failed search leaves result null, so the done signal is
                                // dispatched below.
                                DpsLog.wtf(DpsLogCategory.PREVIEW_IMAGES, e, "Exception while getting next descriptor! Precaching will stop prematurely.");
                            }
                            if (result != null) {
                                scheduleLoadTask(result);
                            } else {
                                _doneSignal.dispatch(null);
                            }
                        } else {
                            _doneSignal.dispatch(null);
                        }
                    }
                }
            };
            _executor.execute(futureTask);
        }
    }

    /**
     * Sends off a task to load the preview associated with the provided PreviewDescriptor.
     *
     * @param nextDescriptor Descriptor of the preview we want to fetch.
     */
    private synchronized void scheduleLoadTask(PreviewDescriptor nextDescriptor) {
        if (!_cancelled) {
            // Each load gets a fresh priority whose tiebreaker comes from a shared counter, so
            // later loads of the same reason compare as lower priority.
            FolioPreviewProvider.RequestFuture requestFuture = _previewProvider.getPreviewFuture(nextDescriptor, _loadPriorityGenerator.getNext());
            // The completion handler is attached before the request is submitted.
            requestFuture.getDoneSignal().add(_loadDoneHandler);
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Preview Prefetcher] [%s] Scheduling prefetch.", android.os.Process.myTid(), nextDescriptor);
            _previewProvider.submit(requestFuture);
        }
    }

    /**
     * Sends off a task which caches the provided bitmap.
     */
    private synchronized void scheduleCacheTask(final RefCountedBitmap bitmap, final PreviewDescriptor descriptor) {
        if (!_cancelled) {
            // The extra reference keeps the bitmap alive until the cache task finishes;
            // cachePreview retains its own copy when it stores it.
            bitmap.retain();
            Callable<Void> nextCallable =
                    new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            _cache.cachePreview(bitmap, descriptor);
                            return null;
                        }
                    };
            FutureTask<Void> futureTask = new FutureTask<Void>(nextCallable) {
                @Override
                protected void done() {
                    super.done();
                    // Released in done, so the retain is balanced whether caching succeeded, threw
                    // or was cancelled.
                    bitmap.release();
                    if (!isCancelled()) {
                        scheduleGetNextPreviewTask();
                    } else {
                        _doneSignal.dispatch(null);
                    }
                }
            };
            _executor.execute(futureTask);
        }
    }

    private int getCurrentWidth() {
        return (_currentOrientationToFetch == Orientation.PORTRAIT) ? _portraitWidth : _landscapeWidth;
    }

    private int getOtherWidth() {
        return (_currentOrientationToFetch == Orientation.PORTRAIT) ? _landscapeWidth : _portraitWidth;
    }

    private void switchToOtherOrientation() {
        if (!_shouldCacheOtherOrientation) {
            throw new IllegalStateException("Should not cache other orientation!");
        }
        // Flips between PORTRAIT and LANDSCAPE; any other current value becomes PORTRAIT.
        _currentOrientationToFetch = (_currentOrientationToFetch == Orientation.PORTRAIT) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        // The second pass walks the full folio list again, and cached previews are skipped by the
        // search task.
        _folioIterator = _foliosToCache.iterator();
        _shouldCacheOtherOrientation = false;
    }

}
