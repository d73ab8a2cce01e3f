/*
 * Tracks the storage locations where the app can keep files, and the user's selected location,
 * which is persisted in a private SharedPreferences file. The constructor subscribes to activity
 * resume and pause signals. On resume a media broadcast receiver is registered and the location
 * list is rebuilt; on pause the receiver is removed. Every rebuild, and every change to the stored
 * selected-volume key, dispatches the storage-changed signal. The selected ID and capacity are
 * cached in fields and read from preferences only on first access.
 */
package com.prilano.marketing.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class StorageUtils implements SharedPreferences.OnSharedPreferenceChangeListener {

   

	private static final String PREFS_NAME = "StoragePrefs";
	private static final String KEY_SELECTED_STORAGE = "selectedStorageId";
	private static final String KEY_SELECTED_STORAGE_CAPACITY = "selectedStorageCapacity";
	/**
	 * These defaults are returned when preferences hold no value: "internal" for the ID and 0 for
	 * the capacity.
	 */
	private static final String STORAGE_LOCATION_SELECTED_DEFAULT = "internal";
	private static final long STORAGE_LOCATION_SELECTED_CAPACITY_DEFAULT = 0L;

	/**
	 * Injected fields are set only after the constructor returns. For that reason
	 * refreshLocations, which uses them, is not called from the constructor.
	 */
	@Inject
	StorageLocationFactory _storageLocationFactory;
	@Inject
	FileUtils _fileUtils;
	@Inject
	DeviceUtils _deviceUtils;

	
	/**
	 * A null value means the list has not been built yet, and getLocations builds it on first
	 * call. After that the same list object is cleared and refilled in place.
	 */
	private List<StorageLocation> _locations = null;
	Context _context = MainApplication.getAppContext();
	/**
	 * null means "not yet read from preferences". The getters load the stored value once and then
	 * return this cached copy.
	 */
	private String _selectedId = null;
	private Long _selectedCapacity = null;
	private SharedPreferences _sharedPreferences = null;
	private BroadcastReceiver _storageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Signal listeners that something has changed
			DpsLog.d(DpsLogCategory.UTILS, "Storage intent: %s for %s", intent.getAction(), intent.getData());
			// Any matching media broadcast triggers a full rebuild, not a targeted update.
			refreshLocations();
		}
	};

	private final Signal.Handler<Activity> _activityResumedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity data) {
			monitorStorage();
		}
	};
	
	private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
		@Override
		public void onDispatch(Activity data) {
			stopMonitoringStorage();
		}
	};
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the selected-ID key raises the signal, so capacity writes alone notify no one.
		if (key.equals(KEY_SELECTED_STORAGE)) {
			_storageChangedSignal.dispatch(null);
		}			
	}

	@Inject
	public StorageUtils(SharedPreferencesFactory sharedPreferencesFactory, BackgroundExecutor executor, SignalFactory signalFactory, ActivityLifecycleService activityLifecycleService) {
		//Monitor activity resume/pause state to determine whether or not we monitor storage
		activityLifecycleService.getActivityResumedSignal().add(_activityResumedHandler);
		activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		
		// The listener registered below lets writes made by setSelectedLocationVolumeId reach
		// listeners through onSharedPreferenceChanged.
		_sharedPreferences = sharedPreferencesFactory.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		_sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		
		//Create signal
		_storageChangedSignal = signalFactory.createSignal();
	}
	
	private final SignalFactory.SignalImpl<Void> _storageChangedSignal;

	public Signal<Void> getStorageChangedSignal() {
		return _storageChangedSignal;
	}
	
	
	public void setSelectedLocationVolumeId(String volumeId) {
		// This writes only when the value differs from the cache, and a null value removes the
		// key. For example, with "a" cached, setting "a" does nothing, while setting "b" stores
		// "b" and the preference listener then dispatches the signal.
		if (_selectedId == null || !_selectedId.equals(volumeId)) {
			_selectedId = volumeId;
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			if (volumeId != null) {
				editor.putString(KEY_SELECTED_STORAGE, volumeId);
			} else {
				editor.remove(KEY_SELECTED_STORAGE);
			}
			// apply writes asynchronously, but the cached field already holds the new value, so
			// getters see it immediately.
			editor.apply();
		}
	}
	
	public String getSelectedLocationVolumeId() {
		if (_selectedId == null) {
			_selectedId =  _sharedPreferences.getString(KEY_SELECTED_STORAGE, STORAGE_LOCATION_SELECTED_DEFAULT);
		}
		return _selectedId;
	}

	//The capacity of the last selected volume is stored as well, so that the volume can still be
	//identified (by its capacity) after it has been removed
	public void setSelectedLocationCapacity(Long capacity) {
		if (_selectedCapacity == null || !_selectedCapacity.equals(capacity)) {
			_selectedCapacity = capacity;
			SharedPreferences.Editor editor = _sharedPreferences.edit();
			if (capacity != null) {
				editor.putLong(KEY_SELECTED_STORAGE_CAPACITY, capacity);
			} else {
				editor.remove(KEY_SELECTED_STORAGE_CAPACITY);
			}
			editor.apply();
		}
	}
	
	public long getSelectedLocationCapacity() {
		if (_selectedCapacity == null) {
			_selectedCapacity =  _sharedPreferences.getLong(KEY_SELECTED_STORAGE_CAPACITY, STORAGE_LOCATION_SELECTED_CAPACITY_DEFAULT);
		}
		// A cached null is never returned, because the preference read above always yields a value
		// and the default is 0.
		return _selectedCapacity;
	}
	
	/**
	 * This returns the internal list itself, which a later refresh clears and refills.
	 */
	public synchronized List<StorageLocation> getLocations() {
		if (_locations == null) {
			refreshLocations();
		}
		return _locations;
	}
	/**
	 * This is a linear scan; Objects.equal lets a null volumeId match a location whose ID is null.
	 * The lock is reentrant, so the nested call to synchronized getLocations works.
	 */
	public synchronized StorageLocation getLocation(String volumeId) {
		for (StorageLocation location : getLocations()) {
			if (Objects.equal(location.getVolumeId(), volumeId)) {
				return location;
			}
		}
		return null;
	}

	/**
	 * The result has one entry per collected path, with null for any path that is unusable. For
	 * example, SECONDARY_STORAGE "/a:/b" (File.pathSeparator is ":" on Android) yields two
	 * entries.
	 */
	public List<File> getExternalStorageDirs() {
		//Collect secondary external storage locations from the environment
        List<String> paths = new ArrayList<String>();
        List<File> result = new ArrayList<File>();

        String rawExternalStorage = _deviceUtils.getEnv("SECONDARY_STORAGE");
        if (!Strings.isNullOrEmpty(rawExternalStorage)) {
            paths.addAll(Arrays.asList(rawExternalStorage.split(File.pathSeparator)));
        }

        rawExternalStorage = _deviceUtils.getEnv("EXTERNAL_STORAGE2");
        if (!Strings.isNullOrEmpty(rawExternalStorage)) {
            paths.add(rawExternalStorage);
        }

        //Validate each location
        for (String path : paths) {
            // This builds the path <path>/Android/data/<application id>/files.
            File file = _fileUtils.buildPath(_fileUtils.createFile(path),"Android","data",_deviceUtils.getApplicationId(),"files");
            file = _fileUtils.ensureDirExists(file);
            // A directory counts only for the primary user and only when writable; otherwise its
            // slot holds null.
            if (_deviceUtils.isPrimaryUser() && _fileUtils.canWriteCompat(file)) {
                result.add(file);
            } else {
                result.add(null);
            }
        }
        return result;
	}

	private void monitorStorage() {
		IntentFilter filter = new IntentFilter();

		//Monitor for changes to selected storage volume
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry file: data URIs, and a filter without a matching data scheme
		// would not receive them.
		filter.addDataScheme("file");
		_context.registerReceiver(_storageReceiver, filter);

		//Refresh the current list of locations
		refreshLocations();
	}

	private void stopMonitoringStorage() {
		try {
			// The IllegalArgumentException is caught so that a pause without a matching
			// registration is harmless.
			_context.unregisterReceiver(_storageReceiver);
		} catch (IllegalArgumentException e) {
			//Ignore this exception as it means the receiver was never registered
		}
	}

    private synchronized void refreshLocations() {
    	if (_locations == null) {
    		_locations = new ArrayList<StorageLocation>();
    	}
		// Clearing the list in place means references held from getLocations see the new contents.
		_locations.clear();
		
		//Get app private data dir
		File primaryDir = MainApplication.getAppContext().getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, and that case is
		// skipped.
		if (primaryDir != null) {
			_locations.add(_storageLocationFactory.createStorageLocation(primaryDir));
		}

		//Get other dirs
		for (File dir : getExternalStorageDirs()) {
			// Null slots from getExternalStorageDirs and null factory results are both skipped.
			if (dir != null) {
				StorageLocation location = _storageLocationFactory.createStorageLocation(dir);
				if (location != null) {
					_locations.add(location);
				}
			}
		}
		//Finally ensure that the selected ID is in the list.  If it is not then it is only known from
		//shared prefs (a removed SDCard for instance)
		String selectedId = getSelectedLocationVolumeId();
		// Here _locations is already non-null, so getLocation does not recurse into a refresh. If
		// the saved ID, for example a removed card, is absent, a placeholder is added from that ID
		// and its stored capacity.
		if (getLocation(selectedId) == null) {
			_locations.add(_storageLocationFactory.createStorageLocation(selectedId, getSelectedLocationCapacity()));
		}
		
		// The signal is dispatched on every rebuild, even when the list is unchanged.
		_storageChangedSignal.dispatch(null);
    }

}
