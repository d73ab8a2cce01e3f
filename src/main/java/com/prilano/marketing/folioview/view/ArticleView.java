package com.prilano.marketing.folioview.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One article's place in the folio's scroll view. It shows the article's info panel until the
 * article's content view replaces it.
 */
public class ArticleView extends FrameLayout {

    public ArticleView(Context context) {
        super(context);
    }
}
