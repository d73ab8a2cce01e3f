/*
 * Shows one folio, taken from the Intent extras either by id from the library model or by reading
 * an external manifest under a directory Uri. onCreate resolves the folio, watches its storage
 * volume, builds the HUD and compares the required orientation with the device. If a rotation is
 * needed it only requests the orientation; onConfigurationChanged and onResume recreate the
 * activity while the device orientation differs from the one stored in the view model. Otherwise
 * it builds the folio view and starts a lazy parse on the background executor, guarded by a lock
 * shared with the parse's completion handler and onDestroy. onPause persists the folio, and
 * onDestroy cancels the parse, releases resources and removes its signal handlers.
 */
package com.prilano.marketing.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.content.ContentFactory;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.RendererFactory;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.parser.FolioReaderException;
import com.prilano.marketing.foliomodel.parser.FolioXmlReader;
import com.prilano.marketing.folioview.controller.FolioViewController;
import com.prilano.marketing.folioview.controller.HudViewController;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.folioview.controller.ViewControllerFactory;
import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;
import com.prilano.marketing.folioview.gesture.FolioViewGestureListener;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.view.FolioDrawerLayout;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.BitmapPool;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.FolioParse;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.ContentImpl;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.DpsActivity;
import com.prilano.marketing.utils.ModificationKey;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Activity that displays a folio.
 */
public class FolioActivity extends DpsActivity {

    /**
     * All injected fields are package-private so the injection adapter in this package can assign
     * them. The constructor fills them through the application graph before onCreate runs.
     */
    @Inject
    BitmapFactory _bitmapFactory;

    @Inject
    BitmapPool _bitmapPool;

    @Inject
    PersistenceManager _persistenceManager;

    @Inject
    PdfManager _pdfManager;

    @Inject
    RendererFactory _rendererFactory;

    @Inject
    DeviceUtils _deviceUtils;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    FolioViewModel _viewModel;

    @Inject
    FolioViewGestureDetector _gestureDetector;

    @Inject
    FolioViewGestureListener _gestureListener;

    @Inject
    NavigationController _navigationController;

    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    ContentFactory _contentFactory;

    @Inject
    MediaPlaybackManager _mediaPlaybackManager;

    @Inject
    FolioXmlReader _folioXmlReader;

    @Inject
    ThreadUtils _threadUtils;

    @Inject
    StorageUtils _storageUtils;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    OperationFactory _operationFactory;

    /**
     * The lazy parse in flight, or null. It is read and replaced only under
     * _folioParseOperationLock, because the completion handler may run on whatever thread
     * dispatches the work-done signal.
     */
    private FolioParse _folioParseOperation;
    private final Object _folioParseOperationLock = new Object();

    private HudViewController _hudController;
    private FolioViewController _folioViewController;
    /**
     * Added with addOnce to each new parse operation. It clears the stored operation, logs which
     * folio finished and, when the operation carries a throwable, reports the failure and closes
     * the activity.
     */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
        @Override
        public void onDispatch(Operation<FolioParse.Progress> operation) {
            String folioId = null;
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    folioId = _folioParseOperation.getFolioId();
                }
                // Cleared regardless of which operation finished, so later code sees no parse as
                // running.
                _folioParseOperation = null;
            }
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null ? "<unknown>" : folioId);

            Throwable t = operation.getThrowable();
            if (null != t) {
                postParseError(t);
            }
        }
    };

    /**
     * Stays null until onCreateOptionsMenu inflates the menu, which happens only once the folio
     * view controller exists.
     */
    private MenuItem _backButton = null;
    /**
     * True when the folio supports only one orientation and the device is currently in the other;
     * the controllers are then not built in this instance.
     */
    private boolean _activityNeedsRotation = false;
    /**
     * Non-null only when the folio view was built. onDestroy uses it as the sign that the
     * navigation handlers were added.
     */
    private FolioDrawerLayout _contentView = null;
    /**
     * Called when the navigation controller saves a new reading position; shows the back button on
     * the UI thread, since signals may arrive on another thread.
     */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void msg) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((_backButton != null) && !_backButton.isVisible()) {
                        _backButton.setVisible(true);
                    }
                }
            });
        }
    };

    /**
     * Called after navigating back. Hides the back button once no earlier position remains, and
     * restarts the HUD timer.
     */
    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void msg) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!_navigationController.canGoToPreviousReadingPosition()) {
                        _backButton.setVisible(false);
                    }
                    _hudController.startHudTimer();
                }
            });
        }
    };
    
    /**
     * Created in onCreate because it calls finish on this instance; stays null if onCreate leaves
     * before that point.
     */
    private Signal.Handler<Void> _storageChangedHandler = null;

    public FolioActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or non-viewable folio ends the activity before any handler is registered or
        // any controller is created.
        final Folio folio = getFolioFromExtras(getIntent().getExtras());
        if (folio == null || !folio.isViewable()) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
            return;
        }
        
        // Remember the folio that we're viewing
        _viewModel.setCurrentFolio(folio);
        
        // Listen for storage location changes
        _storageChangedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void msg) {
                // Ends the activity when the current folio's volume no longer maps to a storage
                // location, or that location can't be written.
                Folio currentFolio = _viewModel.getCurrentFolio();
                if (currentFolio != null) {
                    StorageLocation location = _storageUtils.getLocation(currentFolio.getVolumeId());
                    if (location == null || !location.canWrite()) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };
        // Registered on every path past the folio check, including the rotation and
        // unsupported-orientation paths; onDestroy removes it.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        // Create the HUD
        _hudController = _controllerFactory.createHudViewController(this, folio);
        // The HUD starts hidden; a single tap on the folio view toggles it.
        _hudController.hideHud();

        // Compute what orientation this Activity should request
        SupportedOrientations orientationToRequest = _viewModel.getOrientationToRequest();

        // adjust the state of display
        if (SupportedOrientations.NONE == orientationToRequest) {
            // NONE means the folio has no layout for this configuration; the activity shows a
            // toast and finishes without building the view.
            DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.no_supported_view_type_for_current_configuration_of_folio));
            finish();
        } else {
            // Only the single-orientation cases can need a rotation. For example, PORTRAIT_ONLY
            // with the device in LANDSCAPE sets the flag to true, and any other supported value
            // leaves it false.
            Orientation currentOrientation = _deviceUtils.getCurrentOrientation();
            if (orientationToRequest == SupportedOrientations.PORTRAIT_ONLY) {
                _activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
            } else if (orientationToRequest == SupportedOrientations.LANDSCAPE_ONLY) {
                _activityNeedsRotation = (currentOrientation == Orientation.PORTRAIT);
            }

            // Update the requested screen orientation
            _deviceUtils.setRequestedOrientation(this, orientationToRequest, true);

            // Only set up the controllers once the activity is in the requested orientation
            if (!_activityNeedsRotation) {
                // Volume keys control the media volume
                setVolumeControlStream(AudioManager.STREAM_MUSIC);

                // Set the folio's state for the model
                _navigationController.setCurrentFolio(folio);
                // These handlers are added only on this path, which is why onDestroy removes them
                // only when _contentView is set.
                _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

                // Controller for the custom folio view
                _folioViewController = _controllerFactory.createFolioController(folio, this);
                // The controller's view must be a FolioDrawerLayout, because toggleToc opens and
                // closes its left drawer.
                _contentView = (FolioDrawerLayout) _folioViewController.getView();

                setContentView(_contentView);

                // Records the orientation the view was built for; shouldRecreate compares it with
                // the device orientation.
                _viewModel.setCurrentOrientation(currentOrientation);
                _gestureListener.setRoot(_contentView);
                // Receives taps no other gesture listener handled. A confirmed single tap hides
                // the soft keyboard, clears focus and toggles the HUD.
                _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                        View focus = getCurrentFocus();
                        if (focus != null) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
                            focus.clearFocus();
                        }

                        // The tap is consumed whenever a HUD controller exists; otherwise later
                        // listeners still get it.
                        boolean ignoreFurtherListeners = false;
                        if (_hudController != null) {
                            if (_hudController.hudIsVisible()) {
                                _hudController.hideHud();
                            } else {
                                _hudController.showHud();
                            }
                            ignoreFurtherListeners = true;

                        }
                        return ignoreFurtherListeners;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent motionEvent) {
                        // Double taps are left for other listeners.
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                        return false;
                    }
                });

                // Start the lazy parse of the folio from the article at the scroll position
                String folioId = folio.getId();
                // Picks the article the parse should start from. At BEGINNING, a right-bound folio
                // of 10 articles starts at index 9 and a left-bound one at 0; otherwise the stored
                // focus index is used.
                int scrollToPosition = (folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) ?
                        (folio.isRightBinding() ? folio.getArticles().size() - 1 : 0) :
                        folio.getScrollPosition().getFocusIndex();
                    
                // Any earlier parse is cancelled before it is replaced, so at most one parse is
                // stored at a time.
                synchronized (_folioParseOperationLock) {
                    if (_folioParseOperation != null) {
                        _folioParseOperation.cancel();
                        _folioParseOperation = null;
                    }
                    _folioParseOperation = _operationFactory.createFolioParse(folio, scrollToPosition);
                    // addOnce attaches the handler for this operation's completion only.
                    _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);
                    DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
                    try {
                        // A DoubleStartException is only logged, and the operation stays stored so
                        // onDestroy can still cancel it.
                        _folioParseOperation.start(_executor);
                    } catch (Operation.DoubleStartException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // The receiver is registered here and unregistered in onPause, so it is active only while
        // the activity is in the foreground.
        super.onResume();

        // Headphones unplugged: the playback manager pauses the audio that is playing
        registerReceiver(_mediaPlaybackManager, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // The HUD is hidden again on every resume.
        _hudController.hideHud();

        // Recreate if the displayed orientation no longer matches the device
        if (shouldRecreate()) {
            // Covers a rotation that happened while the activity was paused, for example while the
            // lock screen was shown.
            recreateActivity();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch that reaches the activity goes to the folio gesture detector, and its result
        // decides whether the event is consumed.
        return _gestureDetector.onTouchEvent(event);
    }

    /**
     * Returns null when there are no extras, when neither folioId nor folio_dir is given, or when
     * the external manifest can't be read or prepared. Errors are logged rather than thrown.
     */
    private Folio getFolioFromExtras(Bundle extras) {
        Folio folio = null;
        if (extras == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
        } else {
            // A folioId takes priority; only without it are the external-folio keys read.
            String folioId = extras.getString("folioId");
            if (folioId != null) {
                // -----------------------------------------------------------------------------------
                // Open installed DPS Folio
                // -----------------------------------------------------------------------------------
                folio = _libraryModel.getFolios().get(folioId);
            } else {
                // -----------------------------------------------------------------------------------
                // Open external DPS folio.
                // -----------------------------------------------------------------------------------
                // Reads the folio manifest from the given directory and
                // marks the folio as installed and viewable.

                Object dirObj = extras.get("folio_dir");
                if (dirObj == null) {
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                } else {
                    // Scheme is optional
                    Object schemeObj = extras.get("folio_scheme");
                    // The scheme defaults to file and the manifest name to Folio.xml; any value
                    // that isn't a String is ignored.
                    String scheme = (schemeObj instanceof String) ? (String) schemeObj : "file";

                    // Manifest is optional
                    Object manifestObj = extras.get("folio_manifest");
                    String manifest = (manifestObj instanceof String) ? (String) manifestObj : "Folio.xml";

                    Uri uri = dirObj instanceof Uri ? (Uri) dirObj : Uri.parse(scheme + "://" + dirObj.toString());
                    Uri folioManifest = Uri.withAppendedPath(uri, manifest);

                    Context context = getApplicationContext();
                    try {
                        InputStream inputStream = context.getContentResolver().openInputStream(folioManifest);
                        folio = _folioXmlReader.readTopLevelFolioXml(inputStream, uri);

                        // Set the state for the external folio through its private modification key
                        try {
                            // Reflection reads the private modificationKey declared on
                            // ContentImpl, the key the setters below require. Any failure here,
                            // including a folio that isn't a ContentImpl, discards the folio.
                            Field field = ContentImpl.class.getDeclaredField("modificationKey");
                            field.setAccessible(true);
                            ModificationKey key = (ModificationKey) field.get(folio);

                            folio.setInstalled(key, true);
                            folio.setViewable(key, true);
                            folio.setVolumeId(key, "internal");

                            // Each part is marked installed with the same key, so the whole
                            // external folio is treated as present.
                            for (String id : folio.getPartsMap().keySet()) {
                                folio.getPartsMap().get(id).setInstalled(key, true);
                            }
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                            folio = null;
                        }

                    } catch (FolioReaderException e1) {
                        // A manifest that can't be parsed or opened leaves folio null, so the
                        // caller finishes or ignores the intent.
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e1);
                    } catch (FileNotFoundException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    }
                }
            }
        }
        return folio;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full screen is requested only when focus is gained while the HUD is hidden; this method
        // never clears the flag.
        if (hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume.
        unregisterReceiver(_mediaPlaybackManager);

        // Persist the folio for the global model
        final Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            // Persisting runs on the background executor to keep the database write off the UI
            // thread. A SQLException is only logged.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try {
                        folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            });
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleanup runs only when the activity is finishing or being recreated for a configuration
        // change; any other destroy skips it.
        if (isFinishing() || isChangingConfigurations()) {
            // Kill off any active lazy parse operation.
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }

            // Destroy controllers and release resources
            if (_folioViewController != null) {
                // The controller is destroyed once and then dropped, so onCreateOptionsMenu and
                // the null checks treat the view as gone.
                _folioViewController.onDestroy();
                _folioViewController = null;
            }

            // Renderer and bitmap resources are released along with the view that used them.
            _rendererFactory.releaseResources();

            _bitmapFactory.releaseResources(false);

            // Forget about the folio and its orientation
            _viewModel.setCurrentFolio(null);
            // Cleared so the next instance starts with no folio and no recorded orientation;
            // shouldRecreate then treats any device orientation as a mismatch until a new view
            // records one.
            _viewModel.setCurrentOrientation(null);

            // The navigation handlers were only added along with the content view
            if (_contentView != null) {
                // Removed only when onCreate built the view, since that is the only path that
                // added them.
                _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
            }
            // Removed unconditionally, matching its registration in onCreate on every path past
            // the folio check.
            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only once the folio view exists. Returning true still shows an
        // empty menu otherwise.
        if (_folioViewController != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.folioactivity, menu);

            // The about entry is dropped from the inflated menu.
            menu.removeItem(R.id.menu_about);
            _backButton = menu.findItem(R.id.menu_backtracking);
            // The initial visibility follows whether a previous reading position exists; the two
            // navigation handlers update it afterwards.
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_table_of_contents:
                toggleToc();
                return true;
            case R.id.menu_about:
                showAboutDialog();
                return true;
            case R.id.menu_backtracking:
                // Returns to the most recently saved reading position.
                _navigationController.goToLastSavedPosition();
                return true;
            case android.R.id.home:
                // The action bar home button leaves the folio for the library.
                _navigationController.gotoLibrary();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        
        Bundle extras = intent.getExtras();
        // Re-reads the extras, which for an external folio reads its manifest again.
        Folio folio = getFolioFromExtras(extras);
        // Recreates when a readable folio differs from the current one, compared by reference, or
        // when isResetActivity is set.
        boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");
        
        // Recreate this activity with the new Intent if a different folio
        // was requested or a reset was asked for
        if (((folio != null) && (folio != _viewModel.getCurrentFolio())) ||
            (isResetActivity)){

            // setIntent comes first so that the recreated instance's getIntent returns the new
            // extras.
            setIntent(intent);
            recreate();
        }
    }

    /**
     * The throwable itself is not shown; the user gets the same unsupported-view toast used in
     * onCreate, and the activity finishes on the UI thread.
     */
    private void postParseError(Throwable e) {
        // Folio failed to lazy parse.  Let the user know about the problem
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.no_supported_view_type_for_current_configuration_of_folio));
                finish();
            }
        });
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recreate the activity if the displayed orientation no longer matches the device

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(this.hashCode()));
        // Handles configuration changes this activity receives directly, such as the rotation it
        // requested in onCreate.
        super.onConfigurationChanged(newConfig);

        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ignore = false;
        // The hardware Menu key toggles the table of contents and is consumed; every other key
        // keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleToc();
            ignore = true;
        } else {
            ignore = super.onKeyDown(keyCode, event);
        }
        return ignore;
    }

    /**
     * Opens or closes the left drawer when the folio view exists. The HUD is hidden in either
     * case.
     */
    private void toggleToc() {
        if (_contentView != null) {
            if (_contentView.isDrawerOpen(Gravity.LEFT)) {
                _contentView.closeDrawer(Gravity.LEFT);
            } else {
                _contentView.openDrawer(Gravity.LEFT);
            }
        }
        _hudController.hideHud();
    }

    /**
     * The dialog shows the local storage ids of the folio and of the article at the current focus
     * index. It is built on the application's current activity and only logs when there is none.
     */
    private void showAboutDialog() {
        Folio currentFolio = _viewModel.getCurrentFolio();
        if (currentFolio != null) {
            String message = "Folio ID: " + currentFolio.getLocalStorageId() + "\n";
            Article currentArticle = currentFolio.getArticles().get(currentFolio.getScrollPosition().getFocusIndex());
            message += "Article ID: " + currentArticle.getLocalStorageId();

            Activity currentActivity = MainApplication.getCurrentActivity();
            if (currentActivity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setMessage(message).setPositiveButton(R.string.about_dialog_dismiss, null);
                builder.show();
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
        Orientation currentFolioOrientation = _viewModel.getCurrentOrientation();
        // A null recorded orientation never matches a real device orientation, so a cleared view
        // model always counts as a mismatch.
        return (_deviceUtils.getCurrentOrientation() == currentFolioOrientation);
    }

    private boolean shouldRecreate() {
        PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
        // Recreation needs all three conditions: the lock screen is not shown, the screen is on,
        // and the device orientation differs from the recorded one. A rotation under the lock
        // screen is left to onResume.
        return !isActivityPaused() && powerMgr.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation();
    }

    private void recreateActivity() {
        // Re-create the activity on the UI thread.  Post 1 ms into the future so
        // the UI thread can finish processing the current event first
        _threadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                FolioActivity.this.recreate();
            }
        }, 1, false);
    }

    // Treats a shown keyguard as the activity being paused
    private boolean isActivityPaused() {
        KeyguardManager keyguardManager = (KeyguardManager) MainApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        // A shown lock screen counts as paused, so shouldRecreate doesn't rebuild the activity
        // behind it.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

}
