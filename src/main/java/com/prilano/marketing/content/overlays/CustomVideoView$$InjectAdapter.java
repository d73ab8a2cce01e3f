package com.prilano.marketing.content.overlays;

import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated Dagger injector.
 */
public final class CustomVideoView$$InjectAdapter
  extends Binding<CustomVideoView>
  implements MembersInjector<CustomVideoView> {
  private Binding<SignalFactory> _signalFactory;
  private Binding<MediaUtils> _mediaUtils;

  /**
   * The key starts with "members/", so this binding only injects fields; the view builds itself
   * through its own constructor.
   */
  public CustomVideoView$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.content.overlays.CustomVideoView", false, CustomVideoView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Both dependencies are resolved here. injectMembers calls get() on them, so linking has to
    // happen before injection.
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", CustomVideoView.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.prilano.marketing.utils.MediaUtils", CustomVideoView.class);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_mediaUtils);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger only injects the declared fields of {@code object}'s class,
   * not including those declared by super classes. Class hierarchies should
   * use the {@link MembersInjector} instances of their supertypes to ensure
   * that fields from all classes are injected.
   */
  @Override
  public void injectMembers(CustomVideoView object) {
    // Assigned directly, so both fields must stay non-private. The view's constructor reads them
    // right after injecting.
    object._signalFactory = _signalFactory.get();
    object._mediaUtils = _mediaUtils.get();
  }

}
