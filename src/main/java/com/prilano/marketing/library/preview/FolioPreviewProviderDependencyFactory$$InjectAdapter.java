/*
 * Builds the FolioPreviewProviderDependencyFactory singleton in two steps. Six dependencies are
 * passed to its constructor, and then _helper is set as an injected field. attach resolves all
 * seven bindings by class name. getDependencies puts the six constructor bindings in getBindings
 * and the field binding in injectMembersBindings, so the graph links each kind correctly. get
 * calls the constructor and then injectMembers. Until injectMembers runs, _helper on the new
 * object is still null.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.persistence.ApplicationOpenHelper;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioPreviewProviderDependencyFactory$$InjectAdapter extends Binding<FolioPreviewProviderDependencyFactory> implements MembersInjector<FolioPreviewProviderDependencyFactory>, Provider<FolioPreviewProviderDependencyFactory> {
  private Binding<SignalFactory> parameter_signalFactory;
  private Binding<BackgroundExecutor> parameter_executor;
  private Binding<FileUtils> parameter_fileUtils;
  private Binding<BitmapFactory> parameter_bitmapFactory;
  private Binding<StreamFactory> parameter_streamFactory;
  private Binding<DistributionService> parameter_distributionService;
  /**
   * This binding is for a field, not a constructor parameter. It is only read in injectMembers and
   * is never passed to the constructor.
   */
  private Binding<ApplicationOpenHelper> field__helper;

  public FolioPreviewProviderDependencyFactory$$InjectAdapter() {
    super("com.prilano.marketing.library.preview.FolioPreviewProviderDependencyFactory", "members/com.prilano.marketing.library.preview.FolioPreviewProviderDependencyFactory", true, FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    parameter_signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", FolioPreviewProviderDependencyFactory.class);
    parameter_fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", FolioPreviewProviderDependencyFactory.class);
    parameter_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.prilano.marketing.utils.factories.StreamFactory", FolioPreviewProviderDependencyFactory.class);
    parameter_distributionService = (Binding<DistributionService>) linker.requestBinding("com.prilano.marketing.distribution.DistributionService", FolioPreviewProviderDependencyFactory.class);
    field__helper = (Binding<ApplicationOpenHelper>) linker.requestBinding("com.prilano.marketing.persistence.ApplicationOpenHelper", FolioPreviewProviderDependencyFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(parameter_signalFactory);
    getBindings.add(parameter_executor);
    getBindings.add(parameter_fileUtils);
    getBindings.add(parameter_bitmapFactory);
    getBindings.add(parameter_streamFactory);
    getBindings.add(parameter_distributionService);
    // The helper is reported as a members-injection dependency because it fills the field after
    // construction, not a constructor argument.
    injectMembersBindings.add(field__helper);
  }

  @Override
  public FolioPreviewProviderDependencyFactory get() {
    FolioPreviewProviderDependencyFactory result = new FolioPreviewProviderDependencyFactory(parameter_signalFactory.get(), parameter_executor.get(), parameter_fileUtils.get(), parameter_bitmapFactory.get(), parameter_streamFactory.get(), parameter_distributionService.get());
    // Construction and field injection are done together here, so get never returns an instance
    // with an unset _helper. A caller that used the constructor alone would find _helper null.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FolioPreviewProviderDependencyFactory object) {
    // Replaces whatever _helper holds with the instance resolved from the graph.
    object._helper = field__helper.get();
  }

}
