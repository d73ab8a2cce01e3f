/*
 * Stores one purchased subscription as a database row, identified by product id and start date,
 * with an end date that can later change. A subscription comes either from the ORM or from a
 * subscription-type Receipt, and postConstruct must then run to register it in the DAO object
 * cache, build its hash key and create its change signal. updateWith accepts only receipts for the
 * same product and start date, applies a new end date and dispatches the change. persist writes
 * the row only while the persisted flag is false.
 */
package com.prilano.marketing.model;

import com.google.common.base.Objects;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.persistence.ModelObjectCache;
import com.prilano.marketing.persistence.Persistable;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.persistence.PostConstruct;
import com.prilano.marketing.purchasing.Product;
import com.prilano.marketing.purchasing.Receipt;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ModificationKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

@DatabaseTable
public class Subscription implements Persistable, PostConstruct {

	@Inject
	static PersistenceManager _persistenceManager;

	/**
	 * Created on the first call with Integer ids and reused afterwards; the injected persistence
	 * manager must already be set.
	 */
	static Dao<Subscription, Integer> _dao = null;
	public static Dao<Subscription, Integer> getDao() throws SQLException {
		if (_dao == null) {
			_dao = _persistenceManager.createDao(Subscription.class, Integer.class);
		}
		return _dao;
	}

	@Inject
	LibraryModel _libraryModel;

	/**
	 * Stays -1 until the database assigns a generated id; postConstruct caches only objects whose
	 * id differs from -1.
	 */
	@DatabaseField(generatedId = true)
	private int _id = -1;

	private final Object _persistenceLock = new Object();
	protected AtomicBoolean _persisted = new AtomicBoolean(false);

	@Inject
	SignalFactory _signalFactory;
	private boolean _hasPostConstructed = false;
	private SignalFactory.SignalImpl<List<PropertyChange<Subscription>>> _changedSignal;
	private SubscriptionHashKey _hashKey;

	@DatabaseField(columnName="productId", uniqueCombo = true)
	protected String _productId;

	@DatabaseField(columnName="startDate", uniqueCombo = true)
	protected Date _startDate;

	@DatabaseField(columnName="endDate")
	protected Date _endDate;

	/**
	 * Objects built by the ORM count as already stored, so persist does nothing for them until the
	 * flag is cleared.
	 */
	Subscription() {
		_persisted.set(true);
	}

	Subscription(Receipt receipt) {
		if(receipt.type != Product.Type.SUBSCRIPTION) {
			throw new IllegalArgumentException("Subscription receipt needed.");
		}
		_productId = receipt.productId;
		_startDate = receipt.subscriptionStartDate;
		_endDate = receipt.subscriptionEndDate;

		// A subscription built from a receipt starts unpersisted, so its first persist call writes
		// the row.
		_persisted.set(false);
	}


	@Override
	public void postConstruct() {
		_hasPostConstructed = true;

		if(_id != -1) {
			try {
				// The cast assumes the DAO's cache is a ModelObjectCache; any other cache type
				// makes it throw ClassCastException.
				ModelObjectCache objectCache = (ModelObjectCache) getDao().getObjectCache();
				objectCache.silentPut(Subscription.class, _id, this);
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "The was a problem adding a Subscription to the database cache");
			}
		}

		// getHashKey and getChangedSignal return null until this runs, and the injected signal
		// factory must be set by then.
		_hashKey = new SubscriptionHashKey(_productId, _startDate);
		_changedSignal = _signalFactory.createSignal();
	}
	@Override
	public boolean shouldPostConstruct() {
		return !_hasPostConstructed;
	}


	public boolean updateWith(ModificationKey modificationKey, Receipt receipt) {
		boolean bDataChanged = false;

		if(!validateKey(modificationKey)) {
			throw new IllegalArgumentException("You must have a valid modificationKey in order to modify this item");
		}
		List changes = new ArrayList<>();

		// Product id and start date identify the subscription, so a mismatch in either throws
		// before anything is changed.
		if(!receipt.productId.equals(_productId) || !receipt.subscriptionStartDate.equals(_startDate)) {
			throw new IllegalArgumentException("A subscription's productId and startDate cannot change!");
		}

		// A null end date in the receipt leaves the stored end date unchanged.
		if(receipt.subscriptionEndDate != null && !receipt.subscriptionEndDate.equals(_endDate)) {
			changes.add(new PropertyChange(this, "endDate", _endDate, receipt.subscriptionEndDate));
			_endDate = receipt.subscriptionEndDate;
		}

		if(changes.size() > 0) {
			// Listeners are notified synchronously, before updateWith returns true.
			_changedSignal.dispatch(changes);
			bDataChanged = true;
		}

		return bDataChanged;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public SubscriptionHashKey getHashKey() {
		return _hashKey;
	}

	public Signal<List<PropertyChange<Subscription>>> getChangedSignal() {
		return _changedSignal;
	}

	/**
	 * Compares product id and start date only, so a renewal that changes just the end date maps to
	 * the same key, while Subscription.equals, which also compares the end date, reports the two
	 * as different.
	 */
	public static class SubscriptionHashKey {
		protected final String _productId;
		protected final Date _startDate;

		public SubscriptionHashKey(String productId, Date startDate) {
			_productId = productId;
			_startDate = startDate;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_productId, _startDate);
		}

		@Override
		public boolean equals(Object obj) {
			boolean result = false;
			if(obj instanceof SubscriptionHashKey){
				SubscriptionHashKey otherKey = (SubscriptionHashKey) obj;
				if(Objects.equal(_productId, otherKey._productId) &&
						Objects.equal(_startDate, otherKey._startDate)) {
					result = true;
				}
			}
			return result;
		}
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("productId", _productId)
				.add("startDate", _startDate)
				.add("endDate", _endDate)
				.toString();
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_productId, _startDate, _endDate);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof Subscription) {
			Subscription objSubscription = (Subscription) obj;
			if(Objects.equal(_productId, objSubscription._productId) &&
					Objects.equal(_startDate, objSubscription._startDate) &&
					Objects.equal(_endDate, objSubscription._endDate)) {
				result = true;
			}
		}
		return result;
	}


	public void persist() throws SQLException {
		// getAndSet lets only the first caller write the row; later calls do nothing until the
		// flag is cleared again.
		if (!_persisted.getAndSet(true)) {
			synchronized (_persistenceLock) {
				Dao<Subscription, Integer> dao = getDao();
				dao.createOrUpdate(this);
			}
		}
	}

	public void unpersist() throws SQLException {
		// Takes the same lock as persist so a delete and a write never run at the same time; the
		// persisted flag is left as it is.
		synchronized (_persistenceLock) {
			Dao<Subscription, Integer> dao = getDao();
			dao.delete(this);
		}
	}

	public boolean validateKey(ModificationKey modificationKey) {
		return _libraryModel.validateKey(modificationKey);
	}

}
