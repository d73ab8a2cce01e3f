package com.prilano.marketing.webview;

import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code Binder} of {@code JavascriptEventToViewerGesture}.
 * 
 * @generated 
 */
public final class JavascriptEventToViewerGesture$$InjectAdapter extends Binding<JavascriptEventToViewerGesture> implements MembersInjector<JavascriptEventToViewerGesture> {
  private Binding<FolioViewGestureDetector> _centralGestureDetector;

  public JavascriptEventToViewerGesture$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.webview.JavascriptEventToViewerGesture", false, JavascriptEventToViewerGesture.class);
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    _centralGestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.prilano.marketing.folioview.gesture.FolioViewGestureDetector", JavascriptEventToViewerGesture.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_centralGestureDetector);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(JavascriptEventToViewerGesture object) {
    object._centralGestureDetector = _centralGestureDetector.get();
  }

}
