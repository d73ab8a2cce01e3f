/*
 * Controls the view of one article: it wraps an ArticleView, shows an ArticleInfoView placeholder
 * while the article manifest is not loaded, and swaps in a content controller's view once article
 * tiles are available. It listens on the article's changed signal for the isArticleManifestLoaded
 * property and reposts the display to the UI thread. Lifecycle, window size, memory estimate,
 * scale and visibility calls go to the content controller when it exists, with a fallback when it
 * does not. removeContentAndDisableController and enableController detach and reattach the signal
 * handler.
 */
package com.prilano.marketing.folioview.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.content.MemoryManager;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.folioview.view.ArticleInfoView;
import com.prilano.marketing.folioview.view.ArticleView;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.concurrent.ThreadUtils;
import com.prilano.marketing.utils.factories.ViewFactory;

import java.util.List;

import javax.inject.Inject;

public class ArticleViewController
{
    /**
     * These injected fields stay null until the constructor's inject call, so nothing may use them
     * before it.
     */
    @Inject
    ViewControllerFactory _controllerFactory;
    @Inject
    ViewFactory _viewFactory;
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    ThreadUtils _threadUtils;
    @Inject
    MemoryManager _memoryManager;
    @Inject
    NavigationController _navController;
    /**
     * Root view whose child is either the info placeholder or the content view.
     */
    private final ArticleView _articleView;
    /**
     * Placeholder shown while the manifest loads; it is null once replaced by content, or if it
     * was never created.
     */
    private ArticleInfoView _articleInfoView;

    private Article _article = null;
    private int _index = -1;
    private Context _context = null;
    private ArticleContentViewController _contentController = null;
    /**
     * Largest int until the constructor sets the real distance.
     */
    private int _distanceFromFocusArticle = Integer.MAX_VALUE;
    private boolean _visibleToUser = false;
    private Dimension _scaleHtmlArticlesToFillDimension = null;
    private WindowSize _windowSize = new WindowSize();
    private float _scale = 1.0f;

    ArticleViewController(
        final Article article,
        final int index,
        final Context context,
        final int distanceFromFocusArticle,
        final boolean visibleToUser,
        final float scale,
        Dimension scaleHtmlArticlesToFillDimension)
    {
        // Rejects null early because every later step dereferences both.
        if(article == null || context == null)
            throw new IllegalArgumentException("Article and Context must not be null");

        // Must come before createArticleView and initContentViews, which rely on the injected
        // factories and utilities.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _article = article;
        _index = index;
        _context = context;
        _scale = scale;
        _scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        _articleView = _viewFactory.createArticleView(_context);
        initContentViews();
    }

    /**
     * The manifest state is sampled once before the handler is attached and checked again after,
     * so a load that lands between the two is not missed; in that case the second call creates the
     * controller only if the first found no tiles, and otherwise just updates it.
     */
    private void initContentViews()
    {
        final boolean articleManifestLoaded = _article.isArticleManifestLoaded();

        if(articleManifestLoaded) {
            displayArticleContent();
        }

        // For a right-binding folio whose article is at its beginning, the stored position is
        // rewritten to the correct boundary before content is shown.
        if(ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) &&
           _article.getFolio().isRightBinding()) {
            resetRightBindingPositionToBeginning();
        }

        addSignalHandlers();

        // Update the content view if the article manifest loaded while the signal handlers
        // were being added
        if(!articleManifestLoaded && _article.isArticleManifestLoaded()) {
            displayArticleContent();
        }

        // If, at this point, the article manifest still isn't loaded, start showing the
        // article info.
        synchronized(this)
        {
            // Uses the same lock as the swap in displayArticleContent, and checks for an existing
            // controller, so the placeholder and the content view are never both installed.
            if(!_article.isArticleManifestLoaded() && _contentController == null)
            {
                final LayoutInflater inflater = ((LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                // Inflated without a parent, then attached to the article view explicitly.
                _articleInfoView = (ArticleInfoView)inflater.inflate(R.layout.article_info, null);
                _articleInfoView.setArticle(_article);
                _articleView.addView(_articleInfoView);
            }
        }
    }

    /**
     * Posted to the UI thread by the change handler because displayArticleContent adds and removes
     * views; the memory manager is notified only after the content is in place.
     */
    private final Runnable _updateArticleContentRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            displayArticleContent();
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    };

    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {
        @Override
        public void onDispatch(final List<PropertyChange<Article>> propertyChanges)
        {
            // Only the manifest-loaded property matters; the break ensures that a batch repeating
            // that entry posts the update only once.
            for(final PropertyChange<Article> change : propertyChanges)
            {
            	if(change.getPropertyName().equals("isArticleManifestLoaded"))
                {
                    DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Article (%s) manifest is loaded", change.getChangedObject());

                    if(ScrollPosition.BEGINNING.equals(_article.getScrollPosition()) &&
                       _article.getFolio().isRightBinding()) {
                        // Reset the position to the beginning of the article for right binding
                        resetRightBindingPositionToBeginning();
                    }

                    _threadUtils.runOnUiThread(_updateArticleContentRunnable);
                    break;
                }
            }
        }
    };

    /**
     * Adding and removing use the same handler instance, so removal detaches exactly what was
     * added.
     */
    private void addSignalHandlers()
    {
        _article.getChangedSignal().add(_changeHandler);
    }

    private void removeSignalHandlers()
    {
        _article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Picks LAST only when the folio is right-binding and the current layout is horizontal,
     * otherwise FIRST; for example, a right-binding article laid out vertically still starts at
     * FIRST.
     */
    private void resetRightBindingPositionToBeginning()
    {
        _navController.setArticlePosition(
            _article,
            (_article.getFolio().isRightBinding() && (_folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL)) ? NavigationController.ArticleBoundary.LAST : NavigationController.ArticleBoundary.FIRST);
    }

    /**
     * The first call that finds tiles creates the content controller and replaces the placeholder,
     * and later calls only ask that controller to update; with no tiles and no controller it does
     * nothing, which leaves the placeholder in place.
     */
    void displayArticleContent()
    {
        if(_contentController != null) {
            // Update the content (assuming the download has finished)
            _contentController.updateContent();
        }
        else
        {
            // Only create the content controller once the article tiles are available
            if(_folioViewUtils.getCurrentArticleTiles(_article) != null)
            {
                synchronized(this)
                {
                    // Clears the article view before the content view is added, so only one child
                    // remains.
                    if(_articleInfoView!= null)
                    {
                        _articleView.removeAllViews();
                        _articleInfoView.removeContent();
                        _articleInfoView = null;
                    }
                    // Created under the lock so that initContentViews cannot add a placeholder
                    // after this point; it receives the distance, visibility and scale stored so
                    // far.
                    _contentController = _controllerFactory.createArticleContentController(
                        _article, _context, _distanceFromFocusArticle, _visibleToUser, _scale, _scaleHtmlArticlesToFillDimension);
                    final View view = _contentController.getView();
                    _articleView.addView(view);
                }
            }
        }
    }

    // ---------
    // getArticle()
    // ---------
    //
    public Article getArticle()
    {
        return _article;
    }

    //
    // removeContentAndDisableController
    //
    public void removeContentAndDisableController()
    {
        // Removing the handler first stops further manifest notifications from posting updates;
        // after that the content controller, if any, is disabled.
        removeSignalHandlers();

        if(_contentController != null)
            _contentController.removeContentAndDisableController();
    }

    //
    // Enable the controller (attach signal handlers and update content if necessary)
    //
    public void enableController()
    {
        // The handler is reattached before content is displayed; enable is forwarded only when a
        // controller exists, which may be one that displayArticleContent has just created.
        addSignalHandlers();

        // Display the content to handle the case when the view is disabled
        // and enabled after the article manifest is loaded
        displayArticleContent();

        if(_contentController != null)
            _contentController.enableController();
    }

    //
    // setDistanceFromFocusArticle()
    //
    void setDistanceFromFocusArticle(final int distance, boolean visible)
    {
        // The values are stored even without a controller, so a controller created later receives
        // them; the info view takes only the distance.
        _distanceFromFocusArticle = distance;
        _visibleToUser = visible;

        if(_contentController != null)
            _contentController.setDistanceFromFocusArticle(distance, visible);
        else if(_articleInfoView != null)
        {
            _articleInfoView.setDistanceFromFocusArticle(_distanceFromFocusArticle);
        }
    }

    //
    // setImmediateVisibility()
    //
    void setImmediateVisibility(final boolean isVisibleToUser)
    {
        // Acts only on a change, so an unchanged value never reaches the content controller.
        if(_visibleToUser != isVisibleToUser)
        {
            _visibleToUser = isVisibleToUser;

            if(_contentController != null)
                _contentController.setImmediateVisibility(isVisibleToUser);
        }
    }

    // ---------
    // getIndex()
    // ---------
    //
    int getIndex()
    {
        return _index;
    }

    // --------------------------
    // onLifecycleUpdateStarting()
    // --------------------------
    //
    void onLifecycleUpdateStarting()
    {
        // Does nothing until a content controller exists.
        if(_contentController != null)
            _contentController.onLifecycleUpdateStarting();
    }

    // ----------------
    // updateWindowSize()
    // ----------------
    //
    void updateWindowSize(final WindowSize windowSize)
    {
        // On either path the caller's WindowSize object is changed in place; _windowSize is not
        // touched.
        if(_contentController == null)
        {
            // Mark the slice consumed if the controller isn't present at this time
            windowSize.consumeVerticalSlice();
        }
        else
        {
            _contentController.updateWindowSize(windowSize);
        }
    }

    // ----------------
    // getWindowSize()
    // ----------------
    //
    WindowSize getWindowSize()
    {
        {
            return _windowSize;
        }
    }

    // --------------------
    // addMemoryEstimate()
    // --------------------
    //
    boolean addMemoryEstimate(final WindowLocation windowLocation)
    {
        // With no content controller this reports true without adding any estimate; otherwise the
        // controller's result is returned.
        if(_contentController != null)
        {
            return _contentController.addMemoryEstimate(windowLocation);
        }
        else
        {
            return true;
        }
    }

    void setContentLifecycle(final WindowLocation windowLocation,
                                             final IContentLifecycle.LifecycleState lifecycleState)
    {
        // Ignored until a content controller exists.
        if(_contentController != null)
        {
            _contentController.setContentLifecycle(windowLocation, lifecycleState);
        }
    }

    public void setArticleScaleToDefault()
    {
        // Does nothing while only the placeholder is shown.
        if(_contentController != null)
        {
            _contentController.setContentScaleToDefault();
        }
    }

    public View getView()
    {
        // Returns the wrapper view, whose child switches from placeholder to content, so callers
        // can keep the same view across that swap.
        return _articleView;
    }
}
