/*
 * Gives Dagger a members-only binding for AssetView, one that fills its fields but cannot build an
 * AssetView. attach looks up the four bindings by key. getDependencies reports them as member
 * dependencies. injectMembers copies each binding's value into the matching package-visible field
 * of the given AssetView. attach must run before the other two methods, because until then the
 * four binding fields are null.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.utils.BitmapUtils;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members of classes.
 */
public final class AssetView$$InjectAdapter extends Binding<AssetView>
    implements MembersInjector<AssetView> {
  private Binding<ThreadUtils> _threadUtils;
  private Binding<MemoryManager> _memoryManager;
  private Binding<BitmapUtils> _bitmapUtils;
  private Binding<FolioViewModel> _folioViewModel;

  public AssetView$$InjectAdapter() {
    // A null provide key means this binding cannot construct AssetView instances, and false marks
    // it as not a singleton.
    super(null, "members/com.prilano.marketing.content.AssetView", 
        false, AssetView.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each request names AssetView.class as the type that needs the binding.
    _threadUtils = (Binding<ThreadUtils>) linker.requestBinding(
        "com.prilano.marketing.utils.concurrent.ThreadUtils", AssetView.class);
    _memoryManager = (Binding<MemoryManager>) linker.requestBinding(
        "com.prilano.marketing.content.MemoryManager", AssetView.class);
    _bitmapUtils = (Binding<BitmapUtils>) linker.requestBinding(
        "com.prilano.marketing.utils.BitmapUtils", AssetView.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding(
        "com.prilano.marketing.folioview.model.FolioViewModel", AssetView.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> injectable,
      Set<Binding<?>> injectedMembers) {
    // All four go into injectedMembers and none into injectable, because this binding only fills
    // fields.
    injectedMembers.add(_threadUtils);
    injectedMembers.add(_memoryManager);
    injectedMembers.add(_bitmapUtils);
    injectedMembers.add(_folioViewModel);
  }

  @Override
  public void injectMembers(AssetView object) {
    object._threadUtils = _threadUtils.get();
    object._memoryManager = _memoryManager.get();
    object._bitmapUtils = _bitmapUtils.get();
    object._folioViewModel = _folioViewModel.get();
  }
}
