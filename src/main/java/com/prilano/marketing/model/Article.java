/*
 * Models one article of a folio as a stored row plus state held only in memory. Descriptors come
 * in through updateFields, which records each changed value as a PropertyChange, and describe
 * copies the stored header fields back out into a descriptor. Getters take the read lock shared
 * with the base class, while setScrollPosition takes the write lock, marks the row unpersisted and
 * dispatches after releasing it. postConstruct must run before setScrollPosition or
 * getScrollPositionChangedSignal is used, since it creates the scroll signal they rely on.
 */
package com.prilano.marketing.model;

import android.net.Uri;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.foliomodel.TargetDimension;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.inject.Inject;

/**
 * An article of a folio. The header fields (title, kicker, index...) come with the folio's
 * manifest and are stored; the pages (tiles) and layout come from the article's own manifest,
 * which is read each time the folio is opened, and are held in memory only.
 */
@DatabaseTable
public class Article extends FolioPart<Article> {

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Shared by every article; null until the first getDao call creates it.
	 */
	static Dao<Article, String> _dao = null;
	/**
	 * Creates the DAO on first call and reuses it afterwards. Static injection must already have
	 * set _persistenceManager.
	 */
	public static Dao<Article, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Article.class);
		}
		return _dao;
	}

	/**
	 * Serialized into a single column; a new article starts at the beginning until a view moves
	 * it.
	 */
	@DatabaseField(columnName = "articleScrollPosition", dataType = DataType.SERIALIZABLE)
	private ScrollPosition _scrollPosition = ScrollPosition.BEGINNING;

	@DatabaseField(columnName = "orientations")
	private SupportedOrientations _orientations = null;

	@DatabaseField(columnName = "title")
	private String _title = null;

	@DatabaseField(columnName = "description", dataType = DataType.LONG_STRING)
	private String _description = null;

	@DatabaseField(columnName = "author")
	private String _author = null;

	@DatabaseField(columnName = "kicker")
	private String _kicker = null;

	@DatabaseField(columnName = "isAdvertisement")
	private boolean _isAdvertisement = false;

	@DatabaseField(columnName = "hideFromToc")
	private boolean _hideFromToc = false;

	/**
	 * -1 means the count is not given, and readers count the tiles instead.
	 */
	@DatabaseField(columnName = "portraitPages")
	private int _portraitPages = -1;

	/**
	 * Starts at -1 like _portraitPages, for the landscape orientation.
	 */
	@DatabaseField(columnName = "landscapePages")
	private int _landscapePages = -1;

	@DatabaseField(columnName = "portraitSmoothScrolling")
	private boolean _isPortraitSmoothscrolling = false;

	@DatabaseField(columnName = "landscapeSmoothScrolling")
	private boolean _isLandscapeSmoothscrolling = false;

	@DatabaseField(columnName = "targetDimensions", dataType = DataType.SERIALIZABLE)
	private TargetDimension _targetDimensions = null;

	@DatabaseField(columnName = "tocThumbnail")
	private String _tocThumbnail = null;

	/**
	 * The ordering key Folio.ArticleComparatorByIndex sorts on; -1 until a descriptor or a loaded
	 * row sets it.
	 */
	@DatabaseField(columnName = "index")
	private int _index = -1;

	@DatabaseField(columnName = "isTrustedContent")
	private boolean _isTrustedContent = false;

	/* Read from the article's manifest, not stored. */
	private boolean _isArticleManifestLoaded = false;
	/**
	 * Filled only when a descriptor that carries tiles is applied; null before that and after a
	 * reload from the database.
	 */
	private List<Tile> _portraitTiles = null;
	private List<Tile> _landscapeTiles = null;
	/**
	 * Like the tiles, describe never writes these back, so they stay out of any descriptor built
	 * from the article.
	 */
	private LayoutType _portraitLayoutPolicy = null;
	private LayoutType _landscapeLayoutPolicy = null;

	/* Reading state of this session. */
	private String _namedAnchor = null;
	/**
	 * Page numbers index the bits; the same object is handed out by getPagesViewed and changed in
	 * place, so it is never replaced.
	 */
	private final BitSet _pagesViewed = new BitSet();
	/**
	 * Null until postConstruct creates it.
	 */
	private SignalFactory.SignalImpl<ChangeSignalMessage<ScrollPosition>> _scrollPositionChangedSignal;

	/**
	 * ORMLite builds rows read from the database through this constructor; the descriptor fields
	 * are then set from the row, not from a manifest.
	 */
	Article() {
		super();
	}

	Article(ArticleDescriptor descriptor, Folio folio) {
		// The change list is thrown away, so building an article announces nothing.
		super(descriptor, folio);
		updateFields(descriptor, new ArrayList<PropertyChange<Article>>());
	}

	@Override
	public void postConstruct() {
		// Order matters: the cache entry and the scroll signal exist before the base class setup
		// runs.
		addToCache(Article.class);
		_scrollPositionChangedSignal = _signalFactory.createSignal();
		super.postConstruct();
	}

	/**
	 * A descriptor with tiles is the article's own manifest: once applied, the article is ready to
	 * be shown and "isArticleManifestLoaded" changes to true.
	 */
	@Override
	protected void updateFields(ArticleDescriptor descriptor, List<PropertyChange<Article>> changes) {
		// Base fields are applied first. Each update returns the value to keep and adds an entry
		// to changes when the value differs, so changes collects only what really changed.
		super.updateFields(descriptor, changes);
		_orientations = PropertyChange.update(this, changes, "orientations", _orientations, descriptor.orientations);
		_title = PropertyChange.update(this, changes, "title", _title, descriptor.title);
		_description = PropertyChange.update(this, changes, "description", _description, descriptor.description);
		_author = PropertyChange.update(this, changes, "author", _author, descriptor.author);
		_kicker = PropertyChange.update(this, changes, "kicker", _kicker, descriptor.kicker);
		_isAdvertisement = PropertyChange.update(this, changes, "isAdvertisement", _isAdvertisement, descriptor.isAdvertisement);
		_hideFromToc = PropertyChange.update(this, changes, "hideFromToc", _hideFromToc, descriptor.hideFromToc);
		_portraitPages = PropertyChange.update(this, changes, "portraitPages", _portraitPages, descriptor.portraitPages);
		_landscapePages = PropertyChange.update(this, changes, "landscapePages", _landscapePages, descriptor.landscapePages);
		_isPortraitSmoothscrolling = PropertyChange.update(this, changes, "isPortraitSmoothscrolling", _isPortraitSmoothscrolling, descriptor.isPortraitSmoothscrolling);
		_isLandscapeSmoothscrolling = PropertyChange.update(this, changes, "isLandscapeSmoothscrolling", _isLandscapeSmoothscrolling, descriptor.isLandscapeSmoothscrolling);
		_targetDimensions = PropertyChange.update(this, changes, "targetDimensions", _targetDimensions, descriptor.targetDimensions);
		_tocThumbnail = PropertyChange.update(this, changes, "tocThumbnail", _tocThumbnail, descriptor.tocThumbnail);
		_index = PropertyChange.update(this, changes, "index", _index, descriptor.index);
		_isTrustedContent = PropertyChange.update(this, changes, "isTrustedContent", _isTrustedContent, descriptor.isTrustedContent);
		_portraitLayoutPolicy = PropertyChange.update(this, changes, "portraitLayoutPolicy", _portraitLayoutPolicy, descriptor.portraitLayoutPolicy);
		_landscapeLayoutPolicy = PropertyChange.update(this, changes, "landscapeLayoutPolicy", _landscapeLayoutPolicy, descriptor.landscapeLayoutPolicy);
		// Tiles are applied last, just before the loaded flag that depends on them.
		_portraitTiles = PropertyChange.update(this, changes, "portraitTiles", _portraitTiles, descriptor.portraitTiles);
		_landscapeTiles = PropertyChange.update(this, changes, "landscapeTiles", _landscapeTiles, descriptor.landscapeTiles);
		// Tiles for either orientation are enough. A descriptor with neither leaves the flag as it
		// was, and nothing in this class sets it back to false.
		if (descriptor.portraitTiles != null || descriptor.landscapeTiles != null) {
			_isArticleManifestLoaded = PropertyChange.update(this, changes, "isArticleManifestLoaded", _isArticleManifestLoaded, true);
		}
	}

	@Override
	protected void describe(ArticleDescriptor descriptor) {
		// Only the stored header fields are copied; tiles and layout policies are left out.
		super.describe(descriptor);
		descriptor.orientations = _orientations;
		descriptor.title = _title;
		descriptor.description = _description;
		descriptor.author = _author;
		descriptor.kicker = _kicker;
		descriptor.isAdvertisement = _isAdvertisement;
		descriptor.hideFromToc = _hideFromToc;
		descriptor.portraitPages = _portraitPages;
		descriptor.landscapePages = _landscapePages;
		descriptor.isPortraitSmoothscrolling = _isPortraitSmoothscrolling;
		descriptor.isLandscapeSmoothscrolling = _isLandscapeSmoothscrolling;
		descriptor.targetDimensions = _targetDimensions;
		descriptor.tocThumbnail = _tocThumbnail;
		descriptor.index = _index;
		descriptor.isTrustedContent = _isTrustedContent;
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
		// With an equal position and isImmediate false nothing is sent; with isImmediate true the
		// message is sent with old equal to new. A null scrollPosition throws at equals after the
		// field has already been set.
		if (isImmediate || !scrollPosition.equals(oldPosition)) {
			// Dispatched after unlocking, so listeners run without holding the write lock and may
			// call the getters.
			_scrollPositionChangedSignal.dispatch(new ChangeSignalMessage<ScrollPosition>(oldPosition, scrollPosition, sender));
		}
	}

	public Signal<ChangeSignalMessage<ScrollPosition>> getScrollPositionChangedSignal() {
		return _scrollPositionChangedSignal;
	}

	/**
	 * Guarded by this object's monitor, not the read/write lock, and shared only with
	 * getAndResetNamedAnchor.
	 */
	public synchronized void setNamedAnchor(String namedAnchor) {
		_namedAnchor = namedAnchor;
	}

	/**
	 * The anchor to open the article at is used once: the next view of the article opens at the
	 * top again.
	 */
	public synchronized String getAndResetNamedAnchor() {
		// Reading and clearing inside one synchronized method means two callers cannot both
		// receive the same anchor.
		String namedAnchor = _namedAnchor;
		_namedAnchor = null;
		return namedAnchor;
	}

	/**
	 * The pages of this article seen in this session. Callers set bits in place and then call
	 * pagesViewedWasModified.
	 */
	public BitSet getPagesViewed() {
		// Returned without a lock or a copy.
		return _pagesViewed;
	}

	public void pagesViewedWasModified() {
		// The old value is null because the set has already been changed in place; the change
		// carries the set itself as the new value.
		_changedSignal.dispatch(PropertyChange.<Article>createList(this, "pagesViewed", null, _pagesViewed));
	}

	public boolean isArticleManifestLoaded() {
		_readLock.lock();
		try {
			return _isArticleManifestLoaded;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Tile> getPortraitTiles() {
		_readLock.lock();
		try {
			return _portraitTiles;
		} finally {
			_readLock.unlock();
		}
	}

	public List<Tile> getLandscapeTiles() {
		_readLock.lock();
		try {
			return _landscapeTiles;
		} finally {
			_readLock.unlock();
		}
	}

	public LayoutType getPortraitLayoutPolicy() {
		_readLock.lock();
		try {
			return _portraitLayoutPolicy;
		} finally {
			_readLock.unlock();
		}
	}

	public LayoutType getLandscapeLayoutPolicy() {
		_readLock.lock();
		try {
			return _landscapeLayoutPolicy;
		} finally {
			_readLock.unlock();
		}
	}

	public int getPortraitPages() {
		_readLock.lock();
		try {
			return _portraitPages;
		} finally {
			_readLock.unlock();
		}
	}

	public int getLandscapePages() {
		_readLock.lock();
		try {
			return _landscapePages;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isPortraitSmoothscrolling() {
		_readLock.lock();
		try {
			return _isPortraitSmoothscrolling;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isLandscapeSmoothscrolling() {
		_readLock.lock();
		try {
			return _isLandscapeSmoothscrolling;
		} finally {
			_readLock.unlock();
		}
	}

	public SupportedOrientations getOrientations() {
		_readLock.lock();
		try {
			return _orientations;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * An article without its own dimensions has its folio's.
	 */
	public TargetDimension getTargetDimensions() {
		_readLock.lock();
		try {
			// Only this article's own value is read under the lock.
			if (_targetDimensions != null) {
				return _targetDimensions;
			}
		} finally {
			_readLock.unlock();
		}
		// The folio is asked after the lock is released, so the article's lock is not held while
		// the folio takes its own.
		return _getFolio().getTargetDimensions();
	}

	public String getTitle() {
		_readLock.lock();
		try {
			return _title;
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

	public String getAuthor() {
		_readLock.lock();
		try {
			return _author;
		} finally {
			_readLock.unlock();
		}
	}

	public String getKicker() {
		_readLock.lock();
		try {
			return _kicker;
		} finally {
			_readLock.unlock();
		}
	}

	/**
	 * The table of contents image, as the URI (or absolute path) the manifest gives.
	 */
	public Uri getTocThumbnail() {
		_readLock.lock();
		try {
			// Stored as text and parsed on each call; a null string gives null.
			return (_tocThumbnail != null) ? Uri.parse(_tocThumbnail) : null;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean hideFromToc() {
		_readLock.lock();
		try {
			return _hideFromToc;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isAdvertisement() {
		_readLock.lock();
		try {
			return _isAdvertisement;
		} finally {
			_readLock.unlock();
		}
	}

	public int getIndex() {
		_readLock.lock();
		try {
			return _index;
		} finally {
			_readLock.unlock();
		}
	}

	public boolean isTrustedContent() {
		_readLock.lock();
		try {
			return _isTrustedContent;
		} finally {
			_readLock.unlock();
		}
	}

	@Override
	protected Dao<Article, String> getInternalDao() throws SQLException {
		// Lets the base class reach the shared static DAO.
		return Article.getDao();
	}
}
