/*
 * Supplies MediaPlaybackManager instances to Dagger 1 and fills their two injected fields. attach
 * must run before get or injectMembers, because it resolves the ActivityLifecycleService and
 * MediaUtils bindings that those calls read. getDependencies reports both as member-injection
 * dependencies, since the no-argument constructor needs none.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements MembersInjector<MediaPlaybackManager>, Provider<MediaPlaybackManager> {
  private Binding<ActivityLifecycleService> _activityLifecycleService;
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // The arguments are the provide key, the members key, the singleton flag (true) and the class
    // that requires the binding.
    super("com.prilano.marketing.content.MediaPlaybackManager", "members/com.prilano.marketing.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prilano.marketing.utils.ActivityLifecycleService", MediaPlaybackManager.class);
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.prilano.marketing.utils.MediaUtils", MediaPlaybackManager.class);
  }

  /**
   * Used internally to obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_activityLifecycleService);
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public MediaPlaybackManager get() {
    MediaPlaybackManager result = new MediaPlaybackManager();
    // The constructor may already have injected these fields through the application graph when an
    // application exists, and this assigns them again from the attached bindings.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._activityLifecycleService = _activityLifecycleService.get();
    object._mediaUtils = _mediaUtils.get();
  }
}
