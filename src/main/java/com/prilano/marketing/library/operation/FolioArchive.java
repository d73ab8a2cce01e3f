/*
 * Archives one folio as an Operation that is itself stored as a database row. doWork saves that
 * row and tells the download and playback managers. It then resets the folio, and in
 * content-viewer mode with no signed-in user it also removes the folio from the library.
 * triggerCompletion deletes the row unless the operation failed non-terminally. postConstruct
 * resumes an instance whose state is PAUSED. All instances share one DAO, created lazily from the
 * statically injected PersistenceManager.
 */
package com.prilano.marketing.library.operation;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.exceptions.OperationException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.persistence.Persistable;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class FolioArchive extends Operation<Void> implements Persistable {

	// Instance (dependency injected) variables
	@Inject AuthenticationProvider _authenticationProvider;
	@Inject DownloadManager _downloadManager;
	@Inject BackgroundExecutor _executor;
	@Inject FileUtils _fileUtils;
	@Inject LibraryModel _libraryModel;
	@Inject MediaPlaybackManager _mediaPlaybackManager;

	// Static (dependency injected) variables
	@Inject static PersistenceManager _persistenceManager;

	// Instance variables
	@DatabaseField(columnName = "folioId", foreign = true)
	private Folio _folio;
	/**
	 * False until a folio has been set or loaded. _getFolio also locks on this object so that the
	 * lazy load runs at most once.
	 */
	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	@Inject SettingsService _settingsService;

	/**
	 * Serialises createOrUpdate and delete for this instance's row.
	 */
	private final Object _persistenceLock = new Object();

	/**
	 * Once unpersist sets this, nothing clears it, so a later persist cannot recreate a deleted
	 * row.
	 */
	private final AtomicBoolean _unpersisted = new AtomicBoolean(false);

	private static Dao<FolioArchive, String> _dao = null;

	public static Dao<FolioArchive, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(FolioArchive.class);
		}
		return _dao;
	}

	protected FolioArchive() {
		super(true);
	}

	@Override public void postConstruct() {
		super.postConstruct();
		if (getState().equals(OperationState.PAUSED)) {
			this.resume();
		}
	}

	public void setFolio(Folio folio) {
		_folio = folio;
		_haveLoadedFolio.set(true);
		this.setOwner(folio);
	}

	public void persist() throws SQLException {
		if (!_unpersisted.get()) {
			DpsLog.d(DpsLogCategory.DOWNLOAD, "now persisting FolioArchive w/id: %s and folio: %s", this.getId(), _getFolio());
			synchronized (_persistenceLock) {
				FolioArchive.getDao().createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException {
		// getAndSet makes the delete happen only on the first call, even when two threads call at
		// once.
		if (!_unpersisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				FolioArchive.getDao().delete(this);
			}
		}
	}

	protected Folio _getFolio() {
		// Load this lazily to avoid a deserialization cycle
		synchronized (_haveLoadedFolio) {
			// A row loaded from the database fills the foreign _folio with only its id. The first
			// call therefore replaces it with the full Folio queried by that id. The flag is set
			// before the query, so a failed lookup is not retried and the id-only object stays.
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


	@Override
	protected void doWork() throws Throwable {
		// The record is saved before any side effect, so the archive is stored while the work is
		// in progress.
		this.persist();

		// Inform the download manager of our archival
		_downloadManager.informOfArchive(_folio);

		// Let the media playback manager know that this folio was archived
		_mediaPlaybackManager.informOfArchive(_folio);

		// Reset the folio, then remove it from the library if this is the content viewer and the user isn't authenticated
		_folio.reset(_key);
		if (_settingsService.isAdobeContentViewer()) {
			if (!_authenticationProvider.isAuthenticated()) {
				List<Folio> folios = new ArrayList<Folio>();
				folios.add(_folio);
				// Order matters: the folio leaves the in-memory library, its own row is deleted,
				// and then the library is saved without it.
				_libraryModel.removeFolios(_key, folios);
				_folio.unpersist();
				_libraryModel.persist();
			}
		}
	}

	@Override
	protected void triggerCompletion(boolean success) throws OperationException {
		super.triggerCompletion(success);

		// The record is kept only when the operation failed with a non-terminal failure
		if (success || this.getState() != OperationState.FAILED || this.isFailureTerminal()) {
			try {
				this.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failed to remove [%s] from the Database", this);
			}
		}
	}
}
