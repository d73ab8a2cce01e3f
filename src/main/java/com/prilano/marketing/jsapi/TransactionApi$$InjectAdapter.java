/*
 * Binds TransactionApi into a Dagger object graph. attach resolves bindings for the five injected
 * collaborators and for JsApiService's members, and getDependencies reports all six as
 * member-injection dependencies. get builds the object with the no-argument constructor and then
 * calls injectMembers, which fills the fields and lets the superclass binding fill inherited ones.
 * attach has to run before get or injectMembers, because the binding fields stay null until it
 * does.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.operation.OperationFactory;
import com.prilano.marketing.library.operation.OperationManager;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class TransactionApi$$InjectAdapter extends Binding<TransactionApi> implements MembersInjector<TransactionApi>, Provider<TransactionApi> {
  private Binding<OperationFactory> _libraryOperationFactory;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<OperationManager> _operationManager;
  private Binding<BackgroundExecutor> _executor;
  private Binding<JsApiService> supertype;

  public TransactionApi$$InjectAdapter() {
    // The first key provides the instance, the second key injects members only, and true makes the
    // binding a singleton, matching @Singleton on TransactionApi.
    super("com.prilano.marketing.jsapi.TransactionApi", "members/com.prilano.marketing.jsapi.TransactionApi", true, TransactionApi.class);
  }

  @Override
  public void attach(Linker linker) {
    _libraryOperationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prilano.marketing.library.operation.OperationFactory", TransactionApi.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", TransactionApi.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", TransactionApi.class);
    _operationManager = (Binding<OperationManager>) linker.requestBinding("com.prilano.marketing.library.operation.OperationManager", TransactionApi.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", TransactionApi.class);
    // The members key asks only for field injection into JsApiService, so inherited fields are
    // filled without creating a separate parent instance.
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", TransactionApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_libraryOperationFactory);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_operationManager);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(supertype);
  }

  @Override
  public TransactionApi get() {
    TransactionApi result = new TransactionApi();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(TransactionApi object) {
    // Assigning directly only works because the target fields are package-private in the same
    // package.
    object._libraryOperationFactory = _libraryOperationFactory.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._operationManager = _operationManager.get();
    object._executor = _executor.get();
    // The subclass fields are set first, then the superclass binding injects the fields that
    // TransactionApi inherits.
    supertype.injectMembers(object);
  }
}
