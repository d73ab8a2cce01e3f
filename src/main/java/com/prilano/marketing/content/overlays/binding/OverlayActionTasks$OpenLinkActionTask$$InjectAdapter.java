/*
 * Dagger member-injection binding for OpenLinkActionTask. Attach asks the Linker for the bindings
 * of the six collaborators by fully qualified type name, getDependencies reports them as member
 * dependencies, and injectMembers copies each binding's instance into the task's package-visible
 * fields. Attach has to run before injectMembers, because the Binding fields stay null until then.
 */
package com.prilano.marketing.content.overlays.binding;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@link Binding} for injecting {@link OverlayActionTasks.OpenLinkActionTask}.
 */
public final class OverlayActionTasks$OpenLinkActionTask$$InjectAdapter extends Binding<OverlayActionTasks.OpenLinkActionTask>
                                                                        implements MembersInjector<OverlayActionTasks.OpenLinkActionTask> {
  private Binding<NavigationController> _navigationController;
  private Binding<TrackerService> _trackerService;
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<FileUtils> _fileUtils;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<ThreadUtils> _threadUtils;

  public OverlayActionTasks$OpenLinkActionTask$$InjectAdapter() {
    // Only a members key is given and no provide key, so this binding fills the fields of an
    // existing task and never creates one.
    super(null, "members/com.prilano.marketing.content.overlays.binding.OverlayActionTasks$OpenLinkActionTask", NOT_SINGLETON, OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void attach(Linker linker) {
    // The second argument names the class that needs each binding, which the Linker can cite if a
    // binding cannot be found.
    _navigationController = (Binding<NavigationController>) linker.requestBinding("com.prilano.marketing.folioview.controller.NavigationController", OverlayActionTasks.OpenLinkActionTask.class);
    _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", OverlayActionTasks.OpenLinkActionTask.class);
    _externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", OverlayActionTasks.OpenLinkActionTask.class);
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", OverlayActionTasks.OpenLinkActionTask.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", OverlayActionTasks.OpenLinkActionTask.class);
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", OverlayActionTasks.OpenLinkActionTask.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because the task
    // receives fields and its constructor is not injected.
    injectMembersBindings.add(_navigationController);
    injectMembersBindings.add(_trackerService);
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_threadUtils);
  }

  @Override
  public void injectMembers(OverlayActionTasks.OpenLinkActionTask object) {
    // This runs through the application graph's inject call at the start of the task's
    // constructor. That is why _fileUtils and _folioViewModel are set before the constructor
    // resolves relative paths.
    object._navigationController = _navigationController.get();
    object._trackerService = _trackerService.get();
    object._externalIntentHandler = _externalIntentHandler.get();
    object._fileUtils = _fileUtils.get();
    object._folioViewModel = _folioViewModel.get();
    object._threadUtils = _threadUtils.get();
  }
}
