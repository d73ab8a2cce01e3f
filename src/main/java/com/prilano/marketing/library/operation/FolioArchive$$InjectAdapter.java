/*
 * Connects a FolioArchive to Dagger's binding graph. attach asks the Linker for one binding per
 * injected field, plus the members binding of the Operation superclass. getDependencies reports
 * those bindings so the graph can be validated. get builds a new instance and fills it through
 * injectMembers. attach has to run before get or injectMembers, because until then every binding
 * field is null.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class FolioArchive$$InjectAdapter extends Binding<FolioArchive> implements MembersInjector<FolioArchive>, Provider<FolioArchive> {
  private Binding<FileUtils> _fileUtils;
  private Binding<SettingsService> _settingsService;
  private Binding<AuthenticationProvider> _authenticationProvider;
  private Binding<LibraryModel> _libraryModel;
  private Binding<BackgroundExecutor> _executor;
  private Binding<DownloadManager> _downloadManager;
  private Binding<MediaPlaybackManager> _mediaPlaybackManager;
  /**
   * A members-only binding for Operation, so the fields that the superclass declares for injection
   * are filled as well.
   */
  private Binding<Operation> supertype;

  public FolioArchive$$InjectAdapter() {
    // The first key is used to provide instances and the second to inject members. false marks the
    // binding as non-singleton, so each get call returns a new FolioArchive.
    super("com.prilano.marketing.library.operation.FolioArchive", "members/com.prilano.marketing.library.operation.FolioArchive", false, FolioArchive.class);
  }

  @Override public void attach(Linker linker) {
    _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", FolioArchive.class);
    _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", FolioArchive.class);
    _authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", FolioArchive.class);
    _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", FolioArchive.class);
    _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", FolioArchive.class);
    _downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.prilano.marketing.library.operation.DownloadManager", FolioArchive.class);
    _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.prilano.marketing.content.MediaPlaybackManager", FolioArchive.class);
    // The false argument lets Operation have no injectable members without the request failing.
    supertype = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", FolioArchive.class, false, true);
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All bindings go into the members set and none into the get set, because the instance comes
    // from its own no-argument constructor and only its fields need resolved values.
    injectMembersBindings.add(_fileUtils);
    injectMembersBindings.add(_settingsService);
    injectMembersBindings.add(_authenticationProvider);
    injectMembersBindings.add(_libraryModel);
    injectMembersBindings.add(_executor);
    injectMembersBindings.add(_downloadManager);
    injectMembersBindings.add(_mediaPlaybackManager);
    injectMembersBindings.add(supertype);
  }

  @Override public FolioArchive get() {
    // The protected constructor can be called here because the adapter is in the same package.
    FolioArchive result = new FolioArchive();
    injectMembers(result);
    return result;
  }

  @Override public void injectMembers(FolioArchive object) {
    object._fileUtils = _fileUtils.get();
    object._settingsService = _settingsService.get();
    object._authenticationProvider = _authenticationProvider.get();
    object._libraryModel = _libraryModel.get();
    object._executor = _executor.get();
    object._downloadManager = _downloadManager.get();
    object._mediaPlaybackManager = _mediaPlaybackManager.get();
    // Superclass members are injected last, after all of FolioArchive's own fields are set.
    supertype.injectMembers(object);
  }

}
