/*
 * Members-only Dagger binding for DpsWebViewGestureListener. Its provide key is null, so it cannot
 * build instances and only injects into existing ones, which the listener's constructor creates
 * from a DpsAbstractWebView. attach resolves the TrackerService binding and the superclass members
 * binding. injectMembers then sets the listener's own field before injecting the superclass
 * fields.
 */
package com.prilano.marketing.webview;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.folioview.gesture.OnGestureListener;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class DpsWebViewGestureListener$$InjectAdapter extends Binding<DpsWebViewGestureListener> implements MembersInjector<DpsWebViewGestureListener> {
  private Binding<TrackerService> _trackerService;
  private Binding<OnGestureListener.SimpleOnGestureListener> supertype;

  public DpsWebViewGestureListener$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.webview.DpsWebViewGestureListener", false, DpsWebViewGestureListener.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", DpsWebViewGestureListener.class);
    // The members/ key asks for the supertype's field injector rather than a provider of the
    // supertype.
    supertype = (Binding<OnGestureListener.SimpleOnGestureListener>) linker.requestBinding("members/com.prilano.marketing.folioview.gesture.OnGestureListener$SimpleOnGestureListener", DpsWebViewGestureListener.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(DpsWebViewGestureListener object) {
    object._trackerService = _trackerService.get();
    // Injecting the inherited fields is delegated to the supertype binding, so fields declared in
    // SimpleOnGestureListener are filled as well.
    supertype.injectMembers(object);
  }

}
