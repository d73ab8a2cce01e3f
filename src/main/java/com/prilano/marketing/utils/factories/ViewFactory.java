/*
 * Builds view objects for a given Context. Two are inflated from layout resources with no parent,
 * and one is constructed directly. The drawer layout is linked to the TocListView inside it before
 * it is returned.
 */
package com.prilano.marketing.utils.factories;

import android.content.Context;
import android.view.LayoutInflater;

import com.prilano.marketing.R;
import com.prilano.marketing.folioview.toc.TocListView;
import com.prilano.marketing.folioview.view.ArticleView;
import com.prilano.marketing.folioview.view.FolioDrawerLayout;
import com.prilano.marketing.folioview.view.ScrollView2D;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ViewFactory {

    @Inject
    public ViewFactory() {

    }

    public ScrollView2D createScrollView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_ attributes of the XML root are not applied until a caller
        // adds the view to a parent; the cast throws ClassCastException if that root is not a
        // ScrollView2D.
        return (ScrollView2D) inflater.inflate(R.layout.scroll_view_2d, null);
    }

    public ArticleView createArticleView(Context context) {
        return new ArticleView(context);
    }

    public FolioDrawerLayout createFolioView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FolioDrawerLayout drawerView = (FolioDrawerLayout) inflater
                .inflate(R.layout.folio_drawer_layout, null);

        // Hands the list view a reference back to its containing drawer; if the layout has no
        // toc_view, findViewById returns null and the next line throws NullPointerException.
        TocListView tocView = (TocListView) drawerView.findViewById(R.id.toc_view);
        tocView.setDrawerLayout(drawerView);
        return drawerView;
    }

}
