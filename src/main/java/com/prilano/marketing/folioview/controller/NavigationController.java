package com.prilano.marketing.folioview.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilano.marketing.InAppBrowserActivity;
import com.prilano.marketing.LibraryActivity;
import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.collection.SignalingList;
import com.prilano.marketing.utils.ExternalIntentHandler;
import com.prilano.marketing.utils.UriUtils;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * controller that handles navigation requests within the folio view.
 */
@Singleton /* to make sure there is only single instance */
public class NavigationController {
    @Inject
    FolioViewUtils _folioViewUtils;
    @Inject
    FolioViewModel _folioViewModel;
    @Inject
    ViewControllerFactory _controllerFactory;

    @Inject
    ExternalIntentHandler _externalIntentHandler;

    private volatile Folio _folio = null;
    private volatile FolioBackStackManager _backStackManager = null;

    @Inject
    public NavigationController() {
    }

    /**
     * tells the class that the current folio has changed and rebuild it's data members.
     *
     * @param folio new current folio.
     */
    public void setCurrentFolio(Folio folio) {
        this._folio = folio;

        // controller depends on the current folio, so it must be created here, after the folio has been set, and
        // not set directly through injection.
        this._backStackManager = this._controllerFactory.createBackStackManager(this._folio);
    }

    /**
     * scrolls the specified article to the specified boundary (first or last page).
     *
     * @param article article to scroll.
     * @param boundary destination boundary (first or last page).
     * @param options scroll options.
     */
    public void setArticlePosition(Article article, ArticleBoundary boundary, ScrollPosition.ScrollPositionOptions options) {
        // sanity checks
        verifyInitialized();
        if (boundary == null) {
            throw new IllegalArgumentException("boundary argument should not be null.");
        }
        if (article == null) {
            throw new IllegalArgumentException("article argument should not be null.");
        }

        // get the tile information for the article
        List<Tile> tiles = this._folioViewUtils.getCurrentArticleTiles(article);
        // A null list means no tiles exist for the current orientation. The request is logged and
        // dropped.
        if (tiles == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article %s.", article.getId());
            return;
        }

        // FIRST maps to tile 0 and LAST to size - 1. An empty tile list gives -1, and
        // getOffsetForTileIndex then returns -1, so no scroll happens.
        int pageIndex = (boundary == ArticleBoundary.FIRST ? 0 : tiles.size() - 1);
        int offset = getOffsetForTileIndex(article, pageIndex);

        // set the position.
        if (offset >= 0) {
            ScrollPosition scrollPosition = new ScrollPosition(offset, pageIndex, pageIndex, pageIndex);
            scrollPosition.setOptions(options);

            article.setScrollPosition(scrollPosition, this, true);
        }
    }

    /**
     * scrolls the specified article to the specified boundary (first or last page).
     *
     * @param article article to scroll.
     * @param boundary destination boundary (first or last page).
     */
    public void setArticlePosition(Article article, ArticleBoundary boundary) {
        setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.NONE);
    }

    /**
     * scrolls the specified article to the specified page number.
     *
     * @param articleIndex index of the article to navigate to.
     * @param pageNumber page number to navigate to.
     * @param rightBinding true if folio is right binding; false otherwise.
     */
    public void setArticlePosition(int articleIndex, double pageNumber, boolean rightBinding) {
        // sanity check
        verifyInitialized();

        // detect negative page number
        if (pageNumber < 0.0) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article index %s.", pageNumber, articleIndex);
            return;
        }

        // sanity check - article index
        if (!isArticleIndexValid(articleIndex)) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to invalid article index %s.", articleIndex);
            return;
        }

        // get the tile information for the article
        Article article = this._folio.getArticles().get(articleIndex);
        List<Tile> tiles = this._folioViewUtils.getCurrentArticleTiles(article);
        if (tiles == null) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to navigate to find tiles for current orientation in article index %s.", articleIndex);
            return;
        }

        // sanity check - page number
        if (pageNumber >= tiles.size()) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to navigate to page %f in article index %s.", pageNumber, articleIndex);
            return;
        }

        // take flattened right binding into account
        if (rightBinding
            && this._folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
            // Flattened right-binding articles store pages in reverse tile order, so the page
            // number is mirrored before lookup. With 5 tiles, page 1.5 becomes 5 - 1.5 - 1 = 2.5.
            pageNumber = Math.max(0.0, tiles.size() - pageNumber - 1);
        }

        // The whole part selects the tile and the fraction is how far into that tile to scroll.
        // For page 2.25 on a tile with left 2048 and width 1024, the offset is 2048 + round(1024 *
        // 0.25) = 2304.
        double floor = Math.floor(pageNumber);
        double offsetPercentage = pageNumber - floor;
        Tile tile = tiles.get((int)floor);
        int tileRect;
        int tileOffset;

        // depending on the layout policy calculate the offset of the specified page number within the article.
        if (this._folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
            // Horizontal layouts scroll along x using the left edge and width. Otherwise y is used
            // with the top edge and height.
            tileRect = tile.bounds.left;
            tileOffset = (int)Math.round(tile.bounds.width() * offsetPercentage);
        } else {
            tileRect = tile.bounds.top;
            tileOffset = (int)Math.round(tile.bounds.height() * offsetPercentage);
        }

        // get the offset of the target page number.
        int x = tileRect + tileOffset;
        // construct the scroll position.
        int pageIndex = (int) pageNumber;
        ScrollPosition scrollPosition = new ScrollPosition(x, pageIndex, pageIndex, pageIndex);
        // Page jumps force a scale reset and lifecycle update, unlike the NONE used for boundary
        // scrolls from fragments.
        scrollPosition.setOptions(ScrollPosition.ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);

        // set the position.
        article.setScrollPosition(scrollPosition, this, true);

    }

    /**
     * scrolls the current folio to place the specified article in focus.
     *
     * @param article article to place in focus.
     */
    public void setFolioPosition(Article article) {
        setFolioPosition(article, SetFolioPositionOptions.NONE);
    }

    /**
     * scrolls the current folio to place the specified article in focus.
     *
     * @param article article to place in focus.
     * @param options options.
     */
    public void setFolioPosition(Article article, SetFolioPositionOptions options) {
        // sanity check
        verifyInitialized();

        // find article index for specified article id
        int articleIndex = getArticleIndexById(this._folio, article.getId());

        // set folio position using the article index.
        setFolioPosition(articleIndex, options);
    }

    /**
     * scrolls the current folio to place the specified article in focus.
     *
     * @param articleIndex article index in folio to place in focus.
     * @param options options to apply before scrolling.
     */
    public void setFolioPosition(int articleIndex, SetFolioPositionOptions options) {
        // sanity check
        verifyInitialized();

        // bounds check
        if ((articleIndex < 0)
            || (articleIndex >= this._folio.getArticles().size())) {
            // Out-of-range indices, including -1 from a failed id lookup, are ignored silently.
            return;
        }

        // get article for index
        Article article = this._folio.getArticles().get(articleIndex);

        // if necessary, reset article position
        if (options == SetFolioPositionOptions.RESET_ARTICLE_POSITION) {
            // The reset lands on the reading-order start, which is the last tile for flattened
            // right-binding articles.
            ArticleBoundary boundary = (isFlattenedAndRightBinding(article) ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
            setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);
        }

        // get dimensions of current folio under current orientation.
        Dimension folioDimensions = this._folioViewUtils.getCurrentFolioDimensions(this._folio);

        // set scroll position
        int x = folioDimensions.width * articleIndex;
        ScrollPosition scrollPosition = new ScrollPosition(x, articleIndex, articleIndex, articleIndex);
        this._folio.setScrollPosition(scrollPosition, this, true);
    }

    /**
     * handles a navto URI.
     *
     * @param uri {@link android.net.Uri} of the navto.
     */
    public void handleNavToUri(Uri uri) {
        // sanity check
        verifyInitialized();

        // if this isn't a navigation article, ignore.
        if (!NAVTO_SCHEME.equalsIgnoreCase(uri.getScheme())) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a navto: %s", uri);
            return;
        }

        String authority = uri.getAuthority();
        int articleIndex = getArticleIndexById(this._folio, authority);
        List<String> qualifierSegments = uri.getPathSegments();
        String fragment = uri.getFragment();

        // An absolute navto names an article id in the authority. A "relative" authority with no
        // path is treated the same way. An unknown id gives -1, which setFolioPosition ignores.
        // Without a fragment the article is reset to its start; with one, NONE keeps the position
        // the fragment just set.
        if (!"relative".equalsIgnoreCase(authority) || qualifierSegments == null || qualifierSegments.isEmpty()) {
            handleFragments(fragment, articleIndex);
            setFolioPosition(articleIndex, (fragment == null ? SetFolioPositionOptions.RESET_ARTICLE_POSITION : SetFolioPositionOptions.NONE));
            return;
        }

        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO ", uri);
        if (qualifierSegments.size() != 1) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO qualifierSeqments not equals 1", uri, qualifierSegments.size());
            return;
        }

        String pathTo = qualifierSegments.get(0);

        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO qualifier [%s]", uri, pathTo);

        // Relative moves are measured from the folio's current focused article.
        int currentFolioPos = this._folio.getScrollPosition().getFocusIndex();
        int newFolioPos;

        if (pathTo.equalsIgnoreCase(PATH_TO_FIRST)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_FIRST [%s]", uri, pathTo);
            // In a right-binding folio the first article in reading order sits at the highest
            // index.
            newFolioPos = (this._folio.isRightBinding() ? this._folio.getArticles().size() - 1 : 0);
            if (newFolioPos != currentFolioPos) {
                handleFragments(fragment, newFolioPos);
                setFolioPosition(newFolioPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
            }
        } else if (pathTo.equalsIgnoreCase(PATH_TO_LAST)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_LAST [%s]", uri, pathTo);
            newFolioPos = (this._folio.isRightBinding() ? 0 : this._folio.getArticles().size() - 1);
            if (newFolioPos != currentFolioPos) {
                handleFragments(fragment, newFolioPos);
                setFolioPosition(newFolioPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
            }
        } else if (pathTo.equalsIgnoreCase(PATH_TO_NEXT)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_NEXT [%s] currentFolioPos [%s]", uri, pathTo, this._folio.getScrollPosition().getFocusIndex());
            // Under right binding "next" moves to a lower index. Off either end, the index check
            // turns the request into a no-op.
            newFolioPos = (this._folio.isRightBinding() ? currentFolioPos - 1 : currentFolioPos + 1);
            if (isArticleIndexValid(newFolioPos)) {
                if (newFolioPos != currentFolioPos) {
                    handleFragments(fragment, newFolioPos);
                    setFolioPosition(newFolioPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
                }
            }
        } else if (pathTo.equalsIgnoreCase(PATH_TO_PREVIOUS)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_PREVIOUS [%s]", uri, pathTo);
            // This mirrors the "next" branch: right binding moves to a higher index.
            newFolioPos = (this._folio.isRightBinding() ? currentFolioPos + 1 : currentFolioPos - 1);
            if (isArticleIndexValid(newFolioPos)) {
                if (newFolioPos != currentFolioPos) {
                    handleFragments(fragment, newFolioPos);
                    setFolioPosition(newFolioPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
                }
            }
        } else if(isInteger(pathTo)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO path to a number [%s]", uri, pathTo);
            // Numeric qualifiers count in reading order, so right binding mirrors them. With 10
            // articles, "2" maps to index 10 - 2 - 1 = 7. Negative or too-large numbers fail the
            // index check and do nothing.
            newFolioPos = (this._folio.isRightBinding() ? this._folio.getArticles().size() - Integer.parseInt(pathTo) - 1 : Integer.parseInt(pathTo));
            if (isArticleIndexValid(newFolioPos)) {
                if (newFolioPos != currentFolioPos) {
                    handleFragments(fragment, newFolioPos);
                    setFolioPosition(newFolioPos, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
                }
            }
        } else if (pathTo.equalsIgnoreCase(PATH_TO_CURRENT)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_CURRENT [%s]", uri, pathTo);
            newFolioPos = currentFolioPos;
            // Only the "current" qualifier allows next/previous fragments, because paging relative
            // to the focused page only makes sense within the article already in view.
            handleFragments(fragment, newFolioPos, true);
            setFolioPosition(newFolioPos, fragment == null ? SetFolioPositionOptions.RESET_ARTICLE_POSITION : SetFolioPositionOptions.NONE);
        } else if (pathTo.equalsIgnoreCase(PATH_TO_RESET)) {
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO PATH_TO_RESET [%s]", uri, pathTo);
            resetToBeginningOfFolio();
        } else {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "[%s] NAVTO unrecognized qualifier", uri, pathTo);
        }
    }

    /**
     * Either opens the in-app browser or hands the uri to the external intent handler.
     * <p/>
     * The in-app browser is used only when openInBrowser is set and the uri's MIME type is unknown or HTML.
     *
     * @param uri Uri to handle
     * @param openInBrowser Uri should be opened in the in-app browser.
     */
    public void handleUri(Uri uri, boolean openInBrowser) {
        String type = UriUtils.getMimeType(uri);

        // Locale.ENGLISH keeps lowercasing independent of the device locale. Non-HTML types go to
        // the external handler even when openInBrowser is true.
        if (openInBrowser && (type == null || type.toLowerCase(Locale.ENGLISH).contains("html"))) {
            Activity activity = MainApplication.getCurrentActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, InAppBrowserActivity.class);
                intent.putExtra("url", uri.toString());
                // bring an already running browser activity to the front instead of stacking a new one
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open HTTP uri because the currentActivity is null");
            }
        } else {
            _externalIntentHandler.handleUri(uri);
        }

    }

    /**
     * handle goTo URI
     *
     * @param goToUri {@link android.net.Uri} of the goTo action
     */
    public void handleGoToUri(Uri goToUri) {
        // sanity check
        verifyInitialized();

        // if this isn't a  goTo article, ignore
        if (!GOTO_SCHEME.equalsIgnoreCase(goToUri.getScheme())) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Not a goto: %s", goToUri);
            return;
        }

        String host = goToUri.getAuthority();
        String path = goToUri.getPath();

        // Host and path must match exactly, including case, unlike the scheme check. Any other
        // goto target is ignored.
        if ("ApplicationViewState".equals(host)
            && "/library".equals(path)) {
            gotoLibrary();
        } else if ("FolioNavigation".equals(host)
            && "/lastview".equals(path)) {
            goToLastSavedPosition();
        }
    }

    public void gotoLibrary() {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, LibraryActivity.class);
            // CLEAR_TOP finishes the activities above an existing library instance. SINGLE_TOP
            // lets that instance receive the intent instead of being recreated.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot goto Library because the currentActivity is null");
        }
    }

    public void goToLastSavedPosition() {
        verifyInitialized();

        this._backStackManager.goBackToLastSavedLocation();
    }

    public boolean canGoToPreviousReadingPosition() {
        verifyInitialized();

        return this._backStackManager.canGoToPreviousReadingPosition();
    }

    public Signal<Void> getNewPositionSavedSignal() {
        // sanity check
        verifyInitialized();

        // return requested item
        return this._backStackManager.getNewPositionSavedSignal();
    }

    public Signal<Void> getNavigatedBackSignal() {
        // sanity check
        verifyInitialized();

        // return requested item
        return this._backStackManager.getNavigatedBackSignal();
    }

    private void handleFragments(String fragment, int articleIndex) {
        handleFragments(fragment, articleIndex, false);
    }

    /**
     * Handles the fragment, if present.
     *
     * @param fragment           fragment to handle.
     * @param articleIndex       article index of navto.
     * @param allowRelativePages Allow relative pages (next/previous) to be identified
     */
    private void handleFragments(String fragment, int articleIndex, boolean allowRelativePages) {
        // nothing to do if the fragment is null
        if (fragment == null) {
            return;
        }

        // if the article index is out of range, we can't handle the fragment.
        if (!isArticleIndexValid(articleIndex)) {
            DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Ignoring request to handle fragment %s page of unknown article index %s.", fragment, articleIndex);
            return;
        }

        Article article = this._folio.getArticles().get(articleIndex);
        // HTML articles position by named anchor. Other articles interpret the fragment as a
        // boundary, relative page or page number.
        if (this._folioViewUtils.isCurrentArticleHTML(article)) {
            article.setNamedAnchor(fragment);
        } else {
            ArticleBoundary boundary = parseBoundary(fragment);
            if (boundary != null) {
                if (isFlattenedAndRightBinding(article)) {
                    // For flattened right-binding articles, "first" in reading order is the last
                    // tile, so the boundary is swapped before scrolling.
                    boundary = (boundary == ArticleBoundary.FIRST ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
                }
                setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.NONE);
            } else if (allowRelativePages && fragment.equalsIgnoreCase(PATH_TO_NEXT)) {
                int newPageFragment = getCurrentFocusedPageNumber(article) + 1;
                // The candidate page must be non-negative. setArticlePosition rejects any page at
                // or past the tile count.
                if ((newPageFragment >= 0) &&
                    (newPageFragment <= this._folioViewUtils.getCurrentArticleNumberOfPages(article))) {
                    setArticlePosition(articleIndex, newPageFragment, this._folio.isRightBinding());
                }
            } else if (allowRelativePages && fragment.equalsIgnoreCase(PATH_TO_PREVIOUS)) {
                int newPageFragment = getCurrentFocusedPageNumber(article) - 1;
                if ((newPageFragment >= 0) &&
                    (newPageFragment <= this._folioViewUtils.getCurrentArticleNumberOfPages(article))) {
                    setArticlePosition(articleIndex, newPageFragment, this._folio.isRightBinding());
                }
            } else {
                try {
                    // The fragment is parsed as a double so "2.5" lands halfway through page 2.
                    // Anything unparseable is only logged.
                    setArticlePosition(articleIndex, Double.valueOf(Double.parseDouble(fragment)), this._folio.isRightBinding());
                } catch (NumberFormatException e) {
                    DpsLog.w(DpsLogCategory.FOLIO_VIEW, "Unable to parse navto fragment.");
                }
            }
        }
    }

    /**
     * get offset of the specified tile.
     *
     * @param article article whose tiles to search.
     * @param tileIndex tile index to look for.
     *
     * @return tile offset or -1 if unable to find.
     */
    private int getOffsetForTileIndex(Article article, int tileIndex) {
        List<Tile> tiles = this._folioViewUtils.getCurrentArticleTiles(article);

        // -1 signals an unknown tile. Callers only scroll on a non-negative offset.
        if ((tiles != null) && ((tileIndex >= 0) && (tileIndex < tiles.size()))) {
            if (this._folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
                return tiles.get(tileIndex).bounds.left;
            }

            return tiles.get(tileIndex).bounds.top;
        }

        // unknown tile.
        return -1;
    }

    private int getArticleIndexById(Folio folio, String articleId) {
        SignalingList<Article> list = folio.getArticles();
        for (int i = 0; i < list.size(); i++) {
            // Ids match case-insensitively and the first match wins. -1 means not found.
            if (list.get(i).getId().equalsIgnoreCase(articleId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Only the folio is checked. Any path that passes also has a back stack manager, since
     * setCurrentFolio assigns both.
     */
    private void verifyInitialized() {
        if (this._folio == null) {
            throw new IllegalStateException("Attempted to use NavigationController before setting the folio!");
        }
    }

    private static ArticleBoundary parseBoundary(String boundary) {
        if (boundary.equalsIgnoreCase("first")) {
            return ArticleBoundary.FIRST;
        } else if (boundary.equalsIgnoreCase("last")) {
            return ArticleBoundary.LAST;
        }
        return null;
    }

    private boolean isInteger(String toParse) {
        boolean isInt = false;
        try {
            Integer.parseInt(toParse);
            isInt = true;
        } catch (NumberFormatException ignore) {
        }
        return isInt;
    }

    /**
     * Unlike verifyInitialized, this returns false instead of throwing when no folio is set.
     */
    private boolean isArticleIndexValid(int articleIndex) {
        return this._folio != null
            && articleIndex >= 0
            && articleIndex < this._folio.getArticles().size();
    }

    /**
     * The folio scrolls to the reading-order first article, every article is reset to its start,
     * and then the activity is reopened.
     */
    private void resetToBeginningOfFolio() {
        if (this._folio.isRightBinding()) {
            setFolioPosition(this._folio.getArticles().size() - 1, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
        } else {
            setFolioPosition(0, SetFolioPositionOptions.RESET_ARTICLE_POSITION);
        }

        for (Article article : this._folio.getArticles()) {
            ArticleBoundary boundary = (isFlattenedAndRightBinding(article) ? ArticleBoundary.LAST : ArticleBoundary.FIRST);
            setArticlePosition(article, boundary, ScrollPosition.ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE);
        }

        reopenFolioActivity();
    }

    private void reopenFolioActivity() {
        Activity activity = MainApplication.getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, FolioActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("folioId", this._folio.getId());
            // The folio id and reset marker travel as extras for the started FolioActivity to
            // read.
            intent.putExtra("isResetActivity", true);
            activity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot reopen Folio activity because the currentActivity is null");
        }
    }

    private int getCurrentFocusedPageNumber(Article article) {
        int currentPageFragment;
        ScrollPosition scrollPosition = article.getScrollPosition();
        if (isFlattenedAndRightBinding(article)) {
            // This converts the stored focus index back to a reading-order page number. With 6
            // pages and focus index 0, the result is 5.
            currentPageFragment = this._folioViewUtils.getCurrentArticleNumberOfPages(article) - scrollPosition.getFocusIndex() - 1;
        } else {
            currentPageFragment = scrollPosition.getFocusIndex();
        }
        return currentPageFragment;
    }

    private boolean isFlattenedAndRightBinding(Article article) {
        return this._folio.isRightBinding()
            && this._folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL;
    }

    public enum ArticleBoundary {
        FIRST, LAST,
    }

    public enum SetFolioPositionOptions {
        NONE,
        RESET_ARTICLE_POSITION,
    }

    // URI schemes and relative navto qualifiers
    private static final String NAVTO_SCHEME    = "navto";
    private static final String GOTO_SCHEME     = "goto";

    private static final String PATH_TO_NEXT = "next";
    private static final String PATH_TO_PREVIOUS = "previous";
    private static final String PATH_TO_FIRST = "first";
    private static final String PATH_TO_LAST = "last";
    private static final String PATH_TO_CURRENT = "current";
    private static final String PATH_TO_RESET = "reset";
}
