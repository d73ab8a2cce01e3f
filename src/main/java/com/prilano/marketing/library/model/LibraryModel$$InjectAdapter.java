/*
 * Dagger binding that builds the LibraryModel singleton and fills its injected fields. The linker
 * first calls attach to resolve one binding per dependency, and only then can get or injectMembers
 * be used. get passes the SignalFactory and AuthenticationProvider to the constructor, then
 * assigns the seven field dependencies through injectMembers. getDependencies reports the same two
 * groups so the graph can check them, for example for cycles.
 */
package com.prilano.marketing.library.model;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.model.FolioFactory;
import com.prilano.marketing.persistence.PersistenceManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.AssetUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing a singleton.
 */
public final class LibraryModel$$InjectAdapter extends Binding<LibraryModel> implements MembersInjector<LibraryModel>, Provider<LibraryModel> {
  /**
   * Bindings for the injected fields of LibraryModel; each stays null until attach runs.
   */
  private Binding<AssetUtils> assetUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<FolioFactory> folioFactoryBinding;
  private Binding<OperationFactory> operationFactoryBinding;
  private Binding<PersistenceManager> persistenceManagerBinding;
  private Binding<SettingsService> settingsServiceBinding;
  private Binding<SignalFactory> signalFactoryBinding;
  private Binding<AuthenticationProvider> authenticationProviderBinding;
  /**
   * Binding for the constructor's SignalFactory argument, kept apart from signalFactoryBinding
   * although both request the same key; one feeds the constructor, the other the _signalFactory
   * field.
   */
  private Binding<SignalFactory> parameter_signalFactory;

  public LibraryModel$$InjectAdapter() {
    super("com.prilano.marketing.library.model.LibraryModel", "members/com.prilano.marketing.library.model.LibraryModel", true, LibraryModel.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  public void attach(Linker linker) {
    // Every binding is requested with LibraryModel.class as the requirer; get and injectMembers
    // dereference these fields, so attach must have run first.
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", LibraryModel.class);
    authenticationProviderBinding = (Binding<AuthenticationProvider>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", LibraryModel.class);
    persistenceManagerBinding = (Binding<PersistenceManager>) linker.requestBinding("com.prilano.marketing.persistence.PersistenceManager", LibraryModel.class);
    operationFactoryBinding = (Binding<OperationFactory>) linker.requestBinding("com.prilano.marketing.library.operation.OperationFactory", LibraryModel.class);
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", LibraryModel.class);
    signalFactoryBinding = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", LibraryModel.class);
    folioFactoryBinding = (Binding<FolioFactory>) linker.requestBinding("com.prilano.marketing.model.FolioFactory", LibraryModel.class);
    assetUtilsBinding = (Binding<AssetUtils>) linker.requestBinding("com.prilano.marketing.utils.AssetUtils", LibraryModel.class);
    settingsServiceBinding = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", LibraryModel.class);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings and field dependencies into injectMembersBindings,
    // mirroring how get and injectMembers use them.
    getBindings.add(parameter_signalFactory);
    getBindings.add(authenticationProviderBinding);
    injectMembersBindings.add(persistenceManagerBinding);
    injectMembersBindings.add(operationFactoryBinding);
    injectMembersBindings.add(executorBinding);
    injectMembersBindings.add(signalFactoryBinding);
    injectMembersBindings.add(folioFactoryBinding);
    injectMembersBindings.add(assetUtilsBinding);
    injectMembersBindings.add(settingsServiceBinding);
  }

  @Override
  public LibraryModel get() {
    // The constructor sees only its two arguments, because the @Inject fields are assigned
    // afterwards by injectMembers.
    LibraryModel result = new LibraryModel(parameter_signalFactory.get(), authenticationProviderBinding.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(LibraryModel object) {
    // Plain field assignments, which is why the LibraryModel fields are package-visible and not
    // final.
    object._persistenceManager = persistenceManagerBinding.get();
    object._operationFactory = operationFactoryBinding.get();
    object._executor = executorBinding.get();
    object._signalFactory = signalFactoryBinding.get();
    object._folioFactory = folioFactoryBinding.get();
    object._assetUtils = assetUtilsBinding.get();
    object._settingsService = settingsServiceBinding.get();
  }
}
