/*
 * Hands work to the Android main thread through one static Handler bound to the main Looper, and
 * builds thread factories that give pool threads readable numbered names. runOnUiThread runs
 * inline when already on the main thread, while postOnUiThread always queues, optionally delayed.
 */
package com.prilano.marketing.utils.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

    /**
     * Static, so every instance shares one Handler, and removeCallbacks can only find runnables
     * that were posted through this same Handler.
     */
    private final static Handler _uiHandler = new Handler(Looper.getMainLooper());

    public static ThreadFactory getNamedThreadFactory(final String name) {
        return new ThreadFactory() {
            // Guarded by the synchronized newThread, so concurrent thread creation never reuses a
            // suffix; a name of Upload gives Upload-Thread-0, then Upload-Thread-1.
            private int count = 0;

            public synchronized Thread newThread(Runnable r) {
                Thread thread = Executors.defaultThreadFactory().newThread(r);
                thread.setName(name + "-Thread-" + (count++));
                return thread;
            }
        };
    }

    @Inject
    public ThreadUtils() {}

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runOnUiThread(Runnable r) {
        // On the main thread the runnable finishes before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            r.run();
        } else {
            _uiHandler.post(r);
        }
    }

    public void postOnUiThread(Runnable r, long delayMills, boolean removeExisting) {
        if (removeExisting) {
            _uiHandler.removeCallbacks(r);
        }

        // A delay of zero or less falls back to a plain post, which still queues the runnable
        // rather than running it inline.
        if (delayMills > 0) {
            _uiHandler.postDelayed(r, delayMills);
        } else {
            _uiHandler.post(r);
        }
    }

    public void post(View view, Runnable r) {
        view.post(r);
    }

    public void removeUiThreadRunnable(Runnable r) {
        _uiHandler.removeCallbacks(r);
    }

}
