package com.prilano.marketing.library.preview;

import com.prilano.marketing.image.RefCountedBitmap;

/**
 * Interface for a provider of previews.
 */
interface PreviewProvider {

    /**
     * @param descriptionKey Descriptor of the preview to load.
     * @return the Bitmap associated with the preview. Can be null.
     * @throws InterruptedException if the fetch operation was interrupted.
     */
    public RefCountedBitmap getPreview(PreviewDescriptor descriptionKey) throws InterruptedException;
}
