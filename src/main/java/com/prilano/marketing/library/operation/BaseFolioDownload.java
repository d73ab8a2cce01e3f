/*
 * Downloads one folio as a pausable, persistable operation whose sections download one at a time.
 * doWork checks the network and viewer compatibility, persists itself, seeds a priority queue with
 * the folio's sections, then loops: preDownload runs download, entitlement, space, manifest and
 * metadata checks as futures on the executor, processQueue moves one section into the single-slot
 * active set and starts or resumes its operation, and the thread waits on _workLock until a
 * section finishes or cancel, suspend or resume wakes it. The queue and active set are saved as a
 * serialized column and rebuilt lazily from it on first access, with database writes run on the
 * executor. postDownload reports completion to the distribution service; subclasses supply section
 * downloads, the DAO and tracking hooks.
 */
package com.prilano.marketing.library.operation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.distribution.EntitlementVerificationResponse;
import com.prilano.marketing.foliomodel.parser.FolioXmlReader;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.operation.exceptions.FolioDownloadException;
import com.prilano.marketing.library.operation.exceptions.ManifestRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.MetadataRetrievalFailedException;
import com.prilano.marketing.library.operation.exceptions.NetworkUnavailableException;
import com.prilano.marketing.library.operation.exceptions.OperationException;
import com.prilano.marketing.library.operation.exceptions.SectionDownloadException;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Section;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.persistence.Persistable;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.persistence.PostConstruct;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.AlertUtils;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.NotificationHelper;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.factories.StreamFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * T is the concrete persisted subclass; persist and unpersist cast this to T so getInternalDao's
 * typed DAO accepts it.
 */
public abstract class BaseFolioDownload<T> extends Operation<FolioDownloadProgress> implements
		Persistable, PostConstruct {

	@Inject
	static PersistenceManager _persistenceManager;

	@Inject
	PersistenceUtils _persistenceUtils;

	@Inject
	OperationFactory _operationFactory;

	@Inject
	DownloadManager _downloadManager;
	
	@Inject
	DistributionService _distributionService;

	@Inject
	NotificationHelper _notificationHelper;
	
	@Inject
	BitmapFactory _bitmapFactory;
	
	@Inject
	TrackerService _trackerService;
	
	@Inject
	BackgroundExecutor _executor;
	
	@Inject
	NetworkUtils _networkUtils;
	
	@Inject
	AlertUtils _alertUtils;
	
	@Inject
	FileUtils _fileUtils;
	
	@Inject
	SettingsService _settingsService;
	
	@Inject
	StreamFactory _streamFactory;
	
	@Inject
	FolioXmlReader _folioXmlReader;
	
	@Inject
	StorageUtils _storageUtils;
	
	@Inject
	LoggingService _loggingService;
	
	@Inject
	PreferencesService _preferencesService;
	
	@Inject
	FolioPreviewProvider _folioPreviewProvider;

	/**
	 * Set by preDownload from the entitlement check; postDownload reads its download-complete
	 * nonce, so postDownload relies on a preDownload that finished.
	 */
	protected EntitlementVerificationResponse _er;

	/**
	 * Stored as a foreign key, so a row loaded from the database yields a Folio carrying only its
	 * id; _getFolio replaces it with the full record on first use.
	 */
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;

	/**
	 * Holds the section queue and the active set as one encoded string, written by persist in the
	 * order queue then active, and read back in that same order by loadSerializedPersistenceData.
	 */
	@DatabaseField(columnName = "serializedPersistenceData")
	protected String _serializedPersistenceData;
	
	/**
	 * Set before the load is attempted, so a failed load is not retried for this instance.
	 */
	private AtomicBoolean _haveLoadedQueues = new AtomicBoolean(false);

	/**
	 * Sections are polled in Section's natural ordering rather than in insertion order.
	 */
	private final PriorityBlockingQueue<Section> _sectionQueue;

	/**
	 * Capacity one keeps at most one section downloading; processQueue adds only while the set is
	 * empty, since add on a full ArrayBlockingQueue throws IllegalStateException.
	 */
	private final Collection<Section> _activeSections;
	
	/**
	 * False on a row loaded from the database, which makes the first _getFolio re-query the folio;
	 * setFolio sets it to true.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);

	/**
	 * Last known progress of each watched section download
	 */
	private final Map<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress> _operationProgress;

	/**
	 * Set by _doneHandler from a failed section or by the network handler; while non-null, pause
	 * skips trackPaused and checkForFailure rethrows it. resume clears it.
	 */
	@DatabaseField(dataType = DataType.SERIALIZABLE)
	private Throwable _executionException = null;

	/**
	 * doWork waits on this between loop passes; cancel, suspend, resume and finished sections wake it.
	 */
	private final Object _workLock = new Object();

	/**
	 * Serializes the createOrUpdate and delete calls that persist and unpersist schedule on the
	 * executor.
	 */
	private final Object _persistenceLock = new Object();

	/**
	 * Once unpersist sets this, later persist calls schedule nothing.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);
	
	/**
	 * Cleared by resume so that the next loop pass repeats every pre-download check;
	 * preDownloadExtra sets it.
	 */
	protected boolean _preDownloadComplete = false;
	
	private WifiManager.WifiLock _wifiLock = null;
	
	/**
	 * The section queue and the maps are built here rather than loaded, so they start empty; a row
	 * loaded from the database fills them later from _serializedPersistenceData.
	 */
	public BaseFolioDownload() {
		super(true);
		_isCancelable = true;
		_isPausable = true;
		_isDeterminate = true;

		_sectionQueue = new PriorityBlockingQueue<Section>();
		_activeSections = new ArrayBlockingQueue<Section>(1);
		_operationProgress = new ConcurrentHashMap<Operation<BaseSectionDownload.Progress>, BaseSectionDownload.Progress>();
	}

	/**
	 * For a download restored in the CANCELLED state, the folio is reset and completion is forced
	 * on the executor; the forced completion also removes the row through unpersist.
	 */
	@Override
	public void postConstruct() {
		super.postConstruct();

		if (getState().equals(OperationState.CANCELLED)) {
			// A cancelled download was restored: reset the folio and complete the operation
			_executor.execute(new Runnable() {

				@Override
				public void run() {
					_getFolio().reset(_key);
					try {
						BaseFolioDownload.this.triggerCompletion(true);
					} catch (OperationException e) {
						DpsLog.e(DpsLogCategory.OPERATIONS, e);
					}
				}
			});
		}
	}

	/**
	 * Marking the folio as loaded stops _getFolio from replacing this instance with a database
	 * copy.
	 */
	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		setOwner(folio);
	}

	/**
	 * Builds the progress lazily under _progressLock, so the first caller after a restore gets
	 * totals computed from the current sections.
	 */
	@Override
	public FolioDownloadProgress getProgress() {
		synchronized (_progressLock) {
			if (super.getProgress() == null) {
				resetProgress();
			}
			return super.getProgress();
		}
	}

	@Override
	public void doWork() throws Throwable {
		try {
			// The failure flag is cleared at the start of each run so a failure from an earlier
			// run does not count as terminal for this one.
			_downloadManager.monitor(this);

			synchronized (_isFailureTerminalLock) {
				_isFailureTerminal = false;
			}

			// The Wi-Fi lock and the network listener are undone in the finally block whether the
			// run succeeds or throws.
			acquireWifiLock();
			_networkUtils.monitorNetworkState();
			_networkUtils.getNetworkChangedSignal().add(_networkChangedHandler);
			if (!_networkUtils.isOnline()) {
				throw new NetworkUnavailableException();
			}
			// Check for compatibility with this viewer
			if (_getFolio() == null) {
				throw new IllegalStateException("setFolio was never called for FolioDownload");
			}
			if (!_getFolio().isCompatible()) {
				throw new FolioDownloadException(ViewerExceptionCode.APP_VERSION_NOT_SUPPORTED,
						"Attempting to downlaod a " + _getFolio() + " that is newer (V" + _getFolio().getTargetViewerVersion() +
								") than this viewer (V" + MainApplication.VIEWER_VERSION + ") supports.");
			}

			// Persist immediately
			persist();
			checkForInterruption(false);

			// The installed version is recorded as the server's current version before any section
			// is fetched.
			_getFolio().setInstalledVersion(_key, _getFolio().getCurrentServerVersion());
			
			// Give the folio a volume id if it doesn't have one
			if (_getFolio().getVolumeId() == null) {
				_getFolio().setVolumeId(_key, _storageUtils.getSelectedLocationVolumeId());
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Setting volume id '%s' on folio", _getFolio().getVolumeId());
			} else {
				DpsLog.d(DpsLogCategory.DOWNLOAD, "Using existing volume id '%s'", _getFolio().getVolumeId());
			}
			
			long start = System.currentTimeMillis();
			// Seeding happens only when both collections are empty, so a download restored with a
			// saved queue or active section keeps it instead of starting over with every section.
			if (_getSectionQueue().isEmpty() && _getActiveSections().isEmpty()) {
				_getSectionQueue().addAll(_getFolio().getSections().values());
			}
			
			// The loop ends only after pre-download has finished and both the queue and the active
			// slot are empty. Example: with three sections, each pass starts one, waits until
			// _doneHandler removes it and wakes the thread, and after the third the loop exits.
			while (!_preDownloadComplete || _getSectionQueue().size() > 0 || _getActiveSections().size() > 0) {
				preDownloadIfNecessary();

				if (_preDownloadComplete) {
					try {
						processQueue();
					} catch (Operation.PausedException e) {
						// Do nothing
					}
				}
				
				// The thread waits only while pre-download is unfinished or a section is active;
				// with both done it loops again at once to pull the next section or end.
				synchronized (_workLock) {
					if (!_preDownloadComplete || !_getActiveSections().isEmpty()) {
						_workLock.wait();
					}
				}
	
				// Checked after every wake-up so that a cancel, a pause, or an error recorded by a
				// section ends the loop.
				checkForInterruption();
				checkForFailure();
			}
			
			postDownload();

			DpsLog.v(DpsLogCategory.DOWNLOAD, "%s Total Time: %sms", _getFolio().getId(),
					(System.currentTimeMillis() - start));

		} catch (Throwable t) {
			handleDownloadException(t);
			throw t;
		} finally {
			releaseWifiLock();
			_networkUtils.getNetworkChangedSignal().remove(_networkChangedHandler);
			_networkUtils.stopMonitoringNetworkState();
		}
	}

	/**
	 * A pause during preDownload returns with _preDownloadComplete still false, so doWork waits
	 * and retries pre-download on a later pass.
	 */
	private void preDownloadIfNecessary() throws FolioDownloadException, MetadataRetrievalFailedException,
			SectionDownloadException, InterruptedException, IOException {
		if (!_preDownloadComplete) {
			try {
				preDownload();
			} catch (Operation.PausedException e) {
				return;
			}
		}
	}

	/**
	 * Only ViewerExceptions that carry a user-facing message produce an alert, and only while a
	 * LibraryActivity that allows native alerts is in front. The dialog is built on the UI thread,
	 * and the activity is checked again before show because it may have changed meanwhile.
	 */
	private void handleDownloadException(Throwable t) {
		if (t instanceof ViewerException) {
			final ViewerException viewerException = (ViewerException) t;
			if (viewerException.getUserFacingErrorMessage() != null) {
				try {
					final Activity currentActivity = MainApplication.getCurrentActivity();
					if (currentActivity instanceof LibraryActivity) {
						LibraryActivity libraryActivity = (LibraryActivity) currentActivity;
						if (!libraryActivity.shouldDisableNativeAlert()) {
							currentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String errorMessage = viewerException.getUserFacingErrorMessage();
									try {
										AlertDialog.Builder builder = _alertUtils.createAlertBuilder();
										if (builder != null) {
											builder.setMessage(errorMessage);
											// OK button label resource
											builder.setNegativeButton(R.string.download_error_ok, null);
											AlertDialog dialog = builder.create();
											if (MainApplication.getCurrentActivity() instanceof LibraryActivity) {
												dialog.show();
											}
										}
									// Failures while showing the alert are ignored
									} catch (Throwable t) {

									}
								}
							});
						}
					}
				// Failures while showing the alert are ignored
				} catch (Throwable error) {

				}
			}
		}
	}

	/**
	 * Cancels the active section's operation too, then uses notifyAll so the waiting doWork loop
	 * wakes and stops at its interruption check.
	 */
	@Override
	public boolean cancel() {
		if (super.cancel()) {
			for (Section s : _getActiveSections()) {
				Operation currentStateChangingOperation = s.getCurrentStateChangingOperation();
				if (currentStateChangingOperation != null) {
					currentStateChangingOperation.cancel();
				}
			}

			synchronized (_workLock) {
				_workLock.notifyAll();
			}

			return true;
		}

		return false;
	}

	/**
	 * Suspends the active section's operation along with this one, then wakes the waiting doWork
	 * thread.
	 */
	@Override
	public boolean suspend() {
		if (super.suspend()) {
			for (Section section : _getActiveSections()) {
				Operation subOperation = section.getCurrentStateChangingOperation();
				if (subOperation != null) {
					subOperation.suspend();
				}
			}
			doMoreWork();
			return true;
		}

		return false;
	}

	@Override
	public boolean pause() {
		boolean result = false;
		// A pause caused by a recorded error (from checkForFailure or the network handler) is not
		// tracked as a user pause, because _executionException is set first.
		if (_executionException == null) {
			trackPaused();
		}

		if (super.pause()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[PAUSE] Foliodownload w/ ID %s, %d active sections", getId(),
					_getActiveSections().size());
			for (Section s : _getActiveSections()) {
				Operation currentStateChangingOperation = s.getCurrentStateChangingOperation();
				if (currentStateChangingOperation != null) {
					currentStateChangingOperation.pause();
				}
			}
			persistIfStarted();
			result = true;
		}
		return result;
	}

	/**
	 * Clearing the pre-download flag and the recorded error before super.resume makes the next
	 * loop pass re-verify entitlement, space and metadata; progress shows QUOTA_PENDING until
	 * then.
	 */
	@Override
	public boolean resume() {
		boolean result = false;

		_preDownloadComplete = false;
		_executionException = null;

		if (super.resume()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "[RESUME] Foliodownload w/ ID %s, %d active sections", getId(),
					_getActiveSections().size());
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, FolioDownloadProgress.State.QUOTA_PENDING));
			persistIfStarted();
			doMoreWork();
			result = true;
		}

		return result;
	}

	/**
	 * Accepts only sections of this folio that shouldDownloadSection allows, and raises the
	 * requested total by the section's size; e.g. 1000 requested bytes plus a 250-byte section
	 * gives 1250. The priority queue accepts duplicates, so a section already queued is added and
	 * counted again.
	 */
	public boolean addSection(Section section) {
		boolean result = false;

		if (_getFolio().getSections().values().contains(section) && shouldDownloadSection(section)) {
			synchronized (_getSectionQueue()) {
				result = _getSectionQueue().add(section);
				updateRequestedBytesProgress(getProgress().getTotalRequestedBytes() + section.getDownloadSize());
				persistIfStarted();
			}
		}

		return result;
	}
	
	/**
	 * Serializes the collections and writes the row on the executor, not on the caller's thread.
	 * If serialization fails, the previous string is kept and the row is still written; database
	 * errors are logged rather than thrown.
	 */
	public void persist() throws SQLException {
		if (!_unpersisted.get()) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioDownload w/id: %s and folio: %s", getId(), _folio);

					final int collectionSources = 2;
					List<Collection<Section>> collections = new ArrayList<Collection<Section>>(collectionSources);

					// Index 0 is the queue and index 1 the active set;
					// loadSerializedPersistenceData reads them back in this order.
					collections.add(0, _getSectionQueue());
					collections.add(1, _getActiveSections());

					try {
						_serializedPersistenceData = _persistenceUtils.writeObjectCollectionsForPersistence(collections);
					} catch (IOException e) {
						DpsLog.e(DpsLogCategory.DOWNLOAD, e,
								"There was a problem serializing the Section collections for foliodownload [%s]", BaseFolioDownload.this);
					}

					synchronized (_persistenceLock) {
						try {
							getInternalDao().createOrUpdate((T)BaseFolioDownload.this);
						} catch (SQLException e1) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e1, "Failed to persist FolioDownload");
						}
					}
				}
			});
		}
	}

	/**
	 * getAndSet ensures only the first call schedules the delete.
	 */
	public void unpersist() throws SQLException {
		if (!_unpersisted.getAndSet(true)) {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					synchronized (_persistenceLock) {
						try {
							getInternalDao().delete((T)BaseFolioDownload.this);
						} catch (SQLException e1) {
							DpsLog.e(DpsLogCategory.DOWNLOAD, e1, "Failed to unpersist FolioDownload");
						}
					}
				}
			});
		}
	}

	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * On first use after a database load, the folio stub is replaced by the full record looked up
	 * by its local storage id. On SQLException the stub is kept and, since the flag is already
	 * set, the lookup is not repeated.
	 */
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			if (!_haveLoadedFolio.getAndSet(true)) {
				try {
					setFolio(Folio.getDao().queryForId(_folio.getLocalStorageId()));
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}
		return _folio;
	}
	
	/**
	 * Persists the current queue state before the folio is reset.
	 */
	@Override
	protected void cleanUp() {
		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to persist BaseFolioDownload during cleanup");
		}
		_getFolio().reset(_key);
	}
	
	@Override
	protected void triggerCompletion(boolean force) throws OperationException {
		super.triggerCompletion(force);
	
		// Track cancellation once completion has been triggered
		if (getState() == OperationState.CANCELLED) {
			trackCancel();
		}
		
		// A non-terminal failure stays persisted so the download can continue later
		if (force || getState() != OperationState.FAILED || isFailureTerminal()) {
			try {
				unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}

	/**
	 * Both accessors trigger the one-time load, so callers see restored sections; the loader
	 * itself uses the fields directly.
	 */
	protected PriorityBlockingQueue<Section> _getSectionQueue() {
		loadSerializedPersistenceData();
		return _sectionQueue;
	}

	protected Collection<Section> _getActiveSections() {
		loadSerializedPersistenceData();
		return _activeSections;
	}
	
	/**
	 * Decodes the stored string and rebuilds both collections, resolving each section by id
	 * through the Section DAO. An I/O failure is logged as an error and a lookup failure as a
	 * warning; neither is retried.
	 */
	private void loadSerializedPersistenceData() {
		synchronized (_haveLoadedQueues) {
			if (!_haveLoadedQueues.getAndSet(true)) {
				try {
					
					if (_serializedPersistenceData != null && _serializedPersistenceData.length() > 0) {
						ObjectInputStream ois = null;
						try {
							// Flag 0 is Base64.DEFAULT.
							byte[] decoded = Base64.decode(_serializedPersistenceData, 0);
							ois = new ObjectInputStream(new ByteArrayInputStream(decoded));
							Queryable<Section> queryable = new Queryable<Section>() {
								@Override
								public Section queryForId(String id) throws SQLException {
									return Section.getDao().queryForId(id);
								}
							};
							_persistenceUtils.readPersistedObjectCollection(ois, _sectionQueue, queryable);
							_persistenceUtils.readPersistedObjectCollection(ois, _activeSections, queryable);
						} finally {
							if (ois != null) {
								ois.close();
							}
						}
					}
				} catch (IOException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				} catch (SQLException e) {
					DpsLog.w(DpsLogCategory.DATABASE, e, "Unable to read persisted data for [%s]", this);
				}
			}
		}
	}
	
	/**
	 * Holds a full-mode Wi-Fi lock, tagged with the download log category's name, while the
	 * download runs; doWork's finally releases it.
	 */
	private void acquireWifiLock() {
		Context appContext = MainApplication.getAppContext();
		if (appContext != null) {
			WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				_wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DpsLogCategory.DOWNLOAD.name());
				if (!_wifiLock.isHeld()) {
					_wifiLock.acquire();
				}
			}
		}
	}
	
	private void releaseWifiLock() {
		if (_wifiLock != null && _wifiLock.isHeld()) {
			_wifiLock.release();
		}
	}
	
	/**
	 * TargetApi allows the 64-bit StatFs calls used on API 18 and later. Four network checks start
	 * in parallel and are awaited in a fixed order with interruption checks between them; the
	 * space check starts only after the entitlement descriptor has updated the folio, because it
	 * reads the folio's format version and download size.
	 */
	@TargetApi(18)
	private void preDownload() throws FolioDownloadException, MetadataRetrievalFailedException,
			SectionDownloadException, Operation.PausedException, InterruptedException, IOException {

		checkForInterruption(true);
		
		// Verify that we can download stuff
		FutureTask<Boolean> downloadVerificationFuture = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return _distributionService.verifyDownloadAllowed();
			}
		});
		
		// Verify that we are entitled to download the Folio
		FutureTask<EntitlementVerificationResponse> entitlementVerificationFuture = new FutureTask<EntitlementVerificationResponse>(
				new Callable<EntitlementVerificationResponse>() {
					@Override
					public EntitlementVerificationResponse call() throws Exception {
						return _distributionService.verifyEntitlement(_getFolio());
					}
				});
		
		// Check the format version and that we have enough space to download the folio
		FutureTask<FolioDownloadException> spaceCheckFuture = new FutureTask<FolioDownloadException>(
				new Callable<FolioDownloadException>() {
					@Override
					public FolioDownloadException call() throws Exception {
						
						// If the folio's format version is smaller than the min supported, we can't download/parse/present
						if (_folio.getFormatVersion().compareTo(MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION) < 0) {
							return new FolioDownloadException(ViewerExceptionCode.FOLIO_FORMAT_VERSION_NOT_SUPPORTED,
									"Attempting to download a " + _folio + "which format version (" + _folio.getFormatVersion()
											+ ") is smaller than the min version(" + MainApplication.MINIMUM_PARSEABLE_FORMAT_VERSION
											+ ")");
						}

						// Make sure that the storage location is writable
						boolean spaceAvailable = false;

						StorageLocation location = _storageUtils.getLocation(_folio.getVolumeId());
						if (location != null && location.canWrite()) {
							StatFs statFs = _fileUtils.createStatFs(_getFolio().getRoot().getParent());
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
								long fileBlocksAvailable = statFs.getAvailableBlocks();
								long blockSize = statFs.getBlockSize();

								// Example: 1000 free blocks of 4096 bytes give 4,096,000 bytes,
								// short of a 5,000,000-byte folio, so the call returns
								// NOT_ENOUGH_SPACE_TO_DOWNLOAD.
								spaceAvailable = fileBlocksAvailable * blockSize >= _getFolio().getDownloadSize();
							} else {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
									long fileBlocksAvailable = statFs.getAvailableBlocksLong();
									long blockSize = statFs.getBlockSizeLong();

									spaceAvailable = fileBlocksAvailable * blockSize >= _getFolio().getDownloadSize();
								}
							}

							return spaceAvailable ? null : new FolioDownloadException(
									ViewerExceptionCode.NOT_ENOUGH_SPACE_TO_DOWNLOAD,
									"There is not enough space to download " + _getFolio());
						}

						// An unknown or unwritable storage location for the folio's volume yields
						// SD_FILESYSTEM_ERROR.
						return new FolioDownloadException(ViewerExceptionCode.SD_FILESYSTEM_ERROR,
								"External storage is not present! Cannot download content.");
					}
				});
		
		// Create the Manifest future
		FutureTask<FolioDescriptor> manifestFuture = getManifestFuture();
		
		// Create the Metadata future
		FutureTask<FolioDescriptor> metadataFuture = getMetadataFuture();
		
		_executor.execute(entitlementVerificationFuture);
		_executor.execute(downloadVerificationFuture);
		_executor.execute(manifestFuture);
		_executor.execute(metadataFuture);
		
		Long totalRequestedBytes = 0L;
		
		try {
			boolean downloadVerified = downloadVerificationFuture.get();
			if (!downloadVerified) {
				throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_VERIFICATION_FAILED,
						"It appears that this publisher account has run out of downloads.");
			}
			
			checkForInterruption(true);
			
			_er = entitlementVerificationFuture.get();
			
			checkForInterruption(true);
			
			if (_er == null) {
				throw new FolioDownloadException(ViewerExceptionCode.ENTITLEMENT_VERIFICATION_FAILED,
						"The entitlement provided for the " + _getFolio() + " does not appear to be valid");
			}

			_getFolio().updateWith(_key, _er.folioDescriptor);

			_executor.execute(spaceCheckFuture);

			checkForInterruption(true);

			FolioDownloadException e = spaceCheckFuture.get();
			if (e != null) {
				throw e;
			}

			checkForInterruption(true);

			// Report the updated download size and, if not yet known, the requested bytes
			long updatedDownloadSize = _getFolio().getDownloadSize();

			// Sums the sizes of the queued sections, but this sum is applied only when no
			// requested total exists yet, e.g. one set earlier by addSection; null leaves the
			// stored value.
			totalRequestedBytes = 0L;
			for (Section section : _getSectionQueue()) {
				totalRequestedBytes += section.getDownloadSize();
			}
			updateProgress(getProgress().cloneForUpdate(updatedDownloadSize,
					(getProgress().getTotalRequestedBytes() > 0) ? null : totalRequestedBytes, null, null, null, FolioDownloadProgress.State.METADATA));
	
			// Notify the tracker that the download is starting
			trackStartResume();
			
			FolioDescriptor manifestDescriptor = manifestFuture.get();
			checkForInterruption(true);
			if (manifestDescriptor == null) {
				ManifestRetrievalFailedException mrfe = new ManifestRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(mrfe);
				throw mrfe;
			}
			_getFolio().updateWith(_key, manifestDescriptor);
			
			checkForInterruption(true);
			FolioDescriptor metadataDescriptor = metadataFuture.get();
			checkForInterruption(true);
			if (metadataDescriptor == null) {
				MetadataRetrievalFailedException mrfe = new MetadataRetrievalFailedException(ViewerExceptionCode.UNKNOWN_ERROR);
				trackFailure(mrfe);
				throw mrfe;
			}
			_getFolio().updateWith(_key, metadataDescriptor);

		} catch (ExecutionException e) {
			Throwable t = e.getCause();
			if (t instanceof IllegalArgumentException) {
				trackFailure(t);
				throw (IllegalArgumentException)t;
			} else {
				if (t instanceof ManifestRetrievalFailedException){
					trackFailure(t);
					throw (ManifestRetrievalFailedException)t;
				} else if (t instanceof MetadataRetrievalFailedException) {
					trackFailure(t);
					throw (MetadataRetrievalFailedException)t;
				}
				DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Caught unexpected pre-download exception");
			}
		}
		
		// Now that we've properly set these values, go ahead and persist the folio
		checkForInterruption(true);
		// The updated folio is saved on the executor so the download thread does not block on the
		// database.
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					_getFolio().persist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
				}
			}
		});
			
		preDownloadExtra();
	}

	/**
	 * doWork repeats preDownload on each pass until this flag is true, so an override must set it,
	 * for example by calling super.
	 */
	protected void preDownloadExtra() {
		updateProgressState(FolioDownloadProgress.State.DOWNLOADING);
		_preDownloadComplete = true;
	}

	/**
	 * The manifest and metadata callables run on the executor; a retrieval exception reaches
	 * preDownload wrapped in ExecutionException and is unwrapped there.
	 */
	private FutureTask<FolioDescriptor> getManifestFuture() throws ManifestRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			@Override
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveManifest(_folio);
			}
		});
	}

	private FutureTask<FolioDescriptor> getMetadataFuture() throws MetadataRetrievalFailedException {
		return new FutureTask<FolioDescriptor>(new Callable<FolioDescriptor>() {
			@Override
			public FolioDescriptor call() throws Exception {
				return _distributionService.retrieveMetadata(_folio);
			}
		});
	}

	/**
	 * Sends the nonce from the entitlement response; a rejected notice throws before the state
	 * becomes COMPLETED or the folio is marked installed and viewable.
	 */
	protected void postDownload() throws FolioDownloadException {
		updateProgressState(FolioDownloadProgress.State.NONCE);
		// Tell Distribution that we successfully downloaded the folio
		if (!_distributionService.sendDownloadComplete(_getFolio(), _er.downloadCompleteNonce)) {
			throw new FolioDownloadException(ViewerExceptionCode.DOWNLOAD_COMPLETE_NOT_ACCEPTED, "Failed to send download complete");
		}

		updateProgressState(FolioDownloadProgress.State.COMPLETED);
		// Notify the tracker that the download has completed
		trackComplete();
		_getFolio().setInstalled(_key, true);
		_getFolio().setViewable(_key, true);
	}

	/**
	 * Runs under the lock on this. The current active section is re-engaged first: with no
	 * operation it is started, an inactive one is watched and resumed, and a running one is
	 * watched again. The slot is then filled from the queue, skipping sections
	 * shouldDownloadSection rejects. Persisting the changed queue happens only if the method does
	 * not return early on an empty queue.
	 */
	private void processQueue() throws InterruptedException {
		checkForInterruption(true);

		synchronized(this) {
			// Start, resume or watch the operations of the active sections
			if (!_getActiveSections().isEmpty()) {
				for (Section section : _getActiveSections()) {
					Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
					if (currentStateChangingOperation == null) {
						downloadSection(section);
					} else {
						if (!currentStateChangingOperation.isActive()) {
							watchOperation(section);
							currentStateChangingOperation.resume();
						} else {
							watchOperation(section);
						}
					}
				}
			}
			while (_getActiveSections().size() < 1) {
				Section section = null;
				synchronized (_getSectionQueue()) {
					section = _getSectionQueue().poll();
				}

				if (section == null) {
					return;
				}
				if (!shouldDownloadSection(section)) {
					continue;
				}
				_getActiveSections().add(section);
				Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
				
				if (currentStateChangingOperation != null) {
					watchOperation(section);
					currentStateChangingOperation.resume();
				} else {
					downloadSection(section);
				}
			}
		}

		try {
			persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e,
					"There was a problem persisting the queue changes for foliodownload [%s]", this);
		}
	}

	/**
	 * Only BaseSectionDownload operations are subscribed; their progress feeds the folio totals
	 * and their completion wakes doWork.
	 */
	protected void watchOperation(Section section) {
		Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
		if (currentStateChangingOperation instanceof BaseSectionDownload) {
			BaseSectionDownload sectionDownload = (BaseSectionDownload) currentStateChangingOperation;
			sectionDownload.getProgressSignal().add(_progressHandler);
			sectionDownload.getWorkDoneSignal().add(_doneHandler);
		}
	}

	/**
	 * notify wakes a single waiter, which is the doWork thread blocked on _workLock.
	 */
	private void doMoreWork() {
		synchronized (_workLock) {
			_workLock.notify();
		}
	}

	/**
	 * Copies the byte counts from the given progress and passes null for the requested bytes and
	 * the state, which this update does not set.
	 */
	private void updateDownloadProgress(DownloadProgress newProgress) {
		synchronized (_progressLock) {
			updateProgress(getProgress().cloneForUpdate(newProgress.getTotalBytes(), null,
					newProgress.getBytesDownloaded(), newProgress.getBytesExtracted(),
					newProgress.getBytesValidated(), null));
		}
	}

	protected void updateProgressState(FolioDownloadProgress.State newState) {
		synchronized (_progressLock) {
			updateProgress(getProgress().cloneForUpdate(null, null, null, null, null, newState));
		}
	}
	
	protected void updateRequestedBytesProgress(long requestedBytes) {
		synchronized (_progressLock) {
			updateProgress(getProgress().cloneForUpdate(null, requestedBytes, null, null, null, null));
		}
	}

	/**
	 * A FAILED state while the loop still runs is reported as an illegal state. A recorded section
	 * or network error pauses the download, is tracked as recoverable and is rethrown, which ends
	 * doWork.
	 */
	private void checkForFailure() throws Throwable {
		if (getState() == OperationState.FAILED) {
			throw new IllegalStateException(
					"FolioDownload appears to have failed but the thread is still executing!");
		}
		
		synchronized (_exceptionLock) {
			if (_executionException != null) {
				pause();
				trackRecoverableError(_executionException);
				throw _executionException;
			}
		}
	}

	/**
	 * The downloaded total is the bytes already fetched by the active section's operation plus the
	 * full size of every installed section. Example: installed sections of 200 and 300 bytes and
	 * an active one at 50 give 550. Each active operation's progress is also stored as the
	 * baseline that _progressHandler subtracts from.
	 */
	private void resetProgress() {
		FolioDownloadProgress progress = new FolioDownloadProgress(_getFolio().getDownloadSize());
		long totalDownloaded = 0;

		for (Section section : _getActiveSections()) {
			// Make sure the section's associated with this folio
			section.associateFolio(_getFolio());
			
			Operation currentStateChangingOperation = section.getCurrentStateChangingOperation();
			if (currentStateChangingOperation instanceof BaseSectionDownload) {
				BaseSectionDownload sectionDownload = (BaseSectionDownload) section.getCurrentStateChangingOperation();
				BaseSectionDownload.Progress sectionProgress = sectionDownload.getProgress();
				totalDownloaded += sectionProgress.getBytesDownloaded();
				_operationProgress.put(sectionDownload, sectionProgress);
			}
		}

		for (Section section : _getFolio().getSections().values()) {
			if (section.isInstalled()) {
				totalDownloaded += section.getDownloadSize();
			}
		}

		progress.setBytesDownloaded(totalDownloaded);

		setProgress(progress);
	}

	/**
	 * Writes only after the operation has started, so state changes made before the first run are
	 * not saved from here.
	 */
	protected void persistIfStarted() {
		if (_started.get()) {
			try {
				persist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to persist Operation update to the database");
			}
		}
	}

	public String getFolioName() {
		return _getFolio().getMagazineTitle() + ": " + _getFolio().getProductId() + ": " + _getFolio().getIssueId();
	}

	/**
	 * Called from processQueue under the lock on this for an active section with no operation;
	 * doWork is woken by _doneHandler only for operations passed to watchOperation.
	 */
	protected abstract void downloadSection(Section section);

	/**
	 * DAO for the concrete subclass, used by persist and unpersist.
	 */
	public abstract Dao<T, String> getInternalDao() throws SQLException;

	/**
	 * Called from _doneHandler after the active set and queue are updated and before doWork is
	 * woken.
	 */
	protected abstract void onSectionDownloadDone(Operation<BaseSectionDownload.Progress> operation);

	/**
	 * Consulted both in addSection and again when processQueue polls a section.
	 */
	protected abstract boolean shouldDownloadSection(Section section);
	
	protected abstract void trackCancel();
	protected abstract void trackComplete();
	protected abstract void trackFailure(Throwable t);
	protected abstract void trackPaused();
	protected abstract void trackPausedByAnotherDownload();
	
	protected abstract void trackRecoverableError(Throwable t);
	protected abstract void trackStartResume();

	/**
	 * Guards the write to _executionException in _doneHandler and its read in checkForFailure.
	 */
	private final Object _exceptionLock = new Object();

	/**
	 * When metered downloads are not allowed (the preference defaults to false) and the new
	 * network is metered, an IOException is recorded and the download paused; the recorded error
	 * makes pause skip trackPaused and checkForFailure rethrow it.
	 */
	private Signal.Handler<NetworkInfo> _networkChangedHandler = new Signal.Handler<NetworkInfo>() {
		@Override
		public void onDispatch(NetworkInfo newNetwork) {
			// Preference resource: whether downloads may continue over metered networks
			if (!_preferencesService.getBoolean(R.string.preference_allow_metered_downloads, false) && _networkUtils.isNetworkMetered()) {
				_executionException = new IOException("Mimicking legacy switch from mobile to wifi network");
				pause();
			}
		}

	};

	/**
	 * Turns each section update into increments against the stored baseline. Example: a baseline
	 * of 400 bytes downloaded and a new report of 700 add 300 to a folio total of 2000, giving
	 * 2300. A clone becomes the new baseline so later changes to the section's live object do not
	 * alter it; the baseline advances even when the folio is not ACTIVE, but the totals update
	 * only while it is.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _progressHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {
		@Override
		public synchronized void onDispatch(Operation<BaseSectionDownload.Progress> sectionDownload) {
			// Get the old progress numbers for this download
			BaseSectionDownload.Progress oldProgress = _operationProgress.get(sectionDownload);

			long oldBytesDownloaded = (oldProgress == null) ? 0 : oldProgress.getBytesDownloaded();
			long oldBytesExtracted = (oldProgress == null) ? 0 : oldProgress.getBytesExtracted();
			long oldBytesValidated = (oldProgress == null) ? 0 : oldProgress.getBytesValidated();

			long bytesDownloadedIncrement = sectionDownload.getProgress()
					.getBytesDownloaded() - oldBytesDownloaded;
			long bytesExtractedIncrement = sectionDownload.getProgress()
					.getBytesExtracted() - oldBytesExtracted;
			long bytesValidatedIncrement = sectionDownload.getProgress()
					.getBytesValidated() - oldBytesValidated;

			FolioDownloadProgress updateProgress = getProgress().cloneForUpdate(
					null, null,
					getProgress().getBytesDownloaded() + bytesDownloadedIncrement,
					getProgress().getBytesExtracted() + bytesExtractedIncrement,
					getProgress().getBytesValidated() + bytesValidatedIncrement, null);

			_operationProgress.put(sectionDownload, sectionDownload.getProgress().clone());

			if (OperationState.ACTIVE.equals(getState())) {
				updateDownloadProgress(updateProgress);
			}
		}
	};

	/**
	 * Records the section's error, unsubscribes both handlers, and removes the section from the
	 * active set unless a non-terminal error is recorded. In that case the section stays active so
	 * processQueue can resume its operation after a resume; a terminal error sends the section
	 * back to the queue. It then calls the subclass hook and wakes doWork.
	 */
	private Signal.Handler<Operation<BaseSectionDownload.Progress>> _doneHandler = new Signal.Handler<Operation<BaseSectionDownload.Progress>>() {
		@Override
		public void onDispatch(Operation<BaseSectionDownload.Progress> sectionDownload) {
			synchronized (_exceptionLock) {
				if (sectionDownload.getThrowable() != null) {
					_executionException = sectionDownload.getThrowable();
				}
			}

			sectionDownload.getWorkDoneSignal().remove(_doneHandler);
			sectionDownload.getProgressSignal().remove(_progressHandler);

			if (sectionDownload.isFailureTerminal() || _executionException == null) {
				_getActiveSections().remove(((BaseSectionDownload)sectionDownload).getSection());
				_operationProgress.remove(sectionDownload);

				if (_executionException != null) {
					// Put the section back in the queue when an exception was recorded
					_getSectionQueue().add((Section) sectionDownload.getOwner());
				}
			}

			onSectionDownloadDone(sectionDownload);

			doMoreWork();
		}
	};
	
}
