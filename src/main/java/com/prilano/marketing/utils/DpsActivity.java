/*
 * Base Activity that logs each lifecycle callback with the class's simple name and its hash code
 * in hex, so that separate instances of the same screen can be told apart. It also keeps
 * MainApplication's current-activity pointer: onResume sets it to this activity after the
 * framework resume, and onPause and onDestroy clear it, but only while it still points to this
 * instance.
 */
package com.prilano.marketing.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

/**
 * A base Activity for use within DPS.
 * <p/>
 * This class provides consistent android activity debugging.
 */
public abstract class DpsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Each callback logs before calling super, so the log line appears even if the framework
        // call fails.
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onCreate()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStart()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onStart();
    }

    @Override
    protected void onResume() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onResume();
        // The pointer is registered only after super.onResume has returned.
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause(), isFinishing():%b", this.getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing());
        // Clearing on pause stops other code from using an activity that is no longer in the
        // foreground.
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onStop() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onStop(), isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(hashCode()), isChangingConfigurations());
        super.onStop();
    }

    @Override
    protected void onRestart() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onRestart()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onRestart();
    }

    @Override
    protected void onDestroy() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());
        // Cleared again on destroy in case the activity was resumed again after its last pause.
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onConfigurationChanged(newConfig);
    }

    private void clearReferences() {

        // The equality check means that an older activity being destroyed after a newer one has
        // resumed leaves the newer one's registration in place.
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (equals(currentActivity)) {
            MainApplication.setCurrentActivity(null);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onActivityResult(), isFinishing():%b, isChangingConfigurations():%b", this.getClass().getSimpleName(), Integer.toHexString(hashCode()), isFinishing(), isChangingConfigurations());
        super.onActivityResult(requestCode, resultCode, data);
    }
}
