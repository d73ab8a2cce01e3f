/*
 * Fetches a folio's preview for one orientation from the distribution service and scales it to the
 * descriptor's width and height. It returns null when the service returns nothing, and logs the
 * start of the download and whether it succeeded or failed.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.distribution.DistributionService;
import com.prilano.marketing.image.BitmapFactory;
import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;

/**
 * Downloads a preview from a remote source.
 */
class RemotePreviewProvider implements PreviewProvider {
    private final DistributionService _distributionService;
    private final BitmapFactory _bitmapFactory;

    /**
     * Constructor
     *
     * @param distributionService Service we can get the Bitmap from.
     * @param bitmapFactory       Bitmap factory.
     */
    public RemotePreviewProvider(DistributionService distributionService, BitmapFactory bitmapFactory) {
        _distributionService = distributionService;
        _bitmapFactory = bitmapFactory;
    }

    @Override
    public RefCountedBitmap getPreview(PreviewDescriptor previewDescriptor) throws InterruptedException {
        Folio folio = previewDescriptor.folio;
        Orientation orientation = previewDescriptor.orientation;
        int width = previewDescriptor.dimensions.width;
        int height = previewDescriptor.dimensions.height;
        DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Starting download.", android.os.Process.myTid(), previewDescriptor);
        // A null result is treated as a failed download; the scaling step is skipped and null is
        // returned.
        RefCountedBitmap previewBitmap = _distributionService.getLibraryPreview(folio, orientation);
        if (previewBitmap != null) {
            // Scale bitmap to fit requested size.
            RefCountedBitmap resizedBitmap = _bitmapFactory.createScaledBitmap(previewBitmap, width, height);
            // If scaling produced a new bitmap, the unscaled one is released and only the scaled
            // one goes on; if the factory returned the same object, nothing is released.
            if (resizedBitmap != previewBitmap) {
                previewBitmap.release();
                previewBitmap = resizedBitmap;
            }
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Successfully downloaded.", android.os.Process.myTid(), previewDescriptor);
        } else {
            DpsLog.i(DpsLogCategory.PREVIEW_IMAGES, "[%s] [Remote Preview Provider] [%s] Download failed.", android.os.Process.myTid(), previewDescriptor);
        }
        // The caller receives the only reference held through this method, or null on failure.
        return previewBitmap;
    }
}
