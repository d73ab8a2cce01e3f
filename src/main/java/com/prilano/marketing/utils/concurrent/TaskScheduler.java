package com.prilano.marketing.utils.concurrent;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

/**
 * This class is responsible for managing a set of tasks, where only N can be running at a
 * given time.
 */
public class TaskScheduler {

    /**
     * Tasks handed to the executor and not yet complete; its size is what limits concurrency to
     * _maxSimultaneousTasks.
     */
    private final Set<Runnable> _runningTasks = new LinkedHashSet<Runnable>();
    private final Executor _executor;
    private final BlockingQueue<Runnable> _queue;
    private final int _maxSimultaneousTasks;
    private boolean _isPaused = false;
    /**
     * Lets cancel reach the future of a running task; entries are removed when that task
     * completes.
     */
    private Map<Runnable, ListenableFuture<Void>> _taskToWrapper = new LinkedHashMap<Runnable, ListenableFuture<Void>>();

    TaskScheduler(Executor executor, BlockingQueue<Runnable> queue, int maxSimultaneousTasks) {
        // A limit of zero would leave every task in the queue forever.
        if (maxSimultaneousTasks < 1) {
            throw new IllegalArgumentException("Must be able to run at least 1 task!");
        }

        _executor = executor;
        _queue = queue;
        _maxSimultaneousTasks = maxSimultaneousTasks;
    }

    /**
     * Main entry point to schedule a task to run. If there is room in the scheduler, the task will be
     * immediately scheduled to run (unless paused), otherwise, it will be queued up.
     * 
     * It's important to note that when the task "runs", it may only be scheduled to run, the {@link Executor}
     * may not actually execute it immediately.
     */
    public synchronized void schedule(Runnable task) {
        if (hasCapacityToRun() && !_isPaused) {
            ListenableFutureTask<Void> wrapped = wrap(task);
            // Both entries are recorded before execute, because a same-thread executor could
            // finish the task and run onTaskComplete before they exist.
            _taskToWrapper.put(task, wrapped);
            _runningTasks.add(task);
            _executor.execute(wrapped);
        } else {
            // Waits here until a running task completes or resume is called; add throws
            // IllegalStateException if a bounded queue is full.
            _queue.add(task);
        }
    }

    /**
     * Resumes execution of tasks. This DOES NOT resubmit paused tasks to the {@link Executor}, but
     * rather schedules queued runnables until no slot is free.
     */
    public synchronized void resume() {
        if (_isPaused) {
            _isPaused = false;
            while (!_isPaused && hasCapacityToRun() && !_queue.isEmpty()) {
                runNextTask();
            }
        }
    }

    /**
     * Pauses execution of tasks. Does NOT cancel currently running tasks, but scheduling will not
     * continue until resume is called.
     */
    public synchronized void pause() {
        _isPaused = true;
    }

    /**
     * Returns whether scheduling of tasks is paused.
     */
    public synchronized boolean isPaused() {
        return _isPaused;
    }

    /**
     * Cancels this task if it is running, which will trigger an interrupt if it has already started.
     * Tasks still waiting in the queue are not affected.
     */
    public synchronized void cancel(Runnable task) {
        ListenableFuture<Void> future = _taskToWrapper.get(task);
        if (future != null) {
            // Interrupts the worker if it has started; the completion listener then frees the slot
            // and starts the next queued task.
            future.cancel(true);
        }
    }

    /**
     * Cancels all tasks that are currently queued and running. Task could still be executed
     * if already running.
     */
    public synchronized void cancelAll() {
        // Clearing the queue first means the completion listeners fired below find nothing to
        // start.
        _queue.clear();
        for (Iterator<Runnable> iterator = _runningTasks.iterator();iterator.hasNext();) {
            ListenableFuture<Void> future = _taskToWrapper.get(iterator.next());
            // Removed before cancel, so the listener's own remove is a no-op and the set is not
            // changed mid-iteration.
            iterator.remove();
            future.cancel(true);
        }
    }

    synchronized Set<Runnable> getRunningTasks() {
        // A copy, so callers can iterate it without holding the scheduler lock.
        return new LinkedHashSet<Runnable>(_runningTasks);
    }

    synchronized boolean hasCapacityToRun() {
        return (_runningTasks.size() < _maxSimultaneousTasks);
    }

    /**
     * Notifies the {@link TaskScheduler} that this task has finished, and thus a slot in the
     * queue is open
     */
    private synchronized void onTaskComplete(Runnable task) {
        // Runs on whichever thread completed or cancelled the future.
        _taskToWrapper.remove(task);
        _runningTasks.remove(task);
        runNextTask();
    }

    private synchronized ListenableFutureTask<Void> wrap(final Runnable task) {
        // The null result means the future only signals completion.
        ListenableFutureTask<Void> runnable = ListenableFutureTask.create(task, null);
        // Fires on success, failure and cancellation alike, so a slot is always released.
        runnable.addListener(new Runnable() {
            public void run() {
                onTaskComplete(task);
            }
        }, MoreExecutors.directExecutor());

        return runnable;
    }

    private synchronized void runNextTask() {
        // While paused the queue is left intact; resume calls this again.
        if (!_isPaused) {
            Runnable nextTask = _queue.poll();
            if (nextTask != null) {
                schedule(nextTask);
            }
        }
    }

}
