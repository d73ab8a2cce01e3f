package com.prilano.marketing.folioview.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.collection.SignalingList;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Adapter mapper for providing ToC clients a view for each article.
 * 
 * @see BaseAdapter
 */
public class TocListAdapter extends BaseAdapter
{
    /**
     * Only changes to these article properties rebuild the list. Title, kicker and thumbnail
     * change what a row shows, and hideFromToc changes which articles are listed. Any other
     * property change is ignored.
     */
    private static final String[] DATA_SET_CHANGE_PROPERTIES =
            { "title", "kicker", "tocThumbnail", "hideFromToc" };

    /**
     * List of all articles in the folio.
     */
    private final SignalingList<Article> _articles;
    /**
     * Inflater instance for inflating views.
     */
    private final LayoutInflater _layoutInflater;
    /**
     * Sublist of all articles that should appear in the Table of Contents.
     */
    private final List<Article> _filteredArticles = new ArrayList<Article>();
    /**
     * Articles the change handler was added to, those since removed from the list included.
     */
    private final Set<Article> _subscribedArticles = new HashSet<Article>();
    /**
     * Whether to show in right to left binding (articles displayed in reverse order).
     */
    private final boolean _isRightBinding;
    /**
     * This is filled from the application graph in the constructor. It must be set before any
     * signal handler posts work to the UI thread.
     */
    @Inject
    ThreadUtils _threadUtils;

    /**
     * Basic constructor.
     * 
     * @param context Context for inflating views.
     * @param articles Articles that should appear in the toc.
     * @param isRightBinding Whether to show in right to left binding (articles displayed in reverse order).
     */
    public TocListAdapter(Context context, SignalingList<Article> articles, boolean isRightBinding)
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Expected a non-null context.");
        }
        if (articles == null)
        {
            throw new IllegalArgumentException("Expected a non-null list of articles.");
        }

        // Inject dependencies
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _articles = articles;
        _layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _isRightBinding = isRightBinding;

        // Update the filtered articles if any changes are made to the list of articles
        _articles.getAddSignal().add(_articleListChangeHandler);
        _articles.getRemoveSignal().add(_articleListChangeHandler);
        _articles.getReorderSignal().add(_articleListChangeHandler);

        // Builds the first filtered list and subscribes the change handler to every article in the
        // list now.
        updateFilteredArticles();
    }

    public void onDestroy()
    {
        // Detaches from the list signals and then from each article the handler is subscribed to.
        // Call this when the ToC is torn down.
        _articles.getAddSignal().remove(_articleListChangeHandler);
        _articles.getRemoveSignal().remove(_articleListChangeHandler);
        _articles.getReorderSignal().remove(_articleListChangeHandler);
        for (Article article : _subscribedArticles)
        {
            article.getChangedSignal().remove(_articleChangeHandler);
        }
        _subscribedArticles.clear();
    }

    public int getCount()
    {
        return _filteredArticles.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Valid positions run from 0 to getCount() - 1. With an empty filtered list, every
        // position throws.
        if (position < 0 || position > _filteredArticles.size() - 1)
        {
            throw new IllegalArgumentException("Requested item that doesn't exist!");
        }
        return _filteredArticles.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        if (position < 0 || position > _filteredArticles.size() - 1)
        {
            throw new IllegalArgumentException("Requested id for item that doesn't exist!");
        }
        // The id is the row position, so it changes whenever the list is rebuilt or reversed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TocListItemView view = null;
        // A recycled row must be a TocListItemView inflated from toc_list_item, or the cast
        // throws.
        if (convertView != null)
        {
            view = (TocListItemView) convertView;
        }
        else
        {
            view = (TocListItemView) _layoutInflater.inflate(R.layout.toc_list_item, parent, false);
        }

        view.setArticle(_filteredArticles.get(position));

        return view;
    }

    /**
     * This one runnable is shared by both handlers. It rebuilds the list and then tells the
     * ListView to redraw.
     */
    private final Runnable _updateArticlesRunnable = new Runnable()
    {

        @Override
        public void run()
        {
             updateFilteredArticles();
             notifyDataSetChanged();
        }
    };

    private final Signal.Handler<List<Article>> _articleListChangeHandler = new Signal.Handler<List<Article>>()
    {

        @Override
        public void onDispatch(List<Article> articles)
        {
            // The rebuild is posted to the UI thread rather than run inside the dispatch.
            _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _articleChangeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {

        @Override
        public void onDispatch(List<PropertyChange<Article>> propertyChanges)
        {
            // Returns at the first matching property, so a batch with several relevant changes
            // posts only one rebuild.
            for (PropertyChange<Article> propertyChange : propertyChanges)
            {
                String propertyName = propertyChange.getPropertyName();
                for (String dataSetChangeProperty : DATA_SET_CHANGE_PROPERTIES)
                {
                    if (dataSetChangeProperty.equals(propertyName))
                    {
                        _threadUtils.postOnUiThread(_updateArticlesRunnable, 0, true);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Update the list of articles that should appear in the ToC.        
     */
    private void updateFilteredArticles()
    {
        // Rebuilds from scratch in list order, reversed for right binding. For example, A, B
        // (hidden), C gives A, C, or C, A when right bound.
        _filteredArticles.clear();

        Article[] articles = new Article[_articles.size()];
        _articles.toArray(articles);
        for (Article article : articles)
        {
            // Hidden articles are subscribed too, so setting hideFromToc back to false brings them
            // back.
            article.getChangedSignal().add(_articleChangeHandler);
            _subscribedArticles.add(article);

            // Add articles whose hideFromToc property is set to false.
            if (!article.hideFromToc())
            {
                _filteredArticles.add(article);
            }
        }

        if (_isRightBinding)
        {
            Collections.reverse(_filteredArticles);
        }
    }

}
