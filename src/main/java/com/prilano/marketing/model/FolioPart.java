package com.prilano.marketing.model;

import com.google.common.base.MoreObjects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.ArticleInstallationDescriptor;
import com.prilano.marketing.model.vo.DownloadPriority;
import com.prilano.marketing.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A downloadable part of a folio (an article or another part), stored in a section. Its id is the
 * server's id of the part, unique within the folio; the local storage id keys the row. A part
 * lives in the folder named after its id inside the folio's folder.
 */
public abstract class FolioPart<T> extends ContentImpl<T> {

	@DatabaseField(columnName = "id")
	protected String _id = null;

	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	@DatabaseField(columnName = "folioId", foreign = true)
	protected Folio _folio = null;

	private AtomicBoolean _haveLoadedSection = new AtomicBoolean(false);
	@DatabaseField(columnName = "section", foreign = true)
	protected Section _section = null;

	@DatabaseField(columnName = "downloadSize")
	protected long _downloadSize = -1;

	@DatabaseField(columnName = "uncompressedSize")
	protected long _uncompressedSize = -1;

	@DatabaseField(columnName = "md5")
	protected String _md5 = null;

	@DatabaseField(columnName = "downloadPriority")
	protected DownloadPriority _downloadPriority = DownloadPriority.MEDIUM;

	FolioPart() {
		super();
	}

	/**
	 * A part built from a descriptor is new: the given folio is used without a query, and the
	 * part joins a section when the folio places it. The subclass applies the descriptor.
	 */
	FolioPart(ArticleDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE);
		_folio = folio;
		_id = descriptor.id;
		_haveLoadedFolio.set(true);
		_haveLoadedSection.set(true);
	}

	/**
	 * Finds a stored part by its local storage id, looking in the Article table first.
	 */
	public static FolioPart<?> queryForId(String localStorageId) throws SQLException {
		FolioPart<?> part = Article.getDao().queryForId(localStorageId);
		if (part == null) {
			part = OtherFolioPart.getDao().queryForId(localStorageId);
		}
		return part;
	}

	/**
	 * Applies the descriptor's non-null values; a given id must match. Returns whether anything
	 * changed. Subclasses add their own fields through updateFields.
	 */
	public boolean updateWith(ModificationKey modificationKey, ArticleDescriptor descriptor) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		final List<PropertyChange<T>> changes = new ArrayList<PropertyChange<T>>();
		_writeLock.lock();
		final Queue<Object> queuedCalculatedChanges = getCalculatedPropertyValues();
		try {
			if (descriptor.id != null && !_id.equals(descriptor.id)) {
				throw new IllegalArgumentException("A FolioPart cannot be updated with an ArticleDescriptor that has a different id");
			}
			updateFields(descriptor, changes);
			if (!changes.isEmpty()) {
				_persisted.set(false);
				changes.addAll(getCalculatedChanges(queuedCalculatedChanges));
			}
			return !changes.isEmpty();
		} finally {
			_writeLock.unlock();
			if (!changes.isEmpty()) {
				_changedSignal.dispatch(changes);
			}
		}
	}

	/**
	 * Called under the write lock. Adds a change for every field the descriptor changes.
	 */
	protected void updateFields(ArticleDescriptor descriptor, List<PropertyChange<T>> changes) {
		_currentServerVersion = PropertyChange.update(this, changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		_downloadSize = PropertyChange.update(this, changes, "downloadSize", _downloadSize, descriptor.downloadSize);
		_uncompressedSize = PropertyChange.update(this, changes, "uncompressedSize", _uncompressedSize, descriptor.uncompressedSize);
		_md5 = PropertyChange.update(this, changes, "md5", _md5, descriptor.md5);
		_downloadPriority = PropertyChange.update(this, changes, "downloadPriority", _downloadPriority, descriptor.downloadPriority);
		_root = PropertyChange.update(this, changes, "root", _root, descriptor.root);
	}

	/**
	 * Describes this part so that a replacement can be built from it. With installation state, the
	 * descriptor also carries the local storage id and the installed state and version.
	 */
	public ArticleInstallationDescriptor createArticleInstallationDescriptor(boolean withInstallationState) {
		ArticleInstallationDescriptor descriptor = new ArticleInstallationDescriptor();
		_readLock.lock();
		try {
			describe(descriptor);
			if (withInstallationState) {
				descriptor.isInstalled = _isInstalled;
				descriptor.installedVersion = _installedVersion;
				descriptor.localStorageId = _localStorageId;
			}
		} finally {
			_readLock.unlock();
		}
		return descriptor;
	}

	/**
	 * Called under the read lock; subclasses add their own fields.
	 */
	protected void describe(ArticleDescriptor descriptor) {
		descriptor.id = _id;
		descriptor.serverVersion = _currentServerVersion;
		descriptor.downloadSize = _downloadSize;
		descriptor.uncompressedSize = _uncompressedSize;
		descriptor.md5 = _md5;
		descriptor.downloadPriority = _downloadPriority;
		Section section = _getSection();
		descriptor.section = (section != null) ? section.getName() : null;
	}

	/**
	 * Takes the part out of its section and its folio, as when a newer part replaces it. The part
	 * keeps its folio reference, so its folder can still be found.
	 */
	public void orphan() {
		Section section = _getSection();
		if (section != null) {
			section.removePart(this);
		}
		Folio folio = _getFolio();
		if (folio != null) {
			folio.removePart(this);
		}
		_writeLock.lock();
		try {
			_section = null;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	/**
	 * Makes the given section the part's own; with addToSection the section also lists the part.
	 */
	public void associateSection(Section section, boolean addToSection) {
		_writeLock.lock();
		try {
			_section = section;
			_haveLoadedSection.set(true);
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		if (addToSection) {
			section.addPart(this);
		}
	}

	/**
	 * Makes the given folio the part's own and lists the part in the folio.
	 */
	public void associateFolio(Folio folio) {
		_writeLock.lock();
		try {
			_folio = folio;
			_haveLoadedFolio.set(true);
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		folio.addPart(this);
	}

	public String getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	public Folio getFolio() {
		return _getFolio();
	}

	/**
	 * On first call, replaces the foreign-field folio, which carries only its id, with the full
	 * row. A failed query is logged and not retried.
	 */
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			if (!_haveLoadedFolio.getAndSet(true) && _folio != null) {
				try {
					_folio = Folio.getDao().queryForId(_folio.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
				}
			}
		}

		_readLock.lock();
		try {
			return _folio;
		} finally {
			_readLock.unlock();
		}
	}

	public Section getSection() {
		return _getSection();
	}

	/**
	 * Loads the stored section once, as _getFolio does for the folio.
	 */
	protected Section _getSection() {
		synchronized (_haveLoadedSection) {
			if (!_haveLoadedSection.getAndSet(true) && _section != null) {
				try {
					_section = Section.getDao().queryForId(_section.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Database exception when getting section, sectionId = %s", _section.getLocalStorageId());
				}
			}
		}

		_readLock.lock();
		try {
			return _section;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public long getDownloadSize() {
		_readLock.lock();
		try {
			return _downloadSize;
		} finally {
			_readLock.unlock();
		}
	}

	public long getUncompressedSize() {
		_readLock.lock();
		try {
			return _uncompressedSize;
		} finally {
			_readLock.unlock();
		}
	}

	public String getMd5() {
		_readLock.lock();
		try {
			return _md5;
		} finally {
			_readLock.unlock();
		}
	}

	public DownloadPriority getDownloadPriority() {
		_readLock.lock();
		try {
			return _downloadPriority;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * A part set to its own folder keeps it; otherwise it lives in the folder named after its id
	 * inside the folio's folder. Null while the folio has no folder.
	 */
	@Override
	public File getRoot() {
		_readLock.lock();
		try {
			if (_root != null) {
				return _root;
			}
		} finally {
			_readLock.unlock();
		}
		Folio folio = _getFolio();
		File folioRoot = (folio != null) ? folio.getRoot() : null;
		return (folioRoot != null) ? _fileUtils.createFile(folioRoot, getId()) : null;
	}

	/**
	 * A key is valid for the part when it is valid for the part itself, its section or its folio,
	 * so the operations of any of them may change it.
	 */
	@Override
	public boolean validateKey(ModificationKey key) {
		if (super.validateKey(key)) {
			return true;
		}
		Section section = _getSection();
		if (section != null && section.validateKey(key)) {
			return true;
		}
		Folio folio = _getFolio();
		return folio != null && folio.validateKey(key);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", getId()).add("localStorageId", getLocalStorageId()).toString();
	}
}
