/*
 * Runs overlay action Runnables on an Executor, with at most a fixed number running at once, and
 * parks the rest in a FIFO queue. Each started task is wrapped in a ListenableFutureTask whose
 * completion listener removes it from the running structures and starts the next queued task, so
 * finishing or cancelling a task is what frees its slot. Every task carries a binding id and an
 * event type, and the cancel methods match on these. All state changes are synchronized on the
 * scheduler.
 */
package com.prilano.marketing.content.overlays.binding;

import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

class OverlayActionTaskScheduler {

    private final Executor _executor;

    private final int _maxSimultaneousTasks;

    private final BlockingQueue<QueuedRunnable> _queue = new LinkedBlockingQueue<>();

    /**
     * Runnables currently handed to the executor; its size is the occupancy that hasCapacityToRun
     * compares with the limit.
     */
    private final Set<Runnable> _runningTasks = new LinkedHashSet<>();

    private boolean _isPaused = false;

    private Map<Runnable, Wrapper> _runnableToWrapper = new LinkedHashMap<Runnable, Wrapper>();

    public OverlayActionTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        // A limit below one would leave every task queued forever, so it is rejected.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }
        this._executor = executor;
        this._maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * The task is recorded as running before execute, so that a task finishing before execute
     * returns is still removed by its listener and not left counted as running. With a limit of 2
     * and two tasks running, a third call queues the task.
     */
    public synchronized void schedule(final Runnable task, final String id, OnEventOverlayBinding.Type type) {
        if (hasCapacityToRun() && !_isPaused) {
            final Wrapper wrapper = wrap(task, id, type);
            _runnableToWrapper.put(task, wrapper);
            _runningTasks.add(task);
            _executor.execute(wrapper.task);
        } else {
            if (!_queue.offer(new QueuedRunnable(task, id, type))) {
                DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Failed to schedule runnable for '%s'", id);
            }
        }
    }

    /**
     * Queued entries are dropped first, so the runNextTask call made by each cancelled future's
     * listener cannot start one of them. Running matches are only unlinked during the loop and are
     * cancelled afterwards. Cancelling runs the listener on this thread, and the listener removes
     * from _runningTasks, which would break the live iterator.
     */
    public synchronized void cancelTasksById(final String id) {
        for (final Iterator<QueuedRunnable> queueIt = _queue.iterator(); queueIt
                .hasNext();) {
            final QueuedRunnable queued = queueIt.next();
            if (queued.id.equals(id)) {
                queueIt.remove();
            }
        }
        final List<Wrapper> toCancel = new ArrayList<>();
        for (final Iterator<Runnable> taskIt = _runningTasks.iterator(); taskIt
                .hasNext();) {
            final Runnable task = taskIt.next();
            final Wrapper wrapper = _runnableToWrapper.get(task);

            if (wrapper != null && wrapper.id.equals(id)) {
                _runnableToWrapper.remove(task);
                taskIt.remove();
                toCancel.add(wrapper);
            }
        }
        for (final Wrapper wrapper : toCancel) {
            wrapper.cancel();
        }
    }

    /**
     * Uses the same two-phase removal as cancelTasksById, but an entry must also have the same
     * event type to match.
     */
    public synchronized void cancelTasksByIdAndEventType(final String id, OnEventOverlayBinding.Type eventType) {
        for (final Iterator<QueuedRunnable> queueIt = _queue.iterator(); queueIt
                .hasNext();) {
            final QueuedRunnable queued = queueIt.next();
            if (queued.id.equals(id) && queued.event == eventType) {
                queueIt.remove();
            }
        }
        final List<Wrapper> toCancel = new ArrayList<>();
        for (final Iterator<Runnable> taskIt = _runningTasks.iterator(); taskIt
                .hasNext();) {
            final Runnable task = taskIt.next();
            final Wrapper wrapper = _runnableToWrapper.get(task);

            if (wrapper != null && wrapper.id.equals(id) && wrapper.event == eventType) {
                _runnableToWrapper.remove(task);
                taskIt.remove();
                toCancel.add(wrapper);
            }
        }
        for (final Wrapper wrapper : toCancel) {
            wrapper.cancel();
        }
    }

    /**
     * The queue is cleared first, so the listeners' runNextTask finds nothing to start. Each task
     * leaves the set through the iterator before its future is cancelled, so the listener's own
     * remove call finds nothing and does not change the set during iteration.
     */
    public synchronized void cancelAll() {
        _queue.clear();
        for (final Iterator<Runnable> taskIt = _runningTasks.iterator(); taskIt
                .hasNext();) {
            final Runnable task = taskIt.next();
            final Wrapper wrapper = _runnableToWrapper.get(task);
            taskIt.remove();
            if (wrapper != null) {
                wrapper.cancel();
            }
        }
        _runnableToWrapper.clear();
    }

    private synchronized boolean hasCapacityToRun() {
        return _runningTasks.size() < _maxSimultaneousTasks;
    }

    private synchronized void onTaskComplete(Runnable task, String id) {
        _runnableToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized Wrapper wrap(final Runnable task, final String id,
            final OnEventOverlayBinding.Type type) {
        // Null result: the listener only logs a failure and frees the slot. With sameThreadExecutor
        // the listener runs on whichever thread completes the future: the worker, or the thread
        // calling cancel.
        final ListenableFutureTask<Void> future = ListenableFutureTask.create(task, null);
        future.addListener(new Runnable() {

            @Override
            public void run() {
                // A cancelled future is skipped because get would throw. Otherwise the future is
                // already done, so get returns without blocking. Any exception thrown by the task
                // body, including a CancellationException raised inside it, arrives wrapped in
                // ExecutionException and is logged.
                if (!future.isCancelled()) {
                    try {
                        future.get();
                    } catch (ExecutionException e) {
                        DpsLog.e(DpsLogCategory.OVERLAYS, "Bindings - Overlay action for '%s' failed: %s", id, e.getCause());
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                // This runs after success, failure or cancellation alike, so a completed task
                // always gives back its slot.
                onTaskComplete(task, id);
            }

        }, MoreExecutors.directExecutor());
        return new Wrapper(future, id, type);
    }

    private synchronized void runNextTask() {
        if (!_isPaused) {
            // Only one entry is taken. Schedule then runs it, or puts it back at the tail if no
            // slot is free.
            QueuedRunnable next = _queue.poll();
            if (next != null) {
                schedule(next.runnable, next.id, next.event);
            }
        }
    }

    private static final class Wrapper {

        final ListenableFutureTask<Void> task;
        final String id;
        final OnEventOverlayBinding.Type event;

        Wrapper(ListenableFutureTask<Void> task, String id, OnEventOverlayBinding.Type event) {
            this.task = task;
            this.id = id;
            this.event = event;
        }

        void cancel() {
            // Passing true interrupts a running task. The action tasks turn that interrupt into
            // CancellationException, which ends their sleeps, waits and loops.
            task.cancel(true);
        }

    }

    private static final class QueuedRunnable {

        final Runnable runnable;
        final String id;
        final OnEventOverlayBinding.Type event;

        QueuedRunnable(Runnable runnable, String id, OnEventOverlayBinding.Type event) {
            this.runnable = runnable;
            this.id = id;
            this.event = event;
        }

    }

}
