/*
 * Collects device and app facts for the rest of the app: a persistent random device ID, the device
 * name, screen orientation and size, version strings, memory limits, and user and navigation-bar
 * checks. Most answers are recomputed on each call from Build, the window manager or
 * MainApplication's context. The device ID, the version properties and the per-orientation display
 * sizes are cached in instance fields after they are first obtained. The injected
 * SharedPreferencesFactory and Resources must be set by the inject adapter before getDeviceId,
 * getDefaultOrientation or the version methods run. Orientation requests are posted to the UI
 * thread and hold the activity only through a weak reference.
 */
package com.prilano.marketing.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Process;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.model.Orientation;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked singleton, so the fields cached below are shared by every caller that is given the
 * injected instance.
 */
@Singleton
public class DeviceUtils {

    /**
     * Each profile carries an upper limit in megabytes; HIGH uses Integer.MAX_VALUE, so it has no
     * effective ceiling.
     */
    public enum MemoryProfile {
        LOW(180),
        MEDIUM(240),
        HIGH(Integer.MAX_VALUE);

        private final int _maxMemoryMB;

        MemoryProfile(int maxMemoryMB) {
            _maxMemoryMB = maxMemoryMB;
        }
    }

    /**
     * Package-private so that the inject adapter in this package can assign it directly in
     * injectMembers; it stays null until injection has happened.
     */
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    Resources _resources;

    /**
     * Lazily filled caches, all null until the matching getter first fills them.
     */
    private MemoryProfile _memoryProfile = null;
    private String _id = null;
    private Properties _versionProperties = null;
    private Dimension _portraitDisplaySpace = null;
    private Dimension _landscapeDisplaySpace = null;

    @Inject
    public DeviceUtils() {
        // Empty constructor
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both generate and store
     * different IDs.
     */
    public synchronized String getDeviceId() {
        if (_id == null) {
            // The ID is kept in a private preferences file, so the same value comes back across
            // app launches until app data is cleared.
            final SharedPreferences preferences = _sharedPreferencesFactory.getSharedPreferences("DevicePrefs", Context.MODE_PRIVATE);
            // load deviceId from shared prefs
            _id = preferences.getString("deviceId", null);
            // A first launch finds no stored ID, so a random UUID is created and becomes the
            // device's ID from then on.
            if (_id == null) {
                // create a new deviceId
                _id = UUID.randomUUID().toString();
                // save device id shared prefs
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("deviceId", _id);
                // apply() writes to disk asynchronously; the in-memory _id is already set, so
                // later calls in this process do not depend on the write finishing.
                editor.apply();
            }
        }
        return _id;
    }

    /**
     * Lower-casing with Locale.US gives the same result whatever the user's locale is.
     */
    public String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        final String model = Build.MODEL.toLowerCase(Locale.US);
        // Avoids repeating the maker when the model already starts with it: manufacturer "htc" and
        // model "htc one" give "htc one", while "acme" and "x1" give "acme x1".
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    /**
     * Gets the {@link Orientation} of the current {@link Activity}.
     *
     * @return the {@link Orientation} of the current {@link Activity}.
     * @see #getDefaultOrientation()
     */
    public Orientation getCurrentOrientation() {
        final Dimension displaySize = getUsableScreenDimensions();
        // Only a strictly wider screen counts as landscape, so a square size is reported as
        // PORTRAIT.
        return ((displaySize.width > displaySize.height) ? Orientation.LANDSCAPE : Orientation.PORTRAIT);
    }

    /**
     * Gets the default {@link Orientation} of the current {@link Activity}.
     *
     * @return the {@link Orientation} of the current {@link Activity}.
     * @see #getCurrentOrientation()
     */
    @SuppressWarnings("deprecation")
    public Orientation getDefaultOrientation() {
        // Combines the configured orientation with the display rotation to find the device's
        // natural orientation, not the one currently shown.
        final Configuration config = _resources.getConfiguration();
        final int rotation = getCurrentRotation();
        // A tablet held in its natural position has rotation 0 and a landscape configuration, so
        // it is LANDSCAPE; a phone turned 90 degrees shows landscape but is PORTRAIT by default.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Orientation.LANDSCAPE;
        }
        return Orientation.PORTRAIT;
    }

    /**
     * Reads the rotation from the application context's default display, so no Activity is needed.
     */
    public int getCurrentRotation() {
        final WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        return display.getRotation();
    }

    /**
     * Returns false only when the manifest lock is respected and the activity's manifest already
     * fixes an orientation; otherwise it posts the change and returns true before it is applied.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(18)
    public boolean setRequestedOrientation(Activity activity, SupportedOrientations supportedOrientations, boolean respectManifestLock) {
        if (respectManifestLock) {
            try {
                final PackageManager packageManager = activity.getPackageManager();
                final ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
                // Any declared orientation other than unspecified counts as a manifest lock that
                // takes precedence.
                if (activityInfo.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    return false;
                }
            } catch (final PackageManager.NameNotFoundException nnfe) {
                // If the activity info can't be read, the failure is logged and the requested
                // orientation is still applied.
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Unable to determine whether to lock the screen orientation.");
            }
        }
        final int orientation;
        switch (supportedOrientations) {
            case LANDSCAPE_ONLY:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Restricting the device orientation to landscape.");
                // From API 18 the USER_ variants are used, which follow the user's rotation-lock
                // setting; earlier versions fall back to the sensor-driven variants.
                orientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case PORTRAIT_ONLY:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Restricting the device orientation to portrait.");
                orientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case BOTH:
                DpsLog.i(DpsLogCategory.FOLIO_VIEW, "Permitting any device orientation.");
                // BOTH lets the orientation follow the sensor, subject to the user's rotation
                // preference.
                orientation = ActivityInfo.SCREEN_ORIENTATION_USER;
                break;
            default:
                throw new IllegalArgumentException("Unable to set device orientation to " + supportedOrientations);
        }
        // The posted task holds the activity only weakly, so a queued request neither keeps a
        // destroyed activity alive nor touches one that has already been collected.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = activityRef.get();
                if (activity != null) {
                    activity.setRequestedOrientation(orientation);
                }
            }
        });
        return true;
    }

    /**
     * Reapplies the orientation declared in the manifest; passing false avoids the manifest check,
     * which would otherwise return early.
     */
    @SuppressWarnings("deprecation")
    public void setOrientationFromManifestLock(Activity activity) {
        try {
            final PackageManager packageManager = activity.getPackageManager();
            final ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            // Only SENSOR_LANDSCAPE maps to landscape; any other declared value, unspecified
            // included, results in portrait.
            if (activityInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                setRequestedOrientation(activity, SupportedOrientations.LANDSCAPE_ONLY, false);
            } else {
                setRequestedOrientation(activity, SupportedOrientations.PORTRAIT_ONLY, false);
            }
        } catch (final PackageManager.NameNotFoundException nnfe) {
            DpsLog.e(DpsLogCategory.LIBRARY_VIEW, "Unable to determine whether to lock the screen orientation.");
        }
    }

    /**
     * Returns the manifest versionName, or an empty string if the package lookup fails.
     */
    public String getMarketingVersion() {
        String versionName = "";

        try {
            final PackageManager manager = MainApplication.getAppContext().getPackageManager();
            final PackageInfo info = manager.getPackageInfo(MainApplication.getAppContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (final PackageManager.NameNotFoundException nnfe) {
            DpsLog.wtf(DpsLogCategory.SETTINGS, nnfe, "The app isn't installed?");
        }
        return versionName;
    }

    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    /**
     * Joins three build properties with dots, for example project.version 5.0, build.number 12 and
     * git.hash abc give "5.0.12.abc"; if any of them is empty, the result is "".
     */
    public String getClientVersion() {
        final String projectVersion = readVersionProperty("project.version");
        final String buildNumber = readVersionProperty("build.number");
        final String gitHash = readVersionProperty("git.hash");
        // An empty value covers a missing key, a failed load and an unsubstituted placeholder, and
        // any of these makes the whole version empty.
        if (!projectVersion.isEmpty() && !buildNumber.isEmpty() && !gitHash.isEmpty()) {
            return projectVersion + "." + buildNumber + "." + gitHash;
        } else {
            return "";
        }
    }

    /**
     * Loads the raw version resource once and caches it; afterwards each lookup is an in-memory
     * read.
     */
    private String readVersionProperty(final String propertyName) {
        // The cache is assigned only after a successful load, so a failed read leaves it null and
        // the next call tries again.
        if (_versionProperties == null) {
            final Properties versionProperties = new Properties();
            final InputStream versionStream = _resources.openRawResource(R.raw.version);
            try {
                versionProperties.load(versionStream);
            } catch (final IOException ioe) {
                DpsLog.e(DpsLogCategory.SETTINGS, ioe, "Failed to load properties from version.properties");
                // The finally block still closes the stream before this early return.
                return "";
            } finally {
                try {
                    versionStream.close();
                } catch (final IOException ignored) {
                    // Nothing more to do if closing fails.
                }
            }
            _versionProperties = versionProperties;
        }
        // Absent keys default to an empty string, so callers never receive null.
        String value = _versionProperties.getProperty(propertyName, "");
        if (value.startsWith("${")) {
            // The property placeholder wasn't substituted.
            value = "";
        }
        return value;
    }

    /**
     * Reports the size in the current orientation, so width and height swap when the device
     * rotates.
     */
    public Dimension getUsableScreenDimensions() {
        final WindowManager windowManager = (WindowManager) MainApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        return new Dimension(width, height);
    }

    /**
     * Gets the portrait-orientation available display size. It makes the assumption that the height is long than the width.
     *
     * @return Dimension of available display space in portrait orientation
     */
    public Dimension getPortraitDisplaySpace() {
        // While in portrait, the live size is cached; in landscape, the cached portrait size is
        // used if one exists.
        Dimension displaySpace = getUsableScreenDimensions();
        if (getCurrentOrientation() == Orientation.PORTRAIT) {
            _portraitDisplaySpace = displaySpace;
        } else if (_portraitDisplaySpace != null) {
            displaySpace = _portraitDisplaySpace;
        } else {
            // With no cached portrait size, the landscape size is swapped, for example 1280x800
            // becomes 800x1280.
            displaySpace = new Dimension(displaySpace.height, displaySpace.width);
        }
        return displaySpace;
    }

    /**
     * Gets the landscape-orientation available display size. It makes the assumption that the width is long than the height.
     *
     * @return Dimension of available display space in landscape orientation
     */
    public Dimension getLandscapeDisplaySpace() {
        // Mirrors getPortraitDisplaySpace: the live size is cached while in landscape, and the
        // cached value is reused otherwise.
        Dimension displaySpace = getUsableScreenDimensions();
        if (getCurrentOrientation() == Orientation.LANDSCAPE) {
            _landscapeDisplaySpace = displaySpace;
        } else if (_landscapeDisplaySpace != null) {
            displaySpace = _landscapeDisplaySpace;
        } else {
            displaySpace = new Dimension(displaySpace.height, displaySpace.width);
        }
        return displaySpace;
    }

    /**
     * Returns the smaller of the VM heap limit and the system's large memory class, in megabytes
     * and never below zero.
     */
    public int getMaxMemory() {
        int jvmPeakMB = (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        int systemMaxMB = ((ActivityManager) MainApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getLargeMemoryClass();
        // For example, a 256 MB heap limit with a large memory class of 512 gives 256.
        return Math.max(0, Math.min(systemMaxMB, jvmPeakMB));
    }

    /**
     * Returns the bytes the VM heap currently uses: the memory it has allocated minus the free
     * part of that memory.
     */
    public int getCurrentMemoryUsage() {
        return (int) (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
    }

    /**
     * Before API 17 there are no multiple users, so that case is treated as the primary user.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isPrimaryUser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            final UserManager userManager = (UserManager) MainApplication.getAppContext().getSystemService(Context.USER_SERVICE);
            if (userManager != null) {
                // Treats serial number 0 as the primary user; a missing UserManager also falls
                // through and returns true.
                return userManager.getSerialNumberForUser(Process.myUserHandle()) == 0L;
            }
        }
        // else return true.
        return true;
    }

    /**
     * Returns null when the variable is not set.
     */
    public String getEnv(String env){
        return System.getenv(env);
    }

    /**
     * Infers an on-screen navigation bar only when the device has neither a hardware back key nor
     * a hardware home key.
     */
    public boolean hasSoftNavigationBar(){
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !hasBackKey && !hasHomeKey;
    }

    /**
     * Looks up the framework's navigation_bar_height dimension by name; getIdentifier returns 0
     * when it is absent, and so does this method.
     */
    public int getSoftNavigationBarHeight() {
        Resources resources = MainApplication.getAppContext().getResources();
        int barId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (barId > 0) {
            height = resources.getDimensionPixelSize(barId);
        }
        return height;
    }

    /**
     * Requires both a soft navigation bar and API 19 or later, where the immersive system UI flags
     * exist.
     */
    public boolean isImmersiveModeEnabled(){
        return hasSoftNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

}
