/*
 * Chooses the in-app purchase service for the configured marketplace on the first request and
 * caches it, so later calls get the same object. Dagger must fill both injected fields before
 * getPurchasingService is called.
 */
package com.prilano.marketing.purchasing;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.library.model.Marketplace;
import com.prilano.marketing.logging.LoggingService;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A simple factory that returns the correct instance of the in-app
 * purchase service that we will be using in the application.
 */
@Singleton
public class PurchasingServiceFactory {

    @Inject
    LoggingService _loggingService;

    @Inject
    SettingsService _settingsService;

    /**
     * Stays null for any marketplace other than Google or Amazon, so getPurchasingService then
     * returns null and reads the settings again on every call.
     */
    private PurchasingService enabledPurchasingService = null;

    @Inject
    public PurchasingServiceFactory() {
        // no-op: needed for Dagger
    }

    /**
     * Synchronized so that two concurrent first calls cannot build two services.
     */
    public synchronized PurchasingService getPurchasingService() {
        if (enabledPurchasingService==null) {   //if not created

            if (_settingsService.getMarketplace()==Marketplace.GOOGLE) {
                DpsLog.i(DpsLogCategory.PURCHASING,"GooglePurchasingService registered");               
                enabledPurchasingService = new GooglePurchasingService(_loggingService);

            } else if (_settingsService.getMarketplace()==Marketplace.AMAZON) {
                DpsLog.i(DpsLogCategory.PURCHASING,"AmazonPurchasingService registered");
                enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
            }
        }

        return enabledPurchasingService;
    }  
}
