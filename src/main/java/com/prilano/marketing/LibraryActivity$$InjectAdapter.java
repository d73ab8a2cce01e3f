/*
 * Dagger binding that fills LibraryActivity's eight @Inject fields and then the fields declared on
 * PurchasingActivity. attach requests one binding per field by fully qualified type name, plus one
 * members-only binding for the superclass. injectMembers assigns each field from its binding and
 * then passes the object to the superclass binding, so superclass fields are filled last. get
 * constructs a new activity and injects it. attach has to run before injectMembers or get, since
 * until then every binding field is null.
 */
package com.prilano.marketing;

import com.prilano.marketing.auth.AuthProgressDialogFactory;
import com.prilano.marketing.auth.AuthenticationHandlerFactory;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.purchasing.PurchasingActivity;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for the {@code com.prilano.marketing.LibraryActivity} class.
 */
public final class LibraryActivity$$InjectAdapter extends Binding<LibraryActivity> implements MembersInjector<LibraryActivity>, Provider<LibraryActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<LibraryModel> _libraryModel;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<AuthenticationHandlerFactory> _authenticationHandlerFactory;
  private Binding<AuthProgressDialogFactory> _authProgressDialogFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AssetUtils> _assetUtils;
  /**
   * Binding for PurchasingActivity used only to fill the fields this class inherits, never to
   * build a new object.
   */
  private Binding<PurchasingActivity> supertype;

  public LibraryActivity$$InjectAdapter() {
    // false marks the binding as not a singleton, so get builds a new activity on every call.
    super("com.prilano.marketing.LibraryActivity", "members/com.prilano.marketing.LibraryActivity", false, LibraryActivity.class);
  }

  /**
   * Links to dependencies.
   */
  @Override public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", LibraryActivity.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", LibraryActivity.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", LibraryActivity.class);
    _authenticationHandlerFactory = (Binding<AuthenticationHandlerFactory>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationHandlerFactory", LibraryActivity.class);
    _authProgressDialogFactory = (Binding<AuthProgressDialogFactory>) linker.requestBinding("com.prilano.marketing.auth.AuthProgressDialogFactory", LibraryActivity.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", LibraryActivity.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", LibraryActivity.class);
    _assetUtils = (Binding<AssetUtils>) linker.requestBinding("com.prilano.marketing.utils.AssetUtils", LibraryActivity.class);
    // The members/ prefix asks for a binding that injects fields only, rather than one that
    // constructs PurchasingActivity.
    supertype = (Binding<PurchasingActivity>) linker.requestBinding("members/com.prilano.marketing.purchasing.PurchasingActivity", LibraryActivity.class, false, true);
  }

  /**
   * Injects dependencies into the {@code LibraryActivity}'s {@code @Inject}
   * fields, then lets the supertype's binding inject its own fields.
   */
  @Override public void injectMembers(LibraryActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._libraryModel = _libraryModel.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._authenticationHandlerFactory = _authenticationHandlerFactory.get();
    object._authProgressDialogFactory = _authProgressDialogFactory.get();
    object._networkUtils = _networkUtils.get();
    object._settingsService = _settingsService.get();
    object._assetUtils = _assetUtils.get();
    // Runs after this class's own fields are set and passes the same object to the superclass
    // binding, which fills the fields PurchasingActivity declares.
    supertype.injectMembers(object);
  }

  /**
   * All nine bindings, including the superclass one, are listed as members-injection dependencies.
   * None are listed as construction dependencies, because get uses the no-argument constructor.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_authenticationHandlerFactory);
    injectMembersBindings.add(_authProgressDialogFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_assetUtils);
    injectMembersBindings.add(supertype);
  }

  @Override public LibraryActivity get() {
    // The constructor already injects itself through the application graph, so injectMembers
    // assigns the same fields again from these bindings.
    LibraryActivity result = new LibraryActivity();
    injectMembers(result);
    return result;
  }
}
