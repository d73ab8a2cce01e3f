package com.prilano.marketing.content;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.IContentLifecycle.LifecycleState;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps a running estimate of the memory reserved by content during a pass, and shrinks the load
 * windows after out-of-memory errors.
 */
@Singleton
public class MemoryManager
{
    @Inject DeviceUtils _deviceUtils;
    @Inject ThreadUtils _threadUtils;

    private static final int BYTES_TO_MB_FACTOR = 1024 * 1024;  // bytes per MB
    /**
     * Share of the device maximum that content may reserve.
     */
    private static final float MAX_RESERVED_MEMORY_FACTOR = 0.4f;
    /**
     * Milliseconds before an IN_VIEW load is retried after a repeated out-of-memory error.
     */
    private static final int LOW_MEMORY_RETRY_DELAY = 3000;

    private final int _maxDeviceMemory;
    private final int _maxReservedMemory;

    private final SignalFactory.SignalImpl<Void> _invalidateReservedMemorySignal;

    /** Indicates that a MemoryPass has been => begun but not => ended */
    private boolean _memoryUpdateActive = false;
    private boolean _loadWindowsDecreased = false;
    /** An estimate of the reserved memory */
    private int _reservedMemory = 0;
    private boolean _inViewContentCanFit = true;

    private final Set<Object> _outOfMemoryContent = new HashSet<>();

    @Inject
    public MemoryManager(SignalFactory signalFactory)
    {
        // Must inject first, because _deviceUtils is read two lines below.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _invalidateReservedMemorySignal = signalFactory.createSignal();
        // For example, 256 MB gives 268,435,456 bytes and a reserve limit of about 107.4 million
        // bytes.
        _maxDeviceMemory = _deviceUtils.getMaxMemory() * BYTES_TO_MB_FACTOR;
        _maxReservedMemory = (int)(_maxDeviceMemory * MAX_RESERVED_MEMORY_FACTOR);
    }

    public Signal<Void> getInvalidateReservedMemorySignal()
    {
        return _invalidateReservedMemorySignal;
    }

    /**
     * Clients should call this when they are about to go through a pass of the view hierarchy to
     * add content. Resets the reserved memory estimate.
     */
    public synchronized void startMemoryPass()
    {
        // Passes do not nest; each startMemoryPass needs a matching endMemoryPass.
        if (_memoryUpdateActive)
        {
            throw new IllegalStateException(
                "Cannot start a memory pass until the previous pass completes");
        }
        DpsLog.d(DpsLogCategory.MEMORY, "### Beginning memory update pass ###");
        _reservedMemory = 0;
        _inViewContentCanFit = true;
        _memoryUpdateActive = true;
    }

    /**
     * Notifies the memory manager that content with priority {@code contentPriority} is being
     * added at {@code location} and updates the reserved memory estimate.
     *
     * @param content Content that implements an interface that includes {@link IContent#getMemoryEstimate(LifecycleState)}
     * @param location The location of the presenter that notifies the memory manager
     * @param contentPriority The lifecycle state passed to the {@link IContent#getMemoryEstimate(LifecycleState)} method
     * @return {@code true} if the new memory estimate does not exceed the maximum reserved memory
     */
    public boolean addContent(IContent content, WindowLocation location, LifecycleState contentPriority)
    {
        // Once IN_VIEW content has exceeded the limit, adding content in any other state throws
        // until the next pass starts.
        if (!_inViewContentCanFit && contentPriority != LifecycleState.IN_VIEW)
        {
            throw new IllegalStateException(
                "We should not be adding additional content when the IN_VIEW content could not fit");
        }

        boolean contentCanFit = true;

        final int memoryDelta = content.getMemoryEstimate(contentPriority);

        // The delta is added even when it exceeds the limit; the caller learns of this only
        // through the false return.
        _reservedMemory += memoryDelta;
        DpsLog.v(DpsLogCategory.MEMORY,
            "Estimate %d/%d - %s:%s %s - Added %d",
            _reservedMemory, _maxReservedMemory,
            location, contentPriority, content.getClass().getSimpleName(), memoryDelta);

        if (_reservedMemory > _maxReservedMemory)
        {
            // Memory is not guaranteed.
            contentCanFit = false;
            if (contentPriority == LifecycleState.IN_VIEW)
            {
                //From here on, only IN_VIEW content may be added to reserved memory.
                _inViewContentCanFit = false;
            }
        }

        return contentCanFit;
    }

    public void removeContent(IContent content, WindowLocation location, LifecycleState contentPriority)
    {
        // Pass the same lifecycle state used in addContent, since the amount subtracted is the
        // estimate for that state.
        final int memoryDelta = content.getMemoryEstimate(contentPriority);

        _reservedMemory -= memoryDelta;
        DpsLog.v(DpsLogCategory.MEMORY,
            "Estimate %d/%d - %s:%s %s - Removed %d",
            _reservedMemory, _maxReservedMemory,
            location, contentPriority, content.getClass().getSimpleName(), memoryDelta);
    }

    public synchronized void endMemoryPass()
    {
        if (!_memoryUpdateActive)
        {
            throw new IllegalStateException("Cannot end memory pass. Memory pass was not started.");
        }
        DpsLog.d(DpsLogCategory.MEMORY, "### Completed memory update pass ### Estimate %d/%d",
            _reservedMemory, _maxReservedMemory);
        _memoryUpdateActive = false;
    }

    /**
     * @return true if a memory pass is in progress
     */
    public synchronized boolean isMemoryPassActive()
    {
        return _memoryUpdateActive;
    }

    /**
     * Clients should call this if they received an Out of Memory error while performing a memory
     * sensitive operation associated to the provided client content.
     *
     * @param clientContent Content who encountered the OutOfMemory exception
     * @param clientPriority The current state of the client content
     */
    public synchronized void onOutOfMemory(Object clientContent, LifecycleState clientPriority)
    {
        // Each content object is handled once until onLifecycleWindowsInvalidated clears the set,
        // which holds a reference to it until then.
        if (_outOfMemoryContent.contains(clientContent))
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. " +
                "Ignoring because we already receive an out of memory for this content.",
                clientPriority, clientContent);
            return;
        }
        _outOfMemoryContent.add(clientContent);
        // Only the first new error shrinks the windows; later ones can at most schedule a retry.
        if (!_loadWindowsDecreased)
        {
            //Move every location except IN_VIEW outside
            _loadWindowsDecreased = true;
            DpsLog.w(DpsLogCategory.MEMORY,
                "OutOfMemory error encountered on %s %s. Decreasing the loading windows.",
                clientPriority, clientContent);
            for (WindowLocation location : WindowLocation.values())
            {
                if (location != WindowLocation.IN_VIEW)
                {
                    location.setLifecycleState(LifecycleState.OUTSIDE);
                }
            }

            // Posted with no delay so the invalidate signal is dispatched on the UI thread.
            _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
        }
        else if (clientPriority == LifecycleState.IN_VIEW)
        {
            DpsLog.w(DpsLogCategory.MEMORY,
                "OutOfMemory error encountered on %s %s. Retrying load in %d milliseconds." ,
                clientPriority, clientContent.getClass().getSimpleName(), LOW_MEMORY_RETRY_DELAY);
            // A later error on IN_VIEW content retries after LOW_MEMORY_RETRY_DELAY, 3000 ms.
            _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, LOW_MEMORY_RETRY_DELAY, true);
        }
        else
        {
            DpsLog.d(DpsLogCategory.MEMORY, "OutOfMemory encountered on %s %s. " +
                "Ignoring because not IN_VIEW", clientPriority, clientContent);
        }
    }

    /**
     * Clients should call this when the lifecycle window dimensions have been recomputed.
     */
    public synchronized void onLifecycleWindowsInvalidated()
    {
        // Restores every location and lets a later out-of-memory error shrink the windows again.
        for (WindowLocation location : WindowLocation.values())
        {
            location.reset();
        }
        _loadWindowsDecreased = false;
        _outOfMemoryContent.clear();
        _threadUtils.postOnUiThread(_invalidateReservedMemoryRunnable, 0, true);
    }

    private final Runnable _invalidateReservedMemoryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            _invalidateReservedMemorySignal.dispatch(null);
        }
    };
}
