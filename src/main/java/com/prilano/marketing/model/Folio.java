/*
 * Models one folio as a stored row that owns sections, the parts in them, and an index-ordered
 * list of its articles. Server descriptors arrive through updateWith or the descriptor
 * constructor: fields are updated under the write lock, sections and parts are built or updated
 * next, and one change list is dispatched that also covers computed values such as canPurchase.
 * Sections, parts and articles are read lazily from the database the first time any of their
 * accessors runs, and all three share that single load. reset and persist walk the sections to
 * delete or write their rows. updateWith, reset, setViewable and setDownloadEntitlementType first
 * check a modification key and also accept the library's.
 */
package com.prilano.marketing.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.BaseFolioDownload;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.model.vo.SectionDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.signal.collection.SignalingArrayList;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.ModificationKey;
import com.prilano.marketing.utils.Version;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * An issue of the publication. Its metadata comes from the server's descriptors; once its manifest
 * is known it holds sections, which hold the parts (articles and other parts). The articles are
 * also kept in reading order, right to left for a right-bound folio.
 */
@DatabaseTable
public class Folio extends ContentImpl<Folio> implements PartGroup<Folio> {

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Shared by every folio; null until the first getDao call creates it.
	 */
	static Dao<Folio, String> _dao = null;
	/**
	 * Creates the DAO on first call and reuses it afterwards. Static injection must already have
	 * set _persistenceManager.
	 */
	public static Dao<Folio, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Folio.class);
		}
		return _dao;
	}

	/**
	 * The descriptor constructor assigns this itself, because it builds sections and parts before
	 * returning.
	 */
	@Inject
	FolioFactory _folioFactory;

	@Inject
	LibraryModel _libraryModel;

	/**
	 * Sections, parts and articles are read from the database together on first access.
	 */
	private final AtomicBoolean _haveLoadedParts = new AtomicBoolean(false);
	/**
	 * Keyed by section name; loadParts and putSection fill it.
	 */
	private final SignalingHashMap<String, Section> _sections = new SignalingHashMap<String, Section>();
	/**
	 * Keyed by part id across all sections.
	 */
	private final SignalingHashMap<String, FolioPart<?>> _partsMap = new SignalingHashMap<String, FolioPart<?>>();
	/**
	 * Kept sorted by addPart; changes to it synchronize on the list itself.
	 */
	private final SignalingArrayList<Article> _articles = new SignalingArrayList<Article>();

	/**
	 * Null until postConstruct creates it.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;
	private Dimension _scaleHtmlArticlesToFillDimension = null;

	/**
	 * Fixed at construction; updateWith rejects a descriptor whose non-null id differs.
	 */
	@DatabaseField(columnName = "id")
	private String _id = null;
	@DatabaseField(columnName = "formatVersion", dataType = DataType.SERIALIZABLE)
	private Version _formatVersion = null;
	@DatabaseField(columnName = "targetViewerVersion", dataType = DataType.SERIALIZABLE)
	private Version _targetViewerVersion = null;
	@DatabaseField(columnName = "orientation")
	private SupportedOrientations _supportedOrientations = null;
	@DatabaseField(columnName = "isRightBinding")
	private boolean _isRightBinding = false;
	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions = null;
	@DatabaseField(columnName = "date")
	private Date _date = null;
	@DatabaseField(columnName = "magazineTitle")
	private String _magazineTitle = null;
	@DatabaseField(columnName = "folioNumber")
	private String _folioNumber = null;
	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String _description = null;
	@DatabaseField(columnName = "storeDescription", dataType = DataType.LONG_STRING)
	private String _storeDescription = null;
	@DatabaseField(columnName = "subpath")
	private String _subpath = null;
	@DatabaseField(columnName = "filter")
	private String _filter = null;
	@DatabaseField(columnName = "productId")
	private String _productId = null;
	@DatabaseField(columnName = "isFree")
	private boolean _isFree = false;
	@DatabaseField(columnName = "landscapePreviewVersion")
	private int _landscapePreviewVersion = -1;
	@DatabaseField(columnName = "portraitPreviewVersion")
	private int _portraitPreviewVersion = -1;
	@DatabaseField(columnName = "issueId")
	private String _issueId = null;
	/**
	 * -1 until a descriptor gives a size; getDownloadSize returns it unchanged.
	 */
	@DatabaseField(columnName = "downloadSize")
	private long _downloadSize = -1;
	@DatabaseField(columnName = "price")
	private String _price = null;
	@DatabaseField(columnName = "priceAmountMicros")
	private String _priceAmountMicros = null;
	@DatabaseField(columnName = "priceCurrencyCode")
	private String _priceCurrencyCode = null;
	@DatabaseField(columnName = "entitlementType")
	private String _entitlementType = null;
	@DatabaseField(columnName = "subscriberId")
	private String _subscriberId = null;
	@DatabaseField(columnName = "subscriberType")
	private String _subscriberType = null;
	/**
	 * The entitlement the folio was downloaded under, kept for analytics.
	 */
	@DatabaseField(columnName = "downloadEntitlementType")
	private String _downloadEntitlementType = null;
	@DatabaseField(columnName = "isViewable")
	private boolean _isViewable = false;
	/**
	 * reset puts this back to the beginning.
	 */
	@DatabaseField(columnName = "scrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	/**
	 * ORMLite builds rows read from the database through this constructor; _haveLoadedParts stays
	 * false, so the sections are read on first access.
	 */
	Folio() {
		super();
	}

	/**
	 * A folio built from a descriptor is new; its sections and parts are built from the
	 * descriptor's lists at once.
	 */
	Folio(FolioDescriptor descriptor, FolioFactory folioFactory) {
		super(NEW_INSTANCE);
		_folioFactory = folioFactory;
		_id = descriptor.id;
		// Marked as loaded first, so the accessors used by updateSectionsAndParts do not query the
		// database for a folio that has no rows yet.
		_haveLoadedParts.set(true);
		updateFields(descriptor, new ArrayList<PropertyChange<Folio>>());
		// Uses the folio's own modification key, so the key check in the parts' updateWith accepts
		// it.
		updateSectionsAndParts(modificationKey, descriptor);
	}

	@Override
	public void postConstruct() {
		addToCache(Folio.class);
		_scrollPositionChangedSignal = _signalFactory.createSignal();
		super.postConstruct();
	}

	/**
	 * Applies the descriptor's non-null values and builds or updates the sections and parts it
	 * lists; a given id must match. The changes are dispatched as one list, named after the fields.
	 * Returns whether anything changed.
	 */
	public boolean updateWith(ModificationKey modificationKey, FolioDescriptor descriptor) {
		// The key is checked before any lock is taken or any field is touched.
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		final Queue<Object> queuedCalculatedChanges;
		_writeLock.lock();
		try {
			// A descriptor with a null id is taken as belonging to this folio.
			if (descriptor.id != null && !_id.equals(descriptor.id)) {
				throw new IllegalArgumentException("A Folio cannot be updated with a FolioDescriptor that has a different id");
			}
			// Snapshots the computed values before any field changes, so getCalculatedChanges can
			// compare old with new afterwards.
			queuedCalculatedChanges = getCalculatedPropertyValues();
			updateFields(descriptor, changes);
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}

		// Run outside the folio's write lock; sections and parts update through their own
		// updateWith.
		boolean partsChanged = updateSectionsAndParts(modificationKey, descriptor);
		// Computed values are compared only after the parts update, so they reflect both steps.
		changes.addAll(getCalculatedChanges(queuedCalculatedChanges));
		if (!changes.isEmpty()) {
			_changedSignal.dispatch(changes);
		}
		// Returns true when only sections or parts changed, even though then no folio change list
		// is dispatched.
		return partsChanged || !changes.isEmpty();
	}

	/**
	 * Takes no lock itself; updateWith calls it under the write lock, and the constructor calls it
	 * before the folio is shared.
	 */
	private void updateFields(FolioDescriptor descriptor, List<PropertyChange<Folio>> changes) {
		_currentServerVersion = PropertyChange.update(this, changes, "currentServerVersion", _currentServerVersion, descriptor.serverVersion);
		_formatVersion = PropertyChange.update(this, changes, "formatVersion", _formatVersion, descriptor.formatVersion);
		_targetViewerVersion = PropertyChange.update(this, changes, "targetViewerVersion", _targetViewerVersion, descriptor.targetViewerVersion);
		_supportedOrientations = PropertyChange.update(this, changes, "supportedOrientations", _supportedOrientations, descriptor.orientation);
		_isRightBinding = PropertyChange.update(this, changes, "isRightBinding", _isRightBinding, descriptor.isRightBinding);
		_targetDimensions = PropertyChange.update(this, changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
		_date = PropertyChange.update(this, changes, "date", _date, descriptor.date);
		_magazineTitle = PropertyChange.update(this, changes, "magazineTitle", _magazineTitle, descriptor.magazineTitle);
		_folioNumber = PropertyChange.update(this, changes, "folioNumber", _folioNumber, descriptor.folioNumber);
		_description = PropertyChange.update(this, changes, "description", _description, descriptor.description);
		_storeDescription = PropertyChange.update(this, changes, "storeDescription", _storeDescription, descriptor.storeDescription);
		_subpath = PropertyChange.update(this, changes, "subpath", _subpath, descriptor.subpath);
		_filter = PropertyChange.update(this, changes, "filter", _filter, descriptor.filter);
		_productId = PropertyChange.update(this, changes, "productId", _productId, descriptor.productId);
		_isFree = PropertyChange.update(this, changes, "isFree", _isFree, descriptor.isFree);
		_landscapePreviewVersion = PropertyChange.update(this, changes, "landscapePreviewVersion", _landscapePreviewVersion, descriptor.landscapePreviewVersion);
		_portraitPreviewVersion = PropertyChange.update(this, changes, "portraitPreviewVersion", _portraitPreviewVersion, descriptor.portraitPreviewVersion);
		_issueId = PropertyChange.update(this, changes, "issueId", _issueId, descriptor.issueId);
		_downloadSize = PropertyChange.update(this, changes, "downloadSize", _downloadSize, descriptor.downloadSize);
		_price = PropertyChange.update(this, changes, "price", _price, descriptor.price);
		_priceAmountMicros = PropertyChange.update(this, changes, "priceAmountMicros", _priceAmountMicros, descriptor.priceAmountMicros);
		_priceCurrencyCode = PropertyChange.update(this, changes, "priceCurrencyCode", _priceCurrencyCode, descriptor.priceCurrencyCode);
		_entitlementType = PropertyChange.update(this, changes, "entitlementType", _entitlementType, descriptor.entitlementType);
		_subscriberId = PropertyChange.update(this, changes, "subscriberId", _subscriberId, descriptor.subscriberId);
		_subscriberType = PropertyChange.update(this, changes, "subscriberType", _subscriberType, descriptor.subscriberType);
		_root = PropertyChange.update(this, changes, "root", _root, descriptor.root);
	}

	/**
	 * Sections are matched by name and parts by id. A new part joins the section its descriptor
	 * names (a section of that name is made if the folio has none); a part with an index is an
	 * article, one without is another part. A descriptor that lists parts is a manifest: parts it
	 * no longer lists are marked for deletion.
	 */
	private boolean updateSectionsAndParts(ModificationKey modificationKey, FolioDescriptor descriptor) {
		boolean changed = false;
		for (SectionDescriptor sectionDescriptor : descriptor.sectionDescriptors) {
			// This accessor triggers the lazy load before the lookup.
			Section section = _getSections().get(sectionDescriptor.name);
			if (section == null) {
				putSection(sectionDescriptor.name, _folioFactory.createSection(sectionDescriptor, this));
				changed = true;
			} else {
				// The |= keeps an earlier true when a later section reports no change.
				changed |= section.updateWith(modificationKey, sectionDescriptor);
			}
		}

		for (ArticleDescriptor articleDescriptor : descriptor.articleDescriptors) {
			FolioPart<?> part = _getPartsMap().get(articleDescriptor.id);
			if (part == null) {
				// The index decides the type: a descriptor with an index becomes an Article, one
				// without becomes another kind of part.
				part = (articleDescriptor.index != null) ? _folioFactory.createArticle(articleDescriptor, this)
						: _folioFactory.createOtherFolioPart(articleDescriptor, this);
				// A missing section name becomes the empty name. For example, a part without a
				// section in a folio with no "" section creates a section named "" whose server
				// version is the descriptor's, or 0 when that is null.
				String sectionName = Strings.nullToEmpty(articleDescriptor.section);
				// The map is read directly because _getPartsMap above has already run the load.
				Section section = _sections.get(sectionName);
				if (section == null) {
					SectionDescriptor sectionDescriptor = new SectionDescriptor();
					sectionDescriptor.name = sectionName;
					sectionDescriptor.serverVersion = descriptor.serverVersion == null ? 0 : descriptor.serverVersion;
					section = _folioFactory.createSection(sectionDescriptor, this);
					putSection(sectionName, section);
				}
				// The section is set before addPart, so the part is in its section by the time it
				// appears in the folio's collections.
				part.associateSection(section, true);
				addPart(part);
				changed = true;
			} else {
				changed |= part.updateWith(modificationKey, articleDescriptor);
			}
		}

		// An empty list is a header-only descriptor, so no part is marked for deletion.
		if (!descriptor.articleDescriptors.isEmpty()) {
			Set<String> listedIds = new HashSet<String>();
			for (ArticleDescriptor articleDescriptor : descriptor.articleDescriptors) {
				listedIds.add(articleDescriptor.id);
			}
			// Iterates over a copy, so marking parts for deletion cannot disturb the live map
			// during the loop.
			for (FolioPart<?> part : new ArrayList<FolioPart<?>>(_getPartsMap().values())) {
				// For example, with A and B listed and the folio holding A, B, C (version 3) and D
				// (version -1), only C is marked; parts at -1 are always kept.
				if (!listedIds.contains(part.getId()) && part.getCurrentServerVersion() != -1) {
					part.markForDeletion(modificationKey);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Lists the part in the folio; an article takes its place in reading order.
	 */
	void addPart(FolioPart<?> part) {
		// Putting a part replaces any earlier part with the same id in the map.
		_getPartsMap().put(part.getId(), part);
		if (part instanceof Article) {
			Article article = (Article) part;
			synchronized (_articles) {
				// The contains check stops duplicates when a part is added both by loadParts and
				// by updateSectionsAndParts.
				if (!_articles.contains(article)) {
					// The binding is read at insert time; articles already in the list are not
					// sorted again if it changes later.
					ArticleComparatorByIndex comparator = new ArticleComparatorByIndex(isRightBinding());
					int location = 0;
					// Skips every article that compares less or equal, so equal indexes keep their
					// order of arrival. Left-bound [0,2,5] plus 3 stops before 5, giving
					// [0,2,3,5]. Right-bound [5,2,0] plus 3 passes 5 (compare gives -1) and stops
					// at 2 (compare gives 1), giving [5,3,2,0].
					while (location < _articles.size() && comparator.compare(_articles.get(location), article) <= 0) {
						location++;
					}
					_articles.add(location, article);
				}
			}
		}
	}

	/**
	 * Only the very part listed under its id is removed, never a replacement of the same id.
	 */
	void removePart(FolioPart<?> part) {
		SignalingHashMap<String, FolioPart<?>> partsMap = _getPartsMap();
		// Compared by identity, so a newer part already stored under the same id stays in the map.
		if (partsMap.get(part.getId()) == part) {
			partsMap.remove(part.getId());
		}
		if (part instanceof Article) {
			synchronized (_articles) {
				// The list uses equals here, unlike the identity check on the map.
				_articles.remove(part);
			}
		}
	}

	/**
	 * Runs once: reads the folio's sections, then their parts. A failure is logged and the maps
	 * keep what was read.
	 */
	private void loadParts() {
		// Synchronizing on the flag makes a second caller wait until the first has finished
		// loading, instead of seeing half-filled maps.
		synchronized (_haveLoadedParts) {
			if (!_haveLoadedParts.getAndSet(true)) {
				try {
					// Queries sections by their folioId column, then gathers the parts through
					// each section's own map.
					for (Section section : Section.getDao().queryBuilder().where().eq("folioId", this).query()) {
						// Put directly rather than through putSection, so loading from the
						// database never adds sections to a running download.
						_sections.put(section.getName(), section);
						for (FolioPart<?> part : section.getPartsMap().values()) {
							addPart(part);
						}
					}
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
				}
			}
		}
	}

	/**
	 * Every read of the sections goes through the lazy load first.
	 */
	private SignalingHashMap<String, Section> _getSections() {
		loadParts();
		return _sections;
	}

	private SignalingHashMap<String, FolioPart<?>> _getPartsMap() {
		loadParts();
		return _partsMap;
	}

	/**
	 * The sections by name.
	 */
	public SignalingMap<String, Section> getSections() {
		return _getSections();
	}

	/**
	 * All parts of all sections, by id.
	 */
	@Override
	public SignalingMap<String, FolioPart<?>> getPartsMap() {
		return _getPartsMap();
	}

	/**
	 * The articles in reading order. The live list is returned.
	 */
	public SignalingArrayList<Article> getArticles() {
		// The article list shares the same lazy load as the maps.
		loadParts();
		return _articles;
	}

	/**
	 * Takes the folio back to not downloaded: its files are deleted, its sections and parts are
	 * dropped from the database, and it is neither installed nor viewable. The metadata stays, so
	 * the folio can be downloaded again.
	 */
	public void reset(ModificationKey modificationKey) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		File root = getRoot();
		if (root != null && root.exists()) {
			// Files go first; the database rows are removed afterwards.
			_fileUtils.recursiveDelete(root, null);
		}

		// Copies the section and part collections, so removing rows cannot disturb the live maps
		// while the loop runs.
		List<Section> sections = new ArrayList<Section>(_getSections().values());
		for (Section section : sections) {
			for (FolioPart<?> part : new ArrayList<FolioPart<?>>(section.getPartsMap().values())) {
				try {
					// Each failure is logged and the loop moves on, so one bad row does not stop
					// the rest of the reset.
					part.unpersist();
				} catch (SQLException e) {
					DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove [%s] from the Database", part);
				}
			}
			try {
				section.unpersist();
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to remove [%s] from the Database", section);
			}
		}

		final List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		final Queue<Object> queuedCalculatedChanges;
		_writeLock.lock();
		try {
			// Computed values are taken under the same lock as the changes they are compared
			// against.
			queuedCalculatedChanges = getCalculatedPropertyValues();
			// Uses the same monitor as addPart and removePart.
			synchronized (_articles) {
				_articles.clear();
			}
			// The fields are cleared directly; the load already ran when the sections were copied
			// above.
			_partsMap.clear();
			_sections.clear();
			_installedVersion = PropertyChange.update(this, changes, "installedVersion", _installedVersion, -1);
			_isInstalled = PropertyChange.update(this, changes, "isInstalled", _isInstalled, false);
			_isViewable = PropertyChange.update(this, changes, "isViewable", _isViewable, false);
			// The scroll position, root and volume are cleared without change entries or a scroll
			// signal.
			_scrollPosition = ScrollPosition.BEGINNING;
			_root = null;
			_volumeId = null;
			// The cleared state must be written, so the row is marked unpersisted.
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
		// Compared and dispatched after the lock is released, so listeners can read the folio.
		changes.addAll(getCalculatedChanges(queuedCalculatedChanges));
		if (!changes.isEmpty()) {
			_changedSignal.dispatch(changes);
		}
	}

	public void setViewable(ModificationKey modificationKey, boolean isViewable) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try {
			// The row is marked unpersisted and a change sent only when the value really changed;
			// the same holds in setDownloadEntitlementType.
			_isViewable = PropertyChange.update(this, changes, "isViewable", _isViewable, isViewable);
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		if (!changes.isEmpty()) {
			_changedSignal.dispatch(changes);
		}
	}

	public void setDownloadEntitlementType(ModificationKey modificationKey, String downloadEntitlementType) {
		if (!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		List<PropertyChange<Folio>> changes = new ArrayList<PropertyChange<Folio>>();
		_writeLock.lock();
		try {
			_downloadEntitlementType = PropertyChange.update(this, changes, "downloadEntitlementType", _downloadEntitlementType, downloadEntitlementType);
			if (!changes.isEmpty()) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		if (!changes.isEmpty()) {
			_changedSignal.dispatch(changes);
		}
	}

	public ScrollPosition getScrollPosition() {
		_readLock.lock();
		try {
			return _scrollPosition;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * Listeners get the old and the new position and the sender, so a view can skip the changes
	 * it made itself. A position equal to the current one is announced only when immediate, that
	 * is when the views must jump to it.
	 */
	public void setScrollPosition(ScrollPosition scrollPosition, Object sender, boolean isImmediate) {
		ScrollPosition oldPosition;
		_writeLock.lock();
		try {
			oldPosition = _scrollPosition;
			_scrollPosition = scrollPosition;
			// Only a real change makes the row need writing again.
			if (!scrollPosition.equals(oldPosition)) {
				_persisted.set(false);
			}
		} finally {
			_writeLock.unlock();
		}
		// With an equal position and isImmediate false nothing is sent. A null scrollPosition
		// throws at equals after the field has already been set.
		if (isImmediate || !scrollPosition.equals(oldPosition)) {
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	/**
	 * The size HTML articles are scaled to when the reader fills the screen with them.
	 */
	public synchronized void setScaleHtmlArticlesToFillDimension(Dimension dimension) {
		_scaleHtmlArticlesToFillDimension = dimension;
	}

	/**
	 * A folio can be downloaded only when it is free or entitled, besides what any content needs.
	 */
	@Override
	public boolean canDownload() {
		boolean entitled;
		_readLock.lock();
		try {
			// Either condition is enough: a paid folio with an entitlement type of "subscription"
			// counts as entitled, while a paid folio with a null or empty type does not.
			entitled = _isFree || !Strings.isNullOrEmpty(_entitlementType);
		} finally {
			_readLock.unlock();
		}
		return entitled && super.canDownload();
	}

	/**
	 * A folio that is sold, not entitled, not installed and not busy can be bought.
	 */
	public boolean canPurchase() {
		// Read before the read lock is taken.
		boolean allowed = isNewStateChangingOperationAllowed();

		_readLock.lock();
		try {
			// A folio that is not free, has product id "p", no entitlement, is not installed and
			// has an operation allowed returns true; any single entitlement makes it false.
			return allowed && !_isInstalled && !_isFree && Strings.isNullOrEmpty(_entitlementType) && !Strings.isNullOrEmpty(_productId);
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * canPurchase follows the three values of the base class.
	 */
	@Override
	protected Queue<Object> getCalculatedPropertyValues() {
		// canPurchase goes at the tail, after the base class's entries; getCalculatedChanges must
		// read them back in the same order.
		Queue<Object> oldValues = super.getCalculatedPropertyValues();
		oldValues.add(canPurchase());
		return oldValues;
	}

	@Override
	protected List<PropertyChange<Folio>> getCalculatedChanges(Queue<Object> oldValues) {
		List<PropertyChange<Folio>> list = super.getCalculatedChanges(oldValues);
		// The super call has already taken the base entries, so the head is now the canPurchase
		// snapshot.
		Object old = oldValues.remove();
		if (((Boolean) old).booleanValue() != canPurchase()) {
			list.add(new PropertyChange<Folio>(this, "canPurchase", old, canPurchase()));
		}
		return list;
	}

	/**
	 * A section that arrives while the folio downloads (the manifest brings them) joins that
	 * download's queue.
	 */
	private void putSection(String name, Section section) {
		_sections.put(name, section);
		// Only while the current operation is a BaseFolioDownload; that instanceof check is what
		// allows the cast below.
		if (isDownloading()) {
			((BaseFolioDownload<?>) getCurrentStateChangingOperation()).addSection(section);
		}
	}

	public boolean isDownloading() {
		return getCurrentStateChangingOperation() instanceof BaseFolioDownload;
	}

	/**
	 * A folio made for a newer viewer than this one cannot be read.
	 */
	public boolean isCompatible() {
		Version targetViewerVersion = getTargetViewerVersion();
		// A null target version counts as compatible; otherwise the target must be at most
		// MainApplication.VIEWER_VERSION.
		return targetViewerVersion == null || targetViewerVersion.compareTo(MainApplication.VIEWER_VERSION) <= 0;
	}

	/**
	 * Stage folios are those published to a sub path.
	 */
	public boolean isStage() {
		return !Strings.isNullOrEmpty(getSubpath());
	}

	/**
	 * Accepts the folio's own key and the library's, so library operations may change folios.
	 */
	@Override
	public boolean validateKey(ModificationKey key) {
		// Either key is accepted.
		return super.validateKey(key) || _libraryModel.validateKey(key);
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

	public String getId() {
		_readLock.lock();
		try {
			return _id;
		} finally {
			_readLock.unlock();
		}
	}

	public Version getFormatVersion() {
		_readLock.lock();
		try {
			return _formatVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public Version getTargetViewerVersion() {
		_readLock.lock();
		try {
			return _targetViewerVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public SupportedOrientations getSupportedOrientations() {
		_readLock.lock();
		try {
			return _supportedOrientations;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isRightBinding() {
		_readLock.lock();
		try {
			return _isRightBinding;
		} finally {
			_readLock.unlock();
		}
	}

	public TargetDimension getTargetDimensions() {
		_readLock.lock();
		try {
			return _targetDimensions;
		} finally {
			_readLock.unlock();
		}
	}

	public Date getDate() {
		_readLock.lock();
		try {
			return _date;
		} finally {
			_readLock.unlock();
		}
	}

	public String getMagazineTitle() {
		_readLock.lock();
		try {
			return _magazineTitle;
		} finally {
			_readLock.unlock();
		}
	}

	public String getFolioNumber() {
		_readLock.lock();
		try {
			return _folioNumber;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDescription() {
		_readLock.lock();
		try {
			return _description;
		} finally {
			_readLock.unlock();
		}
	}

	public String getStoreDescription() {
		_readLock.lock();
		try {
			return _storeDescription;
		} finally {
			_readLock.unlock();
		}
	}

	private String getSubpath() {
		_readLock.lock();
		try {
			return _subpath;
		} finally {
			_readLock.unlock();
		}
	}

	public String getFilter() {
		_readLock.lock();
		try {
			return _filter;
		} finally {
			_readLock.unlock();
		}
	}

	public String getProductId() {
		_readLock.lock();
		try {
			return _productId;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isFree() {
		_readLock.lock();
		try {
			return _isFree;
		} finally {
			_readLock.unlock();
		}
	}

	public int getLandscapePreviewVersion() {
		_readLock.lock();
		try {
			return _landscapePreviewVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public int getPortraitPreviewVersion() {
		_readLock.lock();
		try {
			return _portraitPreviewVersion;
		} finally {
			_readLock.unlock();
		}
	}

	public String getIssueId() {
		_readLock.lock();
		try {
			return _issueId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPrice() {
		_readLock.lock();
		try {
			return _price;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPriceAmountMicros() {
		_readLock.lock();
		try {
			return _priceAmountMicros;
		} finally {
			_readLock.unlock();
		}
	}

	public String getPriceCurrencyCode() {
		_readLock.lock();
		try {
			return _priceCurrencyCode;
		} finally {
			_readLock.unlock();
		}
	}

	public String getEntitlementType() {
		_readLock.lock();
		try {
			return _entitlementType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberId() {
		_readLock.lock();
		try {
			return _subscriberId;
		} finally {
			_readLock.unlock();
		}
	}

	public String getSubscriberType() {
		_readLock.lock();
		try {
			return _subscriberType;
		} finally {
			_readLock.unlock();
		}
	}

	public String getDownloadEntitlementType() {
		_readLock.lock();
		try {
			return _downloadEntitlementType;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isViewable() {
		_readLock.lock();
		try {
			return _isViewable;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Folio, String> getInternalDao() throws SQLException {
		return Folio.getDao();
	}

	/**
	 * The folio and all its sections and parts are written.
	 */
	@Override
	public void persist() throws SQLException {
		// The folio row is written first, then each section from a copy of the map.
		super.persist();
		for (Section section : new ArrayList<Section>(_getSections().values())) {
			section.persist();
		}
	}

	@Override
	public String toString() {
		// Goes through the getters, so it takes the read lock.
		return MoreObjects.toStringHelper(this).add("id", getId()).add("magazineTitle", getMagazineTitle()).toString();
	}

	/**
	 * Orders articles by index, highest first for a right-bound folio, so that the list reads in
	 * screen order from left to right.
	 */
	public static class ArticleComparatorByIndex implements Comparator<Article> {
		private final boolean _isRightBinding;

		public ArticleComparatorByIndex(boolean isRightBinding) {
			_isRightBinding = isRightBinding;
		}

		@Override
		public int compare(Article lhs, Article rhs) {
			// Integer.compare gives the sign without the overflow that subtracting indexes could
			// cause.
			int result = Integer.compare(lhs.getIndex(), rhs.getIndex());
			// Negating the result reverses the order: with right binding, indexes 1 and 4 compare
			// as 1, so 4 comes first.
			return _isRightBinding ? -result : result;
		}
	}
}
