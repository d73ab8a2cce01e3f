/*
 * Keeps previews as PNG files in one directory and indexes them in a database table through
 * RecordManager. A lookup finds the record for a descriptor's folio, orientation, width and
 * height, and counts it a hit only if its version is the folio's current preview version for that
 * orientation and its file still exists. The public methods are synchronized, so one instance
 * never interleaves a lookup with a write, and trimCache deletes records of unwanted folios at
 * once and their files later on the executor.
 */
package com.prilano.marketing.library.preview;

import android.graphics.Bitmap;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.persistence.ApplicationOpenHelper;
import com.prilano.marketing.utils.FileUtils;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.factories.StreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cache of previews as PNG files in a directory, with one {@link FolioPreviewRecord} per file that
 * tells which folio, orientation, size and preview version it holds. A record whose version is
 * not the folio's current preview version counts as a miss and is overwritten by the next
 * cachePreview.
 */
class DiskPreviewCache implements PreviewCache {

    private final File _directory;
    private final RecordManager _recordManager;
    private final FileUtils _fileUtils;
    private final StreamFactory _streamFactory;
    private final BitmapFactory _bitmapFactory;
    private final BackgroundExecutor _executor;

    DiskPreviewCache(File directory, RecordManager recordManager, FileUtils fileUtils, StreamFactory streamFactory,
                     BitmapFactory bitmapFactory, BackgroundExecutor executor) {
        _directory = directory;
        _recordManager = recordManager;
        _fileUtils = fileUtils;
        _streamFactory = streamFactory;
        _bitmapFactory = bitmapFactory;
        _executor = executor;
    }

    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        FolioPreviewRecord record = findCurrentRecord(descriptor);
        // Only a current record is decoded; a stale or missing one returns null and the caller has
        // to load the preview elsewhere.
        return record == null ? null : _bitmapFactory.decodeFile(record.cachedImageFile.getAbsolutePath());
    }

    @Override
    public synchronized boolean cachePreview(RefCountedBitmap previewBitmap, PreviewDescriptor descriptor) {
        try {
            // An existing record for the same folio, orientation and size is reused, so each key
            // keeps one record and one file.
            FolioPreviewRecord record = _recordManager.find(descriptor);
            if (record == null) {
                record = new FolioPreviewRecord();
                record.folioId = descriptor.folio.getId();
                record.orientation = descriptor.orientation;
                record.width = descriptor.dimensions.width;
                record.height = descriptor.dimensions.height;
            }
            // The record takes the folio's current preview version, which is what makes the next
            // lookup a hit.
            record.version = getVersion(descriptor);
            // The file name is built from folio id, orientation and size, so re-caching the same
            // key overwrites the same file.
            record.cachedImageFile = _fileUtils.createFile(_directory, record.folioId + "_" + record.orientation + "_"
                    + record.width + "x" + record.height + ".png");
            OutputStream out = _streamFactory.createFileOutputStream(record.cachedImageFile, false);
            try {
                previewBitmap.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            // The record is saved only after the file is written; an I/O or database failure logs
            // and returns false.
            _recordManager.save(record);
            return true;
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Unable to write the preview [%s]", descriptor);
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to record the preview [%s]", descriptor);
        }
        return false;
    }

    @Override
    public synchronized boolean isCached(PreviewDescriptor descriptor) {
        return findCurrentRecord(descriptor) != null;
    }

    /**
     * The records go at once; their files are deleted on the executor.
     */
    @Override
    public synchronized void trimCache(Collection<Folio> foliosToKeep) {
        // Folio ids are what the records store, so the folios to keep are reduced to their ids; an
        // empty collection removes every record.
        Set<String> folioIds = new HashSet<String>();
        for (Folio folio : foliosToKeep) {
            folioIds.add(folio.getId());
        }
        try {
            final List<FolioPreviewRecord> removed = _recordManager.removeAllBut(folioIds);
            // Deletion is moved to the executor so the caller does not wait on file I/O; the list
            // of removed records is captured for it.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    for (FolioPreviewRecord record : removed) {
                        record.cachedImageFile.delete();
                    }
                }
            });
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to trim the preview cache");
        }
    }

    private FolioPreviewRecord findCurrentRecord(PreviewDescriptor descriptor) {
        try {
            FolioPreviewRecord record = _recordManager.find(descriptor);
            // A record of an older preview version or whose file has vanished is treated as a
            // miss.
            if (record != null && record.version == getVersion(descriptor) && record.cachedImageFile.exists()) {
                return record;
            }
        } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "Unable to look up the preview [%s]", descriptor);
        }
        return null;
    }

    private static int getVersion(PreviewDescriptor descriptor) {
        // Portrait uses the portrait preview version; any other orientation uses the landscape
        // one.
        return descriptor.orientation == Orientation.PORTRAIT
                ? descriptor.folio.getPortraitPreviewVersion() : descriptor.folio.getLandscapePreviewVersion();
    }

    /**
     * Reads and writes the {@link FolioPreviewRecord} table.
     */
    static class RecordManager {
        private final ApplicationOpenHelper _helper;
        private Dao<FolioPreviewRecord, Integer> _dao = null;

        RecordManager(ApplicationOpenHelper helper) {
            _helper = helper;
        }

        FolioPreviewRecord find(PreviewDescriptor descriptor) throws SQLException {
            // Matches all four key columns and takes the first row, as cachePreview keeps at most
            // one per key.
            return getDao().queryBuilder().where().eq("folioId", descriptor.folio.getId())
                    .and().eq("orientation", descriptor.orientation)
                    .and().eq("width", descriptor.dimensions.width)
                    .and().eq("height", descriptor.dimensions.height).queryForFirst();
        }

        void save(FolioPreviewRecord record) throws SQLException {
            getDao().createOrUpdate(record);
        }

        /**
         * Deletes the records of every folio not in folioIds and returns them.
         */
        List<FolioPreviewRecord> removeAllBut(Set<String> folioIds) throws SQLException {
            List<FolioPreviewRecord> removed = new ArrayList<FolioPreviewRecord>();
            // Loads every record and filters in memory, then deletes the matching ones in one
            // call.
            for (FolioPreviewRecord record : getDao().queryForAll()) {
                if (!folioIds.contains(record.folioId)) {
                    removed.add(record);
                }
            }
            getDao().delete(removed);
            return removed;
        }

        /**
         * The table is made on first use, as PersistenceManager does for the model's tables.
         */
        private synchronized Dao<FolioPreviewRecord, Integer> getDao() throws SQLException {
            // The first call creates the table if it does not exist and caches the DAO;
            // synchronized so two threads do not both create it.
            if (_dao == null) {
                TableUtils.createTableIfNotExists(_helper.getConnectionSource(), FolioPreviewRecord.class);
                _dao = _helper.getDao(FolioPreviewRecord.class);
            }
            return _dao;
        }
    }
}
