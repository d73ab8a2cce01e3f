/*
 * Provides LibraryViewModel instances to a Dagger 1 object graph. attach resolves one binding per
 * dependency through the Linker, and getDependencies reports them in two sets: constructor
 * arguments and fields. get builds the object from the two constructor bindings, then fills its
 * five fields through injectMembers. attach must run before get or injectMembers, because every
 * binding field stays null until then. LibraryModel is requested twice, once as a constructor
 * argument and once as a field.
 */
package com.prilano.marketing.library.model;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.library.operation.OperationManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.RenditionUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LibraryViewModel$$InjectAdapter extends Binding<LibraryViewModel>
    implements Provider<LibraryViewModel>, MembersInjector<LibraryViewModel>
{
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<LibraryModel> parameter_libraryModel;
  private Binding<LibraryModel> field__libraryModel;
  private Binding<BackgroundExecutor> field__executor;
  private Binding<RenditionUtils> field__renditionUtils;
  private Binding<SettingsService> field__settingsService;
  private Binding<OperationManager> field__operationManager;

  public LibraryViewModel$$InjectAdapter()
  {
    // The third argument true marks the binding as a singleton, matching @Singleton on the class.
    // The two keys let the class be requested as a provided instance or only for member injection.
    super("com.prilano.marketing.library.model.LibraryViewModel", "members/com.prilano.marketing.library.model.LibraryViewModel", true, com.prilano.marketing.library.model.LibraryViewModel.class);
  }

  @Override
  public void attach(Linker linker)
  {
    // Passing LibraryViewModel.class tells the linker which type is asking for the binding.
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", com.prilano.marketing.library.model.LibraryViewModel.class);
    parameter_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", com.prilano.marketing.library.model.LibraryViewModel.class);
    // Same key as the constructor argument above, so the field and the parameter resolve to the
    // same LibraryModel binding.
    field__libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", com.prilano.marketing.library.model.LibraryViewModel.class);
    field__executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", com.prilano.marketing.library.model.LibraryViewModel.class);
    field__renditionUtils = (Binding<RenditionUtils>) linker.requestBinding("com.prilano.marketing.utils.RenditionUtils", com.prilano.marketing.library.model.LibraryViewModel.class);
    field__settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", com.prilano.marketing.library.model.LibraryViewModel.class);
    field__operationManager = (Binding<OperationManager>) linker.requestBinding("com.prilano.marketing.library.operation.OperationManager", com.prilano.marketing.library.model.LibraryViewModel.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // Constructor-argument bindings go into getBindings and field bindings into
    // injectMembersBindings, so the linker readies both sets before they are used.
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_libraryModel);
    injectMembersBindings.add(field__libraryModel);
    injectMembersBindings.add(field__executor);
    injectMembersBindings.add(field__renditionUtils);
    injectMembersBindings.add(field__settingsService);
    injectMembersBindings.add(field__operationManager);
  }

  @Override
  public com.prilano.marketing.library.model.LibraryViewModel get()
  {
    // The constructor runs first with its two provided arguments, and only then are the fields
    // assigned. The constructor also injects itself through the application graph, so these fields
    // end up set twice.
    com.prilano.marketing.library.model.LibraryViewModel result = new com.prilano.marketing.library.model.LibraryViewModel(parameter_signalFactory.get(), parameter_libraryModel.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(com.prilano.marketing.library.model.LibraryViewModel object)
  {
    // Direct assignment works because the target fields are package-private and this class is in
    // the same package.
    object._libraryModel = field__libraryModel.get();
    object._executor = field__executor.get();
    object._renditionUtils = field__renditionUtils.get();
    object._settingsService = field__settingsService.get();
    object._operationManager = field__operationManager.get();
  }
}
