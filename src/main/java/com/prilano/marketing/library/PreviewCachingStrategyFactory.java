/*
 * Creates a PreviewCachingStrategy for a given CoverGridView and passes in the injected
 * FolioPreviewProvider, so every strategy from this singleton shares one provider.
 */
package com.prilano.marketing.library;

import com.prilano.marketing.library.preview.FolioPreviewProvider;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreviewCachingStrategyFactory {
    @Inject
    FolioPreviewProvider _folioPreviewProvider;

    public PreviewCachingStrategy create(CoverGridView view) {
        return new PreviewCachingStrategy(view, _folioPreviewProvider);
    }

    @Inject
    public PreviewCachingStrategyFactory() {
    }
}
