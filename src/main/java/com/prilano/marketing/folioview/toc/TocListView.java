package com.prilano.marketing.folioview.toc;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.folioview.controller.NavigationController;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.view.FolioDrawerLayout;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;

import javax.inject.Inject;

/**
 * Implementation of Table of Contents. Displays all articles in a specialized listview. Only articles whose
 * "hide_from_toc" flag is set to true will not appear in the ToC.
 * 
 * @see ListView
 */
public class TocListView extends ListView
{
    /**
     * View model for current folio data.
     */
    @Inject
    FolioViewModel _viewModel;
    /**
     * Adapter for generating table of contents views for each article.
     */
    private final TocListAdapter _adapter;
    /**
     * NavigationController instance for placing new focus on articles.
     */
    @Inject
    NavigationController _navController;
    /**
     * Currently active folio.
     */
    private Folio _folio = null;
    @Inject
    FolioViewUtils _folioViewUtils;
    /**
     * Drawer that hosts the ToC, closed after an article is picked.
     */
    private FolioDrawerLayout _drawerLayout = null;

    /**
     * Basic constructor.
     * 
     * @param context Current application context.
     * @param attrs Any custom attributes included.
     */
    public TocListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        // Construct our ToC from the current folio.
        _folio = _viewModel.getCurrentFolio();
        // Creating this view fails unless the view model already has a current folio.
        if (_folio == null)
        {
            throw new IllegalStateException("Folio must be set before creating the ToC");
        }

        // Set the current adapter to handle the ToC.
        _adapter = new TocListAdapter(context, _folio.getArticles(), _folio.isRightBinding());
        // The adapter receives the folio's live article list, so later adds, removes and reorders
        // reach the ToC.
        setAdapter(_adapter);

        // Set the click listener for scroll event
        setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            /**
             * On each click, set the article at the selected position as the closest to the top of the viewport for
             * navigation.
             */
            @Override
            public void onItemClick(AdapterView<?> parentView, View selectedView, int position, long id)
            {
                // Every row comes from TocListAdapter, so this cast holds. The article is taken
                // from the row, not looked up by position.
                TocListItemView selectedListItem = (TocListItemView) selectedView;
                Article selectedArticle = selectedListItem.getArticle();
                _navController.setFolioPosition(selectedArticle, NavigationController.SetFolioPositionOptions.RESET_ARTICLE_POSITION);
                // If no drawer has been set yet, a click only navigates.
                if (_drawerLayout != null)
                {
                    _drawerLayout.closeDrawers();
                }
            }
        });

        setContentDescription(getResources().getString(R.string.table_of_contents));
        // Single-choice mode lets ListView call setChecked on rows, and that draws the highlight.
        setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
    }

    public void setDrawerLayout(FolioDrawerLayout drawerLayout)
    {
        _drawerLayout = drawerLayout;

        _drawerLayout.setDrawerListener(new FolioDrawerLayout.DpsDrawerListener()
        {
            @Override
            public void onDrawerStateChanged(int state)
            {
                switch (state)
                {
                // When a drag begins while the left drawer is still hidden, refresh the highlight
                // before the list comes into view.
                case DrawerLayout.STATE_DRAGGING: {
                    if (!_drawerLayout.isDrawerVisible(Gravity.LEFT))
                    {
                        updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
                    }
                    break;
                }
                default:
                    break;
                }
            };

            @Override
            public void onDrawerOpening(int gravity)
            {
                updateSelectedArticle(_folio.getScrollPosition().getFocusIndex());
            }
        });

    }

    /**
     * Maps a focus index over all folio articles, including ads and hidden ones, to a row in the
     * filtered and possibly reversed adapter list. Then it checks that row and scrolls to it. The
     * folio needs at least one article, because articles[0] is read even after clamping.
     */
    private void updateSelectedArticle(int focusIndex)
    {

        Article[] articles = new Article[_folio.getArticles().size()];
        _folio.getArticles().toArray(articles);
        // Validate the given focusIndex
        focusIndex = Math.max(0, Math.min(articles.length - 1, focusIndex));

        int adapterCount = _adapter.getCount();

        // Step back from advertisements and articles hidden from the ToC until an eligible article is found
        Article focusArticle = articles[focusIndex];
        // Example: articles A, Ad, B with focus 5 clamp to index 2 (B). If B is hidden, the loop
        // steps back past Ad to A. Index 0 is kept even if it is an ad or hidden.
        while ((focusArticle.isAdvertisement() || focusArticle.hideFromToc()) && focusIndex > 0)
        {
            focusArticle = articles[--focusIndex];
        }

        // Find the corresponding id in the Adapter's article list
        String targetId = focusArticle.getId();
        int listIndexToBeSelected;
        // The row is found by id rather than computed, because right binding reverses the row
        // order.
        for (listIndexToBeSelected = 0; listIndexToBeSelected < adapterCount; listIndexToBeSelected++)
        {
            Article curArticle = (Article) _adapter.getItem(listIndexToBeSelected);
            if (curArticle.getId() == targetId)
            {
                // Found the article in the adapter list; use the corresponding index
                break;
            }
        }
        // The article wasn't found in this list; scroll to the top by default
        if (listIndexToBeSelected == adapterCount)
        {
            // Falls back to row 0. For right binding, that row is the last article.
            listIndexToBeSelected = 0;
        }

        // setItemChecked draws the highlight, and setSelection scrolls the row into view.
        setItemChecked(listIndexToBeSelected, true);
        setSelection(listIndexToBeSelected);
    }

    public void onDestroy()
    {
        // The adapter holds this view's signal subscriptions. Call this when the ToC is torn down.
        _adapter.onDestroy();
    }
}
