package com.prilano.marketing.utils;

import com.prilano.marketing.net.HttpUrlConnectionFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Inject}-annotated types and members.
 *
 * This class is created automatically by the Dagger annotation
 * processor. Changes made to it will not be preserved between
 * compilations.
 *
 * To enable code to be optimized (with ProGuard), please do not directly reflect 
 * on types from the Dagger library. This manifest eliminates that need.
 */
public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {

  private Binding<HttpUrlConnectionFactory> _httpFactory;
  
  public HttpUtils$$InjectAdapter() {
    // The first key names the type, the second its members; true makes the binding a singleton.
    super("com.prilano.marketing.utils.HttpUtils", "members/com.prilano.marketing.utils.HttpUtils", true, HttpUtils.class);
  }
  
  @Override
  public void attach(Linker linker) {
    // Resolves HttpUrlConnectionFactory at link time. The key must match the type's full name.
    _httpFactory = (Binding<HttpUrlConnectionFactory>) linker.requestBinding("com.prilano.marketing.net.HttpUrlConnectionFactory", HttpUtils.class);
  }
  
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpFactory);
  }
  
  @Override
  public HttpUtils get() {
    // The constructor does nothing, so _httpFactory is null until injectMembers assigns it.
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }
  
  @Override
  public void injectMembers(HttpUtils object) {
    object._httpFactory = _httpFactory.get();
  }

}
