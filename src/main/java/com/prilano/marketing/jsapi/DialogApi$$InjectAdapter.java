/*
 * Dagger binding for DialogApi: attach looks up the bindings it needs from the linker, get builds
 * the object through its constructor with the resolved ExternalIntentHandler and then applies
 * JsApiService member injection, and getDependencies reports both so the graph can be checked.
 * attach must run before get or injectMembers, because both read fields that only attach sets.
 */
package com.prilano.marketing.jsapi;

import com.prilano.marketing.utils.ExternalIntentHandler;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DialogApi$$InjectAdapter extends Binding<DialogApi> implements MembersInjector<DialogApi>, Provider<DialogApi> {
  private Binding<ExternalIntentHandler> externalIntentHandler;
  private Binding<JsApiService> supertype;

  public DialogApi$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton on DialogApi.
    super("com.prilano.marketing.jsapi.DialogApi", "members/com.prilano.marketing.jsapi.DialogApi", true, DialogApi.class);
  }

  @Override
  public void attach(Linker linker) {
    externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", DialogApi.class);
    supertype = (Binding<JsApiService>) linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", DialogApi.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(externalIntentHandler);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DialogApi get() {
    // Constructor injection comes first; member injection of the inherited fields then runs on the
    // finished instance.
    DialogApi result = new DialogApi(externalIntentHandler.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DialogApi object) {
    supertype.injectMembers(object);
  }

}
