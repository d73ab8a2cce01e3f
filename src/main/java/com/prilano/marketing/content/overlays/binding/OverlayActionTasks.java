/*
 * Turns a folio action model into a tree of Runnables and defines those Runnables. A group becomes
 * a parallel or sequence task holding one child per member, while sleeps, open-link actions and
 * plain overlay actions become leaf tasks. Leaves built inside a group block until their target
 * reports done or cancel, so the group can wait for them; a top-level action returns as soon as it
 * is dispatched. Cancellation arrives as a thread interrupt, which sleeps, latches and delegates
 * turn into CancellationException, and group loops catch that to stop.
 */
package com.prilano.marketing.content.overlays.binding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.analytics.UrlDestination;
import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.BaseOverlayAction;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OpenLinkAction;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.OverlayActionGroup;
import com.prilano.marketing.foliomodel.SleepOverlayAction;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.UriUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * Collection of {@link Runnable} tasks that perform various operations on overlays
 * based on event bindings.
 * 
 */
public class OverlayActionTasks {

    /**
     * Chooses the task by the action's runtime type. forGroup only matters to SimpleActionTask,
     * where it picks a blocking or non-blocking delegate; group constructors always pass true for
     * their children. The result is null, with a log line, for a null action, an unknown type, or
     * a group that is neither parallel nor sequence.
     */
    private static Runnable internalCreateTaskForAction(final BaseOverlayAction action,
            final IOverlayView view, final String overlayId, final OnEventOverlayBinding.Type event,
            final OverlayBindingActionService bindingService, boolean forGroup) {
        Runnable task = null;
        if (action instanceof OverlayActionGroup) {
            final OverlayActionGroup group = (OverlayActionGroup) action;
            if (group.type == OverlayActionGroup.Type.PARALLEL) {
                if (group.actions != null && group.actions.size() == 1) {
                    // A parallel group with exactly one action is built as that action's own task,
                    // keeping the caller's forGroup. The group's loopCount is not applied in that
                    // case.
                    return internalCreateTaskForAction(group.actions.get(0), view, overlayId, event, bindingService, forGroup);
                }
                task = new ParallelActionTask(group, view, overlayId, event, bindingService);
            } else if (group.type == OverlayActionGroup.Type.SEQUENCE) {
                task = new SequenceActionTask(group, view, overlayId, event, bindingService);
            }
        } else if (action instanceof SleepOverlayAction) {
            final SleepOverlayAction sleep = (SleepOverlayAction) action;
            // Loops are folded into one longer sleep. For example, 500 ms with loopCount 3 sleeps
            // 1500 ms, and a loopCount of 0 or below sleeps once.
            int repeat = sleep.loopCount > 0 ? sleep.loopCount : 1;
            task = new SleepActionTask(sleep.timeInMs * repeat);
        } else if (action instanceof OpenLinkAction) {
            OpenLinkAction openLinkAction = (OpenLinkAction) action;
            task = new OpenLinkActionTask(openLinkAction, overlayId);
        } else if (action instanceof OverlayAction) {
            task = new SimpleActionTask((OverlayAction) action, view, event, bindingService, forGroup);
        }
        if (task == null) {
            DpsLog.d(DpsLogCategory.OVERLAYS, "Asked to create unsupported action %s",
                    action != null ? action.getClass().getName() : "null");
        }
        return task;
    }

    /**
     * Creates a {@link Runnable} task that can be used to invoke an operation on an overlay view as part of an
     * event binding.
     */
    public static Runnable createTaskForAction(final BaseOverlayAction action,
            final IOverlayView view, final String overlayId, final OnEventOverlayBinding.Type event, final OverlayBindingActionService bindingService) {
        // Top-level entry point: forGroup is false, so a plain action does not wait for its
        // target.
        return internalCreateTaskForAction(action, view, overlayId, event, bindingService, false);
    }
    
    /**
     * Hands every child to the background executor on each pass and waits for the pass to finish.
     * A negative loopCount repeats until a CancellationException escapes; zero runs nothing.
     */
    public static class ParallelActionTask implements Runnable {
        /**
         * Set by the application graph during construction; every pass submits its children here.
         */
        @Inject BackgroundExecutor _backgroundExecutor;
        
        private final List<Runnable> _tasks = new ArrayList<Runnable>();

        private final OverlayActionGroup _group;

        ParallelActionTask(OverlayActionGroup group, IOverlayView view, String overlayId,
                OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService) {
     
            // Injection comes first so the executor is ready. The children are built once here and
            // rerun on every pass.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            
            _group = group;
            // Actions that yield no task are skipped, so _tasks can be shorter than the group's
            // list, or empty.
            for (BaseOverlayAction action : _group.actions) {
                Runnable task = internalCreateTaskForAction(action, view, overlayId, event, bindingService, true);
                if (task != null) {
                    _tasks.add(task);
                }
            }
        }

        @Override
        public void run() {
            // With no children, nothing runs, even when loopCount is negative.
            if (!_tasks.isEmpty()) {
                // A CancellationException ends every remaining pass. It is caught here, so run
                // returns normally and the log line below still runs.
                try {
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActions();
                        }
                    } else {
                        for (int i = _group.loopCount; i > 0; i--) {
                            runActions();
                        }
                    }
                } catch (CancellationException e) {

                }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with parallel action %s", _group.toString());
        }

        /**
         * Each pass waits until all of its children have finished, so children from successive
         * loops do not run at the same time. An interrupt while waiting ends it with
         * CancellationException.
         */
        private void runActions() throws CancellationException {
            // There is one count per child. Each count is released in finally, so a child that
            // throws still lets the pass end; with three children, the wait ends once the third
            // one finishes.
            final CountDownLatch passDone = new CountDownLatch(_tasks.size());
            for (final Runnable task : _tasks) {
                _backgroundExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            passDone.countDown();
                        }
                    }
                });
            }
            try {
                // Cancellation interrupts only this waiting thread. Children already submitted
                // keep running on the background executor.
                passDone.await();
            } catch (InterruptedException e) {
                throw new CancellationException();
            }
        }

    }

    /**
     * Runs its children one after another on the calling thread, loopCount times, or endlessly
     * when loopCount is negative. Children that yield no task are skipped, as in the parallel
     * group.
     */
    private static class SequenceActionTask implements Runnable {

        private final List<Runnable> _tasks = new ArrayList<Runnable>();

        private final OverlayActionGroup _group;

        SequenceActionTask(OverlayActionGroup group, IOverlayView view, String overlayId,
                OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService) {
            _group = group;
            for (BaseOverlayAction action : _group.actions) {
                Runnable task = internalCreateTaskForAction(action, view, overlayId, event, bindingService, true);
                if (task != null) {
                    _tasks.add(task);
                }
            }
        }

        @Override
        public void run() {
            if (!_tasks.isEmpty()) {
                // A CancellationException from any child, such as an interrupted sleep or a
                // cancelled blocking delegate, abandons the rest of this pass and all later
                // passes. It is caught here, so an enclosing sequence sees this group return
                // normally and moves on to its next child.
                try {
                    if (_group.loopCount < 0) {
                        while (true) {
                            runActions();
                        }
                    } else {
                        for (int i = _group.loopCount; i > 0; i--) {
                            runActions();
                        }
                    }
                } catch (CancellationException e) {

                }
            }
            DpsLog.d(DpsLogCategory.OVERLAYS, "Finished with sequence action %s", _group.toString());
        }

        private void runActions() throws CancellationException {
            for (final Runnable task : _tasks) {
                // Children run in list order, and each must return before the next starts; this is
                // why grouped SimpleActionTasks block. Exceptions other than CancellationException
                // pass up to the caller.
                task.run();
            }
        }

    }

    /**
     * Opens the action's link on the UI thread. navto and goto URIs go to the navigation
     * controller's dedicated handlers, and other schemes open directly or after a confirmation
     * dialog; each branch records the overlay start.
     */
    public static class OpenLinkActionTask implements Runnable {
        @Inject NavigationController _navigationController;
        @Inject TrackerService _trackerService;
        @Inject ExternalIntentHandler _externalIntentHandler;
        @Inject FileUtils _fileUtils;
        @Inject FolioViewModel _folioViewModel;
        @Inject ThreadUtils _threadUtils;
        
        private final Uri _uri;

        private final boolean _openInApp;

        private final boolean _requestConfirmation;

        private final String _overlayId;

        OpenLinkActionTask(final OpenLinkAction action, String overlayId) {

            // This must come before the URI handling below, which reads the injected _fileUtils
            // and _folioViewModel.
            MainApplication.getApplication().getApplicationGraph().inject(this);
            
            if (action.uri == null || action.uri.getScheme() != null) {
                _uri = action.uri;
            } else {
                // handle relative paths (resources relative to HTMLResources directory within the folio)
                File resourcesRoot = _fileUtils.appendPathToFile(_folioViewModel.getCurrentFolio().getRoot(), "HTMLResources");
                _uri = Uri.parse(action.uri.getPath().replaceFirst("HTMLResources", "file://" + resourcesRoot.getAbsolutePath()));
            }
            _openInApp = action.openInApp;
            _requestConfirmation = action.requestConfirmation;
            _overlayId = overlayId;
        }

        @Override
        public void run() {
            // The work is posted and run returns at once, so the scheduler treats the task as
            // finished before the link is handled.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The scheme check ignores case, so NAVTO and navto take the same branch.
                    String scheme = _uri != null ? _uri.getScheme() : null;

                    if (scheme == null) {
                        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot activate link because uri scheme is null.");
                    } else if (scheme.equalsIgnoreCase("navto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleNavToUri(_uri);
                    } else if (scheme.equalsIgnoreCase("goto")) {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        _navigationController.handleGoToUri(_uri);
                    } else {
                        _trackerService.trackFolioOverlayStartedAtCurrentPosition(_overlayId, OverlayType.HYPERLINK);
                        // Links that UriUtils.isHttpUri accepts also record a URL click, in
                        // addition to the overlay start.
                        if (UriUtils.isHttpUri(_uri)) {
                            _trackerService.trackURLClicks(_uri.toString(), UrlDestination.IN_DEVICE_BROWSER, _overlayId, OverlayType.HYPERLINK);
                        }

                        // The dialog appears only for links that leave the app and ask for
                        // confirmation. The positive button opens the link and the negative one
                        // only closes the dialog. Without a current activity the link is not
                        // opened at all.
                        if (!_openInApp && _requestConfirmation) {
                            Activity activity = MainApplication.getCurrentActivity();
                            if (activity != null) {
                                AlertDialog.Builder externalLinkDialog = new AlertDialog.Builder(activity);
                                externalLinkDialog.setTitle(R.string.external_link_title);
                                externalLinkDialog.setMessage(R.string.external_link_message);
                                externalLinkDialog.setPositiveButton(R.string.external_link_yes, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openUri();
                                    }
                                });
                                externalLinkDialog.setNegativeButton(R.string.external_link_no, null);
                                externalLinkDialog.create().show();
                            } else {
                                DpsLog.e(DpsLogCategory.ACTIVITY,
                                        "Cannot show external link dialog because the currentActivity is null");
                            }
                        } else {
                            openUri();    
                        }
                    }
                }
            });
        }

        /**
         * Shared by the direct path and the dialog's positive button; openInApp is passed through
         * unchanged.
         */
        private void openUri() {
            _navigationController.handleUri(_uri, _openInApp);
        }
    }

    /**
     * Blocks the calling thread for a fixed time; a delay of zero returns at once.
     */
    private static class SleepActionTask implements Runnable {

        private int _timeInMs;

        SleepActionTask(int timeInMs) {
            _timeInMs = timeInMs;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(_timeInMs);
            } catch (InterruptedException e) {
                // An interrupt becomes CancellationException, so an enclosing sequence stops
                // instead of going on to its next child.
                throw new CancellationException();
            }
        }

    }

    /**
     * A {@link Runnable} that will execute IOverlayActionTarget operations either
     * asynchronously or synchronously, depending on whether it is used within a group.
     * 
     */
    private static class SimpleActionTask implements Runnable {

        private final OverlayBindingActionService _bindingService;

        private final OverlayAction _action;

        private final IOverlayView _sender;

        private final boolean _forGroup;

        private final OnEventOverlayBinding.Type _event;

        SimpleActionTask(OverlayAction action, IOverlayView view,
                OnEventOverlayBinding.Type event, OverlayBindingActionService bindingService, boolean forGroup) {
            _bindingService = bindingService;
            _action = action;
            _sender = view;
            _forGroup = forGroup;
            _event = event;
        }

        /**
         * When no target resolves, nothing happens, and the task finishes at once even inside a
         * group.
         */
        public void run() {
            IOverlayActionTarget target = resolveTarget();
            if (target != null) {
                invokeActionOnTarget(target);
            }
        }

        private void invokeActionOnTarget(IOverlayActionTarget target) {
        	ActionTaskDelegate delegate;
            if (_forGroup) {
                // Inside a group the thread waits until the target calls done or cancel. A target
                // that calls neither keeps the thread waiting until it is interrupted.
                delegate = new BlockingDelegate();
            } else {
                delegate = new NonBlockingDelegate();
            }
            target.executeAction(_action, delegate, _event);
            delegate.await();
            // A cancelled grouped action throws so that the enclosing group stops. The
            // non-blocking delegate never reports cancellation.
            if (delegate.isCanceled()) {
                throw new CancellationException();
            }
        }

        private IOverlayActionTarget resolveTarget() {
            // When the sender has an article and the action names a target, the target is looked
            // up by id. The sender is not used as a fallback, even when the lookup fails or finds
            // a view that cannot take actions. Otherwise the sender acts on itself, if it can.
            if (_sender.getArticle() != null && _action.target != null) {
                View target = _bindingService.getOverlayById(_sender.getArticle(), _action.target);
                if (target instanceof IOverlayActionTarget) {
                    return (IOverlayActionTarget) target;
                }
            } else if (_sender instanceof IOverlayActionTarget) {
                return (IOverlayActionTarget) _sender;
            }
            return null;
        }
    }

    /**
     * Lets invokeActionOnTarget wait for the result and check for cancellation the same way,
     * whichever delegate it chose.
     */
    private static interface ActionTaskDelegate extends IOverlayActionTarget.ExecutionDelegate {
        
        public void await();
        
        public boolean isCanceled();
        
    }
    
    /**
     * Used for top-level actions: await returns at once and no cancellation is ever reported, so
     * the task ends as soon as executeAction returns.
     */
    private static final class NonBlockingDelegate implements ActionTaskDelegate {

        @Override
        public void done() {
            // do nothing
        }

        @Override
        public void cancel() {
            // do nothing
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void await() {
            // do nothing
        }

    }
    
    /**
     * A one-shot latch that done or cancel releases, whichever comes first; later calls do not
     * affect await.
     */
    private static final class BlockingDelegate implements ActionTaskDelegate {

        private volatile boolean _canceled = false;

        private final CountDownLatch _flag = new CountDownLatch(1);

        public void done() {
            _flag.countDown();
        }

        @Override
        public void await() {
            try {
                _flag.await();
            } catch (InterruptedException e) {
                // An interrupt of the waiting thread is reported the same way as a target's
                // cancel, as CancellationException.
                throw new CancellationException();
            }
        }

        @Override
        public void cancel() {
            synchronized (this) {
                // The flag is set before the latch is released, so a thread woken from await
                // already sees isCanceled return true.
                _canceled = true;
                _flag.countDown();
            }
        }

        @Override
        public synchronized boolean isCanceled() {
            return _canceled;
        }
    }

}
