/*
 * Dagger member-injection binding that supplies the one field of ParallelActionTask, its
 * BackgroundExecutor. Attach resolves the binding, getDependencies lists it as a member
 * dependency, and injectMembers assigns it.
 */
package com.prilano.marketing.content.overlays.binding;

import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for injecting {@link OverlayActionTasks.ParallelActionTask}.
 */
public final class OverlayActionTasks$ParallelActionTask$$InjectAdapter extends Binding<OverlayActionTasks.ParallelActionTask>
                                                                         implements MembersInjector<OverlayActionTasks.ParallelActionTask> {
  private Binding<BackgroundExecutor> _backgroundExecutor;

  public OverlayActionTasks$ParallelActionTask$$InjectAdapter() {
    super(null, "members/com.prilano.marketing.content.overlays.binding.OverlayActionTasks$ParallelActionTask", NOT_SINGLETON, OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  public void attach(Linker linker) {
    // This must happen before injectMembers, which would otherwise call get on a null binding.
    _backgroundExecutor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", OverlayActionTasks.ParallelActionTask.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_backgroundExecutor);
  }

  @Override
  public void injectMembers(OverlayActionTasks.ParallelActionTask object) {
    // runActions submits each child to this executor, so the task's constructor injects before
    // anything can run.
    object._backgroundExecutor = _backgroundExecutor.get();
  }
}
