/*
 * Runs one-time upgrade steps for the app's stored data and its SQLite schema. upgradeViewer
 * compares the version saved in the "UpgradePrefs" preferences with
 * MainApplication.VIEWER_VERSION, queues entitlement work for older installs and then saves the
 * current version. It also hands file deletions to the background executor, and each deletion is
 * guarded by a done flag that its Runnable writes only after deleting. upgradeDatabase applies
 * schema migrations in steps keyed on the old schema number, and it can drop content tables when a
 * marker entry is present in the bundled "library" assets. The injected fields must be set before
 * any method here runs.
 */
package com.prilano.marketing.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.entitlement.EntitlementService;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.SharedPreferencesFactory;
import com.prilano.marketing.utils.Version;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UpgradeHelper {
    /**
     * One preference file holds both the recorded version and the two cleanup flags.
     */
    private static final String UPGRADE_PREF_FILE = "UpgradePrefs";
    /**
     * Holds the last recorded VIEWER_VERSION as a string.
     */
    private static final String OLD_VIEWER_VERSION = "oldViewerVersion";
    /**
     * Both flags become true only at the end of their Runnable, after its deletions have run.
     */
    private static final String CLEAN_UP_LEGACY_FOLIOS_DONE = "cleanUpLegacyFoliosDone";
    private static final String CLEAN_UP_ABRIL_FOLIOS_DONE = "cleanUpAbrilFoliosDone";

    /**
     * The injector fills these fields, and every public and protected method dereferences at least
     * one of them.
     */
    @Inject
    SharedPreferencesFactory _sharedPreferencesFactory;
    @Inject
    EntitlementService _entitlementService;
    @Inject
    FileUtils _fileUtils;
    @Inject
    BackgroundExecutor _backgroundExecutor;

    /**
     * Runs on the background executor, deleting the legacy hidden folders under the external files
     * directory and then setting the done flag.
     */
    protected Runnable _cleanUpLegacyFolios = new Runnable() {
        @Override
        public void run() {
            SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);

            File externalFolder = MainApplication.getAppContext().getExternalFilesDir(null);

            // Only these three names are checked, and a name that exists as a plain file rather
            // than a directory is left alone.
            String[] legacyFolderNames = { ".library", ".previews", ".temp"};
            for(int i = 0; i < legacyFolderNames.length; i++) {
                String currentFolderName = legacyFolderNames[i];

                File folder = _fileUtils.createFile(externalFolder, currentFolderName);
                if (folder.exists() && folder.isDirectory()) {
                    _fileUtils.recursiveDelete(folder, null);
                }
            }

            // The flag is written after deletion, so if the process dies partway the next
            // upgradeViewer call queues the cleanup again.
            Editor editor = pref.edit();
            editor.putBoolean(CLEAN_UP_LEGACY_FOLIOS_DONE, true);
            editor.apply();
        }
    };

    /**
     * Unlike the legacy cleanup, this passes the whole external files directory and the whole
     * cache directory to recursiveDelete, not selected subfolders.
     */
    protected Runnable _cleanUpAbrilFolios = new Runnable() {
        @Override
        public void run() {
            SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);

            File externalFolder = MainApplication.getAppContext().getExternalFilesDir(null);
            File cacheFolder = MainApplication.getAppContext().getCacheDir();

            _fileUtils.recursiveDelete(externalFolder, null);
            _fileUtils.recursiveDelete(cacheFolder, null);

            // As with the legacy flag, marking this done last means an interrupted run is retried
            // on a later upgradeViewer call.
            Editor editor = pref.edit();
            editor.putBoolean(CLEAN_UP_ABRIL_FOLIOS_DONE, true);
            editor.apply();
        }
    };

    public void upgradeViewer() {
        Version currentVersion = MainApplication.VIEWER_VERSION;

        // Read before any setCurrentVersion call, because that call overwrites the same key.
        Version oldVersion = getOldVersion();
        //Will do nothing if already done
        cleanUpLegacyViewerFoliosIfNeeded();

        // The marker is an entry named "cleanDataOnFirstUpgrade" in the "library" asset folder; if
        // listing throws IOException the flag stays false and no wipe is queued.
        boolean shouldCleanDataOnUpgrade = false;
        try {
            List<String> libraryContents = Arrays.asList(MainApplication.getAppContext().getAssets().list("library"));
            shouldCleanDataOnUpgrade = libraryContents.contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
        }
        // This runs whether or not the version changed, and the done flag keeps the wipe to one
        // completed run.
        if (shouldCleanDataOnUpgrade) {
            //Will do nothing if already done
            cleanUpAbrilFoliosIfNeeded();
        }

        // If the stored version equals the current one, no entitlement calls run and nothing is
        // written.
        if (!oldVersion.equals(currentVersion)) {
            // The default "0.0.0" with no saved entitlement ticket counts as a new install, so
            // only the version is recorded; a ticket without a recorded version is treated as an
            // upgrade from 0.0.0.
            if (oldVersion.equals(new Version(0, 0, 0)) && !oldPreferencesFound()) {
                //New install
                setCurrentVersion();
            } else {
                // The two checks are independent, so an old version below both thresholds queues
                // re-registration and then authentication.
                if (oldVersion.compareTo(new Version(31, 3)) < 0) {
                    //Updates from viewer prior to 31.3
                    _entitlementService.queueReregisterDevice();
                }

                if (oldVersion.compareTo(new Version(31, 4)) < 0) {
                    //Updates from viewer prior to 31.4
                    _entitlementService.queueAuthenticate();
                }
                // Any stored version that differs from the current one reaches this point,
                // including a higher one, and is overwritten with the current version.
                setCurrentVersion();
            }
        }
    }

    /**
     * The blocks are cumulative: for example, oldVersion 3 runs the steps for below 4, 5, 6 and 7,
     * in that order. Each step checks tableExists first, so a table that is absent is skipped.
     */
    public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            if (tableExists(db, "article")) {
                // The table is rebuilt through a temporary copy. INSERT ... SELECT * matches
                // columns by position, so the old table must have the same number of columns in
                // the same order as this definition.
                db.execSQL("CREATE TABLE `article_temp` (`articleScrollPosition` BLOB , `orientations` VARCHAR , `title` VARCHAR , `description` TEXT , `author` VARCHAR , `kicker` VARCHAR , `hasPhoto` SMALLINT , `hasVideo` SMALLINT , `hasAudio` SMALLINT , `hasSlideshow` SMALLINT , `isAdvertisement` SMALLINT , `hideFromToc` SMALLINT , `portraitPages` INTEGER , `landscapePages` INTEGER , `portraitSmoothScrolling` SMALLINT , `landscapeSmoothScrolling` SMALLINT , `targetDimensions` BLOB , `formatVersion` BLOB , `targetViewerVersion` BLOB , `portraitThumbnail` VARCHAR , `landscapeThumbnail` VARCHAR , `tocThumbnail` VARCHAR , `lastUpdated` VARCHAR , `alwaysDisplayOverlays` SMALLINT , `enableZooming` SMALLINT , `collectionData` TEXT , `index` INTEGER , `id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `article_temp` SELECT * FROM `article`;");
                db.execSQL("DROP TABLE `article`;");
                db.execSQL("ALTER TABLE `article_temp` RENAME TO `article`;");
            }
            if (tableExists(db, "otherfoliopart")) {
                db.execSQL("CREATE TABLE `otherfoliopart_temp` (`id` VARCHAR , `folioId` VARCHAR , `section` VARCHAR , `downloadSize` BIGINT , `uncompressedSize` BIGINT , `md5` VARCHAR , `downloadPriority` VARCHAR , `currentServerVersion` INTEGER , `installedVersion` INTEGER , `isInstalled` SMALLINT , `currentStateChangingOperation` VARCHAR , `tempFile` BLOB , `localStorageId` VARCHAR , `localRoot` BLOB , PRIMARY KEY (`localStorageId`) );");
                db.execSQL("INSERT INTO `otherfoliopart_temp` SELECT * FROM `otherfoliopart`;");
                db.execSQL("DROP TABLE `otherfoliopart`;");
                db.execSQL("ALTER TABLE `otherfoliopart_temp` RENAME TO `otherfoliopart`;");
            }
            // The partdownload table is dropped for any schema below 2, with no existence check
            // needed.
            db.execSQL("DROP TABLE IF EXISTS `partdownload`;");
        }
        if (oldVersion < 3) {
            if (tableExists(db, "folio")) {
                // Columns added without a default read as NULL for rows that already exist.
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `isInstantViewable` SMALLINT;");
                db.execSQL("ALTER TABLE `folio` ADD COLUMN `storeDescription` TEXT;");
            }
        }

        if (oldVersion < 4) {
            if (tableExists(db, "article")) {
                db.execSQL("ALTER TABLE `article` ADD COLUMN `isTrustedContent` SMALLINT;");
            }
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `downloadEntitlementType` VARCHAR;");
                // A row with isFree 1 gets 'free' and a row with isFree 0 copies entitlementType.
                // Any other isFree value, or a row with installedVersion of -1 or lower, keeps
                // NULL.
                db.execSQL("UPDATE `folio` SET `downloadEntitlementType` = CASE `isFree` WHEN 1 THEN 'free' WHEN 0 THEN `entitlementType` END WHERE `installedVersion` > -1;");
            }
        }

        if (oldVersion < 5) {
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `priceAmountMicros` VARCHAR;");
                db.execSQL("ALTER TABLE `folio` ADD `priceCurrencyCode` VARCHAR;");
            }
        }

        if (oldVersion < 6) {
            if (tableExists(db, "folio")) {
                db.execSQL("ALTER TABLE `folio` ADD `shouldPersist` SMALLINT;");
                // Every existing row is marked for persistence before the new volumeId column is
                // added.
                db.execSQL("UPDATE `folio` SET `shouldPersist` = 1;");
                db.execSQL("ALTER TABLE `folio` ADD `volumeId` VARCHAR;");
                // Folios with installedVersion -1 lose their localRoot, and installed folios get
                // volumeId 'internal'. Article, section and otherfoliopart rows keep a NULL
                // volumeId.
                db.execSQL("UPDATE `folio` SET `localRoot` = NULL WHERE `installedVersion` == -1;");
                db.execSQL("UPDATE `folio` SET `volumeId` = 'internal' WHERE `installedVersion` > -1;");
            }
            if (tableExists(db, "article")) {
                db.execSQL("ALTER TABLE `article` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `article` SET `shouldPersist` = 1;");
                db.execSQL("ALTER TABLE `article` ADD `volumeId` VARCHAR;");
            }
            if (tableExists(db, "section")) {
                db.execSQL("ALTER TABLE `section` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `section` SET `shouldPersist` = 1;");
                db.execSQL("ALTER TABLE `section` ADD `volumeId` VARCHAR;");
            }
            if (tableExists(db, "otherfoliopart")) {
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `shouldPersist` SMALLINT;");
                db.execSQL("UPDATE `otherfoliopart` SET `shouldPersist` = 1;");
                db.execSQL("ALTER TABLE `otherfoliopart` ADD `volumeId` VARCHAR;");
            }
        }

        // The same asset marker check as in upgradeViewer, read again here.
        boolean shouldCleanDataOnUpgrade = false;
        try {
            List<String> libraryContents = Arrays.asList(MainApplication.getAppContext().getAssets().list("library"));
            shouldCleanDataOnUpgrade = libraryContents.contains("cleanDataOnFirstUpgrade");
        } catch (IOException e) {
        }
        // This runs after the column steps, so for schemas below 7 those tables are altered and
        // then dropped. A schema at 7 or higher is never wiped, even when the marker exists.
        if (oldVersion < 7 && shouldCleanDataOnUpgrade) {
            db.execSQL("DROP TABLE IF EXISTS `folio`;");
            db.execSQL("DROP TABLE IF EXISTS `article`;");
            db.execSQL("DROP TABLE IF EXISTS `otherfoliopart`;");
            db.execSQL("DROP TABLE IF EXISTS `section`;");
            db.execSQL("DROP TABLE IF EXISTS `foliodownload`;");
            db.execSQL("DROP TABLE IF EXISTS `sectiondownload`;");
            db.execSQL("DROP TABLE IF EXISTS `folioupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `folioarchive`;");
            db.execSQL("DROP TABLE IF EXISTS `sectionupdate`;");
            db.execSQL("DROP TABLE IF EXISTS `subscription`;");
            db.execSQL("DROP TABLE IF EXISTS `foliopreviewrecord`;");
        }
    }

    /**
     * A saved entitlementTicket in "EntitlementPrefs" tells a prior install apart from a fresh one
     * when no version has been recorded.
     */
    private boolean oldPreferencesFound() {
        SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences("EntitlementPrefs", Context.MODE_PRIVATE);
        return pref.getString("entitlementTicket", null) != null;
    }

    private Version getOldVersion() {
        SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);
        // A missing key yields "0.0.0", which upgradeViewer compares against Version(0, 0, 0) for
        // its new-install check.
        return Version.fromString(pref.getString(OLD_VIEWER_VERSION, "0.0.0"));
    }

    private void setCurrentVersion() {
        SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // apply() updates the in-memory preferences at once and writes to disk later, so a later
        // getOldVersion in the same process sees the new value.
        editor.putString(OLD_VIEWER_VERSION, MainApplication.VIEWER_VERSION.toString());
        editor.apply();
    }

    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // The name is passed as a bound argument, and any schema object with that name in
        // sqlite_master counts. The cursor is closed on both the found and not-found paths.
        Cursor cursor = db.rawQuery("SELECT `name` FROM `sqlite_master` WHERE `name` = ?;", new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * The flag is read on the calling thread, while the deletion and the flag write happen on the
     * executor.
     */
    protected void cleanUpLegacyViewerFoliosIfNeeded() {
        SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);
        boolean cleanUpLegacyFolios = pref.getBoolean(CLEAN_UP_LEGACY_FOLIOS_DONE, false);
        if (!cleanUpLegacyFolios) {
            _backgroundExecutor.execute(_cleanUpLegacyFolios);
        }
    }

    /**
     * Same check-then-queue pattern as the legacy cleanup, using the second flag and the
     * directory-wide Runnable.
     */
    protected void cleanUpAbrilFoliosIfNeeded() {
        SharedPreferences pref = _sharedPreferencesFactory.getSharedPreferences(UPGRADE_PREF_FILE, Context.MODE_PRIVATE);
        boolean cleanUpAbrilFolios = pref.getBoolean(CLEAN_UP_ABRIL_FOLIOS_DONE, false);
        if (!cleanUpAbrilFolios) {
            _backgroundExecutor.execute(_cleanUpAbrilFolios);
        }
    }
}
