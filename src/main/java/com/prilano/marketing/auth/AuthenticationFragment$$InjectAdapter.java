/*
 * Lets Dagger build and fill AuthenticationFragment objects. attach looks up one binding for each
 * of six injected types, getDependencies reports them as member-injection dependencies, and
 * injectMembers copies each binding's value into the fragment's package-private fields. The linker
 * must call attach before get or injectMembers, since the binding fields stay null until then.
 */
package com.prilano.marketing.auth;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger binding that provides and injects AuthenticationFragment instances.
 */
public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment> implements MembersInjector<AuthenticationFragment>, Provider<AuthenticationFragment> {
  private Binding<LibraryModel> _libraryModel;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public AuthenticationFragment$$InjectAdapter() {
    // The false flag leaves this binding unscoped, so each get call constructs a separate
    // fragment.
    super("com.prilano.marketing.auth.AuthenticationFragment", "members/com.prilano.marketing.auth.AuthenticationFragment", false, AuthenticationFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified name of the injected field's type, and the fragment class is
    // passed as the requester.
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", AuthenticationFragment.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationHandlerFactory", AuthenticationFragment.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.prilano.marketing.auth.AuthProgressDialogFactory", AuthenticationFragment.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", AuthenticationFragment.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", AuthenticationFragment.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", AuthenticationFragment.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings because the fragment is built with a no-argument constructor,
    // so all six dependencies are needed only for member injection.
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public AuthenticationFragment get() {
    AuthenticationFragment result = new AuthenticationFragment();
    // get both constructs and injects, so a fragment obtained this way already has all six fields
    // set.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationFragment object) {
    // The fragment's onAttach reaches this through the application graph's inject call, so these
    // fields must be set before onCreateDialog uses the handler factory and settings service.
    object._libraryModel = _libraryModel.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }

}
