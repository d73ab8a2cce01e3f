package com.prilano.marketing.library.operation;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.entitlement.Entitlement;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.entitlement.exceptions.EntitlementException;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.vo.FolioDescriptor;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.inject.Inject;

/**
 * Sign-out operation that logs out, then cancels paid downloads and brings each folio's
 * entitlement in line with the server, or clears it locally when that isn't possible.
 */
public class SignOut extends Operation<Void>
{
    @Inject AuthenticationProvider _authenticationProvider;
    @Inject EntitlementService _entitlementService;
    @Inject LibraryModel _libraryModel;
    @Inject NetworkUtils _networkUtils;
    @Inject PersistenceManager _persistenceManager;
    @Inject SettingsService _settingsService;


    protected SignOut()
    {
        super(true);
    }


    @Override
    public void postConstruct()
    {
        super.postConstruct();

        // The library model owns this operation.
        setOwner(_libraryModel);
    }


    @Override
    protected void doWork() throws Throwable
    {
        boolean mustPersistContent = false;

        // log out with the authentication provider.
        _authenticationProvider.logout();

        if (_settingsService.isAdobeContentViewer())
        {
            doWorkForAdobeContentViewer();
        }
        else
        {
            // first, create a mapping of product ID as a key to each folio on the system.
            // we're only interested in folios that have product IDs.
            Multimap<String, Folio> folios = HashMultimap.create();
            // Free folios are still mapped before the continue, so they also get updated or
            // cleared below. Only their downloads are left running.
            for (Folio folio : _libraryModel.getFolios().values())
            {
                if (Strings.isNullOrEmpty(folio.getProductId()) == false)
                {
                    folios.put(folio.getProductId(), folio);

                    // for every folio that that has a product ID but is free, don't do anything
                    // for it.
                    if (folio.isFree())
                    {
                        continue;
                    }

                    if (folio.isDownloading())
                    {
                        if (folio.getEntitlementType() != null)
                        {
                            Operation operation = folio.getCurrentStateChangingOperation();
                            if (operation != null && operation instanceof BaseFolioDownload)
                            {
                                operation.cancel();
                            }
                        }
                    }
                }
            }

            if (_networkUtils.isOnline())
            {
                try
                {
                    // get the entitlements and let the folios update themselves.
                    List<Entitlement> entitlements = _entitlementService.getEntitlements();

                    // A null list changes nothing, so no entitlements are cleared in that case.
                    if (entitlements != null)
                    {
                        // for each entitlement, go find the matching folios (whatever the folio product id matches is a matching folio)
                        // and update the entitlement information for the folio.
                        for (Entitlement entitlement : entitlements)
                        {
                            // Guava returns an empty collection, never null, for an unknown key. A
                            // second entitlement with the same product id also lands in the else
                            // branch and is logged, because the first one removed the key.
                            Collection<Folio> matchingFolios = folios.get(entitlement.productId);
                            if (matchingFolios.isEmpty() == false)
                            {
                                for (Folio folio : matchingFolios)
                                {
                                    FolioDescriptor descriptor = new FolioDescriptor();
                                    descriptor.id = folio.getId();
                                    descriptor.entitlementType = Strings.nullToEmpty(entitlement.type);
                                    descriptor.subscriberId = Strings.nullToEmpty(entitlement.subscriberId);
                                    descriptor.subscriberType = Strings.nullToEmpty(entitlement.subscriberType);
                                    // updateWith comes first in the || so it runs for every folio.
                                    // Writing it the other way round would skip updates once the
                                    // flag is true.
                                    mustPersistContent = folio.updateWith(_key, descriptor) || mustPersistContent;
                                }

                                // these folios have had their entitlements updated.  remove them from the map.
                                folios.removeAll(entitlement.productId);
                            }
                            else
                            {
                                DpsLog.e(DpsLogCategory.AUTHENTICATION, "A pending update for folio with product id %scould not complete because the folio could not be found.", entitlement.productId);
                            }
                        }

                        // now we need to remove the entitlements from the folios that we did not find entitlements for.
                        for (Folio folio : folios.values())
                        {
                            FolioDescriptor descriptor = new FolioDescriptor();
                            descriptor.id = folio.getId();
                            descriptor.entitlementType = "";
                            mustPersistContent = folio.updateWith(_key, descriptor) || mustPersistContent;
                        }

                        if (mustPersistContent)
                        {
                            _libraryModel.persist();

                            // already persisted; no need to persist again below.
                            mustPersistContent = false;
                        }
                    }
                }
                catch (EntitlementException e)
                {
                    DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "exception while trying to get entitlements.");

                    // if an exception is thrown while trying to get entitlements, we'll
                    // need to clear out local integrator entitlements
                    if (clearIntegratorEntitlements(folios.values()) || mustPersistContent)
                    {
                        mustPersistContent = true;
                    }
                }
            }
            else
            {
                // if the device is not online, we'll just remove the integrator entitlements from the
                // folios locally.
                if (clearIntegratorEntitlements(folios.values()))
                {
                    mustPersistContent = true;
                }
            }

            if (mustPersistContent)
            {
                _libraryModel.persist();
            }
        }
    }
    
    /**
     * Cancels every folio download whatever its entitlement, and drops folios that aren't
     * installed. Installed folios are kept.
     */
    private void doWorkForAdobeContentViewer() throws Throwable
    {
    	List<Folio> folios = new ArrayList<>();
    	for(Folio folio:_libraryModel.getFolios().values())
    	{
    		Operation operation = folio.getCurrentStateChangingOperation();
            if (operation instanceof BaseFolioDownload)
            {
                operation.cancel();
            }
            
            if (!folio.isInstalled())
            {
            	folios.add(folio);
            }
    	}
    	
    	if (folios.size() > 0)
        {
            // The model is persisted without these folios before each folio's own stored data is
            // unpersisted.
            _libraryModel.removeFolios(_key, folios);
            _libraryModel.persist();

            for (Folio folio : folios)
            {
            	folio.unpersist();
            }
        }


    }

    /**
     * Clears entitlements of type "integrator" only. Returns true when any folio reported a
     * change. The constant-first equals handles a null type.
     */
    private boolean clearIntegratorEntitlements(Collection<Folio> folios)
    {
        boolean mustPersistContent = false;

        for (Folio folio : folios)
        {
            if ("integrator".equals(folio.getEntitlementType()))
            {
                FolioDescriptor descriptor = new FolioDescriptor();
                descriptor.id = folio.getId();
                descriptor.entitlementType = "";
                mustPersistContent = folio.updateWith(_key, descriptor) || mustPersistContent;
            }
        }

        return mustPersistContent;
    }
}
