/*
 * Operation owned by the folio it opens: postConstruct makes that folio the owner, and doWork
 * passes it to the injected controller, which the adapter must set before doWork runs.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.library.FolioOpenController;
import com.prilano.marketing.model.Folio;

import javax.inject.Inject;

/**
 * View a folio by opening it through the folio open controller
 */
public class ViewFolio extends Operation<Void> {
    @Inject
    FolioOpenController _folioOpenController;

    Folio _folio;

    protected ViewFolio(Folio folio) {
        super(false);
        _folio = folio;
    }

    @Override
    public void postConstruct() {
        super.postConstruct();
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        _folioOpenController.openFolio(_folio);
    }
}
