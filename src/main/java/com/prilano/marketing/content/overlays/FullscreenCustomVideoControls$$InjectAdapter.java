package com.prilano.marketing.content.overlays;

import com.prilano.marketing.utils.DeviceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding from the generated Dagger injector.
 */
public final class FullscreenCustomVideoControls$$InjectAdapter
  extends Binding<FullscreenCustomVideoControls>
  implements MembersInjector<FullscreenCustomVideoControls> {
  private Binding<DeviceUtils> _deviceUtils;
  /**
   * This adapter only sets fields declared in FullscreenCustomVideoControls. Fields declared in
   * CustomVideoControls come through this binding.
   */
  private Binding<CustomVideoControls> _superBinding;

  public FullscreenCustomVideoControls$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.content.overlays.FullscreenCustomVideoControls", false, FullscreenCustomVideoControls.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", FullscreenCustomVideoControls.class);
    // Requested by its "members/" key, because only field injection of the superclass is needed,
    // not construction.
    _superBinding = (Binding<CustomVideoControls>)linker.requestBinding("members/com.prilano.marketing.content.overlays.CustomVideoControls", FullscreenCustomVideoControls.class, false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_superBinding);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * Dagger only injects the declared fields of {@code object}'s class,
   * not including those declared by super classes. Class hierarchies should
   * use the {@link MembersInjector} instances of their supertypes to ensure
   * that fields from all classes are injected.
   */
  @Override
  public void injectMembers(FullscreenCustomVideoControls object) {
    object._deviceUtils = _deviceUtils.get();
    // Without this call, the fields inherited from CustomVideoControls would not be injected.
    _superBinding.injectMembers(object);
  }

}
