/*
 * Fills the injected fields of HtmlAssetView through Dagger bindings. attach looks up bindings for
 * the content lifecycle delegate factory, NetworkUtils and ThreadUtils, and requests the members
 * binding of DpsAbstractWebView as the supertype. getDependencies reports all four as
 * members-injection dependencies. injectMembers sets the three fields and then passes the same
 * object to the supertype injector, so the inherited fields are filled too. attach must run before
 * injectMembers, because every binding field is null until then.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;
import com.prilano.marketing.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Members injector for {@link HtmlAssetView}; also injects the members of its supertype.
 */
public final class HtmlAssetView$$InjectAdapter extends Binding<HtmlAssetView> implements MembersInjector<HtmlAssetView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<NetworkUtils> _networkUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<DpsAbstractWebView> supertype;

  public HtmlAssetView$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.content.HtmlAssetView", false, HtmlAssetView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory", HtmlAssetView.class);
    _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", HtmlAssetView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", HtmlAssetView.class);
    // Requested by its members key so that only the supertype's fields are injected; the two flags
    // are passed as shown to the linker.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.prilano.marketing.webview.DpsAbstractWebView", HtmlAssetView.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_threadUtils);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(HtmlAssetView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    object._networkUtils = _networkUtils.get();
    object._threadUtils = _threadUtils.get();
    // The supertype's fields are filled after this class's own three fields.
    supertype.injectMembers(object);
  }
}
