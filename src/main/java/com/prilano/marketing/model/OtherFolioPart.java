package com.prilano.marketing.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.inject.Inject;

/**
 * A part of a folio that is not an article, such as resources the articles share.
 */
@DatabaseTable
public class OtherFolioPart extends FolioPart<OtherFolioPart> {

	@Inject
	static PersistenceManager _persistenceManager;

	static Dao<OtherFolioPart, String> _dao = null;
	/**
	 * Creates the DAO on first call and reuses it afterwards. Static injection must already have
	 * set _persistenceManager.
	 */
	public static Dao<OtherFolioPart, String> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(OtherFolioPart.class);
		}
		return _dao;
	}

	OtherFolioPart() {
		super();
	}

	OtherFolioPart(ArticleDescriptor descriptor, Folio folio) {
		super(descriptor, folio);
		updateFields(descriptor, new ArrayList<PropertyChange<OtherFolioPart>>());
	}

	@Override
	public void postConstruct() {
		addToCache(OtherFolioPart.class);
		super.postConstruct();
	}

	/**
	 * Moves the part to the given folder, as when its folder is set aside for a replacement.
	 */
	public void setRoot(ModificationKey key, File root) {
		if (!validateKey(key)) {
			throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
		}

		_writeLock.lock();
		try {
			_root = root;
			_persisted.set(false);
		} finally {
			_writeLock.unlock();
		}
	}

	@Override
	protected Dao<OtherFolioPart, String> getInternalDao() throws SQLException {
		return OtherFolioPart.getDao();
	}
}
