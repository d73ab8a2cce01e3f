/*
 * Wires LoadPreview's injected fields for Dagger. attach looks up one binding per dependency by
 * its key string, and getDependencies reports those bindings to the graph. injectMembers copies
 * their values into a LoadPreview, then passes the same object to the Operation members binding so
 * the inherited fields are filled too. The binding fields stay null until attach runs, so attach
 * must come before injectMembers.
 */
package com.prilano.marketing.library.operation;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.library.model.LibraryModel;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * Generated adapter to inject members of a {@link LoadPreview}.
 */
public final class LoadPreview$$InjectAdapter extends Binding<LoadPreview>
    implements MembersInjector<LoadPreview> {
  private Binding<ImageLoader> _imageloader;
  private Binding<DistributionService> _distributionService;
  private Binding<LibraryModel> _libraryModel;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<Operation> supertype;

  public LoadPreview$$InjectAdapter() {
    // The provide key is null, so this binding only injects members of a LoadPreview that already
    // exists and never constructs one.
    super(null, "members/com.prilano.marketing.library.operation.LoadPreview", false, LoadPreview.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _imageloader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", LoadPreview.class);
    _distributionService = (Binding<DistributionService>) linker.requestBinding("com.prilano.marketing.distribution.DistributionService", LoadPreview.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", LoadPreview.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", LoadPreview.class);
    // This is requested by Operation's members key rather than a type key, so Operation's own
    // adapter injects the superclass fields.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", LoadPreview.class, false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectMembersBindings, Set<Binding<?>> injectTypeBindings) {
    injectTypeBindings.add(_imageloader);
    injectTypeBindings.add(_distributionService);
    injectTypeBindings.add(_libraryModel);
    injectTypeBindings.add(_folioViewUtils);
    injectTypeBindings.add(supertype);
  }

  @Override
  public void injectMembers(LoadPreview object) {
    // This replaces the ImageLoader that the LoadPreview constructor took from
    // ImageLoader.getInstance() with the graph's binding.
    object._imageloader = _imageloader.get();
    object._distributionService = _distributionService.get();
    object._libraryModel = _libraryModel.get();
    object._folioViewUtils = _folioViewUtils.get();
    // This runs after the four subclass fields are set, and fills _operationManager,
    // _signalFactory and _executor.
    supertype.injectMembers(object);
  }

}
