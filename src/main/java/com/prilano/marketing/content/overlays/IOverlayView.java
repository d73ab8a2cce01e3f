/*
 * Declares content views for overlays, which expose the overlay model they render and their
 * article.
 */
package com.prilano.marketing.content.overlays;

import com.prilano.marketing.content.IContent;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.model.Article;

/**
 * Base interface for overlay views.
 */
public interface IOverlayView extends IContent {

    Overlay getData();

    Article getArticle();
}
