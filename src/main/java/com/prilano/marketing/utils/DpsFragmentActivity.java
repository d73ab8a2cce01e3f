/*
 * Base support-library FragmentActivity with the same current-activity pointer as DpsActivity:
 * onResume registers the instance in MainApplication and onPause and onDestroy unregister it. Only
 * resume, pause, destroy and configuration changes are logged.
 */
package com.prilano.marketing.utils;

import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;

/**
 * A base support library fragment activity for use within DPS.
 * <p/>
 * This class provides consistent android activity debugging.
 */
public abstract class DpsFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onResume()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onResume();
        // Set after super.onResume, so the activity is registered only once its resume has
        // finished.
        MainApplication.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onPause()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onDestroy()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        clearReferences();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", this.getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onConfigurationChanged(newConfig);
    }

    private void clearReferences() {

        // Clears the pointer only if it is this instance, so an activity that resumed later stays
        // registered.
        if (equals(MainApplication.getCurrentActivity())) {
            MainApplication.setCurrentActivity(null);
        }
    }
}
