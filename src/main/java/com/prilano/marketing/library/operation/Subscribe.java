/*
 * Handles the outcome of a subscription purchase for one product. An OK response with a receipt
 * becomes a Subscription: a new one is registered with the entitlement service and added to the
 * library model, while one already in the model is updated. Already-owned, unavailable and error
 * outcomes are only logged. Any other response, a missing response or receipt, or a failed
 * registration ends in a PurchasingException. Both service fields are filled by the injection
 * adapter and must be set before doWork runs.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.ViewerExceptionCode;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.exceptions.PurchasingException;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.model.Subscription;
import com.prilano.marketing.purchasing.PurchasingService;
import com.prilano.marketing.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {
    private LibraryModel _libraryModel;
    private PurchasingService.PurchaseResponse _response;
    private String _productId;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    FolioFactory _folioFactory;

    protected Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response) {
        super(true);
        _libraryModel = libraryModel;
        _response = response;
        _productId = productId;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_libraryModel);
    }

    @Override
    protected void doWork() throws Throwable {
        // A null response fails the operation before anything in the model is touched.
        if (_response == null)
            throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");

        if (_response.response == PurchasingService.Response.OK) {
            DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");
            if (_response.receipt == null) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
                throw new PurchasingException("No receipt found");
            }

            // The subscription's hash key decides between adding a new entry and updating the one
            // the model already holds under that key.
            Subscription subscription = _folioFactory.createSubscription(_response.receipt);
            if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
                // Registration runs before the model changes, so when the entitlement service
                // rejects the receipt the exception leaves the model and stored data as they were.
                registerSubscriptionReceipt(_response.receipt);
                _libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
                subscription.persist();
            } else {
                Subscription existingSubscription = _libraryModel.getSubscriptions().get(subscription.getHashKey());

                // persist is called only when updateWith reports a change, so a repeated identical
                // receipt writes nothing.
                if (existingSubscription.updateWith(_key, _response.receipt)) {
                    subscription.persist();
                }
            }
        } else if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
            // This outcome and the next two only log and then return normally, so the operation
            // ends without an exception and without changing the model.
            DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
        } else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
            DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
        } else if (_response.response == PurchasingService.Response.ERROR) {
            DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
        } else {
            DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
            throw new PurchasingException("Reponse: " + _response);
        }
    }

    /**
     * Turns any registration failure into a PurchasingException. INVALID_PURCHASE and
     * PUBLICATION_CONFIGURATION carry an alert string resource with a null message, which
     * PurchasingException replaces with its default text. NOT_FOUND and every other exception get
     * a plain message and alert id 0. The caught exception is logged but not attached as the
     * cause.
     */
    private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
        try {
            _entitlementService.registerSubscriptionReceipt(receipt);
        } catch (Exception e) {
            if (e instanceof ViewerException && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported " +
                        "INVALID_PURCHASE.");
                throw new PurchasingException(null, R.string.alert_no_subscription_dialog_message);
            } else if (e instanceof ViewerException && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation " +
                        "reported PUBLICATION_CONFIGURATION.");
                throw new PurchasingException(null, R.string.iap_subvalid_publication_configuration);
            } else if (e instanceof ViewerException && ((ViewerException) e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation " +
                        "reported NOT_FOUND. Account ID doesn't exist.");
                throw new PurchasingException("Account ID not found");
            } else {
                DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
                throw new PurchasingException("Subscription receipt validation failed.");
            }
        }
    }
}
