/*
 * Runs tasks on a bound Android service. While no service reference is held, execute queues each
 * task and asks for a bind once. Once it is held, tasks are recorded in _runningTasks and passed
 * to the service's own executor. Both methods lock the executor, so a task cannot slip in between
 * the null check and the queue.
 */
package com.prilano.marketing.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

public final class AndroidServiceExecutor implements Executor {

    private Context _context;
    private Set<Runnable> _runningTasks;
    private ServiceConnection _serviceConnection;
    private AndroidService _service;
    private BlockingQueue<Runnable> _queue = new LinkedBlockingQueue<>();
    /**
     * Set only after bindService succeeds, so later execute calls just queue instead of binding
     * again.
     */
    private boolean _connecting;

    @Override
    public synchronized void execute(final Runnable runnable) {
        if(_service != null) {
            _runningTasks.add(runnable);
            _service.execute(runnable);
        } else {
            _queue.add(runnable);

            if(!_connecting) {
                connectToAndroidService();
            }
        }
    }

    private synchronized void connectToAndroidService() {
        if(_service == null) {
            Intent intent = new Intent(_context, AndroidService.class);
            // BIND_AUTO_CREATE starts the service if needed. On a false result the exception
            // leaves _connecting false, so the next execute tries again.
            boolean success = _context.bindService(intent, _serviceConnection, Context.BIND_AUTO_CREATE);
            if(!success) {
                throw new IllegalStateException("Unable to bind to background service!");
            }
            _connecting = true;
        }
    }

    public static final class AndroidService extends Service {
        private Binder _binder;
        private Executor _executor; // executor that runs the submitted tasks

        @Override
        public IBinder onBind(Intent intent) {
            return _binder;
        }

        public class Binder extends android.os.Binder {

        }

        public void execute(final Runnable runnable) {
            _executor.execute(runnable);
        }
    }
}
