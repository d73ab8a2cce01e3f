/*
 * Keeps previews in memory, grouped per folio id into a small list of entries that match on width,
 * height, orientation and the folio's current preview version for that orientation. cachePreview
 * retains a bitmap only when it adds a new entry, and the only release here happens when trimCache
 * drops folios missing from the supplied collection. Every public method is synchronized on the
 * instance, so the map and its lists are only touched under that one lock. isCached is answered by
 * running the same lookup as getPreview.
 */
package com.prilano.marketing.library.preview;

import com.prilano.marketing.image.RefCountedBitmap;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.Orientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Thread-safe cache for storing previews in memory, associated by {@link com.prilano.marketing.library.preview.PreviewDescriptor}.
 * Improves speed of retrieving a preview from disk.
 */
class MemoryPreviewCache implements PreviewCache {
    /**
     * One stored bitmap plus the key it was stored under; the version is copied from the folio at
     * caching time, so once the folio reports a different version, lookups stop matching this
     * entry.
     */
    private static class CacheEntry {
        public final RefCountedBitmap bitmapRefCounter;
        public final Orientation orientation;
        public final int width;
        public final int height;
        public final int version;

        /**
         * Constructor
         *
         * @param bitmapRefCounter Bitmap to use as the preview.
         * @param orientation      Orientation for which this preview was made.
         * @param width            Width (in pixels) of the preview.
         * @param height           Height (in pixels) of the preview.
         * @param version          Version of the cached preview, used to differentiate between
         *                         a newer preview and a cached one.
         */
        CacheEntry(RefCountedBitmap bitmapRefCounter, Orientation orientation, int width, int height, int version) {
            this.bitmapRefCounter = bitmapRefCounter;
            this.orientation = orientation;
            this.width = width;
            this.height = height;
            this.version = version;
        }
    }


    /**
     * Maps Folio IDs to preview CacheEntries.
     */
    private final HashMap<String, List<CacheEntry>> _folioIdToCacheEntries = new HashMap<String, List<CacheEntry>>();

    /**
     * @see PreviewCache#getPreview(PreviewDescriptor)
     */
    @Override
    public synchronized RefCountedBitmap getPreview(PreviewDescriptor descriptor) {
        Folio folio = descriptor.folio;
        Orientation orientation = descriptor.orientation;
        int width = descriptor.dimensions.width;
        int height = descriptor.dimensions.height;
        // Version is chosen per orientation: PORTRAIT reads the portrait preview version and any
        // other orientation reads the landscape one, so if a folio's landscape version moves from
        // 3 to 4, an entry stored at 3 no longer matches.
        int version;
        if (descriptor.orientation == Orientation.PORTRAIT) {
            version = descriptor.folio.getPortraitPreviewVersion();
        } else {
            version = descriptor.folio.getLandscapePreviewVersion();
        }

        RefCountedBitmap cachedPreview = null;

        // No list for the folio means nothing is cached for it, and the method falls through to
        // return null.
        List<CacheEntry> cacheEntries = _folioIdToCacheEntries.get(folio.getId());
        if (cacheEntries != null) {
            // Linear scan of the folio's few entries; the first entry matching all four fields
            // wins.
            for (CacheEntry entry : cacheEntries) {
                if (entry.width == width
                        && entry.height == height
                        && entry.orientation == orientation
                        && entry.version == version) {
                    // The cache's own reference is handed back; no retain is done on this path.
                    cachedPreview = entry.bitmapRefCounter;
                    break;
                }
            }
        }

        return cachedPreview;
    }

    /**
     * @see PreviewCache#cachePreview(com.prilano.marketing.image.RefCountedBitmap, PreviewDescriptor)
     */
    @Override
    public synchronized boolean cachePreview(RefCountedBitmap previewBitmap, PreviewDescriptor descriptor) {
        Folio folio = descriptor.folio;
        Orientation orientation = descriptor.orientation;
        int width = descriptor.dimensions.width;
        int height = descriptor.dimensions.height;
        // Same version choice as getPreview, so stored keys and later lookups agree.
        int version;
        if (descriptor.orientation == Orientation.PORTRAIT) {
            version = descriptor.folio.getPortraitPreviewVersion();
        } else {
            version = descriptor.folio.getLandscapePreviewVersion();
        }

        String folioId = folio.getId();
        List<CacheEntry> cacheEntries = _folioIdToCacheEntries.get(folioId);
        boolean isAlreadyInList = false;
        if (cacheEntries != null) {
            for (CacheEntry entry : cacheEntries) {
                isAlreadyInList = false;
                if (height == entry.height
                        && width == entry.width
                        && orientation == entry.orientation
                        && version == entry.version) {
                    // An entry with this exact key already exists, so the new bitmap is neither
                    // retained nor stored.
                    isAlreadyInList = true;
                    break;
                }
            }
        } else {
            // The new list is put into the map before the add below, so the entry added later is
            // reachable through the map.
            cacheEntries = new ArrayList<CacheEntry>(2);
            _folioIdToCacheEntries.put(folioId, cacheEntries);
        }

        if (!isAlreadyInList) {
            // The cache takes its own reference before storing; it is balanced by the release in
            // uncachePreviewsByFolioId.
            previewBitmap.retain();
            cacheEntries.add(new CacheEntry(previewBitmap, orientation, width, height, version));
        }

        // Returns true both when a new entry was added and when the key was already present.
        return true;
    }

    /**
     * @see PreviewCache#isCached(PreviewDescriptor)
     */
    @Override
    public synchronized boolean isCached(PreviewDescriptor descriptor) {
        // Calling the synchronized getPreview from here is fine because Java monitors are
        // reentrant.
        return getPreview(descriptor) != null;
    }

    /**
     * @see PreviewCache#trimCache(java.util.Collection)
     */
    @Override
    public synchronized void trimCache(Collection<Folio> folios) {
        // A set of ids to keep gives constant-time membership checks during the scan below.
        Set<String> folioIdsInLibraryList = new HashSet<String>(folios.size());
        for (Folio folio : folios) {
            folioIdsInLibraryList.add(folio.getId());
        }
        // Ids are gathered first and removed afterwards, because removing from a HashMap while
        // iterating its keySet throws ConcurrentModificationException.
        List<String> folioIdsOfCachedItemsNotInFolioList = new ArrayList<String>();
        for (String cachedFolioId : _folioIdToCacheEntries.keySet()) {
            if (!folioIdsInLibraryList.contains(cachedFolioId)) {
                folioIdsOfCachedItemsNotInFolioList.add(cachedFolioId);
            }
        }
        // Example: cached ids {A, B, C} and folios {A, C} give the list [B], so only B's entries
        // are removed and released.
        for (String folioId : folioIdsOfCachedItemsNotInFolioList) {
            uncachePreviewsByFolioId(folioId);
        }
    }

    /**
     * Stops caching previews associated with the provided Folio ID.
     *
     * @param folioId the ID of the Folio whose previews should be removed.
     */
    private synchronized void uncachePreviewsByFolioId(String folioId) {
        // remove both detaches the list and returns it; it returns null for an id that was never
        // cached.
        List<CacheEntry> cacheEntries = _folioIdToCacheEntries.remove(folioId);
        if (cacheEntries != null) {
            for (CacheEntry entry : cacheEntries) {
                // Each entry is released once, matching the single retain made when it was added.
                entry.bitmapRefCounter.release();
            }
        }
    }
}
