/*
 * Supplies field injection for EntitlementBannerView. attach looks up the WebViewUtils binding
 * through the linker, getDependencies reports it as a members dependency, and injectMembers copies
 * its current instance into the view's field. It has a null provide key and no get method, so it
 * only fills fields of a view created elsewhere.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class EntitlementBannerView$$InjectAdapter extends Binding<EntitlementBannerView> implements MembersInjector<EntitlementBannerView> {
  private Binding<WebViewUtils> _webViewUtils;

  public EntitlementBannerView$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.library.EntitlementBannerView", NOT_SINGLETON, EntitlementBannerView.class);
  }

  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.prilano.marketing.web.WebViewUtils", EntitlementBannerView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
  }

  @Override
  public void injectMembers(EntitlementBannerView object) {
    object._webViewUtils = _webViewUtils.get();
  }
}
