package com.prilano.marketing.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.entitlement.Entitlement;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.entitlement.exceptions.EntitlementException;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.exceptions.DistributionException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.Subscription;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.purchasing.Product;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.purchasing.Receipt;
import com.prilano.marketing.utils.HttpUtils;
import com.prilano.marketing.utils.RenditionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * An {@link Operation} to grab/apply any updates that should be made to the owning {@link LibraryModel} object
 * before it is loaded into/used in the UI.
 */
public class LibraryUpdate extends Operation<Void> {

    @Inject PersistenceManager _persistenceManager;
    @Inject PurchasingServiceFactory _purchasingServiceFactory;
    @Inject EntitlementService _entitlementService;
    @Inject RenditionUtils _renditionUtils;
    @Inject DistributionService _distributionService;
    @Inject FolioFactory _folioFactory;
    @Inject SettingsService _settingsService;

    /**
     * Contains a reference to all the {@link com.prilano.marketing.model.Folio} objects that are registered in the
     * {@link LibraryModel} prior to starting execution of this {@link Operation}. Entries in this collection
     * will be removed as we update/process existing folios. Any entries remaining in this collection prior to
     * this {@link Operation} finishing means those {@link com.prilano.marketing.model.Folio} objects
     * no longer exist on the server and can be removed from the {@link LibraryModel} as well.
     */
    Map<String, Folio> _pendingRemovals = null;

    Multimap<String, FolioDescriptor> _pendingFolioUpdates = null;
    private LibraryModel _libraryModel;

    public LibraryUpdate(LibraryModel libraryModel) {
        super(true);
        _libraryModel = libraryModel;
        _isCancelable = true;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    /**
     * Steps run in a fixed order: fetch the folio list, merge it or reuse the cache, sync receipts
     * and subscriptions, apply entitlements, apply store prices, then apply anything still queued
     * and persist once. checkForInterruption() between steps lets a cancel stop the run before
     * anything is persisted. A folio-list fetch error is rethrown only at the very end.
     */
    @Override
    public void doWork() throws Throwable {
        boolean persist;
        // This is a clone, so entries can be removed while matching server descriptors without
        // touching the model's own map. Whatever remains afterwards is a folio the server no
        // longer lists.
        _pendingRemovals = _libraryModel.getFolios().clone();
        // Keyed by product ID, since several folios can share one. A HashMultimap keeps at most
        // one copy of an equal key and descriptor pair.
        _pendingFolioUpdates = HashMultimap.create();
        DistributionService.GetFoliosResponse response = null;
        DistributionException distributionException = null;

        // With the setting on and no authenticated session, the server is not asked. response
        // stays null, and only cached folios are refreshed below.
        if(!_settingsService.isAdobeContentViewer() || _distributionService.isAuthenticated()) {
            response = _distributionService.getFolios(_libraryModel.getServerLastModifiedDate(), _settingsService
                .getSupportedRenditionsAsServerString());
            try {
                // A failed check does not end the run. The exception is kept, a dialog may be
                // shown, and the cached-data path still runs before the exception is rethrown.
                checkResponse(response);
            } catch(DistributionException de) {
                distributionException = de;
                handleException(de, response);
            }
        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        // First check to see if any folios were retrieved.
        if(response != null && response.descriptors != null && HttpUtils.isHttpSuccessful(response.responseCode)) {

            persist = processLatestFolioList(response);
        } else {
            // A 304 keeps the cache, so the only folios dropped are those that are not viewable
            // and have a current server version of -1.
            if(response != null && response.responseCode == 304) {
                // The call to the server indicates that any cached data is still accurate, so only outdated
                // folios are removed
                persist = removeUnavailableFolios();
            } else {
                persist = false;
            }

            // create folio descriptors for the cached books to verify everything matches up correctly with the
            // data from the purchasing store
            Map<String, Folio> folios = _libraryModel.getFolios().clone();
            for(Folio folio : folios.values()) {
                if(!Strings.isNullOrEmpty(folio.getProductId())) {
                    FolioDescriptor descriptor = new FolioDescriptor();
                    descriptor.id = folio.getId();
                    _pendingFolioUpdates.put(folio.getProductId(), descriptor);
                }
                checkForInterruption();
            }

        }

        DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1B] LibraryUpdate: checkForInterruption()");
        checkForInterruption();

        if(!_settingsService.isAdobeContentViewer()) {
            // At this point, for each of the folio descriptors, we have a product ID, which we'll use to query information
            // like price, as well as the user's entitlement status for the folio
            if(updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() || persist) {
                persist = true;

            }

            DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] LibraryUpdate: checkForInterruption()");
            checkForInterruption();

            if(_pendingFolioUpdates.size() > 0) {
                updatePendingFolioDescriptorsWithEntitlements();
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] LibraryUpdate: checkForInterruption()");
                checkForInterruption();
                List<Product> products = getProducts();
                DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] LibraryUpdate: checkForInterruption()");
                checkForInterruption();
                // products is null when there is no purchasing service or the call was
                // interrupted. Descriptors then stay queued, and the final pass applies them
                // without price changes.
                if(products != null) {
                    for(Product product : products) {
                        String productID = product.id;
                        Collection<FolioDescriptor> matchingFolios = _pendingFolioUpdates.get(productID);
                        for(FolioDescriptor descriptor : matchingFolios) {
                            updatePrice(descriptor, product.price, product.priceAmountMicros, product.priceCurrencyCode);
                            updateStoreDescription(descriptor, product.description);
                            applyDescriptorForFolio(descriptor);
                        }
                        // Removing the matched product ID here leaves only descriptors the store
                        // returned nothing for, which the next loop treats as free.
                        _pendingFolioUpdates.removeAll(productID);
                    }

                    // Set all the "non-free" folios that didn't return a product to free folios (because free folios
                    // don't return a product)
                    for(Iterator<FolioDescriptor> iterator = _pendingFolioUpdates.values().iterator();
                        iterator.hasNext(); ) {
                        FolioDescriptor descriptor = iterator.next();
                        updatePrice(descriptor, null, null, null);
                        applyDescriptorForFolio(descriptor);
                        iterator.remove();
                    }
                }
                persist = true;
            }
        }

        // Let's do one last pass through all the _pendingFolioUpdates so we can make sure all folios get processed
        // and updated.
        if(_pendingFolioUpdates.size() > 0) {
            for(Iterator<FolioDescriptor> iterator = _pendingFolioUpdates.values().iterator();
                iterator.hasNext(); ) {
                FolioDescriptor descriptor = iterator.next();
                if(applyDescriptorForFolio(descriptor)) {
                    iterator.remove();
                }
            }
            persist = true;
        }

        if(persist) {
            _libraryModel.persist();
        }

        // Cleared so a later run starts from fresh state. Persisting happens before the stored
        // exception is rethrown.
        _pendingRemovals = null;
        _pendingFolioUpdates = null;

        if(distributionException != null) {
            throw distributionException;
        }
    }

    private boolean removeUnavailableFolios() throws SQLException {
        boolean persist;
        // just remove any books that aren't viewable and no longer have a server version.
        List<Folio> availableFolios = new ArrayList<Folio>();
        for(Folio folio : _pendingRemovals.values()) {
            if(!folio.isViewable() && folio.getCurrentServerVersion() == -1) {
                availableFolios.add(folio);
            }
        }

        if(availableFolios.size() > 0) {
            // Folios leave the model before they are unpersisted, in the same order as
            // processLatestFolioList.
            _libraryModel.removeFolios(_key, availableFolios);

            for(Folio folio : availableFolios) {
                folio.unpersist();
            }

            persist = true;
        } else {
            persist = false;
        }
        return persist;
    }

    /**
     * Processes the latest published list of folios.
     * 
     * @param response
     *            the latest folios response
     * @return if any modifications should be persisted.
     */
    protected boolean processLatestFolioList(DistributionService.GetFoliosResponse response) throws SQLException {
        List<Folio> newFolios = new ArrayList<Folio>();
        List<Folio> removedFolios = new ArrayList<Folio>();
        boolean persist = false;

        // Descriptors for unsupported renditions are filtered out. A cached folio that matches one
        // therefore stays in _pendingRemovals and is removed or marked for deletion below.
        for(FolioDescriptor descriptor : _renditionUtils.filterFolioByRenditions(response.descriptors)) {

            Folio folio = _pendingRemovals.get(descriptor.id);
            if(folio != null) {
                // Since the folio id exists in the list from the server, we should mark the folio for persistence
                // so that it gets added to the database
                if(!folio.shouldPersist()) {
                    folio.setShouldPersist(_key, true);
                    persist = true;
                }

                persist = processUpdatedFolioDetails(descriptor, folio) || persist;
            } else {
                // New folios are created straight from the descriptor, and only those with a
                // product ID are queued for store data. addFolios below puts them in the model
                // before doWork applies queued descriptors, which look folios up by id there.
                newFolios.add(_folioFactory.createFolio(descriptor));
                if(!Strings.isNullOrEmpty(descriptor.productId)) {
                    _pendingFolioUpdates.put(descriptor.productId, descriptor);
                }
            }
        }

        // At this point, anything remaining in the cloned hash map _pendingRemovals should be removed from the model
        for(Folio folio : _pendingRemovals.values()) {
            // We *can't* remove a folio from the library until after we're done viewing it
            if(folio.isViewable()) folio.markForDeletion(_key); else removedFolios.add(folio);
        }

        if(newFolios.size() > 0) {
            _libraryModel.addFolios(_key, newFolios);
            persist = true;
        }

        // We can now remove the folios that are no longer available
        if(removedFolios.size() > 0) {
            // Remove the folios from the library
            _libraryModel.removeFolios(_key, removedFolios);

            // Unpersist the folios
            for(Folio folio : removedFolios) {
                folio.unpersist();
            }

            persist = true;
        }

        // Stored on every successful fetch, even when nothing changed. The next run passes this
        // date to getFolios.
        _libraryModel.setServerLastModifiedDate(_key, response.lastModified);
        return persist;
    }

    /**
     * Compares an existing folio with the descriptor returned by the server to determine any values that are
     * no longer valid.
     * 
     * @return whether the folio was changed and should be persisted.
     */
    private boolean processUpdatedFolioDetails(FolioDescriptor descriptor, Folio folio) {
        boolean persist = false;

        // A paid folio that became free gets blank price fields, so applying the descriptor clears
        // the old price.
        if(!folio.isFree() && descriptor.isFree) {
            descriptor.price = "";
            descriptor.priceAmountMicros = "";
            descriptor.priceCurrencyCode = "";
        }

        // Remove the folio from the collection that keeps track of all the folios that
        // were existing *before* starting this operation. Any remaining entries in that
        // collection will be removed at the end.
        _pendingRemovals.remove(descriptor.id);

        // With a product ID on both sides, the descriptor is deferred and applied later in doWork.
        // doWork also sets persist whenever the queue is non-empty, so returning false here loses
        // nothing.
        if(!Strings.isNullOrEmpty(folio.getProductId()) && !Strings.isNullOrEmpty(descriptor.productId)) {
            _pendingFolioUpdates.put(descriptor.productId, descriptor);
        } else {
            // Without a product ID on both sides, apply the descriptor to the folio directly
            if(folio.updateWith(_key, descriptor)) {
                persist = true;
            }
        }

        return persist;
    }

    private List<Product> getProducts() {
        List<Product> products = null;
        try {
            if(_purchasingServiceFactory.getPurchasingService() != null) {
                products = _purchasingServiceFactory.getPurchasingService().getProducts(
                    new ArrayList<String>(_pendingFolioUpdates.keySet()));
            }
        } catch(InterruptedException ie) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie,
                "Got an interrupted exception while attempting to retrieve products from purchasing store.");
        }
        return products;
    }

    private void updatePendingFolioDescriptorsWithEntitlements() {
        // The copy tracks descriptors that no entitlement matched. Only the copy shrinks, so
        // lookups in _pendingFolioUpdates still see every descriptor.
        Multimap<String, FolioDescriptor> folioDescriptorsToUpdate = HashMultimap.create(_pendingFolioUpdates);
        List<Entitlement> entitlements = null;
        try {
            entitlements = _entitlementService.getEntitlements();
        } catch(EntitlementException e) {
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "exception while trying to get entitlements.");
        }

        // at this point, entitlements will be null if the above call to get entitlements failed
        if(entitlements != null) {
            // Update all the pending folio descriptorsToUpdate *if* they are returned in the list of entitlements
            for(Entitlement anEntitlement : entitlements) {
                // Multimap.get returns an empty collection, never null, for a product ID that is
                // not queued. The warning below detects exactly that case.
                Collection<FolioDescriptor> descriptors = _pendingFolioUpdates.get(anEntitlement.productId);
                for(FolioDescriptor descriptor : descriptors) {
                    // Just set the type for the folio descriptor
                    descriptor.entitlementType = Strings.nullToEmpty(anEntitlement.type);
                    descriptor.subscriberId = Strings.nullToEmpty(anEntitlement.subscriberId);
                    descriptor.subscriberType = Strings.nullToEmpty(anEntitlement.subscriberType);

                    folioDescriptorsToUpdate.remove(anEntitlement.productId, descriptor);
                }
                if(descriptors.isEmpty()) {
                    DpsLog.w(DpsLogCategory.ENTITLEMENT,
                        "productID: [%s] is entitled, but unavailable in our non-free list.",
                        anEntitlement.productId);
                }
            }

            // Now clear the entitlement type for all folios in folioDescriptorsToUpdate *unless* the entitlement type
            // is already "UNSYNCED" in the model.
            for(FolioDescriptor descriptor : folioDescriptorsToUpdate.values()) {
                Folio currentFolio = _libraryModel.getFolios().get(descriptor.id);
                // An unmatched folio loses its entitlement type unless the model holds "UNSYNCED".
                // In that case the descriptor keeps whatever it already had, so the receipt check
                // can retry the registration on the next run.
                if(!"UNSYNCED".equals(currentFolio.getEntitlementType())) {
                    descriptor.entitlementType = "";
                }
            }
        }
    }

    /**
     * Registers the receipts from the purchasing store and syncs the library's subscriptions with them.
     * 
     * @return if any modifications should be persisted.
     */
    private boolean updatePendingFolioDescriptorsWithReceiptsAndGrabSubscriptions() throws SQLException {
        boolean persist = false;
        // A clone: every subscription seen in a receipt is removed from it, and those left over
        // are removed from the library and unpersisted at the end.
        Map<Subscription.SubscriptionHashKey, Subscription> clonedSubscriptions = _libraryModel.getSubscriptions().clone();
        List<Receipt> receipts = null;
        try {
            if(_purchasingServiceFactory.getPurchasingService() != null) {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
            }
        } catch(InterruptedException ie) {
            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, ie,
                "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
        }

        // at this point, receipts will be null if the above call to get receipts failed
        if(receipts != null) {
            for(Receipt receipt : receipts) {
                if(receipt.type == Product.Type.SINGLE) {
                    // Only the first queued descriptor for the product gets the receipt. Others
                    // sharing that product ID are not changed here.
                    FolioDescriptor folioDescriptor = Iterables.getFirst(_pendingFolioUpdates.get(receipt.productId),
                        null);
                    if(folioDescriptor != null) {
                        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
                        String entitlementType = folio.getEntitlementType();
                        // Registering only when there is no entitlement type, or it is "UNSYNCED",
                        // avoids re-registering folios that already synced and retries earlier
                        // failures.
                        if(Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
                            try {
                                _entitlementService.registerReceipt(folioDescriptor.id, receipt);
                                folioDescriptor.entitlementType = "receipt";
                            } catch(Exception e) {
                                // Purchase exceptions are okay and we should mark the folio not entitled. For other
                                // exceptions though, we should try again later, so we set the entitlement type to
                                // "UNSYNCED" so we can keep track of why.
                                if(e instanceof ViewerException
                                    && (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE
                                    || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION
                                    || ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                                        "Receipt validation for %s failed. Folio not marked entitled.",
                                        folioDescriptor.productId);
                                } else {
                                    folioDescriptor.entitlementType = "UNSYNCED";
                                    DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                                        "Receipt validation for %s failed. Folio marked as unsynced.",
                                        folioDescriptor.productId);
                                }
                            }
                        }
                    } else {
                        DpsLog.w(DpsLogCategory.LIBRARY_UPDATE,
                            "productID: [%s] has a receipt, but unavailable in our non-free list.", receipt.productId);
                    }
                } else if(receipt.type == Product.Type.SUBSCRIPTION) {
                    Subscription subscription = _folioFactory.createSubscription(receipt);
                    // Subscriptions are matched by getHashKey(). A new one is added only after its
                    // receipt registers. An existing one is updated from the receipt without
                    // registering again.
                    if(!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                        try {
                            _entitlementService.registerSubscriptionReceipt(receipt);
                            _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                            persist = true;
                        } catch(Exception e) {
                            DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e,
                                "Receipt validation for subscription %s failed. Not added to subscription list",
                                receipt.productId);
                        }
                    } else {
                        Subscription modelSubscription = _libraryModel.getSubscriptions().get(
                            subscription.getHashKey());
                        persist = modelSubscription.updateWith(_key, receipt) || persist;
                    }

                    // Regardless of whether the receipt is valid or not, the subscription is not removed from
                    // the library
                    clonedSubscriptions.remove(subscription.getHashKey());
                }
            }
        }

        // Removing subscriptions does not set persist. Each removed subscription is unpersisted
        // directly instead.
        if(clonedSubscriptions.size() > 0) {
            List<Subscription> subscriptionsToRemove = new ArrayList<Subscription>(clonedSubscriptions.values());
            _libraryModel.removeSubscriptions(_key, subscriptionsToRemove);
            for(Subscription subscriptionToRemove : subscriptionsToRemove) {
                subscriptionToRemove.unpersist();
            }
        }

        return persist;
    }

    /**
     * Looks up the {@link com.prilano.marketing.model.Folio} from the library and applies the given
     * descriptor.
     * 
     * @param descriptor
     *            the descriptor containing the updates.
     * @return whether the folio was found and updated.
     */
    private boolean applyDescriptorForFolio(FolioDescriptor descriptor) {
        boolean success;

        // Lookup the folio.
        Folio folio = _libraryModel.getFolios().get(descriptor.id);
        if(folio != null) {
            // The return value of updateWith is ignored. success only means the folio was found.
            folio.updateWith(_key, descriptor);
            success = true;
        } else {
            DpsLog
                .e(DpsLogCategory.LIBRARY_UPDATE,
                    "A pending update for folio with ID %s cannot complete because the folio cannot be found.",
                    descriptor.id);
            success = false;
        }

        return success;
    }

    /**
     * Throws an exception if the ticket is expired, or the response is null or has an error response code
     * (neither a 2xx code nor 304)
     * 
     * @param response
     *            The GetFoliosReponse
     * @throws DistributionException
     *             when the ticket is expired, or the response is null or an error response code.
     */
    private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException {
        // Make sure we don't have an expired ticket.
        if(response != null && response.ticketIsExpired) {
            // Checked first so an expired ticket maps to INVALID_TICKET even with a successful
            // code. handleException shows a dialog for that code even when the library is not
            // empty.
            throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket",
                null, null, 0);
        }

        // Let's make sure that the response isn't null (or the wrong code) so we don't attempt to
        // inflate a null object
        if(response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null)) {
            throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response",
                null, null, 0);
        }

        // It looks like everything responded properly. Let's make sure we
        // have something that lets us continue
        if(HttpUtils.isHttpSuccessful(response.responseCode) || response.responseCode == 304) {
            // So far so good, let's try to process the response
        } else {
            throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response",
                null, null, response.responseCode);
        }
    }

    private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response) {
        DpsLog
            .e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s",
                response);

        // If the current library is empty, or the exception that occurred
        // was caused by an expired ticket, we should go ahead and show an exception handler dialog
        if(_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET) {
            final Activity currentActivity = MainApplication.getCurrentActivity();
            if(currentActivity != null && currentActivity instanceof LibraryActivity
                && !((LibraryActivity) currentActivity).shouldDisableNativeAlert()) {
                // Posted to the UI thread because Android dialogs must be shown from it.
                currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        String message = e.getUserFacingErrorMessage();
                        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                        builder.setMessage(message);
                        builder.setNegativeButton(R.string.dialog_button_close_text, null);
                        builder.create().show();
                    }
                });
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
            }
        }
    }

    /**
     * Null and empty inputs both become "", so these fields are never null after this call.
     * Passing null for all three blanks the price, as for free folios.
     */
    private void updatePrice(FolioDescriptor descriptor, String price, String priceAmountMicros,
        String priceCurrencyCode) {
        if(!Strings.isNullOrEmpty(price)) {
            descriptor.price = price;
        } else {
            descriptor.price = "";
        }

        if(!Strings.isNullOrEmpty(priceAmountMicros)) {
            descriptor.priceAmountMicros = priceAmountMicros;
        } else {
            descriptor.priceAmountMicros = "";
        }

        if(!Strings.isNullOrEmpty(priceCurrencyCode)) {
            descriptor.priceCurrencyCode = priceCurrencyCode;
        } else {
            descriptor.priceCurrencyCode = "";
        }
    }

    /**
     * Follows the same rule as updatePrice: a null or empty description becomes "".
     */
    private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription) {
        if(!Strings.isNullOrEmpty(storeDescription)) {
            descriptor.storeDescription = storeDescription;
        } else {
            descriptor.storeDescription = "";
        }
    }

}
