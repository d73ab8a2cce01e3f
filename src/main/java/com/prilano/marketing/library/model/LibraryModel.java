/*
 * Central store of the library's folios and subscriptions, together with the gate that decides who
 * may change them. Both maps are loaded lazily from their DAOs the first time they are read.
 * Writers must present the current ModificationKey, compared by identity. The model hands that key
 * to the single registered state-changing operation and replaces it when the operation completes.
 * update, signIn, signOut and subscribe start such operations on the background executor, and they
 * do so only while none is running. Listeners on the changed signal hear about isSignedIn,
 * currentStateChangingOperation and isCurrentlySubscribed.
 */
package com.prilano.marketing.library.model;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.operation.LibraryUpdate;
import com.prilano.marketing.library.operation.Operation;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.library.operation.OperationOwner;
import com.prilano.marketing.library.operation.SignIn;
import com.prilano.marketing.library.operation.SignOut;
import com.prilano.marketing.library.operation.Subscribe;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.model.Subscription;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.purchasing.PurchasingService;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.signal.collection.SignalingHashMap;
import com.prilano.marketing.signal.collection.SignalingMap;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.ModificationKey;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * LibraryModel is a singleton which is responsible for provisioning all operations which modify the Library collection and
 * properties.
 */
@Singleton
public class LibraryModel implements OperationOwner {
    /**
     * Field-injected by the generated adapter after the constructor returns, so none of these may
     * be used inside the constructor.
     */
    @Inject SignalFactory _signalFactory;
    @Inject FolioFactory _folioFactory;
    @Inject PersistenceManager _persistenceManager;
    @Inject OperationFactory _operationFactory;
    @Inject BackgroundExecutor _executor;
    @Inject AssetUtils _assetUtils;
    @Inject SettingsService _settingsService;

    /**
     * The write token: registerOperation gives it to the state-changing operation, and
     * operationComplete swaps in a new instance so the old holder loses write access.
     */
    protected ModificationKey _modificationKey = new ModificationKey();
    /**
     * Every running operation keyed by its id, including the state-changing one.
     */
    protected final SignalingHashMap<String, Operation<?>> _currentOperations = new SignalingHashMap<>();
    /**
     * At most one at a time; registerOperation throws if a second arrives.
     */
    protected Operation<?> _currentStateChangingOperation = null;
    /**
     * Marks that the folio load has been attempted, and also serves as the lock around that load.
     */
    private AtomicBoolean _haveLoadedFolios = new AtomicBoolean(false);
    protected AtomicBoolean _haveLoadedSubscriptions = new AtomicBoolean(false);

    private final SignalingHashMap<String, Folio> _folios = new SignalingHashMap<>();
    private final SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _subscriptions = new SignalingHashMap<>();
    private String _serverLastModifiedDate = null;
    /**
     * The first subscription found with no end date, or null; refreshIsCurrentlySubscribed keeps
     * it in sync.
     */
    private Subscription _activeSubscription = null;
    /**
     * Chained onto a cancelled LibraryUpdate's removed signal by signOut; the SignOut it creates
     * is not returned to anyone.
     */
    private final Signal.Handler<Operation<Void>> _chainedSignOutHandler = new Signal.Handler<Operation<Void>>() {
        @Override
        public void onDispatch(Operation<Void> operation) {
            _signOut();

        }
    };
    /**
     * Attached only to the active subscription, so that a change to its endDate re-evaluates
     * whether the user is still subscribed.
     */
    private final Signal.Handler<List<PropertyChange<Subscription>>> _subscriptionChangedHandler = new Signal.Handler<List<PropertyChange<Subscription>>>() {
        @Override
        public void onDispatch(List<PropertyChange<Subscription>> propertyChanges) {
            for (PropertyChange<Subscription> change : propertyChanges) {
                if (change.getPropertyName().equals("endDate")) {
                    refreshIsCurrentlySubscribed();
                }
            }
        }
    };
    private final SignalFactory.SignalImpl<List<PropertyChange<LibraryModel>>> _changedSignal;
    /**
     * Reports the previous value as the negation of the new one, for example true yields
     * isSignedIn false to true.
     */
    private final Signal.Handler<Boolean> _authenticationChangedHandler = new Signal.Handler<Boolean>() {
        @Override
        public void onDispatch(Boolean isAuthenticated) {
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isSignedIn", !isAuthenticated, isAuthenticated));
        }
    };
    final AuthenticationProvider _authenticationProvider;

    @Inject
    public LibraryModel (SignalFactory signalFactory, final AuthenticationProvider authenticationProvider) {
        // Uses the constructor argument because the injected _signalFactory is still null at this
        // point.
        _changedSignal = signalFactory.createSignal();
        _authenticationProvider = authenticationProvider;

        _authenticationProvider.getAuthenticationChangedSignal().add(_authenticationChangedHandler);
    }

    /**
     * On an SQLException, logs it and returns the shared map, which may be empty or partly loaded,
     * rather than throwing.
     */
    public SignalingMap<String, Folio> getFolios () {
        final SignalingMap<String, Folio> result;
        try {
            result = _getFolios();
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            return _folios;
        }

        return result;
    }

    /**
     * getAndSet flips the flag before loading, so the load is attempted only once even if it
     * fails. Later callers get whatever was loaded. Rows that neither should persist nor are
     * installed are unpersisted instead of kept: shouldPersist false with installed version -1 is
     * unpersisted, while version 0 is kept. Locks are taken as the flag first, then the model.
     */
    private SignalingHashMap<String, Folio> _getFolios () throws SQLException {
        synchronized (_haveLoadedFolios) {
            if (!_haveLoadedFolios.getAndSet(true)) {
                synchronized (LibraryModel.this) {
                    try {
                        for (Folio folio : Folio.getDao()) {
                            if (folio.shouldPersist() || folio.getInstalledVersion() > -1) {
                                _folios.put(folio.getId(), folio);
                            }
                            else {
                                folio.unpersist();
                            }
                        }
                    }
                    catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                    }
                }
            }
        }

        return _folios;
    }

    public SignalingMap<Subscription.SubscriptionHashKey, Subscription> getSubscriptions () {
        return _getSubscriptions();
    }

    /**
     * Same one-time load as for folios. refreshIsCurrentlySubscribed calls back into this method
     * while the flag lock is held, and because the flag is already true that call just returns the
     * map.
     */
    private SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> _getSubscriptions () {
        synchronized (_haveLoadedSubscriptions) {
            if (!_haveLoadedSubscriptions.getAndSet(true)) {
                try {
                    synchronized (LibraryModel.this) {
                        for (Subscription subscription : Subscription.getDao()) {
                            _subscriptions.put(subscription.getHashKey(), subscription);
                        }

                        refreshIsCurrentlySubscribed();
                    }
                }
                catch (SQLException e) {
                    DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
                }
            }
        }
        return _subscriptions;
    }

    public Signal<List<PropertyChange<LibraryModel>>> getChangedSignal () {
        return _changedSignal;
    }

    /**
     * Ids are collected before taking the model lock, so only putAll runs under it. A repeated id
     * keeps the last folio and replaces any stored entry with that id. A wrong key throws
     * IllegalArgumentException.
     */
    public void addFolios (ModificationKey modificationKey, List<Folio> folios) {
        if (validateKey(modificationKey)) {
            try {
                Map<String, Folio> foliosToAdd = new HashMap<>();

                //Do this part outside the synch block below.
                for (Folio folio : folios) {
                    foliosToAdd.put(folio.getId(), folio);
                }

                SignalingHashMap<String, Folio> folioSignalingMap = _getFolios();
                synchronized (LibraryModel.this) {
                    folioSignalingMap.putAll(foliosToAdd);
                }
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            }
        }
        else {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /**
     * Removal is allowed with the model's key, or else only if every listed folio accepts the key.
     * With a wrong key and an empty list the loop never runs, isValid stays false, and the method
     * throws.
     */
    public void removeFolios (ModificationKey modificationKey, List<Folio> folios) {
        boolean isValid = validateKey(modificationKey);
        if (!isValid) {
            // Without the model's key, every folio must accept the key
            for (Folio folio : folios) {
                isValid = folio.validateKey(modificationKey);
                if (!isValid) {
                    break;
                }
            }
        }

        if (isValid) {
            try {
                List<String> foliosToRemove = new ArrayList<>();

                //Do this part outside the synch block below.
                for (Folio folio : folios) {
                    foliosToRemove.add(folio.getId());
                }

                SignalingHashMap<String, Folio> folioSignalingMap = _getFolios();
                synchronized (LibraryModel.this) {
                    folioSignalingMap.removeAll(foliosToRemove);
                }
            }
            catch (SQLException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem accessing the Database");
            }
        }
        else {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /**
     * After adding, recomputes the active subscription so that a new open-ended subscription can
     * raise isCurrentlySubscribed.
     */
    public void addSubscriptions (ModificationKey modificationKey, List<Subscription> subscriptions) {
        if (validateKey(modificationKey)) {
            Map<Subscription.SubscriptionHashKey, Subscription> subscriptionsToAdd = new HashMap<>();

            //Do this part outside the synch block below.
            for (Subscription subscription : subscriptions) {
                subscriptionsToAdd.put(subscription.getHashKey(), subscription);
            }

            SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionsSignalingMap = _getSubscriptions();
            synchronized (LibraryModel.this) {
                subscriptionsSignalingMap.putAll(subscriptionsToAdd);
                refreshIsCurrentlySubscribed();
            }
        }
        else {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /**
     * Recomputes after removal, since the removed entry may have been the active subscription.
     */
    public void removeSubscriptions (ModificationKey modificationKey, List<Subscription> subscriptions) {
        if (validateKey(modificationKey)) {
            List<Subscription.SubscriptionHashKey> subscriptionsToRemove = new ArrayList<>();

            //Do this part outside the synch block below.
            for (Subscription subscription : subscriptions) {
                subscriptionsToRemove.add(subscription.getHashKey());
            }

            SignalingHashMap<Subscription.SubscriptionHashKey, Subscription> subscriptionsSignalingMap = _getSubscriptions();
            synchronized (LibraryModel.this) {
                subscriptionsSignalingMap.removeAll(subscriptionsToRemove);
                refreshIsCurrentlySubscribed();
            }
        }
        else {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    /**
     * Returns null while another state-changing operation is running, or when start throws
     * DoubleStartException.
     */
    public LibraryUpdate update () {
        if (getCurrentStateChangingOperation() == null) {
            final LibraryUpdate libraryUpdate = _operationFactory.createUpdate(this);
            try {
                libraryUpdate.start(_executor);
                return libraryUpdate;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    public SignIn signIn (String username, String password) {
        if (getCurrentStateChangingOperation() == null) {
            final SignIn signIn = _operationFactory.createSignIn(username, password, null);
            try {
                signIn.start(_executor);
                return signIn;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * If a LibraryUpdate is running, it is cancelled and sign-out is chained to its removal; the
     * method then returns null. With any other state-changing operation running, nothing happens
     * and the result is null.
     */
    public SignOut signOut () {
        SignOut signOut = null;
        final Operation<?> currentOperation = getCurrentStateChangingOperation();
        if (currentOperation == null) {
            signOut = _signOut();
        }
        else if (currentOperation instanceof LibraryUpdate) {
            ((LibraryUpdate)currentOperation).getRemovedSignal().addOnce(_chainedSignOutHandler);
            currentOperation.cancel();
        }
        return signOut;
    }

    /**
     * Rechecks for a running operation because it is also reached from _chainedSignOutHandler.
     */
    private SignOut _signOut () {
        if (getCurrentStateChangingOperation() == null) {
            final SignOut signOut = _operationFactory.createSignOut();
            try {
                signOut.start(_executor);
                return signOut;
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return null;
    }

    /**
     * Unlike update and signIn, returns the created Subscribe even when start threw
     * DoubleStartException; null only when another state-changing operation is running.
     */
    public Subscribe subscribe (String productId, PurchasingService.PurchaseResponse response) {
        Subscribe subscribe = null;
        if (getCurrentStateChangingOperation() == null) {
            subscribe = _operationFactory.createSubscribe(this, productId, response);
            try {
                subscribe.start(_executor);
            }
            catch (Operation.DoubleStartException e) {
                DpsLog.w(DpsLogCategory.MODEL, e, "Unexpected double start");
            }
        }
        return subscribe;
    }

    /**
     * Identity comparison, so a key kept by an operation that has completed no longer matches once
     * operationComplete has replaced _modificationKey.
     */
    public synchronized boolean validateKey (ModificationKey modificationKey) {
        return modificationKey == _modificationKey;
    }

    public synchronized Operation<?> getCurrentStateChangingOperation () {
        return _currentStateChangingOperation;
    }

    /**
     * Only state-changing operations receive the key. A second one throws before it is recorded in
     * _currentOperations. The change is dispatched while the model lock is still held.
     */
    @Override
    public synchronized void registerOperation (Operation<?> operation) {
        List<PropertyChange<LibraryModel>> changes = null;

        if (operation.isStateChanging()) {
            if (_currentStateChangingOperation == null) {
                _currentStateChangingOperation = operation;
                _currentStateChangingOperation.provideKey(_modificationKey);
                changes = PropertyChange.createList(this, "currentStateChangingOperation", null, _currentStateChangingOperation);
            }
            else {
                throw new IllegalArgumentException("Cannot add a StateChanging Operation when one already exists");
            }
        }
        _currentOperations.put(operation.getId(), operation);

        if (changes != null) {
            _changedSignal.dispatch(changes);
        }
    }

    /**
     * Replacing the key revokes write access from the finished operation and from anything it
     * shared the key with.
     */
    @Override
    public synchronized void operationComplete (Operation<?> operation) {
        _currentOperations.remove(operation.getId());

        if (_currentStateChangingOperation == operation) {
            _currentStateChangingOperation = null;
            _modificationKey = new ModificationKey();
            List<PropertyChange<LibraryModel>> changes = PropertyChange.createList(this, "currentStateChangingOperation", operation, null);
            _changedSignal.dispatch(changes);
        }
    }

    public synchronized String getServerLastModifiedDate () {
        return _serverLastModifiedDate;
    }

    /**
     * The key check and the assignment take the model lock separately, not as one step.
     */
    public void setServerLastModifiedDate (ModificationKey modificationKey, String serverLastModifiedDate) {
        if (validateKey(modificationKey)) {
            synchronized (LibraryModel.this) {
                _serverLastModifiedDate = serverLastModifiedDate;
            }
        }
        else {
            throw new IllegalArgumentException("You must have the modificationKey in order to modify this item");
        }
    }

    public boolean isSignedIn () {
        return _authenticationProvider.isAuthenticated();
    }

    /**
     * Forces the lazy subscription load first, so the answer reflects stored subscriptions and not
     * an empty map.
     */
    public boolean isCurrentlySubscribed () {
        if (!_haveLoadedSubscriptions.get()) {
            _getSubscriptions();
        }
        return _activeSubscription != null;
    }

    /**
     * Picks the first subscription with a null end date in the map's iteration order and moves the
     * endDate handler onto it. The signal is dispatched after the lock is released. Example:
     * active A gets an endDate and no other subscription is open-ended, so _activeSubscription
     * becomes null and the signal reports true to false.
     */
    private void refreshIsCurrentlySubscribed () {
        boolean hasSubscription = false;
        boolean dispatchChanged = false;
        SignalingMap<Subscription.SubscriptionHashKey, Subscription> subscriptions = _getSubscriptions();
        synchronized (LibraryModel.this) {
            for (Subscription subscription : subscriptions.values()) {
                if (subscription.getEndDate() == null) {
                    if (_activeSubscription != subscription) {
                        if (_activeSubscription != null) {
                            _activeSubscription.getChangedSignal().remove(_subscriptionChangedHandler);
                        }
                        _activeSubscription = subscription;
                        _activeSubscription.getChangedSignal().add(_subscriptionChangedHandler);
                        hasSubscription = true;
                        dispatchChanged = true;
                    } else {
                        hasSubscription = true;
                    }
                    break;
                }
            }

            if (!hasSubscription && _activeSubscription != null) {
                dispatchChanged = true;
                _activeSubscription = null;
            }
        }

        if (dispatchChanged) {
            _changedSignal.dispatch(PropertyChange.createList(LibraryModel.this, "isCurrentlySubscribed", !hasSubscription, hasSubscription));
        }
    }

    /**
     * Subscriptions are written before folios, and both maps are loaded first if needed. An
     * SQLException stops the loop, so items after the failing one are not persisted.
     */
    public void persist() {
        try {
            for (Subscription subscription : _getSubscriptions().values()) {
                subscription.persist();
            }
            for (Folio folio : _getFolios().values()) {
                folio.persist();
            }
        }
        catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist LibraryModel state to database");
        }
    }
}
