package com.prilano.marketing.utils;

import com.google.common.base.Strings;
import com.prilano.marketing.foliomodel.SupportedOrientations;
import com.prilano.marketing.library.model.LibraryModel;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.vo.ArticleDescriptor;
import com.prilano.marketing.model.vo.FolioDescriptor;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A utility for convenience methods related to FolioDescriptor
 */
@Singleton
public class FolioDescriptorUtils {

    /**
     * Stays null until the injection adapter assigns it after construction.
     */
    @Inject
    LibraryModel _libraryModel;

    @Inject
    public FolioDescriptorUtils() {
        // No-op
    }

    /**
     * Determine the lowest supported orientation for a folio
     * 
     * @param folioDescriptor
     *        The folio
     * @return {@code SupportedOrientations} the lowest supported orientation
     */
    public SupportedOrientations evaluateSupportedOrientations(FolioDescriptor folioDescriptor) {
        // Stays null when the folio has no articles.
        SupportedOrientations supportedOrientations = null;
        
        if (!folioDescriptor.articleDescriptors.isEmpty()) {
        
            // Seeded from the first article, whose value may itself be null. That first article is
            // then combined with itself in the loop.
            supportedOrientations = folioDescriptor.articleDescriptors.get(0).orientations;
            for (ArticleDescriptor article : folioDescriptor.articleDescriptors) {
                if (article.orientations == null) {
                    // Articles without orientations do not narrow the result.
                    continue;
                }

                supportedOrientations =
                    SupportedOrientations.lowestCommonSupportedOrientation(supportedOrientations, article.orientations);

                // Returns as soon as the result is NONE, without looking at later articles.
                if (supportedOrientations == SupportedOrientations.NONE) {
                    return supportedOrientations;
                }
            }
        }
        return supportedOrientations;
    }

    /**
     * Verify if a folio is viewable by its viewable status
     * 
     * @param folioDescriptor
     *        The folio to be verified
     * @return {@code boolean} Whether the folio is viewable
     */
    public boolean isViewable(FolioDescriptor folioDescriptor) {
        // A folio that is missing from the library model counts as not viewable.
        Folio folio = _libraryModel.getFolios().get(folioDescriptor.id);
        return (folio == null ? false : folio.isViewable());
    }

    /**
     * Determines whether the FolioDescriptor represents a stage folio.
     * <p>
     * Stage folios have a non-empty subpath.
     * </p>
     *
     * @param fd
     *        The folio descriptor to check
     * @return true iff the folio descriptor indicates that the folio is stage
     */
    public boolean isStage(FolioDescriptor fd) {
        return !Strings.isNullOrEmpty(fd.subpath);
    }
}
