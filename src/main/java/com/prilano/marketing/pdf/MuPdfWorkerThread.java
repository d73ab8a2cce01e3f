/*
 * Runs a Looper thread that executes posted Runnables one at a time, in posting order, off the
 * caller's thread. The creator passes a lock object, starts the thread and waits on that object
 * until isReady reports true. run builds the Handler, sets the flag and then notifies. A post made
 * before the Handler exists is logged as an error and the task is dropped.
 */
package com.prilano.marketing.pdf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

public class MuPdfWorkerThread extends Thread
{
    private Handler _handler = null;
    private boolean _ready = false;
    private Object _readySignal = null;

    public MuPdfWorkerThread(Object readySignal)
    {
        _readySignal = readySignal;
    }

    public synchronized boolean isReady()
    {
        return _ready;
    }

    public synchronized void post(Runnable taskAction)
    {
        if (_handler == null)
        {
            DpsLog.e(DpsLogCategory.PDF, "MuPdfWorkerThread._handler is null");
        }
        else
        {
            Message msg = _handler.obtainMessage();
            // handleMessage runs only messages whose what is 0; any other code is ignored.
            msg.what = 0;
            msg.obj = taskAction;
            _handler.sendMessage(msg);
        }
    }

    @Override
    public void run()
    {
        setName("MuPdfWorkerThread");
        Looper.prepare();

        _handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case 0:
                        Runnable taskAction = (Runnable)msg.obj;
                        taskAction.run();
                        break;
                }
            }
        };

        // The task handler has been fully initialized. Signal library instance creation thread to proceed.
        _ready = true;

        synchronized(_readySignal)
        {
            _readySignal.notify();
        }

        Looper.loop();
    }
}
