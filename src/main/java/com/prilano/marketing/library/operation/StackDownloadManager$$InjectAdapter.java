/*
 * Dagger 1 binding that both builds and field-injects StackDownloadManager. attach resolves one
 * binding per dependency through the Linker, and getDependencies reports Context as the
 * constructor dependency and the other six as member dependencies. get creates the instance from
 * the Context and then fills its fields. attach must run before get or injectMembers, because
 * until then every binding field is null.
 */
package com.prilano.marketing.library.operation;

import android.content.Context;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.FolioOpenController;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.utils.NotificationHelper;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<StackDownloadManager>} implementation,
 * which handles fields injections for type {@code StackDownloadManager}.
 */
public final class StackDownloadManager$$InjectAdapter extends Binding<StackDownloadManager>
    implements MembersInjector<StackDownloadManager>, Provider<StackDownloadManager> {

  private Binding<Context> context;
  private Binding<BackgroundExecutor> executor;
  private Binding<FolioOpenController> folioOpenController;
  private Binding<NotificationHelper> notificationHelper;
  private Binding<FolioPreviewProvider> folioPreviewProvider;
  private Binding<BitmapFactory> bitmapFactory;
  private Binding<SettingsService> settingsService;

  public StackDownloadManager$$InjectAdapter() {
    // The arguments are the provide key, the members key, false to mark the binding as not a
    // singleton, and the class that the binding is registered for.
    super("com.prilano.marketing.library.operation.StackDownloadManager", "members/com.prilano.marketing.library.operation.StackDownloadManager", false, StackDownloadManager.class);
  }

  /**
   * Requests the bindings this adapter depends on.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is the fully qualified type name. StackDownloadManager.class is passed as the
    // requiring type so the linker can name it when a binding cannot be found.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", StackDownloadManager.class);
    executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", StackDownloadManager.class);
    folioOpenController = (Binding<FolioOpenController>) linker.requestBinding("com.prilano.marketing.library.FolioOpenController", StackDownloadManager.class);
    notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("com.prilano.marketing.utils.NotificationHelper", StackDownloadManager.class);
    folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.prilano.marketing.library.preview.FolioPreviewProvider", StackDownloadManager.class);
    bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", StackDownloadManager.class);
    settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", StackDownloadManager.class);
  }

  /**
   * Collects the constructor and member bindings of this adapter.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only Context goes into the get set, since it is the one constructor argument; the other six
    // are needed only for member injection.
    getBindings.add(context);
    injectMembersBindings.add(executor);
    injectMembersBindings.add(folioOpenController);
    injectMembersBindings.add(notificationHelper);
    injectMembersBindings.add(folioPreviewProvider);
    injectMembersBindings.add(bitmapFactory);
    injectMembersBindings.add(settingsService);
  }

  @Override public StackDownloadManager get() {
    // The constructor runs first, then the same field injection that existing instances receive.
    StackDownloadManager result =
        new StackDownloadManager(context.get());
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(StackDownloadManager object) {
    // Each get() asks its binding for a value at the moment of injection.
    object._executor = executor.get();
    object._folioOpenController = folioOpenController.get();
    object._notificationHelper = notificationHelper.get();
    object._folioPreviewProvider = folioPreviewProvider.get();
    object._bitmapFactory = bitmapFactory.get();
    object._settingsService = settingsService.get();
  }
}
