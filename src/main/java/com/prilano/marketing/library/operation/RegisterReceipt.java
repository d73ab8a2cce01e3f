package com.prilano.marketing.library.operation;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.purchasing.Product;
import com.prilano.marketing.purchasing.Receipt;

import java.sql.SQLException;

import javax.inject.Inject;

/**
 * This operation performs the registration of a Receipt for a Folio with
 * the entitlement service. Afterwards the entitlement type is saved on the
 * Folio and the Folio is persisted.
 *
 */
public class RegisterReceipt extends Operation<Void> {
	@Inject
	EntitlementService _entitlementService;
	
	private Folio _folio;
	private Receipt _receipt;

	protected RegisterReceipt(Folio folio, Receipt receipt) {
		super(true);
		_folio = folio;
		_receipt = receipt;
	}

	@Override
	public void postConstruct() {
		super.postConstruct();
		// The folio owns this operation. _folio is set in the constructor, so it is already
		// available here.
		setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		FolioDescriptor fd = new FolioDescriptor();

		if(_receipt.type == Product.Type.SUBSCRIPTION) {
			//For subscriptions send along just the Receipt
			_entitlementService.registerSubscriptionReceipt(_receipt);
		} else {
			//Otherwise send along both the folio ID and the receipt
			_entitlementService.registerReceipt(_folio.getId(), _receipt);
		}

		fd.id = _folio.getId();
		// Stored as "subscription" for subscription receipts and as "receipt" for every other
		// product type.
		fd.entitlementType = _receipt.type == Product.Type.SUBSCRIPTION ? "subscription" : "receipt";
		_folio.updateWith(_key, fd);


        // A persist failure is only logged, so the operation does not fail once the receipt has
        // been registered.
        try {
			_folio.persist();
		} catch (SQLException e) {
			DpsLog.e(DpsLogCategory.DATABASE, e, "Error when trying to persist folio to database");
		}
	}
}
