package com.prilano.marketing;

import com.prilano.marketing.analytics.TrackerServiceUtils;
import com.prilano.marketing.auth.AuthenticationProvider;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.library.PreviewCachingStrategyFactory;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.library.model.LibraryViewModel;
import com.prilano.marketing.library.preview.FolioPreviewProvider;
import com.prilano.marketing.purchasing.PurchasingServiceFactory;
import com.prilano.marketing.utils.AlertUtils;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.NetworkUtils;
import com.prilano.marketing.utils.PreferencesService;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link dagger.MembersInjector} and {@link javax.inject.Provider} implementation for
 * {@link com.prilano.marketing.NativeLibraryFragment}.
 */
public final class NativeLibraryFragment$$InjectAdapter extends Binding<NativeLibraryFragment>
		implements MembersInjector<NativeLibraryFragment>, Provider<NativeLibraryFragment> {
	private Binding<PreviewCachingStrategyFactory> _cachingStrategyFactory;
	private Binding<LibraryModel> _libraryModel;
	private Binding<LibraryViewModel> _libraryViewModel;
	private Binding<ExternalIntentHandler> _externalIntentHandler;
	private Binding<DeviceUtils> _deviceUtils;
	private Binding<SettingsService> _settingsService;
	private Binding<PurchasingServiceFactory> _purchasingServiceFactory;
	private Binding<FolioPreviewProvider> _previewProvider;
	private Binding<AuthenticationProvider> _authenticationProvider;
	private Binding<BackgroundExecutor> _executor;
	private Binding<NetworkUtils> _networkUtils;
	private Binding<BitmapFactory> _bitmapFactory;
	private Binding<ThreadUtils> _threadUtils;
	private Binding<PreferencesService> _preferencesService;
	private Binding<TrackerServiceUtils> _trackerServiceUtils;
	private Binding<AlertUtils> _alertUtils;

	public NativeLibraryFragment$$InjectAdapter() {
		// The provider key is the class name and the members key carries the "members/" prefix.
		// false marks the binding as not a singleton, so each get() builds a new fragment.
		super("com.prilano.marketing.NativeLibraryFragment",
				"members/com.prilano.marketing.NativeLibraryFragment",
				false, NativeLibraryFragment.class);
	}

	/**
	 * Requests the bindings for all injected fields of the fragment.
	 * @param linker A {@link Linker linker} with which to create the dependent bindings.
	 */
	@Override
	public void attach(Linker linker) {
		// Keys are the fully qualified type names of the fields. Passing the fragment class names
		// the requester when a binding cannot be resolved.
		_cachingStrategyFactory = (Binding<PreviewCachingStrategyFactory>) linker.requestBinding("com.prilano.marketing.library.PreviewCachingStrategyFactory", NativeLibraryFragment.class);
		_libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryModel", NativeLibraryFragment.class);
		_libraryViewModel = (Binding<LibraryViewModel>) linker.requestBinding("com.prilano.marketing.library.model.LibraryViewModel", NativeLibraryFragment.class);
		_externalIntentHandler = (Binding<ExternalIntentHandler>) linker.requestBinding("com.prilano.marketing.utils.ExternalIntentHandler", NativeLibraryFragment.class);
		_deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.prilano.marketing.utils.DeviceUtils", NativeLibraryFragment.class);
		_settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", NativeLibraryFragment.class);
		_purchasingServiceFactory = (Binding<PurchasingServiceFactory>) linker.requestBinding("com.prilano.marketing.purchasing.PurchasingServiceFactory", NativeLibraryFragment.class);
		_previewProvider = (Binding<FolioPreviewProvider>) linker.requestBinding("com.prilano.marketing.library.preview.FolioPreviewProvider", NativeLibraryFragment.class);
		_authenticationProvider = (Binding<AuthenticationProvider>) linker.requestBinding("com.prilano.marketing.auth.AuthenticationProvider", NativeLibraryFragment.class);
		_executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.prilano.marketing.utils.concurrent.BackgroundExecutor", NativeLibraryFragment.class);
		_networkUtils = (Binding<NetworkUtils>) linker.requestBinding("com.prilano.marketing.utils.NetworkUtils", NativeLibraryFragment.class);
		_bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.prilano.marketing.image.BitmapFactory", NativeLibraryFragment.class);
		_threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.prilano.marketing.utils.concurrent.ThreadUtils", NativeLibraryFragment.class);
		_preferencesService = (Binding<PreferencesService>) linker.requestBinding("com.prilano.marketing.utils.PreferencesService", NativeLibraryFragment.class);
		_trackerServiceUtils = (Binding<TrackerServiceUtils>) linker.requestBinding("com.prilano.marketing.analytics.TrackerServiceUtils", NativeLibraryFragment.class);
		_alertUtils = (Binding<AlertUtils>) linker.requestBinding("com.prilano.marketing.utils.AlertUtils", NativeLibraryFragment.class);
	}

	/**
	 * Used internally to obtain dependency information. The bindings of the injected fields are
	 * added to the {@code injectMembersBindings} set.
	 * @param getBindings The set of dependencies needed to create an instance.
	 * @param injectMembersBindings The set to which injectable bindings are added.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,
	                            Set<Binding<?>> injectMembersBindings) {
		// Only injectMembersBindings is filled. The fragment's constructor takes no injected
		// arguments, so getBindings stays empty.
		injectMembersBindings.add(_cachingStrategyFactory);
		injectMembersBindings.add(_libraryModel);
		injectMembersBindings.add(_libraryViewModel);
		injectMembersBindings.add(_externalIntentHandler);
		injectMembersBindings.add(_deviceUtils);
		injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_purchasingServiceFactory);
		injectMembersBindings.add(_previewProvider);
		injectMembersBindings.add(_authenticationProvider);
		injectMembersBindings.add(_executor);
		injectMembersBindings.add(_networkUtils);
		injectMembersBindings.add(_bitmapFactory);
		injectMembersBindings.add(_threadUtils);
		injectMembersBindings.add(_preferencesService);
		injectMembersBindings.add(_trackerServiceUtils);
		injectMembersBindings.add(_alertUtils);
	}

	/**
	 * Creates a new instance of the fragment and injects its members.
	 * @return A new, injected instance of the fragment.
	 */
	@Override
	public NativeLibraryFragment get() {
		// The constructor already injects from the application graph. injectMembers then assigns
		// every field again from this adapter's bindings.
		NativeLibraryFragment result = new NativeLibraryFragment();
		injectMembers(result);
		return result;
	}

	/**
	 * Injects the fields of the given fragment.
	 * @param object The object whose fields should be injected.
	 */
	@Override
	public void injectMembers(NativeLibraryFragment object) {
		// These fields are package-private, which lets this adapter assign them. They must stay
		// non-private and the adapter must stay in the same package.
		object._cachingStrategyFactory =
				_cachingStrategyFactory.get(); // @Inject field PreviewCachingStrategyFactory NativeLibraryFragment._cachingStrategyFactory
		object._libraryModel = _libraryModel.get(); // @Inject field LibraryModel NativeLibraryFragment._libraryModel
		object._libraryViewModel =
				_libraryViewModel.get(); // @Inject field LibraryViewModel NativeLibraryFragment._libraryViewModel
		object._externalIntentHandler =
				_externalIntentHandler.get(); // @Inject field ExternalIntentHandler NativeLibraryFragment._externalIntentHandler
		object._deviceUtils =
				_deviceUtils.get(); // @Inject field DeviceUtils NativeLibraryFragment._deviceUtils
		object._settingsService =
				_settingsService.get(); // @Inject field SettingsService NativeLibraryFragment._settingsService
		object._purchasingServiceFactory =
				_purchasingServiceFactory.get(); // @Inject field PurchasingServiceFactory NativeLibraryFragment._purchasingServiceFactory
		object._previewProvider =
				_previewProvider.get(); // @Inject field FolioPreviewProvider NativeLibraryFragment._previewProvider
		object._authenticationProvider =
				_authenticationProvider.get(); // @Inject field AuthenticationProvider NativeLibraryFragment._authenticationProvider
		object._executor =
				_executor.get(); // @Inject field BackgroundExecutor NativeLibraryFragment._executor
		object._networkUtils =
				_networkUtils.get(); // @Inject field NetworkUtils NativeLibraryFragment._networkUtils
		object._bitmapFactory =
				_bitmapFactory.get(); // @Inject field BitmapFactory NativeLibraryFragment._bitmapFactory
		object._threadUtils =
				_threadUtils.get(); // @Inject field ThreadUtils NativeLibraryFragment._threadUtils
		object._preferencesService =
				_preferencesService.get(); // @Inject field PreferencesService NativeLibraryFragment._preferencesService
		object._trackerServiceUtils =
				_trackerServiceUtils.get(); // @Inject field TrackerServiceUtils NativeLibraryFragment._trackerServiceUtils
		object._alertUtils =
				_alertUtils.get(); // @Inject field AlertUtils NativeLibraryFragment._alertUtils
	}
}
