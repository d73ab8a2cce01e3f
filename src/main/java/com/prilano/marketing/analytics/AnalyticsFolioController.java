package com.prilano.marketing.analytics;

import com.prilano.marketing.content.HtmlAssetView;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.folioview.controller.FolioViewUtils;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.ScrollPosition;

import java.util.BitSet;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton so the current folio, article and page state is shared across folio views.
 */
@Singleton
public class AnalyticsFolioController
{
   @Inject
   TrackerService _trackerService;
   @Inject
   FolioViewUtils _folioViewUtils;

   /**
    * -1 means no stack or screen has been reported yet. This forces a report for index 0.
    */
   private int _currentStackIndex = -1;
   private int _currentScreenIndex = -1;
   private Article _currentArticle = null;
   private BitSet _pagesViewedForCurrentArticle = null;
   /**
    * MAX_VALUE means the page count is unknown, so end of article can never be reached.
    */
   private int _currentArticleNumberOfPages = Integer.MAX_VALUE;
   private HtmlAssetView _htmlView = null;
   private int _htmlViewHeight = 0;
   private String _folioId = null;

   private void clearCurrentPosition()
   {
      _folioId = null;
      _currentStackIndex = -1;
      _currentScreenIndex = -1;
      _currentArticle = null;
      _pagesViewedForCurrentArticle = null;
      _currentArticleNumberOfPages = Integer.MAX_VALUE;
      _htmlViewHeight = 0;

      if (_htmlView != null)
      {
         // Detached before the reference is dropped so the old view stops reporting into this
         // controller.
         _htmlView.detachAnalyticsContentTracker();
      }

      _htmlView = null;
   }

   private void updateFolioInformation(Folio folio)
   {
      // The tracker is updated only when the folio id changes. Repeated calls for the same folio
      // keep the article state.
      if (_folioId == null || !_folioId.equals(folio.getId()))
      {
         // We are switching folios, or entering a folio for the first time, so clear all folio information and set it
         // anew on the tracker.
         clearCurrentPosition();

         _folioId = folio.getId();
         _trackerService.setFolio(_folioId, folio.getIssueId(), PurchaseType.getPurchaseType(folio.getDownloadEntitlementType()),
               folio.getSubscriberId(),
               folio.getSubscriberType(), folio.getSupportedOrientations());
      }
   }

   public void updateAnalyticsContentInformation(Article article, boolean isHtml, IContent content)
   {
      Folio folio = article.getFolio();
      // This runs before the focus check, so a new folio resets state even when the article is not
      // focused.
      updateFolioInformation(folio);

      int index = article.getIndex();
      if (index != folio.getScrollPosition().getFocusIndex())
      {
         // If the focused index doesn't match the article, don't update anything; this could be an article that is
         // no longer focused, but is still process analytics content information or vice versa.
         return;
      }

      // A new stack index resets article data, and it also forces a screen view report below.
      boolean updateArticleInformation = (_currentStackIndex != index);
      if (updateArticleInformation)
      {
         updateArticleInformation(index, isHtml, content, article, folio);
      }

      updatePageInformation(updateArticleInformation, isHtml, folio);
   }

   private void updateArticleInformation(int index, boolean isHtml, IContent content, Article article, Folio folio)
   {
      if (_htmlView != null)
      {
         _htmlView.detachAnalyticsContentTracker();
      }

      String articleName = article.getTitle();
      _trackerService.setArticleInformation(articleName,
            article.isAdvertisement(), index,
            _folioViewUtils.getCurrentArticleLayoutPolicy(article));
      _currentStackIndex = index;
      _currentArticle = article;

      if (isHtml)
      {
         processHtmlArticle(content);
      }
      else
      {
         _htmlView = null;
         _currentArticleNumberOfPages = _folioViewUtils.getCurrentArticleNumberOfPages(_currentArticle);
      }
      // This bitset is updated in place by markPageViewed. The article is told about changes
      // through pagesViewedWasModified.
      _pagesViewedForCurrentArticle = _currentArticle.getPagesViewed();

      if (_pagesViewedForCurrentArticle == null)
      {
         DpsLog.e(DpsLogCategory.ANALYTICS, "[Get Pages Viewed] Pages viewed bitset is null!");
      }
   }

   private void processHtmlArticle(IContent content)
   {
      if (content instanceof HtmlAssetView)
      {
         _htmlView = (HtmlAssetView) content;
         int contentHeight = _htmlView.getContentHeight();
         _htmlViewHeight = _htmlView.getHeight();
         if (contentHeight > 0 && _htmlViewHeight > 0)
         {
            // Example: content 2500 and view 1000 give ceil(2.5) = 3 pages.
            _currentArticleNumberOfPages = (int) Math.ceil((double) contentHeight / _htmlViewHeight);
         }
         else
         {
            // Both _htmlViewHeight and contentHeight need to be positive integers to calculate
            // _currentArticleNumberOfPages. Set numberOfPages as a default MAX_INT to prevent from
            // incorrectly setting the read state for the article, _htmlViewHeight back to 0
            // letting the processor know we are still waiting for an accurate value for both _htmlViewHeight
            // and _currentArticleNumberOfPages at a later point in the htmlContentHeightUpdated callback.
            _currentArticleNumberOfPages = Integer.MAX_VALUE;
            _htmlViewHeight = 0;
         }
         // True asks the view for a later height callback, because the content or view height is not
         // known yet.
         _htmlView.setAnalyticsContentTracker(this, contentHeight <= 0 || _htmlViewHeight <= 0);
      }
      else
      {
         DpsLog.e(DpsLogCategory.ANALYTICS, "Article %d expected to be an HTML article, but the content was not HtmlAssetView!", _currentStackIndex);
         _htmlView = null;
      }
   }

   public void htmlContentHeightUpdated(int contentHeight, int htmlViewHeight)
   {
      _htmlViewHeight = htmlViewHeight;
      // Requires a non-zero view height and an attached _htmlView.
      _currentArticleNumberOfPages = (int) Math.ceil((double) contentHeight / _htmlViewHeight);
      markPageViewedForHtmlContent(_htmlView.getScrollY());
   }

   public void markPageViewedForHtmlContent(int scrollY)
   {
      if (_htmlViewHeight != 0)
      {
         // Example: view 1000 and scrollY 1200 give 1.2, which rounds to page 1. With 3 pages,
         // ceil is 2, the last page, so it is marked too.
         float article = (float) scrollY / _htmlViewHeight;
         int rounded = Math.round(article);
         if (rounded <= _currentArticleNumberOfPages - 1)
         {
            markPageViewed(rounded);
            if (article > rounded && Math.ceil(article) == _currentArticleNumberOfPages - 1)
            {
               markPageViewed(_currentArticleNumberOfPages - 1);
            }
         }
      }
   }

   private void updatePageInformation(boolean articleChanged, boolean isHtml, Folio folio)
   {

      boolean smoothscrolling = _folioViewUtils.isCurrentArticleSmoothscrolling(_currentArticle);
      ScrollPosition scrollPosition = _currentArticle.getScrollPosition();
      //Smoothscrolling articles always report screen index 0.
      int screenIndex = 0;
      if (!smoothscrolling)
      {//Fixed Screen
         screenIndex = scrollPosition.getFocusIndex();
      }
      //For Normal Case.
      if (articleChanged || _currentScreenIndex != screenIndex)
      {
         _trackerService.trackFolioContentView(screenIndex);
         _currentScreenIndex = screenIndex;
      }

      if (!isHtml)
      {
         markPageViewed(scrollPosition.getFocusIndex());
         // In smooth scrolling the last page may never get focus, so it is counted once it is the
         // last visible index.
         if (smoothscrolling && scrollPosition.getLastIndex() == _currentArticleNumberOfPages - 1)
         {
            markPageViewed(_currentArticleNumberOfPages - 1);
         }
      }
      else if (_htmlView != null)
      {
         markPageViewedForHtmlContent(_htmlView.getScrollY());
      }
   }

   private void markPageViewed(int page)
   {
      if (_pagesViewedForCurrentArticle == null)
      {
         DpsLog.e(DpsLogCategory.ANALYTICS, "Pages viewed bitset is null!");
      }
      // We only care about the first time a page is viewed.
      else if (!_pagesViewedForCurrentArticle.get(page))
      {
         // The bit is set before the end-of-article check so the current page counts.
         _pagesViewedForCurrentArticle.set(page);

         // Notify the article that its pages viewed state was modified.
         _currentArticle.pagesViewedWasModified();
         trackEndOfArticleIfNecessary();
      }
   }

   private void trackEndOfArticleIfNecessary()
   {

      if (_pagesViewedForCurrentArticle == null)
      {
         DpsLog.e(DpsLogCategory.ANALYTICS, "[End of Article] Pages viewed bitset is null!");
      }
      else
      {
         // The end of the article is reached once every page up to the article's page count has been viewed.
         int firstPageNotViewed = _pagesViewedForCurrentArticle.nextClearBit(0);
         if (firstPageNotViewed >= _currentArticleNumberOfPages)
         {
            _trackerService.trackFolioEndOfArticleReached();
         }
      }
   }

   /**
    * Clears the current article information when the folio view is exited, unless the folio activity is only
    * being recreated due to a configuration change.
    */
   public void notifyOfRemovingFolio()
   {
      // Checked so that a rotation does not clear the state of the article being read.
      boolean isFolioViewFlipped = _trackerService.isFolioActivityRecreatedDueToChangingConfiguration();

      if (!isFolioViewFlipped)
      {
         DpsLog.d(DpsLogCategory.ANALYTICS, "Clearing current article information as folio view is exited.");
         clearCurrentPosition();
      }
   }
}
