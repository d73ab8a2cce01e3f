/*
 * Builds and fills `ContentFactory` objects for the Dagger 1 object graph. `attach` must run
 * first: it asks the linker for the seven dependency bindings and stores them in the fields.
 * `getDependencies` then reports those bindings to the graph. `get` creates an instance and passes
 * it to `injectMembers`, which copies one value from each binding into the matching field of the
 * instance.
 */
package com.prilano.marketing.content;

import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.pdf.PdfManager;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements Provider<ContentFactory>, MembersInjector<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<FolioViewUtils> _folioViewUtils;
  private Binding<BitmapFactory> _bitmapFactory;
  private Binding<PdfManager> _pdfManager;
  private Binding<FolioViewModel> _folioViewModel;
  private Binding<SignalFactory> _signalFactory;
  private Binding<ActivityLifecycleService> _activityLifecycleService;

  public ContentFactory$$InjectAdapter() {
    // The arguments are the provide key, the members-injection key, the singleton flag (true,
    // which matches `@Singleton` on the class) and the class that requires the binding.
    super("com.prilano.marketing.content.ContentFactory", "members/com.prilano.marketing.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each binding is looked up by the fully qualified type name, with `ContentFactory` as the
    // requester; the cast is unchecked, so the key string must name the same type as the field.
    _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.prilano.marketing.content.RendererFactory", ContentFactory.class);
    _folioViewUtils = (Binding<FolioViewUtils>) linker.requestBinding("com.prilano.marketing.folioview.controller.FolioViewUtils", ContentFactory.class);
    _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", ContentFactory.class);
    _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.prilano.marketing.pdf.PdfManager", ContentFactory.class);
    _folioViewModel = (Binding<FolioViewModel>) linker.requestBinding("com.prilano.marketing.folioview.model.FolioViewModel", ContentFactory.class);
    _signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.prilano.marketing.signal.SignalFactory", ContentFactory.class);
    _activityLifecycleService = (Binding<ActivityLifecycleService>) linker.requestBinding("com.prilano.marketing.utils.ActivityLifecycleService", ContentFactory.class);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven bindings go into the members-injection set and none into the get set, because
    // construction uses the no-argument constructor and everything arrives through fields.
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_folioViewUtils);
    injectMembersBindings.add(_bitmapFactory);
    injectMembersBindings.add(_pdfManager);
    injectMembersBindings.add(_folioViewModel);
    injectMembersBindings.add(_signalFactory);
    injectMembersBindings.add(_activityLifecycleService);
  }

  @Override
  public ContentFactory get() {
    // If `attach` has not run, the binding fields are still null and `injectMembers` fails with a
    // `NullPointerException`.
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // The target fields are package-private, so this adapter, being in the same package, can
    // assign them directly; the assignments follow the declaration order of the bindings.
    object._rendererFactory = _rendererFactory.get();
    object._folioViewUtils = _folioViewUtils.get();
    object._bitmapFactory = _bitmapFactory.get();
    object._pdfManager = _pdfManager.get();
    object._folioViewModel = _folioViewModel.get();
    object._signalFactory = _signalFactory.get();
    object._activityLifecycleService = _activityLifecycleService.get();
  }
}
