package com.prilano.marketing.folioview.controller;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.AnalyticsFolioController;
import com.prilano.marketing.content.ContentFactory;
import com.prilano.marketing.content.HtmlAssetView;
import com.prilano.marketing.content.IContent;
import com.prilano.marketing.content.MemoryManager;
import com.prilano.marketing.content.OnImmediateScreenChangeListener;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.overlays.IOverlayDataStore;
import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.content.overlays.OverlayFactory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.HtmlAsset;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.PdfAsset;
import com.prilano.marketing.foliomodel.Tile;
import com.prilano.marketing.folioview.view.ScrollView2D;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.concurrent.ThreadUtils;
import com.prilano.marketing.utils.factories.ViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Lays out one article's content in its own zooming scroll view: a view for each page (tile) of
 * the current orientation, built by the ContentFactory, and above them the pages' overlays, built
 * by the OverlayFactory. The scroll view and the article's scroll position follow each other. In
 * each lifecycle pass of the folio the article's window locations are mapped to pages around its
 * focus page; their content is charged to the MemoryManager and moved through its lifecycle, and
 * the content of pages that lost their place is released. The focus page of the focus article has
 * the focus. The controller also keeps the overlays' state for as long as it lives.
 */
public class ArticleContentViewController implements ScrollView2D.ScrollListener, IOverlayDataStore {

    /** Zoom limit of articles with PDF pages, which render sharp at any scale; others do not zoom. */
    private static final float MAX_ZOOM = 4.0f;

    @Inject ContentFactory _contentFactory;
    @Inject OverlayFactory _overlayFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject ViewFactory _viewFactory;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject AnalyticsFolioController _analyticsFolioController;

    private final Article _article;
    private final Context _context;
    private final Dimension _scaleHtmlArticlesToFillDimension;
    private final ScrollView2D _scrollView;
    private final Map<Overlay, Object> _overlayData = new HashMap<Overlay, Object>();

    /** The tiles the content was built from; null while there is no content. */
    private List<Tile> _tiles = null;
    /** Per page, the tile's own content (may be null). */
    private final List<IContent> _tileContent = new ArrayList<IContent>();
    /** Per page, the tile's content and its overlays. */
    private final List<List<IContent>> _pageContent = new ArrayList<List<IContent>>();
    /** The page holding each window location (by ordinal) in the current pass, -1 for none. */
    private final int[] _pageAtLocation = new int[WindowLocation.values().length];
    private final int[] _slice = new int[2];
    /** Pages whose content got a lifecycle state in the last pass. */
    private Set<Integer> _livePages = new HashSet<Integer>();
    private int _focusPage = -1;
    private int _distanceFromFocusArticle;
    private boolean _visibleToUser;
    private boolean _enabled = true;

    ArticleContentViewController(Article article, Context context, int distanceFromFocusArticle, boolean visibleToUser, float scale, Dimension scaleHtmlArticlesToFillDimension) {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _article = article;
        _context = context;
        _distanceFromFocusArticle = distanceFromFocusArticle;
        _visibleToUser = visibleToUser;
        _scaleHtmlArticlesToFillDimension = scaleHtmlArticlesToFillDimension;
        Arrays.fill(_pageAtLocation, -1);

        _scrollView = _viewFactory.createScrollView(context);
        // Drags past the article's side go on to the folio's scroll view.
        _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
        _scrollView.setScalingFactor(scale, scale, null, true);
        _scrollView.addScrollListener(this);

        _article.getScrollPositionChangedSignal().add(_positionChangedHandler);
        buildContent();
        updateFocus();
    }

    public View getView() {
        return _scrollView;
    }

    private boolean isHorizontal() {
        return _folioViewUtils.getCurrentArticleLayoutPolicy(_article) == LayoutType.HORIZONTAL;
    }

    private int getFocusPage() {
        return Math.max(0, Math.min(_pageContent.size() - 1, _article.getScrollPosition().getFocusIndex()));
    }

    //
    // Content
    //

    private void buildContent() {
        _tiles = _folioViewUtils.getCurrentArticleTiles(_article);
        if (_tiles == null || _tiles.isEmpty()) {
            return;
        }
        Orientation orientation = _folioViewUtils.getArticleOrientation(_article);
        boolean horizontal = isHorizontal();
        boolean fill = _scaleHtmlArticlesToFillDimension != null && _folioViewUtils.isCurrentArticleHTML(_article);
        int pageWidth = fill ? _scaleHtmlArticlesToFillDimension.width : _tiles.get(0).bounds.width();
        int pageHeight = fill ? _scaleHtmlArticlesToFillDimension.height : _tiles.get(0).bounds.height();
        int contentWidth = 0;
        int contentHeight = 0;
        boolean zoomable = false;

        for (Tile tile : _tiles) {
            // HTML pages scaled to fill take the view's size, side by side or one below the other.
            Rect bounds = !fill ? tile.bounds : new Rect(0, 0, pageWidth, pageHeight);
            if (fill) {
                bounds.offset(horizontal ? tile.index * pageWidth : 0, horizontal ? 0 : tile.index * pageHeight);
            }
            IContent content = _contentFactory.contentForTile(_article, tile, _context);
            List<IContent> pageContent = new ArrayList<IContent>();
            if (content != null) {
                addView(content.getView(), bounds);
                pageContent.add(content);
            }
            _tileContent.add(content);
            _pageContent.add(pageContent);
            contentWidth = Math.max(contentWidth, bounds.right);
            contentHeight = Math.max(contentHeight, bounds.bottom);
            zoomable |= tile.content instanceof PdfAsset;
        }
        // Overlays go above all pages, since one may reach into the next page.
        for (int page = 0; page < _tiles.size(); page++) {
            for (Overlay overlay : _tiles.get(page).overlays) {
                IOverlayView overlayView = _overlayFactory.contentForOverlay(_context, _article, overlay, this, orientation);
                if (overlayView != null) {
                    addView(overlayView.getView(), _folioViewUtils.getCurrentOverlayBounds(overlay, orientation));
                    _pageContent.get(page).add(overlayView);
                }
            }
        }

        ScrollView2D.SnappingType snapping = _folioViewUtils.isCurrentArticleSmoothscrolling(_article) ? ScrollView2D.SnappingType.NONE
                : horizontal ? ScrollView2D.SnappingType.HORIZONTAL_ONLY : ScrollView2D.SnappingType.VERTICAL_ONLY;
        _scrollView.setDimensionsOfScrollableContent(snapping, pageWidth, contentWidth / (float) pageWidth, pageHeight, contentHeight / (float) pageHeight);
        _scrollView.setScalingEnabled(zoomable);
        _scrollView.setDoubletapEnabled(zoomable);
        _scrollView.setScalingLimits(1.0f, zoomable ? MAX_ZOOM : 1.0f, 1.0f, false);
        scrollToCurrentPosition();
    }

    private void addView(View view, Rect bounds) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
        layoutParams.leftMargin = bounds.left;
        layoutParams.topMargin = bounds.top;
        _scrollView.addView(view, layoutParams);
    }

    private void removeContent() {
        setFocusPage(-1);
        for (int page : _livePages) {
            for (IContent content : _pageContent.get(page)) {
                content.getLifecycleDelegate().onExitFar();
            }
        }
        _livePages.clear();
        Arrays.fill(_pageAtLocation, -1);
        _tileContent.clear();
        _pageContent.clear();
        _scrollView.removeAllViews();
        _tiles = null;
    }

    /**
     * Rebuilds the content when the article's tiles for the current orientation have changed.
     */
    public void updateContent() {
        if (_enabled && _folioViewUtils.getCurrentArticleTiles(_article) != _tiles) {
            removeContent();
            buildContent();
            updateFocus();
        }
    }

    public void removeContentAndDisableController() {
        if (_enabled) {
            _enabled = false;
            _article.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            removeContent();
        }
    }

    public void enableController() {
        if (!_enabled) {
            _enabled = true;
            _article.getScrollPositionChangedSignal().add(_positionChangedHandler);
            buildContent();
            updateFocus();
        }
    }

    //
    // Focus and visibility
    //

    public void setDistanceFromFocusArticle(int distance, boolean visibleToUser) {
        _distanceFromFocusArticle = distance;
        _visibleToUser = visibleToUser;
        updateFocus();
    }

    private void updateFocus() {
        setFocusPage(_distanceFromFocusArticle == 0 && _visibleToUser && !_pageContent.isEmpty() ? getFocusPage() : -1);
    }

    private void setFocusPage(int page) {
        if (page == _focusPage) {
            return;
        }
        if (_focusPage >= 0) {
            for (IContent content : _pageContent.get(_focusPage)) {
                content.getLifecycleDelegate().onUnfocus();
            }
        }
        _focusPage = page;
        if (page >= 0) {
            for (IContent content : _pageContent.get(page)) {
                content.getLifecycleDelegate().onFocus();
            }
            IContent tileContent = _tileContent.get(page);
            String namedAnchor = tileContent instanceof HtmlAssetView ? _article.getAndResetNamedAnchor() : null;
            if (namedAnchor != null) {
                ((HtmlAssetView) tileContent).navToNamedAnchor(namedAnchor);
            }
            _analyticsFolioController.updateAnalyticsContentInformation(_article, _tiles.get(page).content instanceof HtmlAsset, tileContent);
        }
    }

    /**
     * Lets the content of the pages in view draw at once, without waiting for its lifecycle.
     */
    public void setImmediateVisibility(boolean isVisibleToUser) {
        ScrollPosition position = _article.getScrollPosition();
        for (int page = Math.max(0, position.getFirstIndex()); page <= Math.min(_pageContent.size() - 1, position.getLastIndex()); page++) {
            for (IContent content : _pageContent.get(page)) {
                if (content instanceof OnImmediateScreenChangeListener) {
                    if (isVisibleToUser) {
                        ((OnImmediateScreenChangeListener) content).onImmediateScreenEnter();
                    } else {
                        ((OnImmediateScreenChangeListener) content).onImmediateScreenExit();
                    }
                }
            }
        }
    }

    public void setContentScaleToDefault() {
        _scrollView.setScaleToDefault();
    }

    //
    // Lifecycle windows
    //

    /**
     * Keeps the locations that fall on pages of this article around its focus page and gives the
     * rest back to the folio.
     */
    public void updateWindowSize(WindowSize windowSize) {
        Arrays.fill(_pageAtLocation, -1);
        if (_pageContent.isEmpty()) {
            windowSize.consumeVerticalSlice();
            return;
        }
        int lastPage = _pageContent.size() - 1;
        int focusPage = getFocusPage();
        if (isHorizontal()) {
            windowSize.unconsumeAroundHorizontalSlice(_slice, focusPage, 0, lastPage);
        } else {
            windowSize.unconsumeAroundVerticalSlice(_slice, focusPage, 0, lastPage);
        }
        WindowLocation center = windowSize.getCenterLocation();
        for (WindowLocation location : WindowLocation.values()) {
            if (windowSize.get(location)) {
                _pageAtLocation[location.ordinal()] = focusPage + location.getDistanceFromInView() - center.getDistanceFromInView();
            }
        }
    }

    /**
     * Releases the content of the pages that had a place in the last pass and have none now.
     */
    public void onLifecycleUpdateStarting() {
        Set<Integer> pages = new HashSet<Integer>();
        for (int page : _pageAtLocation) {
            if (page >= 0) {
                pages.add(page);
            }
        }
        for (int page : _livePages) {
            if (!pages.contains(page)) {
                for (IContent content : _pageContent.get(page)) {
                    content.getLifecycleDelegate().onExitFar();
                }
            }
        }
        _livePages = pages;
    }

    public boolean addMemoryEstimate(WindowLocation windowLocation) {
        boolean fits = true;
        int page = _pageAtLocation[windowLocation.ordinal()];
        if (page >= 0) {
            for (IContent content : _pageContent.get(page)) {
                fits &= _memoryManager.addContent(content, windowLocation, windowLocation.getLifecycleState());
            }
        }
        return fits;
    }

    public void setContentLifecycle(WindowLocation windowLocation, IContentLifecycle.LifecycleState lifecycleState) {
        int page = _pageAtLocation[windowLocation.ordinal()];
        if (page < 0) {
            return;
        }
        int subPriority = windowLocation.getSubPriorityWithinWindow();
        for (IContent content : _pageContent.get(page)) {
            IContentLifecycle lifecycle = content.getLifecycleDelegate();
            switch (lifecycleState) {
                case IN_VIEW: lifecycle.onInView(); break;
                case NEAR: lifecycle.onNear(subPriority, windowLocation); break;
                case FAR: lifecycle.onFar(subPriority, windowLocation); break;
                case OUTSIDE: lifecycle.onOutside(); break;
                default: lifecycle.onExitFar(); break;
            }
        }
    }

    //
    // Scroll position
    //

    private void scrollToCurrentPosition() {
        int offset = _article.getScrollPosition().getOffset();
        if (isHorizontal()) {
            _scrollView.scrollToScaledPosition(offset, 0);
        } else {
            _scrollView.scrollToScaledPosition(0, offset);
        }
    }

    @Override
    public void onScrollChanged(View scrollView, int newX, int newY, int previousX, int previousY) {
        if (_tiles == null) {
            return;
        }
        boolean horizontal = isHorizontal();
        int first = _scrollView.getChunkIndex(horizontal ? ScrollView2D.ViewportRegion.LEFT : ScrollView2D.ViewportRegion.TOP);
        int last = _scrollView.getChunkIndex(horizontal ? ScrollView2D.ViewportRegion.RIGHT : ScrollView2D.ViewportRegion.BOTTOM);
        // As for the folio: the focus moves only once the view has left the focus page.
        int focus = _article.getScrollPosition().getFocusIndex();
        if (first >= focus && last > focus) {
            focus = first;
        } else if (first < focus && last <= focus) {
            focus = last;
        }
        int offset = Math.round((horizontal ? newX : newY) / _scrollView.getScale());
        _article.setScrollPosition(new ScrollPosition(offset, first, last, focus), this, false);
    }

    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(final ChangeSignalMessage<ScrollPosition> message) {
            // Positions may be set from the parsing thread; the views change on the UI thread.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleScrollPositionChange(message);
                }
            });
        }
    };

    private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> message) {
        if (!_enabled || _tiles == null) {
            return;
        }
        ScrollPosition newPosition = message.getNewValue();
        boolean reset = newPosition.getOptions() == ScrollPosition.ScrollPositionOptions.FORCE_RESET_SCALE_AND_UPDATE_LIFECYCLE;
        // Changes made by this controller's own scrolling are already on screen.
        if (message.getSender() != this) {
            _scrollView.finishAnimation();
            if (reset) {
                _scrollView.setScaleToDefault();
            }
            scrollToCurrentPosition();
        }
        if (reset || message.getOldValue().getFocusIndex() != newPosition.getFocusIndex()) {
            updateFocus();
            _memoryManager.onLifecycleWindowsInvalidated();
        }
    }

    //
    // IOverlayDataStore
    //

    @Override
    public synchronized Object retrieveDataForOverlay(Overlay overlay) {
        return _overlayData.get(overlay);
    }

    @Override
    public synchronized void storeDataForOverlay(Overlay overlay, Object data) {
        _overlayData.put(overlay, data);
    }
}
