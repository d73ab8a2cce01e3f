/*
 * Decides whether a downloaded folio should open automatically, and starts FolioActivity to show a
 * folio either by id or by its directory on disk. The auto-open setting is read from
 * SettingsService once and cached in this singleton. Both open methods launch from whichever
 * activity MainApplication reports as current, and they only log an error when there is none.
 */
package com.prilano.marketing.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioOpenController {
    @Inject SettingsService _settingsService;

    /**
     * Null means the setting has not been read yet. After the first canAutoOpenFolio call it holds
     * true or false.
     */
    private Boolean _autoOpenConfig = null;

    @Inject
    public FolioOpenController() {
    }

    public boolean canAutoOpenFolio(Folio folio) {
        if (_autoOpenConfig == null) {
            _autoOpenConfig = _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            if (_autoOpenConfig == null) {
                _autoOpenConfig = false;
            }
        }
        // Both the setting and the folio's viewability must hold. A missing setting counts as
        // false.
        return _autoOpenConfig && folio.isViewable();
    }

    public void openFolio(Folio folio) {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FolioActivity.class);
            intent.putExtra("folioId", folio.getId());
            // Reorder-to-front brings an existing FolioActivity instance forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    public void openFolio(File folioDir) {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FolioActivity.class);
            // The directory is passed as a file Uri under folio_dir, in place of the folioId
            // extra.
            intent.putExtra("folio_dir", Uri.fromFile(folioDir));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
