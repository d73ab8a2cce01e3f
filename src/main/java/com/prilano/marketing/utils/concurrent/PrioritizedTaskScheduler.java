package com.prilano.marketing.utils.concurrent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A {@link TaskScheduler} whose waiting tasks run in priority order: the smallest priority by
 * compareTo runs first, and a null priority runs last. Scheduling a task again with a new priority
 * moves it in the queue. With {@link PreemptionOptions#ALLOWED}, a task that finds no free slot
 * cancels the running task of the lowest priority below its own; the cancelled task's owner is
 * expected to schedule it again.
 */
public class PrioritizedTaskScheduler<P extends Comparable<P>> extends TaskScheduler {

    public enum PreemptionOptions {
        ALLOWED,
        NOT_ALLOWED
    }

    /**
     * Priority of every task that is queued or running.
     */
    private final Map<Runnable, P> _priorities;
    private final PriorityBlockingQueue<Runnable> _queue;
    private final PreemptionOptions _preemption;

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks) {
        this(executor, maxSimultaneousTasks, PreemptionOptions.NOT_ALLOWED);
    }

    public PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemption) {
        this(executor, maxSimultaneousTasks, preemption, new HashMap<Runnable, P>());
    }

    private PrioritizedTaskScheduler(Executor executor, int maxSimultaneousTasks, PreemptionOptions preemption, Map<Runnable, P> priorities) {
        this(executor, new PriorityBlockingQueue<Runnable>(11, byPriority(priorities)), maxSimultaneousTasks, preemption, priorities);
    }

    private PrioritizedTaskScheduler(Executor executor, PriorityBlockingQueue<Runnable> queue, int maxSimultaneousTasks, PreemptionOptions preemption, Map<Runnable, P> priorities) {
        super(executor, queue, maxSimultaneousTasks);
        _queue = queue;
        _priorities = priorities;
        _preemption = preemption;
    }

    public synchronized void schedule(Runnable task, P priority) {
        // Forget the tasks that have left both the queue and the running set.
        List<Runnable> live = new ArrayList<Runnable>(_queue);
        live.addAll(getRunningTasks());
        _priorities.keySet().retainAll(live);

        if (getRunningTasks().contains(task)) {
            _priorities.put(task, priority);
            return;
        }
        // Taken out before the priority changes, so the queue's order stays valid.
        _queue.remove(task);
        _priorities.put(task, priority);
        boolean mustWait = !hasCapacityToRun() && !isPaused();
        schedule(task);

        if (mustWait && _preemption == PreemptionOptions.ALLOWED) {
            Runnable lowest = null;
            for (Runnable running : getRunningTasks()) {
                if (lowest == null || byPriority(_priorities).compare(running, lowest) > 0) {
                    lowest = running;
                }
            }
            if (lowest != null && byPriority(_priorities).compare(lowest, task) > 0) {
                // Frees a slot; the queue then hands it to the highest waiting task.
                cancel(lowest);
            }
        }
    }

    private static <P extends Comparable<P>> Comparator<Runnable> byPriority(final Map<Runnable, P> priorities) {
        return new Comparator<Runnable>() {
            @Override
            public int compare(Runnable lhs, Runnable rhs) {
                P left = priorities.get(lhs);
                P right = priorities.get(rhs);
                if (left == null || right == null) {
                    return (left == null ? 1 : 0) - (right == null ? 1 : 0);
                }
                return left.compareTo(right);
            }
        };
    }
}
