package com.prilano.marketing.content.overlays.web;

import com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory;
import com.prilano.marketing.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Dagger members injection adapter for {@link WebOverlayView}.
 */
public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter() {
    // No provide key and not a singleton: this binding only injects members into an existing
    // instance and never constructs one.
    super(null, "members/com.prilano.marketing.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class);
    // The superclass members binding is requested without requiring injectable fields, so a
    // superclass with none still links.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.prilano.marketing.webview.DpsAbstractWebView", WebOverlayView.class, false, true);
  }

  /**
   * Adds the dependencies of this binding to {@code injectMembersBindings}.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go into the members-injection set because neither is needed to construct the object,
    // only to fill it.
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(WebOverlayView object) {
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    // The subclass field is set first, then the superclass members are injected into the same
    // instance.
    supertype.injectMembers(object);
  }
}
