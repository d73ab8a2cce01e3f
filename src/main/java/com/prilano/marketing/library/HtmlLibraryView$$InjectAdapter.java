/*
 * Fills the two injected fields of HtmlLibraryView. attach requests bindings for WebViewUtils and
 * ExternalIntentHandler, getDependencies reports both as members dependencies, and injectMembers
 * copies their current instances into the view. Because of the null provide key and the
 * NOT_SINGLETON flag, it never constructs a view itself; it only injects one created elsewhere.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.web.WebViewUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class HtmlLibraryView$$InjectAdapter extends Binding<HtmlLibraryView> implements MembersInjector<HtmlLibraryView> {
  private Binding<WebViewUtils> _webViewUtils;
  private Binding<ExternalIntentHandler> _externalIntentHandler;

  public HtmlLibraryView$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.library.HtmlLibraryView", NOT_SINGLETON, HtmlLibraryView.class);
  }

  @Override
  public void attach(Linker linker) {
    _webViewUtils = (Binding<WebViewUtils>)linker.requestBinding("com.prilano.marketing.web.WebViewUtils", HtmlLibraryView.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", HtmlLibraryView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_webViewUtils);
    injectMembersBindings.add(_externalIntentHandler);
  }

  @Override
  public void injectMembers(HtmlLibraryView object) {
    object._webViewUtils = _webViewUtils.get();
    object._externalIntentHandler = _externalIntentHandler.get();
  }
}
