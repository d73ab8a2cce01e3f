package com.prilano.marketing.content.overlays.binding;

import android.app.Activity;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.BaseOverlayAction;
import com.prilano.marketing.foliomodel.BindableOverlay;
import com.prilano.marketing.foliomodel.IOverlayBinding;
import com.prilano.marketing.foliomodel.MatchOverlayBinding;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class is responsible for facilitating communication between overlays that observe a bindable property.
 */
@Singleton
public class OverlayBindingActionService {

    @Inject
    ActivityLifecycleService _activityLifecycleService;

    private Folio _currentFolio;
    /**
     * All four maps are keyed by overlayId@articleIndex, so the same overlay id on different
     * articles stays separate.
     */
    private Map<OverlayHashKey, IOverlayView> _overlays = new HashMap<>();
    private Map<OverlayHashKey, Set<IOverlayView>> _pendingHookups = new HashMap<>();
    private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.Event>>> _eventHandlers = new HashMap<>();
    private Map<OverlayHashKey, List<Signal.Handler<IBindableOverlayView.PropertyChange>>> _changeHandlers = new HashMap<>();

    /**
     * Also serves as the lock that guards _isActivityInForeground.
     */
    private final OverlayActionTaskScheduler _taskScheduler;

    // Track whether the current Folio activity is in the foreground; checked at schedule time
    // so that nothing is scheduled while the activity is in the background
    private boolean _isActivityInForeground = true;

    /**
     * Pausing cancels every queued task and blocks new scheduling until a resume.
     */
    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity value) {
            if (value instanceof FolioActivity) {
                synchronized (_taskScheduler) {
                    _isActivityInForeground = false;
                    _taskScheduler.cancelAll();
                }
            }
        }
    };

    /**
     * Destroying the folio activity drops all bindings, the same as a folio change.
     */
    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity value) {
            if (value instanceof FolioActivity) {
                reset();
            }
        }
    };

    /**
     * Resuming only re-enables scheduling; tasks cancelled on pause are not restored.
     */
    private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity value) {
            if (value instanceof FolioActivity) {
                synchronized (_taskScheduler) {
                    _isActivityInForeground = true;
                }
            }
        }
    };

    OverlayBindingActionService(OverlayActionTaskScheduler taskScheduler) {
        // This fills _activityLifecycleService, which the subscriptions below dereference, so it
        // must run first.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _taskScheduler = taskScheduler;

        _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
        _activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
    }

    @Inject
    public OverlayBindingActionService(BackgroundExecutor executor) {
        this(new OverlayActionTaskScheduler(executor, 10));
    }

    /**
     * Set the active folio to the folio shown in the view. If the folio has changed, the service is reset,
     * dropping any pending hookups and canceling scheduled tasks.
     */
    public void setCurrentFolio(Folio folio) {
        // The folio is compared by reference, so setting the same instance again keeps all
        // bindings. Any other value, including null, resets them.
        if(folio != _currentFolio) {
            _currentFolio = folio;
            reset();
        }
    }

    /**
     * Register an IOverlayView with the binding service. Once an overlay has been registered, it can be the
     * subject of both the overlay's applyAction to itself and its applyAction to another overlay.
     *
     * @param overlay the overlay to register
     * @param view the view representing the overlay (must implement IOverlayView)
     */
    public void registerOverlay(Article article, Overlay overlay, android.view.View view) {
        // Views that do not implement IOverlayView are only logged and are not tracked.
        if (view instanceof IOverlayView) {
            OverlayHashKey hashKey = new OverlayHashKey(article, overlay);
            // A second registration of the same overlay in the same article is ignored, and the
            // first view is kept.
            if(!_overlays.containsKey(hashKey)) {
                IOverlayView overlayView = (IOverlayView) view;
                DpsLog.d(DpsLogCategory.OVERLAYS, "Registering overlay %s with binding service...", overlay.id);
                // The view is stored before its bindings are processed. That way a binding naming
                // this overlay's own id, or one from a child registered next, finds it in
                // _overlays.
                _overlays.put(hashKey, (IOverlayView)view);
                hookupListeners(article, overlayView, null);

                // Register children of these overlays
                if(overlayView instanceof IBindableOverlayView) {
                    ((IBindableOverlayView) overlayView).registerChildrenForBinding(this);
                }
            } else {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Ignoring register to overlay %s since already there?", overlay.id);
            }
        } else {
            DpsLog.w(DpsLogCategory.OVERLAYS, "Ignoring register for overlay since not an IOverlayView?!?");
        }
    }

    /**
     * Unregister an IOverlayView with the binding service. This will remove both incoming
     * bindings (via applyAction to self) and outgoing bindings (via applyAction to other).
     *
     * @param overlay the overlay to unregister
     */
    public void unregisterOverlay(Article article, Overlay overlay) {
        DpsLog.d(DpsLogCategory.OVERLAYS, "Unregistering overlay %s", overlay.id);

        OverlayHashKey hashKey = new OverlayHashKey(article, overlay);
        // remove() returns null for an unknown key; removeListeners and the instanceof check below
        // both accept null.
        IOverlayView overlayView = _overlays.remove(hashKey);
        removeListeners(overlayView);
        // These maps are keyed by the overlay whose signals hold the handlers, so this drops the
        // bookkeeping for handlers listening on this overlay.
        _eventHandlers.remove(hashKey);
        _changeHandlers.remove(hashKey);

        // Unregister children of these overlays
        if(overlayView != null && overlayView instanceof IBindableOverlayView) {
            ((IBindableOverlayView) overlayView).unregisterChildrenForBinding(this);
        }
    }

    /**
     * Reset the binding service and clear out all existing bindings and handlers.
     */
    public void reset() {
        // Tasks are cancelled before listeners are detached, and the foreground flag is left
        // unchanged.
        DpsLog.d(DpsLogCategory.OVERLAYS, "Resetting binding service");

        // Cancel all tasks that are waiting to be run
        _taskScheduler.cancelAll();

        // Stop listening for triggers
        for(IOverlayView overlayView : _overlays.values()) {
            // removeAll() clears every handler on these signals, not only those this service
            // added.
            removeListeners(overlayView);
        }

        // Reset handler lists
        _overlays.clear();
        _pendingHookups.clear();
        _eventHandlers.clear();
        _changeHandlers.clear();
    }

    /**
     * Gets the visible overlay instance by the specified id.
     *
     * @param id the identifier of the overlay instance to get
     * @return the overlay view that is visible by the overlay id; null if not found
     */
    public synchronized View getOverlayById(Article article, String id) {
        OverlayHashKey hashKey = new OverlayHashKey(article, id);
        IOverlayView overlayView = _overlays.get(hashKey);
        // Returns null both for an unknown id and for a registered view that is not an android
        // View.
        return overlayView instanceof View ? (View) overlayView : null;
    }

    /**
     * Cancels all tasks associated with the specified overlay id and event type.
     *
     * @param id overlay identifier of the task to cancel
     * @param type the event type to cancel associated tasks
     */
    public void cancelEventTasksForOverlay(Article article, OnEventOverlayBinding.Type type, String id) {
        // The key is built with makeId, matching the id that scheduleAction uses.
        _taskScheduler.cancelTasksByIdAndEventType(makeId(article, id), type);
    }

    // ================================================================================
    // Helper
    // ================================================================================

    /**
     * Schedule an action on the executor. Tasks already scheduled for the same overlay
     * are canceled first.
     *
     * @param action the action to schedule
     * @param view IOverlayView to bind the action to that the new schedule task is for.
     * @param eventType OnEventOverlayBinding event type the task is scheduled for
     */
    private void scheduleAction(BaseOverlayAction action, IOverlayView view,
                                Article article, Overlay overlay, OnEventOverlayBinding.Type eventType) {

        // The foreground check and the scheduling share the lock that the pause handler holds
        // while cancelling. A pause therefore cannot land between the check and schedule() and
        // leave a task queued after cancelAll().
        synchronized (_taskScheduler) {
            if (!_isActivityInForeground) {
                DpsLog.d(DpsLogCategory.OVERLAYS, "Failed to schedule overlay binding action; activity is in the background");
                return;
            }

            final String currentOverlayId = overlay.id;
            // When no task is created for the action, nothing is cancelled or scheduled.
            Runnable task = OverlayActionTasks.createTaskForAction(action, view, currentOverlayId, eventType, this);
            if(task != null) {
                final String taskId = makeId(article, currentOverlayId);
                // At most one task stays pending per binding owner per article. A new event
                // replaces whatever that owner had queued, whatever event type the queued task was
                // for.
                _taskScheduler.cancelTasksById(taskId);
                _taskScheduler.schedule(task, taskId, eventType);
            }
        }
    }

    private void removeListeners(IOverlayView overlayView) {
        if (overlayView instanceof IBindableOverlayView) {
            IBindableOverlayView bindableView = (IBindableOverlayView) overlayView;
            bindableView.getEventSignal().removeAll();
            bindableView.getPropertyChangeSignal().removeAll();
        }
    }

    private void registerEventHandler(Article article, String overlayId, Signal.Handler<IBindableOverlayView.Event> handler) {
        OverlayHashKey hashKey = new OverlayHashKey(article, overlayId);
        List<Signal.Handler<IBindableOverlayView.Event>> handlers = _eventHandlers.get(hashKey);
        if(handlers == null) {
            handlers = new ArrayList<>();
            _eventHandlers.put(hashKey, handlers);
        }
        handlers.add(handler);
    }

    private void registerChangeHandler(Article article, Overlay overlay, Signal.Handler<IBindableOverlayView.PropertyChange> handler) {
        OverlayHashKey hashKey = new OverlayHashKey(article, overlay);
        List<Signal.Handler<IBindableOverlayView.PropertyChange>> handlers = _changeHandlers.get(hashKey);
        if(handlers == null) {
            handlers = new ArrayList<>();
            _changeHandlers.put(hashKey, handlers);
        }
        handlers.add(handler);
    }

    /**
     * A set is used so a view with several bindings to the same missing target is queued once. The
     * later filtered hookup handles all of those bindings in one pass.
     */
    private void addPendingHookup(Article article, String overlayId, IOverlayView overlayView) {
        OverlayHashKey hashKey = new OverlayHashKey(article, overlayId);
        Set<IOverlayView> views = _pendingHookups.get(hashKey);
        if(views == null) {
            views = new HashSet<>();
            _pendingHookups.put(hashKey, views);
        }
        views.add(overlayView);
    }

    /**
     * A null filterByTargetId processes every binding of the overlay. A non-null one processes
     * only bindings aimed at that id, so bindings already hooked up are not attached a second
     * time.
     */
    private void hookupListeners(final Article article, final IOverlayView overlayView, final String filterByTargetId){
        Overlay overlayDataInfo = overlayView.getData();
        String overlayId = overlayDataInfo.id;

        // Hookup this overlay
        if(overlayDataInfo instanceof BindableOverlay) {
            BindableOverlay bindableOverlayDataInfo = (BindableOverlay) overlayDataInfo;
            if (bindableOverlayDataInfo.bindings != null) {
                for (IOverlayBinding binding : bindableOverlayDataInfo.bindings) {
                    processBinding(article, binding, overlayView, filterByTargetId);
                }
            }
        }

        // If this overlay is a target for another overlay, hookup the other overlays (if they've already been created)
        Set<IOverlayView> pendingViews = _pendingHookups.remove(new OverlayHashKey(article, overlayId));
        if(pendingViews != null) {
            for(IOverlayView pendingView : pendingViews) {
                hookupListeners(article, pendingView, overlayId);
            }
        }
    }

    private void processBinding(final Article article, IOverlayBinding binding, final IOverlayView view, final String targetId) {

        if(binding instanceof MatchOverlayBinding) {
            final MatchOverlayBinding matchBinding = (MatchOverlayBinding) binding;

            // With a filter set, bindings without a target (self bindings) are skipped, because
            // they were hooked when the view first registered.
            if(targetId == null || targetId.equals(matchBinding.target)) {
                // Hook this match binding to the overlay view specified (or this view if
                // no view is specified)
                IOverlayView targetView;
                if(matchBinding.target != null) {
                    OverlayHashKey hashKey = new OverlayHashKey(article, matchBinding.target);
                    targetView = _overlays.get(hashKey);
                } else {
                    targetView = view;
                }
                // targetView can only be null here when a target id was given and no overlay with
                // that id is registered yet for this article.
                if(targetView != null) {
                    // Match bindings can only be applied to bindable overlays
                    if(targetView instanceof IBindableOverlayView && view instanceof IBindableOverlayView) {
                        final IBindableOverlayView targetViewBindable = (IBindableOverlayView) targetView;
                        final IBindableOverlayView bindableView = (IBindableOverlayView) view;

                        Signal.Handler<IBindableOverlayView.PropertyChange> handler = new Signal.Handler<IBindableOverlayView.PropertyChange>() {
                            @Override
                            public void onDispatch(IBindableOverlayView.PropertyChange value) {
                                // Fires for every property change on the target. Only a change of
                                // the matched attribute reaches the owner, which is told whether
                                // the new value equals valueToMatch. A null valueToMatch only logs
                                // an error.
                                if(matchBinding.attributeToMatch.equals(value.name)) {
                                    if(matchBinding.valueToMatch != null) {
                                        bindableView.handleMatch(matchBinding, matchBinding.valueToMatch.equals(value.value));
                                    } else {
                                        DpsLog.e(DpsLogCategory.OVERLAYS, "Null match binding value to match");
                                    }
                                }
                            };
                        };
                        // The handler is recorded under the target's key, since it lives on the
                        // target's signal.
                        registerChangeHandler(article, targetView.getData(), handler);
                        targetViewBindable.getPropertyChangeSignal().add(handler);
                    }
                } else {
                    // The overlay hasn't been created yet, add this side of the binding to the pending hookups list
                    addPendingHookup(article, matchBinding.target, view);
                }
            }
        } else if(binding instanceof OnEventOverlayBinding) {
            OnEventOverlayBinding eventBinding = (OnEventOverlayBinding) binding;

            if(targetId == null || targetId.equals(eventBinding.target)) {
                // Hook this on event binding applyAction to another overlay target; if no target is specified
                // applyAction to itself
                IOverlayView targetView;
                if(eventBinding.target != null) {
                    OverlayHashKey hashKey = new OverlayHashKey(article, eventBinding.target);
                    targetView = _overlays.get(hashKey);
                } else {
                    targetView = view;
                }
                if(targetView != null) {
                    addEventHandler(article, targetView, view, eventBinding);
                } else {
                    // The overlay hasn't been created yet, add this side of the binding to the pending hookups list
                    addPendingHookup(article, eventBinding.target, view);
                }
            }
        }
    }

    private void addEventHandler(final Article article, IOverlayView targetOverlay, final IOverlayView bindingOwner, final OnEventOverlayBinding eventBinding) {
        // Add event handler to the target to listen for binding event. Only bindable overlays can receive events.
        if (targetOverlay instanceof IBindableOverlayView) {
            IBindableOverlayView targetOverlayBindable = (IBindableOverlayView) targetOverlay;
            Signal.Handler<IBindableOverlayView.Event> handler = new Signal.Handler<IBindableOverlayView.Event>() {
                @Override
                public void onDispatch(IBindableOverlayView.Event event) {
                    Overlay currentOverlay = bindingOwner.getData();
                    // One handler is added per binding, so each handler filters for its own event
                    // type.
                    if(eventBinding.type == event.type) {
                        // The owner's overlay data is read when the event fires, not when the
                        // binding was hooked up.
                        scheduleAction(eventBinding.action, bindingOwner, article, currentOverlay, eventBinding.type);
                    }
                }
            };
            targetOverlayBindable.getEventSignal().add(handler);
            // Keyed by the target's id, matching the signal the handler was added to.
            registerEventHandler(article, targetOverlay.getData().id, handler);
        }
    }

    /**
     * Make a unique binding id from the overlay id and article using the format
     * overlayId@articleIndex.
     *
     * @param overlayId the identifier of the overlay
     * @param article the article the overlay appears on
     *
     * @return a unique id combining the identifier with the article index
     */
    static String makeId(Article article, String overlayId) {
        // For example, overlay "btn" on the article at index 3 gives "btn@3".
        return overlayId + "@" + article.getIndex();
    }

    // ========================================================================
    // Class OverlayHashKey
    // ========================================================================

    public static class OverlayHashKey {
        private final String _key;

        public OverlayHashKey(Article article, Overlay overlay) {
            _key = OverlayBindingActionService.makeId(article, overlay.id);
        }

        public OverlayHashKey(Article article, String overlayId) {
            _key = OverlayBindingActionService.makeId(article, overlayId);
        }

        public int hashCode(){
            return _key.hashCode();
        }

        public boolean equals(Object obj){
            if (obj instanceof OverlayHashKey) {
                return _key.equals(((OverlayHashKey) obj)._key);
            }
            return false;
        }

        public String toString(){
            return _key;
        }
    }

}
