/*
 * Preference screen that shows an analytics opt-in and a storage-location choice. onCreate loads
 * the preferences from XML and removes either entry when its condition fails. It also subscribes
 * to the storage-change signal, so refreshUi runs once in onActivityCreated and again after each
 * storage change. refreshUi sets the storage entry's summary and enabled state from the selected
 * location. Tapping that entry opens a StorageSelectorFragment dialog.
 */
package com.prilano.marketing.library.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.StorageLocation;
import com.prilano.marketing.utils.StorageUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SettingsFragment extends PreferenceFragment {

    private Preference _analyticsEnabledPreference = null;
    private Preference _storageLocationPreference = null;

    @Inject
    SettingsService _settingsService;
    @Inject
    StorageUtils _storageUtils;
    @Inject
    FileUtils _fileUtils;

    public SettingsFragment() {
        // Injecting here means the three services are set before onCreate reads them.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        _analyticsEnabledPreference = findPreference(getResources().getString(R.string.preference_analytics_enabled));
        _storageLocationPreference = findPreference(getResources().getString(R.string.preference_storage_key));

        Boolean shouldShowOption = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        // A missing setting counts as false, so the analytics entry stays only when the setting is
        // explicitly true.
        if (shouldShowOption == null || !shouldShowOption) {
            getPreferenceScreen().removePreference(_analyticsEnabledPreference);
        }
        if (_storageUtils.getExternalStorageDirs().isEmpty()) {
            // Removal only hides the entry; the field still holds it, so later refreshUi calls can
            // set its summary without a null check.
            getPreferenceScreen().removePreference(_storageLocationPreference);
        }

        // Every later storage change reruns refreshUi through this handler.
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshUi();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == _storageLocationPreference) {
            // The tag check stops repeated taps from stacking dialogs; executePendingTransactions
            // commits the show at once, so a quick second tap already finds the tag.
            if (getFragmentManager().findFragmentByTag("storageSelectorFragmentTag") == null) {
                StorageSelectorFragment storageSelectorFragment = new StorageSelectorFragment();
                storageSelectorFragment.show(getFragmentManager(), "storageSelectorFragmentTag");
                getFragmentManager().executePendingTransactions();
            }
        }
        // Returning false leaves the click to the default preference handling.
        return false;
    }

    private void refreshUi() {
        // The signal can fire while the fragment is not attached, and getResources would then
        // fail.
        if (isAdded()) {
            StorageLocation currentLocation = _storageUtils.getLocation(_storageUtils.getSelectedLocationVolumeId());

            if (currentLocation != null) {
                if (currentLocation.isInternal()) {
                    _storageLocationPreference.setSummary(R.string.storage_location_summary_internal);
                } else if (currentLocation.canWrite()) {
                    // The pair from getReadableFileSize supplies the first and second format
                    // arguments, in that order.
                    _storageLocationPreference.setSummary(String.format(
                            getResources().getString(R.string.storage_location_summary_external),
                            _fileUtils.getReadableFileSize(
                                    currentLocation.getTotalBytes()).first,
                            _fileUtils.getReadableFileSize(
                                    currentLocation.getTotalBytes()).second));
                } else {
                    _storageLocationPreference.setSummary(R.string.storage_location_summary_read_only);
                }

                List<File> externalCacheDirs = _storageUtils.getExternalStorageDirs();
                // Null entries are stripped before counting, so for [dirA, null] the size is 1.
                externalCacheDirs.removeAll(Collections.singleton(null));
                // The entry is disabled only when the selection is internal and no external
                // directory remains; an external selection keeps it enabled even with an empty
                // list.
                boolean enabledState = externalCacheDirs.size() > 0 || !currentLocation.isInternal();
                _storageLocationPreference.setEnabled(enabledState);
            }
        }
    }

    /**
     * Held in a field so the same handler instance is the one added to the signal.
     */
    private final Signal.Handler<Void> _storageChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void item) {
            refreshUi();
        }
    };
}
