package com.prilano.marketing.jsapi;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binding<AuthenticationApi>} used to inject instances of the {@code AuthenticationApi} type.
 */
public final class AuthenticationApi$$InjectAdapter extends Binding<AuthenticationApi> implements dagger.MembersInjector<com.prilano.marketing.jsapi.AuthenticationApi>, javax.inject.Provider<com.prilano.marketing.jsapi.AuthenticationApi> {
  private Binding<com.prilano.marketing.auth.AuthenticationProvider> authenticationProvider;
  private Binding<com.prilano.marketing.jsapi.JsApiService> supertype;

  public AuthenticationApi$$InjectAdapter() {
    // The third argument flags the binding as a singleton, in line with @Singleton on
    // AuthenticationApi.
    super("com.prilano.marketing.jsapi.AuthenticationApi", "members/com.prilano.marketing.jsapi.AuthenticationApi", true, com.prilano.marketing.jsapi.AuthenticationApi.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    authenticationProvider = (Binding<com.prilano.marketing.auth.AuthenticationProvider>)linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", com.prilano.marketing.jsapi.AuthenticationApi.class);
    // Members of the JsApiService superclass are injected through this binding. It is not required
    // to have injections and is looked up as a library binding.
    supertype = (Binding<com.prilano.marketing.jsapi.JsApiService>)linker.requestBinding("members/com.prilano.marketing.jsapi.JsApiService", com.prilano.marketing.jsapi.AuthenticationApi.class, false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // AuthenticationProvider feeds the constructor, while the superclass binding only injects
    // members, so each goes into its own dependency set.
    getBindings.add(authenticationProvider);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully-injected instance.
   */
  @Override
  public com.prilano.marketing.jsapi.AuthenticationApi get() {
    // The provider is passed to the constructor first, and superclass fields are injected only
    // afterwards. The constructor must not depend on those fields.
    com.prilano.marketing.jsapi.AuthenticationApi result = new com.prilano.marketing.jsapi.AuthenticationApi(authenticationProvider.get());
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Used internally by other {@link Binding}s.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void injectMembers(com.prilano.marketing.jsapi.AuthenticationApi object) {
    // All member injection comes from JsApiService, because AuthenticationApi has no injected
    // fields of its own.
    supertype.injectMembers(object);
  }
}
