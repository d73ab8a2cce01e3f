package com.prilano.marketing.library.operation;

import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.PropertyChange;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

/**
 * An asynchronous operation that parses a folio.
 */
public class FolioParse extends Operation<FolioParse.Progress>
{
    @Inject
    OperationFactory _operationFactory;

    private final Object _lock = new Object();
    private final Folio _folio;
    private volatile int _currentArticleIndex;
    private boolean _needToReprioritize = false;

    // Articles that are waiting to parse.
    PriorityBlockingQueue<Article> _articleQueue = null;

    // Articles that are waiting for PartDownload to finish.
    private Set<Article> _needToBeInstalled =
            Collections.synchronizedSet(new HashSet<Article>());

    /**
     * Constructor.
     *
     * @param folio
     *            The folio to parse.
     * @param currentArticleIndex
     *            The index of the article currently being viewed.
     */
    public FolioParse(Folio folio, int currentArticleIndex)
    {
        super(false);

        _isPausable = false;
        _isCancelable = true;
        _isDeterminate = true;
        _folio = folio;
        _currentArticleIndex = currentArticleIndex;

        setOwner(_folio);
    }

    /**
     * Gets the id of the related folio.
     *
     * @return The id of the folio.
     */
    public String getFolioId()
    {
        return _folio.getId();
    }

    /**
     * Performs the operation.
     */
    @Override
    public void doWork() throws Throwable
    {
        boolean rightBinding = _folio.isRightBinding();
        synchronized(_lock)
        {
            _articleQueue = buildPrioritizedArticleList(_folio.getArticles(), _currentArticleIndex,
                rightBinding);
        }
        if (_articleQueue == null)
        {
            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
            return;
        }

        try
        {
            // Listen for scrolling.
            _folio.getScrollPositionChangedSignal().add(_folioChangeHandler);

            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d",
                    _articleQueue.size(), _currentArticleIndex);

            boolean reachedEndOfQueue = false;

            // Work through the articles until we run out.
            while (!_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty())
            {
                checkForInterruption(true);

                Article article;

                synchronized(_lock)
                {
                    // Check if we need to reprioritize and do so if the Folio has been flipped.
                    if (_needToReprioritize)
                    {
                        _needToReprioritize = false;

                        // Once the end of the queue has been reached, or when only zero or one
                        // Articles are left, reprioritizing would not change anything, so the
                        // loop just starts over.
                        if (reachedEndOfQueue || _articleQueue.size() <= 1)
                        {
                            continue;
                        }

                        DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Reprioritizing parse of %d articles, current article index = %d",
                            _articleQueue.size(), _currentArticleIndex);

                        _articleQueue = reprioritizeArticleList(_articleQueue, _currentArticleIndex,
                            rightBinding);
                    }
                }

                // Get the next article to parse.
                // Note: poll() does not block when the queue is empty!
                article = _articleQueue.poll();

                if (article == null)
                {
                    // The queue is empty; wait until an article is added back
                    // or the operation is no longer active.
                    synchronized(_lock)
                    {
                        while (_articleQueue.size() == 0 && getState().equals(OperationState.ACTIVE))
                        {
                            _lock.wait();
                        }
                        reachedEndOfQueue = true;
                    }
                }
                else
                {
                    // If Article doesn't have manifest parsed
                    if (!article.isArticleManifestLoaded())
                    {

                        // If Article is installed and no PartDownload operation
                        if (article.isInstalled() && article.isNewStateChangingOperationAllowed())
                        {
                            parseArticle(article);
                        }
                        else
                        {
                            // Article needs to be installed before we can parse
                            // or hasn't started download.
                            // Maybe even need to be downloaded.
                            addSignalHandler(article);
            
                            // Check again in case the Article got installed in the meantime.
                            if (article.isInstalled() && article.isNewStateChangingOperationAllowed())
                            {
                                // To avoid synchronization issues, the signal
                                // handler is removed here only if the Article is
                                // already installed.
                                removeSignalHandler(article);
                                parseArticle(article);
                            }
                        }
                    }
                }
            }

            DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
        }
        catch (Throwable ex)
        {
            if (ex instanceof CancellationException)
            {
                DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancelled.");
            }
            else if (ex instanceof Operation.SuspensionException)
            {
                DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
            }
            throw ex;
        }
        finally
        {
            _folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);
            // Remove remaining signal handlers
            synchronized (_lock) {
	            for (Article article : _needToBeInstalled) {
	            	article.getChangedSignal().remove(_changeHandler);
	            }
	            _needToBeInstalled.clear();
            }
        }
    }

    /**
     * Overrides the Operation.cancel() method.
     *
     * @return True if successful, otherwise false.
     */
    @Override
    public boolean cancel()
    {
        boolean cancelled = false;
        if (super.cancel())
        {
            // If we're currently waiting on the queue to block, get the
            // operation to move to a cancelled state.
            synchronized (_lock)
            {
                _lock.notify();
            }

            cancelled = true;
        }

        return cancelled;
    }

    /**
     * Overrides the Operation.suspend() method.
     *
     * @return True if successful, otherwise false.
     */
    @Override
    public boolean suspend()
    {
        boolean suspended = false;
        if (super.suspend())
        {
            // If we're currently waiting on the queue to block, get the
            // operation to move to a suspended state.
            synchronized (_lock)
            {
                _lock.notify();
            }

            suspended = true;
        }

        return suspended;
    }

    /**
     * Starts background work to parse an Article of the related Folio.
     *
     * @param article
     *          An article header belonging to the related Folio.
     */
    private void parseArticle(Article article) throws Throwable
    {
        DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)",
                article.getIndex(), article.getId());

        // Start parse operation for this article and block until it's finished.
        ArticleParse articleParse = _operationFactory.createArticleParse(article,
                _folio.isRightBinding());
        articleParse.run();

        Throwable exception = articleParse.getThrowable();
        if (exception != null)
        {
            throw exception;
        }

        // Validate article's orientations against the parent folio's.
        if (_folio.getSupportedOrientations() != article.getOrientations())
        {
            throw new IllegalStateException("Folio contains articles that do not support all of the folio's orientations!");
        }

        updateProgress(new Progress(article));
    }

    /**
     * Adds a signal handler.
     *
     * @param article
     *      The article to add the signal to.
     */
    private void addSignalHandler(Article article)
    {
        _needToBeInstalled.add(article);
        article.getChangedSignal().add(_changeHandler);
    }

    /**
     * Removes signal handler
     *
     * @param article
     *      The article to remove signal handler looking out for Article changes.
     */
    private void removeSignalHandler(Article article)
    {
        _needToBeInstalled.remove(article);
        article.getChangedSignal().remove(_changeHandler);
    }

    /**
     * Handler for folio scroll position changes.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
    {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
        {
            // Keep track of the latest article index to optimize article order during processing.
            int newValue = message.getNewValue().getFocusIndex();

            synchronized (_lock)
            {
                if (_currentArticleIndex != newValue)
                {
                    _currentArticleIndex = newValue;
                    _needToReprioritize = true;
                }
            }
        }
    };

    /**
     * Handler for article changes.
     */
    private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
    {
        @Override
        public void onDispatch(List<PropertyChange<Article>> changes)
        {
            Article article = null;
            for (PropertyChange<Article> change : changes)
            {
                // If Article finished installing, just parse article.
                if (change.getPropertyName().equals("isInstalled"))
                {
                    article = change.getChangedObject();
                    if (article.isInstalled())
                    {
                        // If new download started but not finished, wait for
                        // download to complete before parsing.
                        if (article.getCurrentStateChangingOperation() != null)
                        {
                            PartDownload partDownload = (PartDownload) article.getCurrentStateChangingOperation();
                            partDownload.getRemovedSignal().addOnce(
                                    _partDownloadDoneHandler);
                        }
                        else
                        {
                            // There was no download or install, the Article is now
                            // ready to be parsed.  Add it back to the queue.
                            synchronized (_lock)
                            {
                                _articleQueue.add(article);
                                removeSignalHandler(article);

                                // Notify that there is something on the queue.
                                _lock.notify();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Handler for removed PartDownload operation
     */
    private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
    {
        @Override
        public void onDispatch(Operation<PartDownload.Progress> operation)
        {
            Article article = (Article) operation.getOwner();

            // Only queue for parsing if the article is installed.
            if (article.isInstalled())
            {
                synchronized (_lock)
                {
                    _articleQueue.add(article);
                    removeSignalHandler(article);
                    // Notify that there is something on the queue.
                    _lock.notify();
                }
            }
        }
    };

    /**
     * Builds a prioritized Article list to be parsed for Folio
     *
     * @param articleList The articles of the Folio for which the list will be created
     * @param articleIndex The folio's current article index
     * @param rightBinding True if Folio is right bound.
     * @return Properly prioritized Article list for the Folio, or null if there are no articles
     */
    static PriorityBlockingQueue<Article> buildPrioritizedArticleList(SignalingList<Article> articleList,
            int articleIndex, boolean rightBinding)
    {
        PriorityBlockingQueue<Article> priorityQueue = null;
        int numArticles = articleList.size();
        if (numArticles >= 1)
        {
            // Clamp the index to the bounds of the list.
            final int focusIndex = Math.max(0, Math.min(articleIndex, numArticles - 1));
            WindowThenRemainderOrder comparator = new WindowThenRemainderOrder(focusIndex, rightBinding);
            priorityQueue = new PriorityBlockingQueue<>(numArticles, comparator);
            for (int i = 0; i < numArticles; ++i)
            {
                priorityQueue.add(articleList.get(i));
            }
        }
        return priorityQueue;
    }

    /**
     * Rebuilds the provided PQ with respect to the current article index
     *
     * @param queueToReprioritize The queue whose elements are moved into the new queue
     * @param articleIndex The folio's current article index
     * @param rightBinding True if Folio is right bound.
     * @return An instance of PriorityBlockingQueue<Article> with new article sort order
     */
    static PriorityBlockingQueue<Article> reprioritizeArticleList(final PriorityBlockingQueue<Article> queueToReprioritize,
            final int articleIndex, final boolean rightBinding)
    {
        int numArticles = queueToReprioritize.size();
        WindowThenRemainderOrder comparator = new WindowThenRemainderOrder(articleIndex, rightBinding);
        PriorityBlockingQueue<Article> reprioritizedQueue = new PriorityBlockingQueue<>(numArticles, comparator);

        // Put all elements back into the queue, forcing reprioritization
        queueToReprioritize.drainTo(reprioritizedQueue);

        return reprioritizedQueue;
    }
    
    /**
     * Custom comparator for parse order. The initial article always comes first.
     * If the initial article index is > 0, articles within 3 of it come before
     * all others. The remaining ties are decided by which side of the initial
     * article an article is on and by its distance from it.
     */
    private static final class WindowThenRemainderOrder implements
            Comparator<Article>
    {
        final int _initialArticleIndex;
        final boolean _isRightToLeft;
        WindowThenRemainderOrder(int initialArticleIndex, boolean isRightToLeft)
        {
            _initialArticleIndex = initialArticleIndex;
            _isRightToLeft = isRightToLeft;
        }
        
        /*
         * Result: 
         *   lhs is less than rhs: return is negative
         *   lhs is greater than rhs: return is positive
         */
        @Override
        public int compare(Article lhs, Article rhs)
        {
            final int firstIdx = lhs.getIndex();
            if (firstIdx == _initialArticleIndex)
            {
                // First article is your initial granule 
                // It should "win" no matter what.
                return -1;
            }
            
            final int secondIdx = rhs.getIndex();
            if (secondIdx == _initialArticleIndex)
            {
                // Second article is your initial granule 
                // It should "win" no matter what.
                return 1;
            }

            // Examine both first and second articles.  Out of all the possible 
            // Articles they could be, this code only cares if something is 
            // (a) in the 'window' or not (within 3 of the initial article).  If it
            // is in the window then it gets more priority than Articles that are not
            // in the window.
            // (b) after or before the initial article.
            // (c) its distance from the initial article.
            final int firstDiff = Math.abs(firstIdx - _initialArticleIndex);
            final int secondDiff = Math.abs(secondIdx - _initialArticleIndex);
            final boolean firstIsAfter  = firstIdx > _initialArticleIndex;
            final boolean secondIsAfter = secondIdx > _initialArticleIndex;
            
            // Use an advanced search heuristic if folio does not start at article index 0.
            if (_initialArticleIndex > 0)  
            {
                // Determine if first and second article are next to the initial article.
                final boolean firstIsNext = firstDiff <= 3;
                final boolean secondIsNext = secondDiff <= 3;

                if (firstIsNext && secondIsNext)
                {
                    // Both articles are next to initial article.
                    if (firstIsAfter != secondIsAfter)
                    {
                        // First and second articles are on different sides
                        // of the initial article.
                        if (_isRightToLeft)
                        {
                            // In a R2L folio, the article before the initial
                            // article comes first.
                            return (firstIsAfter) ? 1 : -1;
                        }
                        else
                        {
                            // The article after the initial article comes first.
                            return (firstIsAfter) ? -1 : 1;
                        }
                    }
                    else
                    {
                        // Article that is closer to initial article wins.
                        if (firstDiff < secondDiff)
                        {
                            return -1;
                        }
                        else
                        {
                            return 1;
                        }
                    }
                }
                else if (firstIsNext)
                {
                    // Second article is not but first is next to initial article.
                    return -1;
                }
                else if (secondIsNext)
                {
                    // First article is not but second is next to initial article.
                    return 1;
                }
            }

            // The one after the initial article should come first.
            if (firstIsAfter && !secondIsAfter)
            {
                return -1;
            }
            // The one before the initial article should come after.
            else if (!firstIsAfter && secondIsAfter)
            {
                return 1;
            }
            
            // Note: when we get here we know that both are on the same side
            // of the initial Article.
            
            if (_isRightToLeft)
            {
                if (firstIsAfter)
                {
                    // The further away comes first.
                    return (firstDiff >= secondDiff) ? -1 : 1;
                }
                else
                {
                    // The further away comes first.
                    return (firstDiff >= secondDiff) ? -1 : 1;
                }
            }
            else // left-to-right
            {
                if (firstIsAfter)
                {
                    // The closer comes first.
                    return (firstDiff >= secondDiff) ? 1 : -1;
                }
                else
                {
                    // The closer comes first.
                    return (firstDiff >= secondDiff) ? 1 : -1;
                }
            }
        }
    };

    /**
     * A type representing parse progress.
     */
    public static final class Progress
    {
        private Article _article;

        /**
         * Constructor.
         *
         * @param article
         *            The most recently parsed article.
         */
        Progress(Article article)
        {
            _article = article;
        }
    }
}
