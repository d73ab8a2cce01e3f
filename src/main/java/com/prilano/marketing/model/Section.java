/*
 * Holds one named section of a folio as a database row, together with the folio parts that belong
 * to it. The owning folio and the parts map are loaded lazily from the database on first use, each
 * behind an AtomicBoolean flag so that query runs at most once per section; sections built from a
 * descriptor start with both flags set and skip those queries. Field changes go through updateWith
 * and updateInstallationWith, which check a modification key and hold the inherited write lock,
 * and only updateWith dispatches change events. Sections sort with those holding articles first,
 * ordered by their lowest article index.
 */
package com.prilano.marketing.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.vo.SectionDescriptor;
import com.prilano.marketing.model.vo.SectionInstallationDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Represents a {@link com.prilano.marketing.model.Section} entity in the database.
 */
@DatabaseTable
public class Section extends ContentImpl<Section> implements PartGroup<Section>, Comparable<Section> {

	/**
	 * Filled by the static injection adapter; getDao dereferences it, so it must be set before the
	 * first getDao call or that call throws NullPointerException.
	 */
	@Inject
	static PersistenceManager _persistenceManager;

	static Dao<Section, String> _dao = null;
	/**
	 * Creates the DAO on the first call and returns the same cached instance on every later call.
	 */
	public static Dao<Section, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Section.class);
		}
		return _dao;
	}


	private AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();

	/**
	 * Lowest index among the Article parts added so far, with -1 meaning none yet; adding articles
	 * with indexes 5 and then 2 leaves 2 here, and compareTo orders sections by this value.
	 */
	private int _lowestArticleIndex = -1;


	@DatabaseField(columnName = "name", uniqueCombo = true)
	private String _name = null;

	@DatabaseField(columnName = "landscapePreview")
	private String _landscapePreview = null;

	@DatabaseField(columnName = "portraitPreview")
	private String _portraitPreview = null;

	private AtomicBoolean _haveLoadedFolio = new AtomicBoolean(false);
	/**
	 * Together with the name this forms a unique column combination, so one folio cannot store two
	 * sections with the same name.
	 */
	@DatabaseField(columnName = "folioId", foreign = true, uniqueCombo = true)
	private Folio _folio = null;


	Section()  {
		super();
	}

	/**
	 * Both loaded flags are set here, so a new section keeps the folio it was given and its empty
	 * parts map instead of querying the database for them.
	 */
	Section(SectionDescriptor descriptor, Folio folio) {
		super(NEW_INSTANCE);
		_folio = folio;
		_name = descriptor.name;
		_currentServerVersion = descriptor.serverVersion;

		_haveLoadedParts.set(true);
		_haveLoadedFolio.set(true);
	}


	@Override
	public void postConstruct() {
		addToCache(Section.class);
		super.postConstruct();
	}

	/**
	 * Parts are keyed by id, so adding a part whose id is already present replaces the earlier
	 * entry.
	 */
	void addPart(FolioPart<?> part) {
		_writeLock.lock();
		try {
			_getPartsMap().put(part.getId(), part);

			if(part instanceof Article) {
				Article article = (Article) part;
				final int articleIndex = article.getIndex();
				if(_lowestArticleIndex == -1 || articleIndex < _lowestArticleIndex) {
					_lowestArticleIndex = articleIndex;
				}
			}
		} finally {
			_writeLock.unlock();
		}
	}

	boolean removePart(FolioPart<?> part) {
		_writeLock.lock();
		try {
			FolioPart<?> removedItem = _getPartsMap().remove(part.getId());
			return (removedItem != null);
		} finally {
			_writeLock.unlock();
		}
	}

	public boolean updateWith(ModificationKey modificationKey, SectionDescriptor descriptor) {
		boolean bDataChanged = false;

		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();

		final List changes = new ArrayList<>();
		// Calculated values are taken before any field changes and handed to getCalculatedChanges
		// only once a real change has been found.
		final Queue<Object> queuedCalculatedChanges = getCalculatedPropertyValues();

		try {
			if(!_name.equals(descriptor.name)) {
				throw new IllegalArgumentException("A Section cannot be updated with an SectionDescriptor that has a different name");
			}

			// A null serverVersion in the descriptor means the current value is left as it is.
			if(descriptor.serverVersion != null && _currentServerVersion != descriptor.serverVersion) {
				changes.add(new PropertyChange(this, "currentServerVersion", _currentServerVersion, descriptor.serverVersion));
				_currentServerVersion = descriptor.serverVersion;
			}

			if(!changes.isEmpty()) {
				bDataChanged = true;
				_persisted.set(false);
				changes.addAll(getCalculatedChanges(queuedCalculatedChanges));
			}
			return bDataChanged;
		} finally {
			_writeLock.unlock();
			// The event is sent after the write lock is released, so listeners run without holding
			// it; on the name-mismatch path this block still runs, but the change list is then
			// empty and nothing is sent.
			if (!changes.isEmpty()) {
				_changedSignal.dispatch(changes);
			}
		}
	}

	public boolean updateInstallationWith(ModificationKey modificationKey, SectionInstallationDescriptor descriptor){
		boolean bDataChanged = false;
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		if(descriptor == null){
			throw new IllegalArgumentException("Input parameter can not be null");
		}

		// updateWith takes and releases the write lock itself and dispatches its own event before
		// this method locks again; the installation fields below only mark the section unpersisted
		// and send no change event.
		bDataChanged |= updateWith(modificationKey, descriptor);

		_writeLock.lock();
		try{
			// For each installation field a null in the descriptor means no change.
			if(descriptor.installedVersion != null && _installedVersion != descriptor.installedVersion){
				_installedVersion = descriptor.installedVersion;
				_persisted.set(false);
				bDataChanged = true;
			}

			if(descriptor.localStorageId != null && !descriptor.localStorageId.equals(_localStorageId)){
				_localStorageId = descriptor.localStorageId;
				_persisted.set(false);

				bDataChanged = true;
			}

			if(descriptor.isInstalled != null && _isInstalled != descriptor.isInstalled){
				_isInstalled = descriptor.isInstalled;
				_persisted.set(false);

				bDataChanged = true;
			}

		}finally{
			_writeLock.unlock();
		}

		return bDataChanged;
	}


	public SectionInstallationDescriptor createSectionInstallationDescriptor() {
		_readLock.lock();
		try {
			if (_name == null) {
				throw new IllegalArgumentException("Invalid section becasue it's name is null");
			}

			SectionInstallationDescriptor descriptor = new SectionInstallationDescriptor();
			descriptor.name = _name;
			descriptor.serverVersion = _currentServerVersion;
			descriptor.installedVersion = _installedVersion;
			descriptor.isInstalled = _isInstalled;
			descriptor.localStorageId = _localStorageId;

			return descriptor;
		} finally {
			_readLock.unlock();
		}
	}

	public String getName() {
		_readLock.lock();
		try {
			return _name;
		} finally {
			_readLock.unlock();
		}
	}

	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		return _getPartsMap();
	}
	private SignalingHashMap<String, FolioPart<?>> _getPartsMap() {
		// Synchronizing on the flag makes other callers wait while one thread loads; getAndSet
		// marks the map loaded before the queries run, so after an SQLException the load is not
		// retried and the map keeps whatever was put before the failure.
		synchronized (_haveLoadedParts) {
			if(!_haveLoadedParts.getAndSet(true)) {
				try {
					Dao<Article, String> articleDao = Article.getDao();
					List<? extends FolioPart<?>> folioParts = articleDao.queryBuilder()
							.where().eq("section", this).and()
								.eq("folioId", _getFolio()).query();
					for(FolioPart<?> part : folioParts) {
						_partsMap.put(part.getId(), part);
						if(part instanceof Article) {
							Article article = (Article) part;
							final int articleIndex = article.getIndex();
							if(_lowestArticleIndex == -1 || articleIndex < _lowestArticleIndex) {
								_lowestArticleIndex = articleIndex;
							}
						}
					}

					// Parts from this second table go into the same map but, unlike articles,
					// never change the lowest article index.
					Dao<OtherFolioPart, String> otherPartDao = OtherFolioPart.getDao();
					folioParts = otherPartDao.queryBuilder()
							.where().eq("section", this).and()
								.eq("folioId", _getFolio()).query();
					for(FolioPart<?> part : folioParts) {
						_partsMap.put(part.getId(), part);
					}

				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}

		_readLock.lock();
		try {
			return _partsMap;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	public long getDownloadSize() {
		// The map is fetched, and loaded if needed, before taking the read lock; an empty map
		// gives a size of 0.
		Collection<FolioPart<?>> parts = _getPartsMap().values();

		_readLock.lock();
		long totalPartSizes = 0;
		try {
			for(FolioPart<?> part : parts) {
				totalPartSizes += part.getDownloadSize();
			}
		} finally {
			_readLock.unlock();
		}

		return totalPartSizes;
	}

	public Folio getFolio() {
		return _getFolio();
	}
	protected Folio _getFolio() {
		synchronized (_haveLoadedFolio) {
			if(!_haveLoadedFolio.getAndSet(true)) {
				try {
					Dao<Folio, String> folioDao = Folio.getDao();
					// Replaces the current folio object with the row found by its local storage
					// id; on SQLException the existing object stays in place.
					_folio = folioDao.queryForId(_folio.getLocalStorageId());
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DOWNLOAD, e, "Database exception when getting folio, folioId = %s", _folio.getLocalStorageId());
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
	/**
	 * Sets the folio without the lock and without touching the loaded flag, so if getFolio has not
	 * run yet its lazy load still replaces this object with the row found by its id.
	 */
	public void associateFolio(Folio aFolio) {
		_folio = aFolio;
	}


	@Override
	public boolean canUpdate() {
		_readLock.lock();
		try {
			// Returns true as soon as one part can update; it is false when state-changing
			// operations are not allowed or no part can update.
			if(this.isNewStateChangingOperationAllowed()) {
				Collection<FolioPart<?>> partsMap = _getPartsMap().values();
				for(FolioPart<?> part : partsMap) {
					if(part.canUpdate()) {
						return true;
					}
				}
			}
		} finally{
			_readLock.unlock();
		}

		return false;
	}
	
	@Override
	public int compareTo(Section other) {
		// The logic here is that Sections with articles should come before
		// other sections.

		int result = 0;
		// Traces: lowest indexes 2 and 7 give -1, 3 and -1 give -1, -1 and 4 give 1, and two
		// sections without articles compare as 0.
		if(_lowestArticleIndex > -1 && other._lowestArticleIndex > -1) {
			if(_lowestArticleIndex < other._lowestArticleIndex) {
				result = -1;
			} else if(_lowestArticleIndex > other._lowestArticleIndex) {
				result = 1;
			}
		} else if(_lowestArticleIndex > -1) {
			result = -1;
		} else if(other._lowestArticleIndex > -1) {
			result = 1;
		}

		return result;
	}
	

	@Override
	public boolean validateKey(ModificationKey key) {
		_readLock.lock();
		try {
			// Equivalent to super.validateKey(key) || folio.validateKey(key): the folio is checked
			// only when the section's own check fails, and getting it may trigger its lazy load.
			return !(!super.validateKey(key) && !_getFolio().validateKey(key));
		} finally{
			_readLock.unlock();
		}
	}


	@Override
	protected Dao<Section, String> getInternalDao() throws SQLException {
		return Section.getDao();
	}

	@Override
	public void persist() throws SQLException {
		_readLock.lock();
		ArrayList<FolioPart<?>> partsSnapshot;
		try {
			super.persist();
			// Parts are copied under the read lock and persisted after it is released, so each
			// part's persist runs outside this section's lock and the loop does not walk the live
			// map.
			partsSnapshot = new ArrayList<>(_getPartsMap().size());
			partsSnapshot.addAll(_getPartsMap().values());
		} finally {
			_readLock.unlock();
		}
		for (FolioPart<?> part : partsSnapshot) {
			part.persist();
		}
	}

	@Override public String toString() {
		return "[Section " + getName() + "]";
	}
}
