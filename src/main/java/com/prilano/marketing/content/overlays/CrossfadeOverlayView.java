/*
 * Adapts CrossfadeView for overlays: it passes every display argument to the superclass
 * constructor and keeps the article and overlay it was built for, which getData and getArticle
 * return.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;

import com.prilano.marketing.content.CrossfadeView;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.LoadPriority;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.signal.SignalFactory;

public class CrossfadeOverlayView extends CrossfadeView implements IOverlayView {
    private final Article _article;
    private final Overlay _overlay;

    /**
     * The two contents, the loading content and the fade duration in milliseconds go to the
     * superclass unchanged.
     */
    public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType,
                                IContent viewA, IContent viewB, IContent loading, SignalFactory signalFactory,
                                Article article, Overlay overlay, int fadeDurationMillis) {
        super(context, contentType, viewA, viewB, loading, signalFactory, fadeDurationMillis);

        _article = article;
        _overlay = overlay;
    }

    @Override
    public Overlay getData() {
        return _overlay;
    }

    @Override
    public Article getArticle() {
        return _article;
    }

}
