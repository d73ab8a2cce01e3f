/*
 * Keeps several folio downloads in a deque whose head is the one allowed to run. Monitoring or
 * resuming another active download pauses the head and pushes the newcomer in front, and when the
 * head finishes the next queued entry is resumed or started. Signal handlers are attached only
 * while a download sits in the deque: progress drives one status-bar notification with id 0 (or a
 * progress broadcast in one marketplace), done events advance the queue, and folio changes may
 * auto-open a folio. Lifecycle callbacks track the resumed activity, which together with
 * _mostRecentlyDownloaded decides whether auto-open is allowed.
 */
package com.prilano.marketing.library.operation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.FolioOpenController;
import com.prilano.marketing.library.model.Marketplace;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.NotificationHelper;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.util.ArrayDeque;
import java.util.List;

import javax.inject.Inject;

/**
 * Stack of managing and monitoring download of several Operations
 */
public class StackDownloadManager implements Application.ActivityLifecycleCallbacks, DownloadManager {

    /**
     * Filled from the application graph in the constructor. The handlers below read them, so they
     * must be set before any download is monitored.
     */
    @Inject SettingsService _settingsService;
    @Inject BackgroundExecutor _executor;
    @Inject FolioOpenController _folioOpenController;
    @Inject NotificationHelper _notificationHelper;
    @Inject FolioPreviewProvider _folioPreviewProvider;
    @Inject BitmapFactory _bitmapFactory;

    /**
     * Shared builder for the single notification. monitor replaces it with a fresh one, and the
     * state-change handler creates it lazily; the progress and done handlers use it without a null
     * check.
     */
    private Notification.Builder _notificationBuilder = null;
    /**
     * Last per-mille value passed to the notification. -1 means nothing has been shown yet, so the
     * first sendNotification call with any value from 0 up passes the change check.
     */
    private int _notificationProgress = -1;
    /**
     * Folio whose progress the notification shows. It is compared by reference in
     * sendNotification, informOfArchive and the paused branch of the state-change handler.
     */
    private Folio _notificationFolio = null;

    private final DpsLogCategory LOG_CAT = DpsLogCategory.DOWNLOAD;

    /**
     * The head (peek/addFirst) is the running download; entries behind it are paused and wait to
     * be resumed in order. The deque object is also the lock for itself, _currentActivity and
     * _mostRecentlyDownloaded.
     */
    private ArrayDeque<BaseFolioDownload<?>> _downloadDeque = new ArrayDeque<>();

    /**
     * Owner of the download most recently put on top of the queue; candidate for auto open
     */
    private OperationOwner _mostRecentlyDownloaded = null;

    private Resources _resources;

    /**
     * Null while no activity is resumed. tryOpenFolio only opens a folio when this is a
     * LibraryActivity.
     */
    private Activity _currentActivity = null;

    private Context _context;

    @Inject
    public StackDownloadManager(Context context) {
        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);
        ((MainApplication) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        _currentActivity = MainApplication.getCurrentActivity();
        _resources = context.getResources();
        _context = context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Any activity switch clears the auto-open candidate. As a result, only a download that
        // reaches the head while the user stays on one screen can open itself.
        synchronized (_downloadDeque) {
            _currentActivity = activity;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (_downloadDeque) {
            // With no resumed activity, tryOpenFolio's instanceof check fails, so nothing
            // auto-opens in the background.
            _currentActivity = null;
            _mostRecentlyDownloaded = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    private void tryOpenFolio(Folio folio) {
        // All four conditions must hold: the folio is the candidate set when its download took the
        // head, the library screen is in front, the controller allows auto-open, and the folio's
        // current operation has the native id prefix. The candidate is cleared before opening so a
        // later done or viewable event for the same folio does not open it twice.
        if (folio.equals(_mostRecentlyDownloaded)
                && _currentActivity instanceof LibraryActivity
                && _folioOpenController.canAutoOpenFolio(folio)
                && isOperationStartedFromNative(folio.getCurrentStateChangingOperation())) {
            _mostRecentlyDownloaded = null;
            _folioOpenController.openFolio(folio);
        }
    }

    /**
     * Downloads of Folios initiated from native code are marked with ID prefixed with "Native-".
     *
     * @param operation - operation to test
     * @return - true if operation started from native, false - otherwise
     */
    private boolean isOperationStartedFromNative(Operation<?> operation) {
        // A null operation or a null id yields false rather than throwing.
        return operation != null && operation.getId() != null
                && operation.getId().startsWith("Native-");
    }

    /**
     * Pause Operation explicitly. Inform it, to note that Operation was paused by another
     *
     * @param operation - operation to pause
     * @return - was Operation paused or not
     */
    private boolean internalPause(BaseFolioDownload<?> operation) {
        if (operation != null) {
            operation.trackPausedByAnotherDownload();
            // Handlers are removed before pausing, so the paused download no longer feeds the
            // notification or advances the queue through its done signal. A null argument, as from
            // an empty deque, does nothing.
            removeSignalHandlers(operation);
            return operation.pause();
        }
        return false;
    }

    /**
     * Try to start download Operation in Manager. A paused download is resumed, a cancelled one
     * counts as started, any other is started on the executor
     *
     * @param operation - operation to start
     * @return - was operation successfully started
     */
    private boolean internalStart(final BaseFolioDownload<?> operation) {
        if (operation != null) {
            // Handlers are attached before resume or start so signals fired during start are not
            // missed. They come off again if the operation did not start, because the caller then
            // drops it from the deque.
            addSignalHandlers(operation);
            boolean res = false;
            if (operation.isPaused()) {
                res = operation.resume();
            } else if (operation.isCancelled()) {
                res = true; //downloads was cancelled already out of this manager, keep
                //operation in deque and do not return that op could not start
            } else {
                try {
                    operation.start(_executor);
                    res = true;
                } catch (Operation.DoubleStartException ex) {
                    // The exception is only logged and res stays false, so the caller treats this
                    // operation as unable to start.
                    DpsLog.w(LOG_CAT, ex, "Unexpected double start");
                }
            }
            if (!res) {
                removeSignalHandlers(operation);
            }
            return res;
        }
        return false;
    }


    /**
     * Signal handlers are added only for items inside this Download manager, and removed out of it.
     *
     * @param operation - operation to add handlers
     */
    private void addSignalHandlers(BaseFolioDownload<?> operation) {
        // Every add here must be matched by removeSignalHandlers. The owner is cast to Folio, so
        // only folio-owned downloads may be passed in.
        operation.getWorkDoneSignal().add(_doneHandler);
        operation.getProgressSignal().add(_progressHandler);
        ((Folio) operation.getOwner()).getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers(BaseFolioDownload<?> operation) {
        operation.getWorkDoneSignal().remove(_doneHandler);
        operation.getProgressSignal().remove(_progressHandler);
        ((Folio) operation.getOwner()).getChangedSignal().remove(_changeHandler);
    }

    /**
     * Moves a download that becomes active outside the top of the queue to the top, pausing the
     * previous top, and cancels the notification when the notified download is paused.
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>>
            _stateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            if (operation.isDone()) {
                // A finished operation needs no further state tracking, so the handler unregisters
                // itself from it.
                operation.getStateChangeSignal().remove(_stateChangeHandler);
            } else {
                OperationState state = operation.getState();
                String folioName = ((BaseFolioDownload<?>) operation).getFolioName();

                if (operation.isActive()) {
                    synchronized (_downloadDeque) {

                        BaseFolioDownload<?> top = _downloadDeque.peek();
                        // An active operation already at the head is the normal case and is only
                        // logged. Any other active operation was resumed from outside the manager
                        // and takes over the head.
                        if (operation.equals(_downloadDeque.peek())) {
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                        } else {
                            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s] explicit", state, folioName);
                            // top may be null when the deque is empty; internalPause then does
                            // nothing.
                            internalPause(top); // prev top
                            if (_notificationBuilder == null) {
                                _notificationBuilder = _notificationHelper.getNewBuilder();
                                _notificationBuilder.setSmallIcon(R.drawable.icon_notif_download);
                                _notificationBuilder.setOngoing(true);
                            }
                            // The operation is removed first so it appears only once after
                            // addFirst.
                            if (_downloadDeque.contains((BaseFolioDownload<?>) operation)) {
                                _downloadDeque.remove((BaseFolioDownload<?>) operation);
                            }
                            _downloadDeque.addFirst((BaseFolioDownload<?>) operation);
                            addSignalHandlers((BaseFolioDownload<?>) operation);
                            // Makes this folio the auto-open candidate; the next activity pause or
                            // resume clears it again.
                            _mostRecentlyDownloaded = operation.getOwner();
                        }
                    }
                } else if (operation.isPaused()) {
                    DpsLog.d(DpsLogCategory.DOWNLOAD, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
                    // Reference comparison: only pausing the download shown in the notification
                    // removes it. The broadcast then reports the last per-mille value that was
                    // sent.
                    if (_notificationFolio == operation.getOwner()) {
                        _notificationHelper.managerCancel(0);
                        sendSamsungBroadcast((BaseFolioDownload<?>) operation, _notificationProgress);
                    }
                }
            }
        }
    };

    /**
     * end of download decide, then what to do next: resume paused download or clear
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>>
            _doneHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {

        @Override
        @SuppressLint("NewApi")
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            OperationState state = operation.getState();
            Throwable throwable = operation.getThrowable();
            String folioName = ((BaseFolioDownload<?>) operation).getFolioName();

            if (operation.getState().equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) operation.getOwner();
                // In every marketplace except the one the broadcast method serves, the ongoing
                // notification becomes a dismissable "ready for reading" one whose tap opens
                // FolioActivity for this folio id. The broadcast of 1000 per-mille reports 100.0.
                if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                    Intent intent = new Intent(_context, FolioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", folio.getId());
                    _notificationBuilder.setSmallIcon(R.drawable.icon_notif_done);
                    _notificationBuilder.setContentText(_resources.getString(R.string.download_notification_content_ready_for_reading));
                    _notificationBuilder.setProgress(0, 0, false);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setOngoing(false);
                    _notificationBuilder.setTicker(_resources.getString(R.string.download_notification_content_ready_for_reading));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                    _notificationBuilder.setAutoCancel(true);
                    // Notification.Builder.build() exists from API 16; older platforms use
                    // getNotification() instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        _notificationHelper.managerNotify(0, _notificationBuilder.build());
                    } else {
                        _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
                    }
                }
                sendSamsungBroadcast((BaseFolioDownload<?>) operation, 1000);
            } else {
                // Any other end state removes the notification and broadcasts the last progress
                // value.
                _notificationHelper.managerCancel(0);
                sendSamsungBroadcast((BaseFolioDownload<?>) operation, _notificationProgress);
            }

            if (throwable == null) {
                DpsLog.d(LOG_CAT, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            } else {
                DpsLog.d(LOG_CAT, throwable, "[FolioDownload - %9s] Folio=[%s]", state, folioName);
            }

            synchronized (_downloadDeque) {
                // The queue only advances when the finished download is the head. Its handlers are
                // removed, then each following entry is tried until one starts.
                if (operation.equals(_downloadDeque.peek())) {
                    // normal resume
                    BaseFolioDownload<?> p = _downloadDeque.poll();
                    removeSignalHandlers(p);
                    // Example: with deque [A, B, C] and A finished, A is polled and B resumes,
                    // ending the loop. If B cannot start, it is polled and C is tried. Once the
                    // deque is empty, peek gives null, internalStart returns false, poll returns
                    // null and the loop breaks.
                    while (!internalStart(_downloadDeque.peek())) {
                        // resume next one
                        if (_downloadDeque.poll() == null) {
                            break;
                        }
                    }
                }
            }
            // Auto-open is tried only for completed downloads and only after the queue has
            // advanced; tryOpenFolio still checks the candidate and the activity.
            if (state.equals(OperationState.COMPLETED)) {
                Folio folio = (Folio) operation.getOwner();
                DpsLog.d(LOG_CAT, "folio %s download is COMPLETED. try to auto open it", folio);
                tryOpenFolio(folio);
            }
        }
    };

    /**
     * refresh notification. There can be only one notification, it shows the progress of the
     * current download
     */
    private final Signal.Handler<Operation<FolioDownloadProgress>>
            _progressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>() {
        // A single counter for this handler instance, shared by every operation it listens to. It
        // suppresses notification updates until the per-mille value changes.
        private int _lastProgress = -1;

        @Override
        public void onDispatch(Operation<FolioDownloadProgress> operation) {
            FolioDownloadProgress progress = operation.getProgress();
            // Per-mille of bytes: 250 of 1000 bytes gives 250. The division is done in double, so
            // a zero total gives Infinity or NaN, which the int cast turns into Integer.MAX_VALUE
            // or 0; sendNotification later clamps the value to 1000.
            int promille = (int) (1000.0 * progress.getBytesDownloaded() / progress.getTotalBytes());
            if (promille != _lastProgress) {
                _lastProgress = promille;
                Folio owner = (Folio) operation.getOwner();
                // A viewable folio gets a tap action that opens FolioActivity. Otherwise the
                // notification is reset to the "processing" look with no tap action.
                if (owner != null && owner.isViewable()) {
                    Intent intent = new Intent(_context, FolioActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("folioId", owner.getId());
                    _notificationBuilder.setTicker(_resources.getString(R.string.download_notification_content_downloading));
                    _notificationBuilder.setContentText(_resources.getString(R.string.download_notification_content_downloading));
                    _notificationBuilder.setContentIntent(PendingIntent.getActivity(_context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT));
                } else {
                    _notificationBuilder.setContentTitle(owner.getMagazineTitle() + " " + owner.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.download_notification_content_processing));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.icon_notif_download);
                }
                // Integer division: 257 per-mille shows as "25%".
                _notificationBuilder.setContentInfo((promille / 10) + "%");
                // Progress is shown as indeterminate while the progress state is before
                // DOWNLOADING.
                sendNotification((Folio) operation.getOwner(), (int) (1000.0 * progress.getBytesDownloaded() / progress.getTotalBytes()),
                        progress.getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal());
            }
        }
    };

    private final Signal.Handler<List<PropertyChange<Folio>>> _changeHandler
            = new Signal.Handler<List<PropertyChange<Folio>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Folio>> changes) {
            for (PropertyChange<Folio> folioChange : changes) {
                // Only a change to the isViewable property triggers an auto-open attempt; other
                // property changes are ignored.
                if (folioChange.getPropertyName().equals("isViewable")) {
                    Folio folio = folioChange.getChangedObject();
                    DpsLog.d(LOG_CAT, "folio %s is VIEWABLE. try to auto open it", folio);
                    tryOpenFolio(folio);
                }
            }
        }
    };

    /**
     * Put operation to download queue as a first one (top) if it is active
     *
     * @param operation - FolioDownload to add in queue
     */
    @Override
    public void monitor(BaseFolioDownload<?> operation) {
        // Finished operations are ignored. Every other one gets the state-change handler even if
        // it is not active, so a download resumed later from elsewhere can still take the head.
        if (!operation.isDone()) {
            DpsLog.d(LOG_CAT, "[FolioDownload - %9s] start to monitor Folio=[%s]", operation.getState(), operation.getFolioName());
            operation.getStateChangeSignal().add(_stateChangeHandler);

            if (operation.isActive()) {
                synchronized (_downloadDeque) {
                    // The previous head is paused and pushed down; the new operation becomes the
                    // head with a fresh notification builder.
                    internalPause(_downloadDeque.peek());
                    // Resetting to -1 makes the following sendNotification pass its change check.
                    _notificationProgress = -1;
                    Folio notificationFolio = operation.getFolio();
                    _notificationFolio = notificationFolio;
                    _notificationBuilder = _notificationHelper.getNewBuilder();
                    _notificationBuilder.setContentTitle(notificationFolio.getMagazineTitle() + " " + notificationFolio.getFolioNumber());
                    _notificationBuilder.setContentText(_resources.getString(R.string.download_notification_content_processing));
                    _notificationBuilder.setOngoing(true);
                    _notificationBuilder.setContentInfo(null);
                    _notificationBuilder.setTicker(null);
                    _notificationBuilder.setContentIntent(null);
                    _notificationBuilder.setSmallIcon(R.drawable.icon_notif_download);

                    // Per-mille is computed as in the progress handler and is indeterminate while
                    // the state is before DOWNLOADING.
                    sendNotification(notificationFolio, (int) (1000.0 * operation.getProgress().getBytesDownloaded() /
                            operation.getProgress().getTotalBytes()), operation.getProgress().getState().ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal());
                    _downloadDeque.addFirst(operation);
                    addSignalHandlers(operation);
                    _mostRecentlyDownloaded = operation.getOwner();
                }
            }
        }
    }

    /**
     * Cancels the download notification if it belongs to the archived folio
     * @param folio - folio to eliminate download notification it
     */
    @Override
    public void informOfArchive(Folio folio) {
        // Reference comparison: the notification is removed only if it shows this very folio.
        if (folio == _notificationFolio) {
            _notificationHelper.managerCancel(0);
        }
    }

    /**
     * Removes every queued download except the top one
     */
    @Override
    public void clearDownloadQueueExceptTop() {
        synchronized (_downloadDeque) {
            // The two ends are compared by reference, so a single entry or an empty deque stops
            // the loop. Entries are dropped from the tail and lose their handlers, but they are
            // neither paused nor cancelled here.
            while (_downloadDeque.peekFirst() != null && _downloadDeque.peekFirst() != _downloadDeque.peekLast()) {
                BaseFolioDownload<?> removed = _downloadDeque.removeLast();
                removeSignalHandlers(removed);
            }
        }
    }

    /**
     * Show notification with appropriate folio progress
     * @param folio - showed folio
     * @param progress - folio progress
     * @param indeterminate - shall progress be indeterminate or not
     */
    @SuppressLint("NewApi")
    private synchronized void sendNotification(Folio folio, int progress, boolean indeterminate) {
        // Calls that repeat the last shown value do nothing at all, broadcast included.
        if (progress != _notificationProgress) {
            // The title follows the folio, so switching to another folio retitles the
            // notification.
            if (_notificationFolio != folio) {
                _notificationFolio = folio;
                _notificationBuilder.setContentTitle(folio.getMagazineTitle() + " " + folio.getFolioNumber());
            }
            if (!_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                // The stored value is unclamped while the shown one is clamped: 1005 is stored,
                // 1000 is shown. In the broadcast marketplace this field is not updated, so the
                // change check keeps comparing against the older value.
                _notificationProgress = progress;
                progress = Math.min(1000, Math.max(0, progress));
                _notificationBuilder.setProgress(1000, progress, indeterminate);
                // The large icon is always the default cover resource, decoded again on each
                // update.
                Bitmap folioIcon = android.graphics.BitmapFactory.decodeResource(_resources,
                        R.drawable.no_cover);
                _notificationBuilder.setLargeIcon(folioIcon);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    _notificationHelper.managerNotify(0, _notificationBuilder.build());

                } else {
                    _notificationHelper.managerNotify(0, _notificationBuilder.getNotification());
                }
            }
            // Uses the notification folio's current state-changing operation, which may be null;
            // sendSamsungBroadcast ignores a null operation.
            sendSamsungBroadcast((BaseFolioDownload<?>) _notificationFolio.getCurrentStateChangingOperation(), progress);
        }
    }

    /**
     * send download progress to samsung general broadcast. Converts per-mille folio download
     * progress to percent
     * @param operation - operation to work with
     * @param progress - current progress of operation
     */
    private synchronized void sendSamsungBroadcast(BaseFolioDownload<?> operation, int progress) {
        if (operation != null) {
            // Only the broadcast marketplace sends anything. Per-mille becomes percent here: 250
            // is sent as 25.0.
            if (_settingsService.getMarketplace().equals(Marketplace.SAMSUNG)) {
                Folio folio = operation.getFolio();
                Intent intent = new Intent();
                intent.setAction("com.sec.app.magazine.DOWNLOAD_PROGRESS");
                intent.putExtra("productId", folio.getProductId());
                intent.putExtra("state", operation.getState().toString());
                intent.putExtra("progress", ((double)progress)/10);
                MainApplication.getAppContext().sendBroadcast(intent);
            }
        }
    }
}
