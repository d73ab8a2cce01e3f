package com.prilano.marketing.content.overlays;

import android.app.Activity;

import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

/**
 * Adds auto start and binding-service registration on top of the content lifecycle. Auto start
 * needs the autoStart flag, IN_VIEW state, focus and no visibility blockers. At most one
 * DelayedStarter exists at a time.
 */
public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{
    private final ActivityLifecycleService _activityLifecycleService;
    private OverlayBindingActionService _bindingService;
    private boolean _autoStart;
    private int _autoStartDelay;
    private Executor _executor; 
    private DelayedStarter _starter;
    private final Signal.Handler<Activity> _activityPausedHandler;

    /**
     * Constructor.
     * @param content The content.
     * @param bindingService Binding service, or null if no bindings are required.
     * @param autoStart If true, this overlay will automatically start playback when certain criteria are met. 
     * @param autoStartDelay The delay before automatically play is started, if applicable.
     * @param executor Required if {@code autoStart} is true and {@code autoStartDelay} is positive. 
     * @param activityLifecycleService Optional: If specified, a pending auto start is canceled when the folio activity pauses. 
     * @param signalFactory Signal Factory.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
        _bindingService = bindingService;
        _autoStart = autoStart;
        _autoStartDelay = autoStartDelay;
        _executor = executor;
        
        // Both final fields are assigned in each branch. The handler captures this delegate, so
        // the paused signal keeps it reachable until onExitFar removes it.
        if (activityLifecycleService != null)
        {
            _activityLifecycleService = activityLifecycleService;
            _activityPausedHandler = new Signal.Handler<Activity>()
            {
                @Override
                public void onDispatch(Activity signaler)
                {
                    // Only a FolioActivity pause cancels; other activities pausing leave a pending
                    // start alone.
                    if (signaler instanceof FolioActivity)
                    {
                        OverlayLifecycleDelegate.this.cancelAutoStart();
                    }
                }
            };
            
            activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
        else
        {
            _activityLifecycleService = null;
            _activityPausedHandler = null;
        }
    }

    /**
     * Constructor.
     * @param content The content.
     * @param autoStart If true, this overlay will automatically start playback when certain criteria are met. 
     * @param autoStartDelay The delay before automatically play is started, if applicable.
     * @param executor Required if {@code autoStart} is true and {@code autoStartDelay} is positive. 
     * @param activityLifecycleService Optional: If specified, a pending auto start is canceled when the folio activity pauses. 
     * @param signalFactory Signal Factory.
     */
    public OverlayLifecycleDelegate(IOverlayView content, boolean autoStart, int autoStartDelay, Executor executor, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
    {
        this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
    }

    /**
     * Constructor.
     * @param content The content.
     * @param bindingService Binding service, or null if no bindings are required.
     * @param signalFactory Signal Factory.
     */
    public OverlayLifecycleDelegate(IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
    {
        this(content, bindingService, false, 0, null, null, signalFactory);
    }

    /* (non-Javadoc)
     * @see com.prilano.marketing.content.delegates.ContentLifecycleDelegate#onInView()
     */
    @Override
    public void onInView()
    {
        // Registration comes before super.onInView() and autoStart() runs last, so canAutoStart
        // reads the state as left by the base class.
        registerWithBindingService();
        super.onInView();
    
        autoStart();
    }

    /**
     * Implemented by subclasses to begin content playback.
     */
    public void onAutoStart()
    {
        
    }

    /**
     * For when content is started manually instead of {@link #onAutoStart()} being called.
     */
    public void manuallyStart()
    {
        // Outside IN_VIEW this only logs, and a pending auto start is not canceled.
        if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
        {
            DpsLog.e(DpsLogCategory.OVERLAYS, "OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW", _content.getClass().getSimpleName(), _state);
        }
        else
        {
            cancelAutoStart();
        }
    }

    /* (non-Javadoc)
     * @see com.prilano.marketing.content.delegates.ContentLifecycleDelegate#onNear(int, com.prilano.marketing.folioview.controller.WindowLocation)
     */
    @Override
    public void onNear(int index, WindowLocation loc)
    {
        registerWithBindingService();
        super.onNear(index, loc);
        // A pending start is canceled here. A start that already ran keeps its _starter, so it
        // will not auto start again until resetAutoStart.
        cancelAutoStart();
    }

    @Override
    public void onFar(int index, WindowLocation loc)
    {
        registerWithBindingService();
        super.onFar(index, loc);
        cancelAutoStart();
    }

    /* (non-Javadoc)
     * @see com.prilano.marketing.content.delegates.ContentLifecycleDelegate#onExitFar()
     */
    @Override
    public void onExitFar()
    {
        super.onExitFar();
        cancelAutoStart();

        unregisterWithBindingService();

        if (_activityLifecycleService != null)
        {   
            _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
        }
    }

    /* (non-Javadoc)
     * @see com.prilano.marketing.content.delegates.ContentLifecycleDelegate#onFocus()
     */
    @Override
    public void onFocus()
    {
        super.onFocus();
        autoStart();
    }

    /* (non-Javadoc)
     * @see com.prilano.marketing.content.delegates.ContentLifecycleDelegate#onUnfocus()
     */
    @Override
    public void onUnfocus()
    {
        super.onUnfocus();
        // Unlike cancelAutoStart, this clears _starter even after onAutoStart ran, so the next
        // focus can auto start again.
        resetAutoStart();
    }

    @Override
    public boolean removeVisibilityBlocker(Object blocker)
    {
        boolean removed = super.removeVisibilityBlocker(blocker);
        // Removing a blocker may satisfy the last condition, so auto start is retried here.
        autoStart();
        return removed;
    }

    protected boolean canAutoStart()
    {
        return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
    }

    private void autoStart()
    {
        // A non-null _starter means a start is pending or has already happened. Repeated calls
        // from onInView, onFocus and removeVisibilityBlocker therefore do not stack starters.
        if (!_autoStart || _starter != null || !canAutoStart()) return;
        
        if (_autoStartDelay <= 0)
        {
            _starter = new DelayedStarter(0);

            // With no delay and no executor, onAutoStart runs synchronously inside the calling
            // lifecycle method.
            if (_executor != null)
            {
                _executor.execute(_starter);
            }
            else
            {
                _starter.run();
            }
        }
        else
        {
            // Force using executor and run() to wait for the specified time
            _starter = new DelayedStarter(_autoStartDelay);
            // A positive delay needs an executor, since run() blocks in wait() for the whole
            // delay.
            _executor.execute(_starter);
        }
    }

    protected void resetAutoStart()
    {
        if (_starter != null)
        {
            _starter.cancel();
            _starter = null;
        }
    }

    private void cancelAutoStart()
    {
        // _starter is kept when cancel() reports the start already happened, which blocks another
        // auto start until resetAutoStart.
        if (_starter != null && _starter.cancel())
        {
            _starter = null;
        }
    }

    private void registerWithBindingService()
    {
        if (_bindingService != null)
        {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();

            _bindingService.registerOverlay(article , overlay, _content.getView());
        }
    }
    
    private void unregisterWithBindingService()
    {
        if (_bindingService != null)
        {
            Article article = ((IOverlayView)_content).getArticle();
            Overlay overlay = ((IOverlayView)_content).getData();
            
            _bindingService.unregisterOverlay(article, overlay);
        }
    }
    
    /**
     * run() and cancel() share this starter's monitor. wait() releases it, so cancel() can set
     * _canceled and wake a sleeping run() early.
     */
    private class DelayedStarter implements Runnable
    {
        private int _delay;
        private boolean _canceled = false;
        private boolean _hasStarted = false;
        
        public DelayedStarter(int delay)
        {
            _delay = delay;
        }
        
        @Override
        public synchronized void run()
        {
            if (_delay > 0)
            {
                try
                {
                    // The delay is in milliseconds. An interrupt ends the wait early and falls
                    // through to the same checks.
                    wait(_delay);
                }
                catch (InterruptedException e)
                {}
            }
            
            // State, focus and blockers are read again after the wait, since any can change while
            // it sleeps.
            if (!_canceled && canAutoStart())
            {
                _hasStarted = true;
                onAutoStart();
            }
            else if (_starter == this)
            {
                _starter = null;
            }
        }
        
        public synchronized boolean cancel()
        {
            _canceled = true;
            notifyAll();
            
            // Returns true only when onAutoStart has not run. Because cancel() is synchronized, it
            // waits for a run() that is past its wait to finish first.
            return !_hasStarted;
        }
    }
}
