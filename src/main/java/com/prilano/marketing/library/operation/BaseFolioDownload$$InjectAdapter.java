/*
 * Injects the dependencies of BaseFolioDownload through Dagger's members-injection contract.
 * attach asks the linker for one binding per injected field and for the members binding of
 * Operation, keyed by class name. getDependencies reports all of them, so the graph can link and
 * check them before use. injectMembers copies an instance from each binding into the matching
 * field, then hands the same object to the Operation binding for the superclass's fields. attach
 * must run before injectMembers or getDependencies, because every binding field is null until
 * then.
 */
package com.prilano.marketing.library.operation;

import com.prilano.marketing.analytics.TrackerService;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.foliomodel.parser.FolioXmlReader;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.logging.LoggingService;
import com.prilano.marketing.utils.AlertUtils;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.NotificationHelper;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.StorageUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.factories.StreamFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing com.prilano.marketing.library.operation.BaseFolioDownload.
 * It both supplies bindings for the injected members and injects them.
 */
public final class BaseFolioDownload$$InjectAdapter extends Binding<BaseFolioDownload>
        implements MembersInjector<BaseFolioDownload> {
    /**
     * Each of these holds the linker's binding for the like-named field on BaseFolioDownload; the
     * name passed to requestBinding in attach is the fully qualified type, so each field is bound
     * by type alone.
     */
    private Binding<PersistenceUtils> _persistenceUtils;
    private Binding<OperationFactory> _operationFactory;
    private Binding<DownloadManager> _downloadManager;
    private Binding<DistributionService> _distributionService;
    private Binding<NotificationHelper> _notificationHelper;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<TrackerService> _trackerService;
    private Binding<BackgroundExecutor> _executor;
    private Binding<NetworkUtils> _networkUtils;
    private Binding<AlertUtils> _alertUtils;
    private Binding<FileUtils> _fileUtils;
    private Binding<SettingsService> _settingsService;
    private Binding<StreamFactory> _streamFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<StorageUtils> _storageUtils;
    private Binding<LoggingService> _loggingService;
    private Binding<PreferencesService> _preferencesService;
    private Binding<FolioPreviewProvider> _folioPreviewProvider;
    /**
     * Members binding of Operation, used to fill the superclass's own injected fields after this
     * class's fields are set.
     */
    private Binding<Operation> superclassBinding;

    public BaseFolioDownload$$InjectAdapter() {
        // No provide key is given, so this binding only injects members into an existing instance
        // and never builds one; false marks it as not a singleton, and the "members/" key is the
        // one the graph uses to find it.
        super(null, "members/com.prilano.marketing.library.operation.BaseFolioDownload", false, BaseFolioDownload.class);
    }

    /**
     * Resolves every dependency by key, naming BaseFolioDownload as the requester so the linker
     * can report which class needed a missing binding.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _persistenceUtils = (Binding<PersistenceUtils>) linker.requestBinding("com.prilano.marketing.library.operation.PersistenceUtils", BaseFolioDownload.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.prilano.marketing.library.operation.OperationFactory", BaseFolioDownload.class);
        _downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.prilano.marketing.library.operation.DownloadManager", BaseFolioDownload.class);
        _distributionService = (Binding<DistributionService>) linker.requestBinding("com.prilano.marketing.distribution.DistributionService", BaseFolioDownload.class);
        _notificationHelper = (Binding<NotificationHelper>) linker.requestBinding("com.prilano.marketing.utils.NotificationHelper", BaseFolioDownload.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", BaseFolioDownload.class);
        _trackerService = (Binding<TrackerService>) linker.requestBinding("com.prilano.marketing.analytics.TrackerService", BaseFolioDownload.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", BaseFolioDownload.class);
        _networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", BaseFolioDownload.class);
        _alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.prilano.marketing.utils.AlertUtils", BaseFolioDownload.class);
        _fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", BaseFolioDownload.class);
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", BaseFolioDownload.class);
        _streamFactory = (Binding<StreamFactory>) linker.requestBinding("com.prilano.marketing.utils.factories.StreamFactory", BaseFolioDownload.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.prilano.marketing.foliomodel.parser.FolioXmlReader", BaseFolioDownload.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prilano.marketing.utils.StorageUtils", BaseFolioDownload.class);
        _loggingService = (Binding<LoggingService>) linker.requestBinding("com.prilano.marketing.logging.LoggingService", BaseFolioDownload.class);
        _preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", BaseFolioDownload.class);
        _folioPreviewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.prilano.marketing.library.preview.FolioPreviewProvider", BaseFolioDownload.class);
        // Requested by its members key with extra flags, so Operation is not required to declare
        // injectable members of its own.
        superclassBinding = (Binding<Operation>) linker.requestBinding("members/com.prilano.marketing.library.operation.Operation", BaseFolioDownload.class, false, true);
    }

    /**
     * Only the members set is filled; the first set stays empty because this binding has no
     * constructor or provider dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(_persistenceUtils);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_downloadManager);
        injectMembersBindings.add(_distributionService);
        injectMembersBindings.add(_notificationHelper);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_trackerService);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_networkUtils);
        injectMembersBindings.add(_alertUtils);
        injectMembersBindings.add(_fileUtils);
        injectMembersBindings.add(_settingsService);
        injectMembersBindings.add(_streamFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_loggingService);
        injectMembersBindings.add(_preferencesService);
        injectMembersBindings.add(_folioPreviewProvider);
        injectMembersBindings.add(superclassBinding);
    }

    /**
     * Fills this class's fields first and then the superclass's; each get() returns whatever its
     * own binding supplies, shared or new per its scope.
     */
    @Override
    public void injectMembers(BaseFolioDownload object) {
        object._persistenceUtils = _persistenceUtils.get();
        object._operationFactory = _operationFactory.get();
        object._downloadManager = _downloadManager.get();
        object._distributionService = _distributionService.get();
        object._notificationHelper = _notificationHelper.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._trackerService = _trackerService.get();
        object._executor = _executor.get();
        object._networkUtils = _networkUtils.get();
        object._alertUtils = _alertUtils.get();
        object._fileUtils = _fileUtils.get();
        object._settingsService = _settingsService.get();
        object._streamFactory = _streamFactory.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._storageUtils = _storageUtils.get();
        object._loggingService = _loggingService.get();
        object._preferencesService = _preferencesService.get();
        object._folioPreviewProvider = _folioPreviewProvider.get();
        superclassBinding.injectMembers(object);
    }

}
