/*
 * Supplies MemoryManager instances to Dagger 1. The SignalFactory binding feeds the constructor,
 * while DeviceUtils and ThreadUtils are field dependencies filled by injectMembers. attach must
 * run first so that get and injectMembers have bindings to read.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MemoryManager$$InjectAdapter extends Binding<MemoryManager> implements MembersInjector<MemoryManager>, Provider<MemoryManager> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<ThreadUtils> _threadUtils;
  private Binding<SignalFactory> signalFactory;

  public MemoryManager$$InjectAdapter() {
    // The true flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.prilano.marketing.content.MemoryManager", "members/com.prilano.marketing.content.MemoryManager", true, MemoryManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", MemoryManager.class);
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", MemoryManager.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", MemoryManager.class);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go into getBindings, and fields set after construction go into
    // injectMembersBindings.
    getBindings.add(signalFactory);
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public MemoryManager get() {
    // MemoryManager's constructor injects itself through the application graph and reads
    // _deviceUtils while it is built, so the fields are already set before injectMembers assigns
    // them again.
    MemoryManager result = new MemoryManager(signalFactory.get());
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MemoryManager object) {
    object._deviceUtils = _deviceUtils.get();
    object._threadUtils = _threadUtils.get();
  }
}
