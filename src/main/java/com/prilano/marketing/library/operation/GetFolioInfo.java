package com.prilano.marketing.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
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
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * An operation that will update the data store with folio details
 */
public class GetFolioInfo extends Operation<Void> {

	/**
	 * Injected fields stay non-private because the inject adapter assigns them directly.
	 */
	@Inject 
	DistributionService _distributionService;

	// Passed into constructor
	private LibraryModel _libraryModel;
	private final String _productId;

	// Injected
	@Inject
	FolioFactory _folioFactory;
	@Inject
	SettingsService _settingsService;
	@Inject
	RenditionUtils _renditionUtils;
	@Inject
	EntitlementService _entitlementService;
	@Inject 
	PurchasingServiceFactory _purchasingServiceFactory;
	@Inject
	PersistenceManager _persistenceManager;
	
	/**
	 * Stays null until doWork runs. If a subclass sets it first, the database lookup is skipped.
	 * After doWork it holds the updated, replacing or newly added folio, or the folio just removed
	 * from the library.
	 */
	protected Folio _existingFolio = null;
	
	/**
	 * Create a new instance of {@link GetFolioInfo}
	 * @param libraryModel the library this operation will modify
	 * @param productId the product id the folio belongs to
	 */
	public GetFolioInfo(LibraryModel libraryModel, String productId){
		super(true);
		_libraryModel = libraryModel;
		_isCancelable = true;
		_productId = productId;
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		// Ties this operation to the library model it modifies.
		this.setOwner(_libraryModel);
	}

	public Folio getFolio() {
		return _existingFolio;
	}
	
	@Override
	public void doWork() throws Throwable {
		
		// Try and query the persisted Folios
		if(_existingFolio == null) {
			try {
				// Only the first row is used if several folios share the product id. On an
				// SQLException the folio stays null, so it is treated as new.
				List<Folio> queryForEq = Folio.getDao().queryForEq("productId", _productId);
				if(queryForEq != null && queryForEq.size() > 0) {
					_existingFolio = queryForEq.get(0);
				} else {
					_existingFolio = null;
				}
				
			} catch (SQLException e) {
				DpsLog.e(DpsLogCategory.DATABASE, e, "Failure reading from Folio table");
			}	
		}
		
		//Get the Folio descriptors
		DistributionService.GetFoliosResponse foliosResponse = _distributionService.getFolio(_productId);
		// The user may see an error dialog, but the exception is still rethrown, so the operation
		// fails.
		try {
			checkResponse(foliosResponse);
		} catch(DistributionException e){
			handleException(e, foliosResponse);
			throw e;
		}
			
		// Check for interrupt
		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1] GetfolioInfo: checkForInterruption()");
		// Interruption checks sit between the slow network and store calls.
		checkForInterruption();
		
		FolioDescriptor currentDescriptorForFolio = null;
		boolean shouldPersistLibrary = false;
		
		
		// Now lets get the latest descriptors for this folio
		if (foliosResponse != null && foliosResponse.descriptors != null && HttpUtils.isHttpSuccessful(foliosResponse.responseCode)){				
			if(foliosResponse.descriptors.size() > 0) {
				List<FolioDescriptor> filteredList = _renditionUtils.filterFolioByRenditions(foliosResponse.descriptors);
				// The first descriptor that survives the rendition filter becomes the current one.
				currentDescriptorForFolio = filteredList.get(0);
			}
			
			if (currentDescriptorForFolio == null) {
				// Without a descriptor and with no existing folio, the code falls through to the
				// IllegalArgumentException below.
				if (_existingFolio != null) {
					// No matching descriptor any more, remove the folio from the library
					_libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
					// The folio leaves both the model and the database, and the method returns
					// without an error.
					_existingFolio.unpersist();
					return;
				}
			}
		}
		// Check for interrupt
		DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 1A] GetfolioInfo: checkForInterruption()");
		checkForInterruption();

		if(currentDescriptorForFolio != null && !Strings.isNullOrEmpty(currentDescriptorForFolio.productId)) {
			
			//** Step 2: Clear out old price
			if (_existingFolio != null && !_existingFolio.isFree() && currentDescriptorForFolio.isFree == true) {
				currentDescriptorForFolio.price = "";
			}
			
			//** Step 3: Register any receipt for this folio, or if new subscription, then add it.
			final Map<Subscription.SubscriptionHashKey, Subscription> existingSubscriptions = _libraryModel.getSubscriptions().clone();
			
			List<Receipt> receipts = null;
			try {
				if (_purchasingServiceFactory.getPurchasingService() != null) {
					receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
				}
			} catch (InterruptedException e) {
				DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}
			
			boolean persistedSubscription = false;
			// If there is no purchasing service or the receipt fetch was interrupted, receipts is
			// null and no subscription is added or removed.
			if (receipts != null) {
				for (Receipt r : receipts) {
					String entitlementType = null;
					if (r.type == Product.Type.SINGLE) {		// ** Single purchase
						if (r.productId.equals(currentDescriptorForFolio.productId)) {
							if(_existingFolio != null) {
								entitlementType = _existingFolio.getEntitlementType();
							}
							// Receipts are registered only while the folio has no entitlement type
							// or is UNSYNCED. Already entitled folios are not registered again.
							if(Strings.isNullOrEmpty(entitlementType) || entitlementType.equals("UNSYNCED")) {
								try {
									// Register the receipt with the distribution server and store it locally
									_entitlementService.registerReceipt(currentDescriptorForFolio.id, r);
									currentDescriptorForFolio.entitlementType = "receipt";
								} catch(Exception e) {
									// These three codes leave entitlementType as it was. Any other
									// failure marks the folio UNSYNCED, which the check above
									// accepts for another registration.
									if((e instanceof ViewerException) &&
										(((ViewerException)e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE ||
										 ((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION ||
										 ((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND)) {
										// don't mark these folios as unsynced
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, 
												"Receipt validation for %s failed. Folio not marked entitled.", 
												currentDescriptorForFolio.productId);
									} else {
										// mark the folio as unsynced
										currentDescriptorForFolio.entitlementType =  "UNSYNCED";
										DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, 
												"Receipt validation for %s failed. Folio marked as unsynced.", 
												currentDescriptorForFolio.productId);
									}
								}
							}
						}
					} else if(r.type == Product.Type.SUBSCRIPTION) {		// Subscription 
						// Subscriptions are matched by getHashKey.
						final Subscription sub = _folioFactory.createSubscription(r);
						// Check if it exists
						if (!_libraryModel.getSubscriptions().containsKey(sub.getHashKey())) {
							// No it does not exist, so add it
							try {
								// Register the receipt with the distribution server and store it locally
								_entitlementService.registerSubscriptionReceipt(r);
								// Add it to the library model
								_libraryModel.addSubscriptions(_key, Arrays.asList(sub));
								// A new subscription is added to the model only after the server
								// accepts its receipt. Its key is still removed from the snapshot
								// below, so a failed registration never deletes it.
								persistedSubscription = true;
							} catch (Exception e) {
								// Failed to register with the distribution server, the subscription is not added
								DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, 
										"Receipt validation for subscription %s failed. Not added to subscription list", r.productId);
							}
						} else {
							Subscription subExisting = _libraryModel.getSubscriptions().get(sub.getHashKey());
							if (subExisting.updateWith(_key, r)) {
								persistedSubscription = true;
							}
						}
						
						// Remove from the existing subscriptions map
						// This way we can see which subscriptions have been removed
						existingSubscriptions.remove(sub.getHashKey());
					}
				}
				
				// Check to see if any subscription should be removed
				if (existingSubscriptions.size() > 0) {
					// Copied into a list so it can be passed to the model and walked for
					// unpersist.
					final ArrayList<Subscription> removeSubscriptions = new ArrayList<Subscription>(existingSubscriptions.values());
					
					// Remove it from the library model
					_libraryModel.removeSubscriptions(_key, removeSubscriptions);
					
					// Remove it from the database
					for (Subscription sub : removeSubscriptions) {
						sub.unpersist();
					}
				}
				
				DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 2] GetFolioInfo: checkForInterruption()");
				checkForInterruption();
			}
			
			//** Step 4: Query for and set the entitlement type for this folio
			final List<Entitlement> entitlements = _entitlementService.getEntitlements(Arrays.asList(currentDescriptorForFolio.productId));
			
			// A null list keeps whatever Step 3 set, including UNSYNCED. A non-null list always
			// overwrites entitlementType.
			if(entitlements != null) {
				Entitlement entitlement = null;
				if (entitlements.size() > 0) {
					entitlement = entitlements.get(0);
				}
				
				if (entitlement != null) {
					// Null fields become empty strings, so these descriptor fields are never null
					// after this step.
					currentDescriptorForFolio.entitlementType =  Strings.nullToEmpty(entitlement.type);
					currentDescriptorForFolio.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
					currentDescriptorForFolio.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
				} else {
					currentDescriptorForFolio.entitlementType =  ""; // always set entitlement type with something
				}
			}
			
			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 3] GetFolioInfo: checkForInterruption()");
			checkForInterruption();

			//** Step 5: Query for and set price and store description
			final List<Product> productsFromPurchasingServiceList = getProductInfo(_productId);
			
			DpsLog.d(DpsLogCategory.LIBRARY_UPDATE, "[After 4] GetFolioInfo: checkForInterruption()");
			checkForInterruption();
			
			// A null list (no purchasing service, or interrupted) leaves the price untouched. More
			// than one product logs an error and changes nothing. An empty list clears the price.
			if(productsFromPurchasingServiceList != null){
				if(productsFromPurchasingServiceList.size() > 1){
					DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, "More then one productInfo returned for a single productId");
				} else if(productsFromPurchasingServiceList.size() == 1){
					Product info = productsFromPurchasingServiceList.get(0);
					updatePrice(currentDescriptorForFolio, info.price);
					updateStoreDescription(currentDescriptorForFolio, info.description);
				} else {
					updatePrice(currentDescriptorForFolio, null);
				}
			}
			
			// The library is persisted only when a descriptor with a non-empty productId was
			// processed.
			shouldPersistLibrary = true;
		}
			
		if(currentDescriptorForFolio == null) {
			// Reached when no descriptor was chosen and there was no folio to remove.
			throw new IllegalArgumentException("No folio found with the provided productId");
		}
			
		//** Step 6: Update the existing or add new folio
		if(_existingFolio != null) {
			// With the same id the folio is updated in place.
			if (_existingFolio.getId().equals(currentDescriptorForFolio.id)) {
				_existingFolio.updateWith(_key, currentDescriptorForFolio);
			} else {
				// An installed or downloading folio is kept as it is, and the new descriptor is
				// dropped.
				if (!(_existingFolio.isInstalled() || _existingFolio.isDownloading())) {
					// Remove existing folio, as getting a new update for that folio
					_libraryModel.removeFolios(_key, Lists.newArrayList(_existingFolio));
					_existingFolio.unpersist();
					
					final Folio newFolio = _folioFactory.createFolio(currentDescriptorForFolio);
					_libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
					_existingFolio = newFolio;
				}
			}
		} else {
			// Do not persist it yet
			final Folio newFolio = _folioFactory.createFolio(currentDescriptorForFolio);
			newFolio.setShouldPersist(_key, false);
			_libraryModel.addFolios(_key, Lists.newArrayList(newFolio));
			// getFolio returns the new folio even though it is not persisted.
			_existingFolio = newFolio;
		}

		//** Step 7: Persist library model
		if (shouldPersistLibrary) {
			_libraryModel.persist();
		}
	}
	
	/**
	 * Retrieve the product info for a given product id
	 * Returns null if the purchasing service factory produced a null implementation of the purchasing service or an {@link InterruptedException} occurred.
	 * @param productId - the productId to retrieve an associated {@link Product} for
	 * @return A list of product(s) for the given product id
	 */
	private List<Product> getProductInfo(String productId){
		List<Product> productsFromPurchasingService = null;
		try {
			if(_purchasingServiceFactory.getPurchasingService() != null) {
				productsFromPurchasingService = _purchasingServiceFactory.getPurchasingService().getProducts(Lists.newArrayList(productId));
			}
		} catch (InterruptedException e) {
			DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Got an interrupted exception while attempting to retrieve products from purchasing store.");	
		}	
		return productsFromPurchasingService;
	}
	
	/**
	 * Checks run in order. An expired ticket wins first. Then a null response, or a success
	 * without descriptors, gives UNKNOWN_ERROR. Any other non-success code except 304 gives
	 * BAD_RESPONSE. A 304 passes all three checks.
	 */
	private void checkResponse(DistributionService.GetFoliosResponse response) throws DistributionException{
		// Did the ticket expire?
		if (response != null && response.ticketIsExpired ) {
			throw new DistributionException(ViewerExceptionCode.INVALID_TICKET, "UpdateLibrary failed due to expired ticket", null, null, 0);
		}
		
		// Check for null response
		if (response == null || (HttpUtils.isHttpSuccessful(response.responseCode) && response.descriptors == null) ){
			throw new DistributionException(ViewerExceptionCode.UNKNOWN_ERROR, "UpdateLibrary Failed due to null response", null, null, 0);
		}
		
		if ( !HttpUtils.isHttpSuccessful(response.responseCode) && response.responseCode != 304 ){
			throw new DistributionException(ViewerExceptionCode.BAD_RESPONSE, "UpdateLibrary Failed due to Bad Distribution Response", null, null, response.responseCode);
		}
	}
	
	private void handleException(final DistributionException e, DistributionService.GetFoliosResponse response){
		DpsLog.e(DpsLogCategory.LIBRARY_UPDATE, e, "Unable to check response code after attempting to get folios from distribution server. Response: %s", response);
		//Attempt to show an error message to the user.
		if(_libraryModel.getFolios().isEmpty() || e.getErrorCode() == ViewerExceptionCode.INVALID_TICKET){
			final Activity currentActivity = MainApplication.getCurrentActivity();
			// Only a LibraryActivity that allows native alerts gets the dialog.
			if(currentActivity != null && (currentActivity instanceof LibraryActivity) && !((LibraryActivity)currentActivity).shouldDisableNativeAlert()){
				// The dialog is built on the UI thread.
				currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						String errorMessage = e.getUserFacingErrorMessage();
						AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
						builder.setMessage(errorMessage);		
						builder.setNegativeButton(R.string.viewer_general_ok, null);
						AlertDialog alert = builder.create();
						alert.show();			
					}
					
				});		
			} else {
				DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show exception dialog because the currentActivity is null");
			}
		}
	}
	
	private void updatePrice(FolioDescriptor descriptor, String price){
		// Null or empty becomes "", so price is never null.
		if(!Strings.isNullOrEmpty(price)){
			descriptor.price = price;
		} else {
			descriptor.price = "";
		}
	}
	
	private void updateStoreDescription(FolioDescriptor descriptor, String storeDescription){
		// Null or empty becomes "", so storeDescription is never null.
		if(!Strings.isNullOrEmpty(storeDescription)){
			descriptor.storeDescription = storeDescription;
		} else {
			descriptor.storeDescription = "";
		}
	}
}
