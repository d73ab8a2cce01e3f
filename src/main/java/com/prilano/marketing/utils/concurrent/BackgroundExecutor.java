/*
 * Runs submitted tasks on one cached thread pool whose threads get readable names from
 * ThreadUtils, so callers inject a single shared Executor instead of building their own pools.
 */
package com.prilano.marketing.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BackgroundExecutor implements Executor {

    /**
     * A cached pool reuses idle threads and starts new ones on demand with no upper bound; threads
     * are named BackgroundExecutor-Thread-0, BackgroundExecutor-Thread-1 and so on.
     */
    private Executor _instance = Executors.newCachedThreadPool(ThreadUtils.getNamedThreadFactory("BackgroundExecutor"));

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable runnable) {
        _instance.execute(runnable);
    }

}
