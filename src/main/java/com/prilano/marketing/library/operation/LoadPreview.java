/*
 * Runs as a background Operation that makes sure a folio's preview image for one orientation is in
 * the image loader's disc cache, then records that file's path. The URL comes from the
 * distribution service, and the cache lookup and any synchronous download go through the
 * ImageLoader. A failed download is thrown, so Operation.run marks the operation FAILED.
 * getPreviewImagePath reads the result once the work is done.
 */
package com.prilano.marketing.library.operation;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;

import java.io.File;
import java.io.FileNotFoundException;

import javax.inject.Inject;

/**
 * Provides downloading the folio preview image.
 */
public class LoadPreview extends Operation<Void> {
    @Inject
    LibraryModel _libraryModel;

    @Inject
    ImageLoader _imageloader;

    @Inject
    FolioViewUtils _folioViewUtils;

    /**
     * Holds the absolute path of the disc-cache file, not a URL, and stays null until doWork
     * reaches its last step.
     */
    private String _previewImageURL;

    private Folio _folio;

    private Orientation _orientation;

    @Inject
    DistributionService _distributionService;

    protected LoadPreview(Folio folio, Orientation orientation, int maxWidth, int maxHeight) {
        super(false);
        _folio = folio;
        _orientation = orientation;

        _imageloader = ImageLoader.getInstance();
    }

    /**
     * Called immediately following Dependency injection.
     */
    @Override
    public void postConstruct() {
        super.postConstruct();
        // This runs after the superclass has created the signals and registered with the
        // OperationManager; a null folio leaves the owner unset.
        setOwner(_folio);
    }

    @Override
    protected void doWork() throws Throwable {
        String libraryPreviewURL = _distributionService.getLibraryPreviewURL(_folio, _orientation);
        File file = _imageloader.getDiscCache().get(libraryPreviewURL);
        // A cache hit skips the download; only a missing file triggers loadImageSync, which blocks
        // the worker thread running this operation.
        if (!file.exists()) {
            DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                    "[%s] [Load Preview Operation] [%s] Starting download.", android.os.Process.myTid(), _folio.getId());
            Bitmap bitmap = _imageloader.loadImageSync(libraryPreviewURL);
            if (bitmap == null) {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                        "[%s] [Load Preview Operation] [%s] download failed.", android.os.Process.myTid(), _folio.getId());
                throw new FileNotFoundException(_folio.getId() + " download failed.");
            } else {
                DpsLog.d(DpsLogCategory.PREVIEW_IMAGES,
                        "[%s] [Load Preview Operation] [%s] download success.", android.os.Process.myTid(), _folio.getId());
            }
        }
        // The path comes from the cache entry looked up before any download, so it is recorded the
        // same way whether the file was already cached or just fetched.
        _previewImageURL = file.getAbsolutePath();
    }

    /**
     * Gets the preview image path.
     *
     * @return The image URL.
     */
    public String getPreviewImagePath() {
        return _previewImageURL;
    }

}
