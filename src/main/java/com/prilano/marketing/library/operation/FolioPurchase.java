/*
 * Runs one in-app purchase of a Folio's product and records the resulting entitlement on the
 * Folio. doWork sends a start tracking event, calls the purchasing service, and turns the store
 * response into either an exception or a receipt; for an already-owned item, the receipt is looked
 * up in the store's receipt list. The receipt is then registered with the entitlement service, and
 * setEntitled writes and persists the entitlement type. User-facing failures go through alert,
 * which posts a dialog on the purchasing activity's UI thread.
 */
package com.prilano.marketing.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.ViewerException;
import com.prilano.marketing.analytics.PurchaseType;
import com.prilano.marketing.analytics.TrackEventType;
import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.library.operation.exceptions.PurchasingException;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.purchasing.PurchasingActivity;
import com.prilano.marketing.purchasing.PurchasingService;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.purchasing.Receipt;

import java.sql.SQLException;
import java.util.List;

import javax.inject.Inject;

/**
 * An asynchronous operation that purchases a Folio.
 */
public class FolioPurchase extends Operation<Void> {
	@Inject
    TrackerService _trackerService;

	@Inject
    PurchasingServiceFactory _purchasingServiceFactory;

    @Inject
    EntitlementService _entitlementService;

    @Inject
    PersistenceManager _persistenceManager;

    private Folio _folio;

	private PurchasingActivity _activity;

    /**
     * Constructor.
     */
    protected FolioPurchase(Folio folio, PurchasingActivity activity)
    {
    	super(true);

    	_folio = folio;
    	_activity = activity;
    }

    /**
     * Override of superclass method. Called after construction.
     */
    @Override
    public void postConstruct()
    {
    	super.postConstruct();
    	// The Folio becomes the owner of this operation only here, after the superclass setup has
    	// run.
    	setOwner(_folio);
    }

    /**
     * Override of superclass method. Performs the operation.
     */
    @Override
    protected void doWork() throws Throwable
    {
        String productId = _folio.getProductId();

        // The start event is sent before any check, while the complete event is sent only for OK.
        // Failed and already-owned purchases therefore log a start with no complete.
        _trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE,
        		productId, _folio.getId(), _folio.getIssueId(),
        		_folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());

        // This should never happen
        if( _purchasingServiceFactory.getPurchasingService() == null)
        {
           throw new PurchasingException(null);
        }

        // The service is fetched from the factory again rather than kept from the null check
        // above. The purchase gets the purchasing activity and the Folio's product id.
        PurchasingService.PurchaseResponse response = _purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");

        // This should never happen.
     	if (response == null)
     	{
     		throw new PurchasingException(null);
     	}

     	// If there was a real error, throw exception.
     	if (response.response != PurchasingService.Response.ITEM_ALREADY_OWNED &&
     			response.response != PurchasingService.Response.OK)
     	{
     		if (response.response == PurchasingService.Response.BILLING_UNAVAILABLE) {
     			alert(MainApplication.getResourceString(R.string.purchase_failed));
     		}
     		throw new PurchasingException("Response: " + response.response);
     	}

     	// If FolioPurchase() was successful, track.
     	if (response.response == PurchasingService.Response.OK)
     	{
     		_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE,
     				productId, _folio.getId(), _folio.getIssueId(),
     				_folio.getPrice(), _folio.getPriceAmountMicros(), _folio.getPriceCurrencyCode());
     	}
     	// If item previously owned but we have no receipt, invoke getReceipts() to retrieve it
    	else if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
    	{
        	DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()...");
        	List<Receipt> receipts = null;

			// An interrupt while reading receipts is logged and swallowed. receipts stays null,
			// the scan is skipped, and the outcome rests on response.receipt alone.
			try {
                receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
			} catch (InterruptedException e) {
				DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}

        	// Scan the list for our product's receipt
        	if (receipts != null)
        	{
        		for (Receipt r : receipts)
        		{
        			// The first receipt whose productId equals the Folio's product id is copied
        			// into the response. For example, with receipts for products A, B and B, the
        			// first B is used.
        			if (productId.equals(r.productId))
        			{
        				response.receipt = r;
            			DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
        				break;
        			}
        		}
        	}

    		if (response.receipt == null)
    		{
            	DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
            	alert(MainApplication.getResourceString(R.string.no_receipt_found));
         		throw new PurchasingException("Response: " + response.response);
    		}
    	}

        try
        {
            // Any exception thrown in this block, including one from setEntitled after a
            // successful registration, lands in the catch below.
            _entitlementService.registerReceipt(_folio.getId(), response.receipt);
            setEntitled("receipt");
        }
        catch (Exception e)
        {
        	// Do not mark entitled if receipt validation rejected the purchase
        	if (e instanceof ViewerException)
        	{
	        	ViewerException ve = (ViewerException) e;
	        	switch (ve.getErrorCode())
	        	{
		        	// These three error codes mean validation rejected the purchase: the user is
		        	// alerted and the operation fails with no entitlement written. Any other
		        	// ViewerException code, and any other exception type, falls through to the
		        	// UNSYNCED entitlement.
		        	case INVALID_PURCHASE:
		        	case PUBLICATION_CONFIGURATION:
		        		DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
		        		alert(ve.getUserFacingErrorMessage());
		        		throw new PurchasingException(null);

		        	case NOT_FOUND:
		        		DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation reported %s. Folio not entitled.", ve.getErrorCode());
		        		alert(MainApplication.getResourceString(R.string.folio_not_found));
		        		throw new PurchasingException(null);
	        	}
        	}

        	// Haven't managed to sync, mark the folio entitled as unsynced for now
        	setEntitled("UNSYNCED");

            // At this point the Folio has already been marked entitled with type UNSYNCED, so the
            // error is only logged.
            DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Receipt validation failed. Folio marked entitled anyway.");
        }
    }

    /**
     * Sets the folio as entitled.
     */
    private void setEntitled(String entitlementType)
    {
        FolioDescriptor folioDescriptor = new FolioDescriptor();
        folioDescriptor.id = _folio.getId();
        folioDescriptor.entitlementType = entitlementType;
        // _key comes from Operation and is passed along with the descriptor. Only id and
        // entitlementType are set on the descriptor.
        _folio.updateWith(_key, folioDescriptor);
        try {
			_folio.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
    }

    /**
     * Alerts the user on the UI thread if native alerts are enabled.
     *
     * @param message
     * 			The message to show.
     */
    private void alert(final String message)
    {
        Activity act = MainApplication.getCurrentActivity();
        // The check uses the app's current activity, but the dialog is shown on _activity. Nothing
        // is shown for a null message, when the current activity is not a LibraryActivity, or when
        // that LibraryActivity disables native alerts.
        if ((message != null) &&
                act instanceof LibraryActivity &&
                !((LibraryActivity)act).shouldDisableNativeAlert())
        {
            _activity.runOnUiThread(new Runnable(){
              @Override
              public void run()
              {
                // The OK button has no listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(_activity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
              }
            });
        }
    }
}
