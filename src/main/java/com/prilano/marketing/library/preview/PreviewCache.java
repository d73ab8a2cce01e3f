package com.prilano.marketing.library.preview;

import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Folio;

import java.util.Collection;

/**
 * Interface for a preview cache.
 */
public interface PreviewCache extends PreviewProvider {

    /**
     * Adds the provided preview backed by the provided Bitmap to the cache. This
     * will increment the ref count of the provided {@link com.prilano.marketing.image.RefCountedBitmap}.
     *
     * @param previewBitmap   Bitmap to add to the cache.
     * @param previewKey A descriptor fully describing the preview.
     * @return true if caching was successful.
     */
    public boolean cachePreview(RefCountedBitmap previewBitmap, PreviewDescriptor previewKey);

    /**
     * @param previewDescriptor description of preview
     * @return true if the provided preview is cached.
     */
    public boolean isCached(PreviewDescriptor previewDescriptor);

    /**
     * Trims the cache by getting rid of any previews that aren't associated
     * with Folios in the supplied List.
     *
     * @param foliosToKeep List of Folios whose previews should be kept. Any
     *                     other previews will be removed from the cache.
     * @throws InterruptedException if the operation was interrupted.
     */
    public void trimCache(Collection<Folio> foliosToKeep) throws InterruptedException;
}
