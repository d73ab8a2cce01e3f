/*
 * Supplies SignOut instances to the Dagger object graph and fills the six service fields that
 * SignOut declares. attach must run first: it looks up each dependency by its type-name key and
 * stores the binding. getDependencies reports those bindings so the linker can check the graph.
 * get builds a SignOut with its no-argument constructor and passes it to injectMembers, which also
 * injects the fields Operation declares through the supertype binding.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SignOut$$InjectAdapter extends Binding<SignOut> implements MembersInjector<SignOut>, Provider<SignOut>
{
    private Binding<AuthenticationProvider> _authenticationProvider;
    private Binding<EntitlementService> _entitlementService;
    private Binding<LibraryModel> _libraryModel;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<SettingsService> _settingsService;
    private Binding<Operation> supertype;

    public SignOut$$InjectAdapter()
    {
        // The first key provides SignOut and the "members/" key injects its fields; false means
        // the binding is not a singleton, so each get returns a new SignOut.
        super("com.prilano.marketing.library.operation.SignOut", "members/com.prilano.marketing.library.operation.SignOut", false, SignOut.class);
    }

    @SuppressWarnings("unchecked")
	@Override
    public void attach(Linker linker)
    {
        _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", SignOut.class);
        _entitlementService = (Binding<EntitlementService>) linker.requestBinding("com.prilano.marketing.entitlement.EntitlementService", SignOut.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", SignOut.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", SignOut.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", SignOut.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", SignOut.class);
        // Operation is requested by its members key, so only its field injection is linked; the
        // flags allow Operation to have no injectable members.
        supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", SignOut.class, false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Each binding goes into the members set, not getBindings, because SignOut receives these
        // values through fields rather than constructor arguments.
        injectMembersBindings.add(_authenticationProvider);
        injectMembersBindings.add(_entitlementService);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(supertype);
    }

    @Override
    public SignOut get()
    {
        // Needs attach to have run first; otherwise the binding fields are still null.
        SignOut result = new SignOut();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SignOut object)
    {
        object._authenticationProvider = _authenticationProvider.get();
        object._entitlementService = _entitlementService.get();
        object._libraryModel = _libraryModel.get();
        object._networkUtils = _networkUtils.get();
        object._persistenceManager = _persistenceManager.get();
        object._settingsService = _settingsService.get();
        // Runs after SignOut's own fields, so Operation's injected fields are set last.
        supertype.injectMembers(object);
    }

}
