package com.prilano.marketing.content;

import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.prilano.marketing.content.RendererFactory}'s members.
 * This binding injects dependencies into the {@code com.prilano.marketing.content.RendererFactory}'s public,
 * and all fields annotated with {@code Inject}.
 */
public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory>
    implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BackgroundExecutor> executorBinding;
  private Binding<PdfManager> pdfManagerBinding;
  private Binding<FolioViewUtils> folioViewUtilsBinding;
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<FileUtils> fileUtilsBinding;

  public RendererFactory$$InjectAdapter() {
    // The true flag matches RendererFactory's @Singleton annotation.
    super("com.prilano.marketing.content.RendererFactory", "members/com.prilano.marketing.content.RendererFactory", true, RendererFactory.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name. Renaming or moving a dependency class
    // means changing these strings too.
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", RendererFactory.class);
    pdfManagerBinding = (Binding<PdfManager>) linker.requestBinding("com.prilano.marketing.pdf.PdfManager", RendererFactory.class);
    folioViewUtilsBinding = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", RendererFactory.class);
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", RendererFactory.class);
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", RendererFactory.class);
    fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", RendererFactory.class);
  }

  /**
   * Used internally to get a complete list of the unlinked
   * dependencies of this object.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The executor is needed to construct the object, while the rest are needed only for member
    // injection. The two sets must stay split this way.
    getBindings.add(executorBinding);
    injectMembersBindings.add(pdfManagerBinding);
    injectMembersBindings.add(folioViewUtilsBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
  }

  /**
   * Used internally to inject dependencies into method, constructor and
   * field injections as well as the members injections of the
   * {@code RendererFactory}
   * instance.
   */
  @Override
  public void injectMembers(RendererFactory object) {
    // These assignments depend on RendererFactory's fields staying package-private and non-final.
    // Making them private or final breaks this class.
    object._pdfManager = pdfManagerBinding.get();
    object._folioViewUtils = folioViewUtilsBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
  }

  /**
   * Used internally to acquire instances of
   * a {@code com.prilano.marketing.content.RendererFactory}.
   * This creates the instance and performs method, constructor
   * and field injection.
   */
  @Override
  public RendererFactory get() {
    // The fields are still null while the constructor runs, so RendererFactory's constructor may
    // use only the executor.
    RendererFactory result = new RendererFactory(executorBinding.get());
    injectMembers(result);
    return result;
  }
}
