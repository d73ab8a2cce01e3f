/*
 * Injects the five @Inject fields of an already constructed VideoOverlayView through Dagger's
 * binding graph. The linker first calls attach to look up a binding for each dependency by its
 * fully qualified type name. getDependencies then reports those bindings so the graph can be
 * checked, and injectMembers assigns each field from its binding's get(). The view is never
 * created here: it builds itself and passes itself in for field injection.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding to inject VideoOverlayViews with their dependencies.
 */
public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView>
  implements MembersInjector<VideoOverlayView>
{
  /**
   * One binding per injected field of the view; all stay null until attach runs, so injectMembers
   * must not be called before it.
   */
  private Binding<FolioViewGestureDetector> _gestureDetector;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<ThreadUtils> _threadUtils;

  public VideoOverlayView$$InjectAdapter()
  {
    // The null provide key with only a members key makes this a members-only binding, and false
    // marks it as not a singleton.
    super(null, "members/com.prilano.marketing.content.overlays.VideoOverlayView", false, VideoOverlayView.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker)
  {
    _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.prilano.marketing.folioview.gesture.FolioViewGestureDetector", VideoOverlayView.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", VideoOverlayView.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", VideoOverlayView.class);
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prilano.marketing.content.MediaPlaybackManager", VideoOverlayView.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", VideoOverlayView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    // All five go into the members-injection set and none into the get set, because this binding
    // only fills fields and never builds an instance.
    injectMembersBindings.add(_gestureDetector);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_mediaManager);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(VideoOverlayView object)
  {
    object._gestureDetector = _gestureDetector.get();
    object._folioViewModel = _folioViewModel.get();
    object._executor = _executor.get();
    object._mediaManager = _mediaManager.get();
    object._threadUtils = _threadUtils.get();
  }
}
