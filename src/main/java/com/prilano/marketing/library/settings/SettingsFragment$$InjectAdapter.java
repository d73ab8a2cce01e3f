/*
 * Dagger binding that builds a SettingsFragment and fills its three injected fields. The linker
 * calls attach first to look up the bindings for SettingsService, StorageUtils and FileUtils by
 * their class-name keys. getDependencies then reports those bindings. get constructs the fragment
 * and hands it to injectMembers, which copies each binding's value into the matching field. attach
 * must run before get or injectMembers, since until then the binding fields are null.
 */
package com.prilano.marketing.library.settings;

import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.StorageUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SettingsFragment$$InjectAdapter extends Binding<SettingsFragment> implements MembersInjector<SettingsFragment>, Provider<SettingsFragment> {

    private Binding<SettingsService> _settingsService;
	private Binding<StorageUtils> _storageUtils;
	private Binding<FileUtils> _fileUtils;

    public SettingsFragment$$InjectAdapter() {
        // The first key provides the type and the "members/" key covers member injection alone;
        // false marks the binding as not a singleton, so each get builds a new fragment.
        super("com.prilano.marketing.library.settings.SettingsFragment", "members/com.prilano.marketing.library.settings.SettingsFragment", false, SettingsFragment.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        _settingsService = (Binding<SettingsService>) linker.requestBinding("com.prilano.marketing.configuration.SettingsService", SettingsFragment.class);
		_storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.prilano.marketing.utils.StorageUtils", SettingsFragment.class);
		_fileUtils = (Binding<FileUtils>) linker.requestBinding("com.prilano.marketing.utils.FileUtils", SettingsFragment.class);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three go to the members-injection set because they fill fields, not constructor
        // arguments.
        injectMembersBindings.add(_settingsService);
		injectMembersBindings.add(_storageUtils);
		injectMembersBindings.add(_fileUtils);
    }

    @Override
    public SettingsFragment get() {
        SettingsFragment result = new SettingsFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(SettingsFragment object) {
        object._settingsService = _settingsService.get();
		object._storageUtils = _storageUtils.get();
		object._fileUtils = _fileUtils.get();
    }

}
