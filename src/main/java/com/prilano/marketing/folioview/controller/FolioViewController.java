/*
 * Drives a horizontally paged folio reader. It builds the drawer layout holding a
 * table-of-contents list and a folio view, and when that view first reports its size it inserts a
 * snapping 2D scroll view, sized and scaled from the folio's article dimensions. Scrolling flows
 * from onScrollChanged into the folio's scroll position, and every position-change signal, from
 * this controller or elsewhere, returns through handleScrollPositionChange. Article controllers
 * are created lazily and kept in loaded and unloaded sparse arrays keyed by article index, moving
 * between the two. updateContentLifecycleWindows gives each nearby controller window locations
 * around the focus article, then grants lifecycle states within a memory budget and marks the
 * overflow FAR.
 */
package com.prilano.marketing.folioview.controller;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.analytics.AnalyticsFolioController;
import com.prilano.marketing.configuration.SettingsService;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.MemoryManager;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.LayoutType;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.toc.TocListView;
import com.prilano.marketing.folioview.view.FolioDrawerLayout;
import com.prilano.marketing.folioview.view.FolioView;
import com.prilano.marketing.folioview.view.ScrollView2D;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.model.ScrollPosition;
import com.prilano.marketing.signal.ChangeSignalMessage;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.collection.SignalingArrayList;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.CollectionUtils;
import com.prilano.marketing.utils.DpsIterator;
import com.prilano.marketing.utils.concurrent.CalledFromWrongThreadException;
import com.prilano.marketing.utils.concurrent.ThreadUtils;
import com.prilano.marketing.utils.factories.ViewFactory;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

/**
 * The FolioViewController manages a FolioView and its contained views
 */
public class FolioViewController implements ScrollView2D.ScrollListener {
    /**
     * Number of window location slots; it sizes the per-location controller table so that each
     * WindowLocation ordinal maps to exactly one array entry.
     */
    private static final int WINDOW_LOCATION_LENGTH = WindowLocation.values().length;

    /**
     * These injected fields are filled by the application graph's inject call in the constructor;
     * they stay null until that call runs.
     */
    @Inject ViewFactory _viewFactory;
    @Inject ViewControllerFactory _controllerFactory;
    @Inject FolioViewUtils _folioViewUtils;
    @Inject SettingsService _settingsService;
    @Inject NavigationController _navController;
    @Inject AnalyticsFolioController _analyticsFolioController;
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject MemoryManager _memoryManager;
    @Inject ThreadUtils _threadUtils;
    @Inject FolioViewModel _folioViewModel;
    @Inject MediaPlaybackManager _mediaManager;

    private Folio _folio = null;
    /**
     * Indices of articles flagged as immediately visible by the last
     * handleImmediateVisibilityChange pass, so the next pass can clear the flag on indices that
     * dropped out of view.
     */
    private HashSet<Integer> _lastVisibleWindowSet = new HashSet<Integer>();
    private Context _context = null;
    /**
     * Created on the first size callback and then kept; initializeViews uses its null state to
     * tell the first layout from later ones.
     */
    private ScrollView2D _scrollView = null;
    /**
     * Scale applied to the folio content by layoutFolioScrollView; it is passed to each newly
     * created article controller.
     */
    private float _folioScale = 1.0f;
    /**
     * Set when a lifecycle update is requested while a memory pass is already running, so the
     * running update repeats itself once when it finishes.
     */
    private boolean _needsLifecycleWindowUpdate = false;
    /**
     * True between the FolioActivity pause and post-resume signals; while set, scroll position
     * changes are only recorded, not applied.
     */
    private boolean _activityPaused = false;
    /**
     * Holds only the latest change received during a pause; earlier ones are overwritten, so on
     * resume a single change is replayed with its own old and new values.
     */
    private ChangeSignalMessage<ScrollPosition> _scrollChangeWhilePaused = null;
    /**
     * Window locations still free during one lifecycle pass; reset at the start of each pass and
     * reduced as each article controller claims locations.
     */
    private final WindowSize _remainingWindowSize = new WindowSize();
    /**
     * Which controller owns each window location after a pass, indexed by WindowLocation ordinal;
     * a location may hold at most one controller, which the assignment loop enforces with an
     * exception.
     */
    private final ArticleViewController[] _controllerAtWindowLocation = new ArticleViewController[WINDOW_LOCATION_LENGTH];

    /**
     * Validates both arguments, injects dependencies, builds the view hierarchy through the view
     * factory and subscribes to scroll position changes; the scroll view and the lifecycle
     * subscriptions wait until the folio view reports a size.
     */
    FolioViewController(Folio folio, Context context){
        if(folio == null){
            throw new IllegalArgumentException("Folio must not be null.");
        }
        if(context == null){
            throw new IllegalArgumentException("Context must not be null.");
        }
        // Injection has to come first because the settings service and view factory used on the
        // following lines are injected fields.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _context = context;
        _folio = folio;

        // Read once here into a final field, so the fill mode stays fixed for this controller's
        // lifetime.
        _scaleHtmlArticlesToFill = getScaleHtmlArticlesToFill();

        _loadedArticleControllers = new SparseArray<>();
        _unloadedArticleControllers = new SparseArray<>();

        // The drawer layout is the root that getView returns; the TOC list and the folio view are
        // looked up inside it by id.
        _drawerLayout = _viewFactory.createFolioView(_context);
        _tocView = (TocListView) _drawerLayout.findViewById(R.id.toc_view);

        _folioView = (FolioView)_drawerLayout.findViewById(R.id.folio_view);
        // Layout is deferred to the size callback because the scroll view's scale depends on the
        // folio view's actual width and height.
        _folioView.setOnSizeChangedListener(new FolioView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                initializeViews(width, height);
            }
        });

        // Registered before any scroll view exists; onDestroy removes this handler again.
        _folio.getScrollPositionChangedSignal().add(_positionChangedHandler);
    }

    /**
     * Runs on every size change of the folio view, but only the first call builds the scroll view,
     * positions it and registers lifecycle handlers; later calls only log.
     */
    private void initializeViews(int width, int height) {
        if(_scrollView == null) {
            //The scroll view only needs to be added once.
            _scrollView = _viewFactory.createScrollView(_context);
            _scrollView.addScrollListener(this);
            _scrollView.setHorizontalOverscrollType(ScrollView2D.OverscrollType.NONE);
            _scrollView.setScalingEnabled(false);
            _scrollView.setDoubletapEnabled(false);
            // Index 0 places the scroll view beneath any other children of the folio view.
            _folioView.addView(_scrollView, 0);

            // Must run before positioning, since scrolling relies on the content dimensions and
            // scale this sets on the scroll view.
            layoutFolioScrollView(width, height);

            //Default position based on Folio page-turn direction
            if(_folio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
                // For a right-bound folio the last element of the article list is used as the
                // starting article, e.g. index 9 of 10 articles; otherwise it is index 0.
                if(_folio.isRightBinding()) {
                    Article lastArticle = _folio.getArticles().get(_folio.getArticles().size() - 1);
                    _navController.setFolioPosition(lastArticle);
                } else {
                    _navController.setFolioPosition(_folio.getArticles().get(0));
                }
            } else {
                //Set position based on scroll position
                scrollToCurrentPosition();
            }

            //We'll be listening for changes in lifecycle windows
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
            // These handlers are removed together when a FolioActivity is destroyed.
            _activityLifecycleService.getActivityDestroyedSignal().add(_activityDestroyedHandler);
            _activityLifecycleService.getActivityPostResumedSignal().add(_activityPostResumeHandler);
            // Reserved-memory invalidation from the memory manager is what drives
            // updateContentLifecycleWindows through _updateContentLifecycleHandler.
            _memoryManager.getInvalidateReservedMemorySignal().add(_updateContentLifecycleHandler);
            // Signals the memory manager only after the initial position is set and every handler
            // above is registered.
            _memoryManager.onLifecycleWindowsInvalidated();
        }
        else {
            //onSizeChanged gets called whenever an Activity's layout changes. In practice, it gets called if
            // we leave the folio to go to the TOC, then navigate back. It also gets called when rotating the device.
            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Rotation yuck: Reinitializing FolioViewController. This isn't officially supported and may cause problems.");
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor registers it.
     */
    private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _positionChangedHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>() {
        @Override
        public void onDispatch(ChangeSignalMessage<ScrollPosition> message) {
            handleScrollPositionChange(message);
        }
    };

    /**
     * While paused, only stores the message for replay. Otherwise three independent checks follow:
     * a changed visible range updates immediate visibility, a changed focus notifies the media
     * manager and invalidates lifecycle windows, and a change sent by anyone else stops the scroll
     * animation and jumps the scroll view to the focus article.
     */
    private void handleScrollPositionChange(ChangeSignalMessage<ScrollPosition> message) {
        if(_activityPaused == true) {
            _scrollChangeWhilePaused = message;
        }
        else {
            ScrollPosition oldPosition = message.getOldValue();
            ScrollPosition newPosition = message.getNewValue();

            // Example: moving from visible articles 2–3 to 3–4 changes both bounds and re-marks
            // visibility; a focus-only change within the same range skips this.
            if((oldPosition.getFirstIndex() != newPosition.getFirstIndex()) || (oldPosition.getLastIndex() != newPosition.getLastIndex())) {
                handleImmediateVisibilityChange(newPosition);
            }

            //Update lifecycle when focus changes
            if(oldPosition.getFocusIndex() != newPosition.getFocusIndex()) {
                _mediaManager.onFocusArticleChanged();
                _memoryManager.onLifecycleWindowsInvalidated();
            }

            // Identity comparison: onScrollChanged passes this as sender, so positions produced by
            // the scroll view itself are not pushed back onto it.
            if(message.getSender() != this) {
                //We need to stop any scrolling animation and set scroll position if we're are not the sender
                _scrollView.finishAnimation();
                scrollToCurrentPosition();
            }
        }
    }

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // _folio is nulled in onDestroy, so pause signals arriving after destruction leave the
            // flag untouched.
            if(activity instanceof FolioActivity && _folio != null) {
                _activityPaused = true;
            }
        }
    };

    private final Signal.Handler<Activity> _activityPostResumeHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            if(activity instanceof FolioActivity && _folio != null) {
                _activityPaused = false;
                // The flag is cleared first; otherwise the replayed change would just be stored
                // again instead of applied.
                if(_scrollChangeWhilePaused != null) {
                    handleScrollPositionChange(_scrollChangeWhilePaused);
                    _scrollChangeWhilePaused = null;
                }
            }
        }
    };

    private final Signal.Handler<Activity> _activityDestroyedHandler = new Signal.Handler<Activity>() {
        @Override
        public void onDispatch(Activity activity) {
            // Unsubscribes the lifecycle and memory handlers added in initializeViews; the folio's
            // scroll-position handler is removed separately in onDestroy.
            if(activity instanceof FolioActivity) {
                _activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
                _activityLifecycleService.getActivityDestroyedSignal().remove(_activityDestroyedHandler);
                _activityLifecycleService.getActivityPostResumedSignal().remove(_activityPostResumeHandler);
                _memoryManager.getInvalidateReservedMemorySignal().remove(_updateContentLifecycleHandler);
            }
        }
    };

    private final Signal.Handler<Void> _updateContentLifecycleHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void message) {
            // Recomputes from the folio's current position rather than from any message content.
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    };

    //
    // Folio layout methods
    //

    private void layoutFolioScrollView(int width, int height) {
        // In fill mode the view's own size becomes the article size at scale 1; otherwise the
        // folio's dimensions are scaled to fit the view, with enlargement capped by the configured
        // maximum.
        Dimension folioSize;
        if(_scaleHtmlArticlesToFill){
            _scaleHtmlArticlesToFillDimension = new Dimension(width, height);
            folioSize = _scaleHtmlArticlesToFillDimension;
            // Also kept in a field that getArticleController later uses for new article sizes and
            // left margins.
            _folio.setScaleHtmlArticlesToFillDimension(_scaleHtmlArticlesToFillDimension);
        } else {
            folioSize = _folioViewUtils.getCurrentFolioDimensions(_folio);
        }

        int articleWidth = folioSize.width;
        int articleHeight = folioSize.height;
        float maxFolioScale = getScaleUpFoliosMaximum();

        float scaleFactorToEnlargeHorizontally = width / (float)folioSize.width;
        float scaleFactorToEnlargeVertically = height / (float)folioSize.height;

        float minScaleFactorToFit = Math.min(scaleFactorToEnlargeHorizontally, scaleFactorToEnlargeVertically);
        // Example: a 768x1024 folio in a 1536x1800 view gives 2.0 horizontally and about 1.76
        // vertically, so fit is 1.76; a maximum of 1.5 yields 1.5, and a missing setting yields
        // 1.0. A view smaller than the folio, say fit 0.5, shrinks to 0.5, since the maximum is
        // never below 1.
        float folioScale = _scaleHtmlArticlesToFill ? 1.0f : Math.min(minScaleFactorToFit, maxFolioScale);

        _folioScale = folioScale;

        _folioViewModel.setCurrentFolioAnchorScale(folioScale);

        // The scroll view's on-screen size is the scaled page rounded to whole pixels, e.g. 1.5 ×
        // 768 = 1152 wide.
        int width2 = Math.round(folioScale * folioSize.width);
        int height2 = Math.round(folioScale * folioSize.height);

        _scrollView.setScalingFactor(folioScale, folioScale, new Rect(0,0,width2, height2), true);

        // Gravity.CENTER centers the scaled page inside the folio view when it is smaller than the
        // view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width2, height2, Gravity.CENTER);
        _scrollView.setLayoutParams(layoutParams);

        int articles = _folio.getArticles().size();

        // Content is one row of article-sized chunks, one per article, at unscaled size, with
        // snapping requested only horizontally.
        _scrollView.setDimensionsOfScrollableContent(ScrollView2D.SnappingType.HORIZONTAL_ONLY, articleWidth, articles, articleHeight, 1);
    }

    /**
     * A Native Configuration value determines if HTML article content should be scaled to fill the view size.
     *
     * @return True if we scale to fill.
     */
    private boolean getScaleHtmlArticlesToFill() {
        // A missing setting arrives as null and counts as false.
        Boolean scaleToFill = _settingsService.getBoolean("ScaleHtmlArticlesToFill");
        return scaleToFill != null && scaleToFill == true;
    }

    /**
     * The NativeConfiguration defines this value as a fraction. Missing values default to 1.0 and
     * values below 1.0 are raised to 1.0.
     *
     * @return the maximum permitted fraction size to scale a Folio, in the range of 1.0f ...
     */
    private float getScaleUpFoliosMaximum() {
        Float scaleUpFoliosMaximum = _settingsService.getFloat("ScaleUpFoliosMaximum");
        return Math.max(scaleUpFoliosMaximum == null ? 1.0f : scaleUpFoliosMaximum, 1.0f);
    }

    //
    // Container views
    //

    //This view is managed by this controller, but not created by it.
    private final FolioView _folioView;
    /**
     * Root view from the factory, holding both the folio view and the TOC list.
     */
    private final FolioDrawerLayout _drawerLayout;
    /**
     * Found inside the drawer by id; onDestroy forwards destruction to it.
     */
    private final TocListView _tocView;

    //
    // Sparse arrays of controllers for all children
    //

    //The keys are the indices of the related articles
    private final SparseArray<ArticleViewController> _loadedArticleControllers;
    /**
     * Controllers whose content was removed and that were disabled, kept so a returning article is
     * re-enabled instead of rebuilt. An index is in at most one of the two arrays, which
     * disableArticleController checks.
     */
    private final SparseArray<ArticleViewController> _unloadedArticleControllers;
    private final boolean _scaleHtmlArticlesToFill;
    /**
     * Set only in fill mode, by layoutFolioScrollView; otherwise it stays null and new article
     * controllers receive null for it.
     */
    private Dimension _scaleHtmlArticlesToFillDimension;

    //
    // Content lifecycle updates
    //

    private void updateContentLifecycleWindows(ScrollPosition newPosition) {
        // Places controllers into window locations around the focus article, then assigns
        // lifecycle states within the memory budget. It must run on the main thread because it can
        // add views to the scroll view and drives controller state.
        if(!_threadUtils.isMainThread()) {
            throw new CalledFromWrongThreadException("Must update content windows on the ui thread");
        }

        // Re-entry guard: if a memory pass is already active, the request is recorded and the
        // running pass repeats once at its end instead of nesting.
        if(_memoryManager.isMemoryPassActive() == false) {
            _memoryManager.startMemoryPass();
        }
        else {
            _needsLifecycleWindowUpdate = true;
            return;
        }
        // Every pass starts with all window locations free.
        _remainingWindowSize.setLocationsToInitialValues();

        // Clears ownership from the previous pass so the duplicate check below only sees this
        // pass.
        for(int i = 0 ; i < _controllerAtWindowLocation.length ; i++) {
            _controllerAtWindowLocation[i] = null;
        }

        //Initialize to the set of current article controllers, and remove them as we find them
        Set<ArticleViewController> abandonedViewControllers = CollectionUtils.<ArticleViewController>sparseArrayToSet(_loadedArticleControllers);

        //Initialize to a new set that will collect all controllers placed in a window location
        Set<ArticleViewController> newViewControllers = new HashSet<ArticleViewController>();

        SignalingArrayList<Article> articles = _folio.getArticles();
        int focusIndex = newPosition.getFocusIndex();
        int highestIndex = focusIndex;
        int lowestIndex = focusIndex;
        // Starts at the focus index and walks outward with OUTWARD_HIGH_INDEX_FIRST; highestIndex
        // and lowestIndex record how far each side has been reached so far.
        DpsIterator<Article> iterator = new DpsIterator<Article>(articles, focusIndex, DpsIterator.TraversalType.OUTWARD_HIGH_INDEX_FIRST, false);
        while(iterator.hasNext()) {
            int index = iterator.getIndexOfNextItem();
            // The extent is recorded before the side checks below, so it counts skipped articles
            // too.
            if(index > focusIndex) {
                highestIndex  = index;
            }
            else if(index < focusIndex) {
                lowestIndex = index;
            }
            Article article = iterator.next();

            boolean addJustToLeft = false;
            // When set, this higher-index article takes only the enabled right-side locations
            // below.
            if(index > focusIndex) {
                //If we can't add any more to the right, we can skip it
                if(_remainingWindowSize.containsEnabledRightSideWindowLocation() == false) {
                    // continue rather than break, because articles on the lower side may still
                    // fit.
                    continue;
                }
                addJustToLeft = true;
            }
            else if(index < focusIndex) {
                //If we can't add any more to the left, we can skip it
                if(_remainingWindowSize.containsEnabledLeftSideWindowLocation() == false) {
                    continue;
                }
            }

            int distanceToFocus;
            // Right-bound example: 10 articles, focus 2, article index 5 gives 10 − 5 − 1 − 2 = 2.
            if(_folio.isRightBinding()) {
                //Reverse back to left-bound to determine the real distance to focus
                distanceToFocus = articles.size() - article.getIndex() - 1 - focusIndex;
            }
            else {
                distanceToFocus = article.getIndex() - focusIndex;
            }

            // Finds, re-enables or creates the controller; removing it from the abandoned set
            // keeps it loaded past this pass.
            ArticleViewController viewController = getArticleController(article, index, distanceToFocus, distanceToFocus == 0);
            abandonedViewControllers.remove(viewController);
            // The controller's own window size, then combined with the free locations on its side;
            // the focus article also gets the IN_VIEW center location.
            WindowSize windowsToAdd = viewController.getWindowSize();

            if(index == focusIndex) {
                windowsToAdd.copyEnabledWindowLocations(_remainingWindowSize);
                windowsToAdd.setCenterLocation(WindowLocation.IN_VIEW);
            }
            else if(addJustToLeft == true) {
                windowsToAdd.copyEnabledRightWindowLocations(_remainingWindowSize);
            }
            else {
                windowsToAdd.copyEnabledLeftWindowLocations(_remainingWindowSize);
            }

            viewController.updateWindowSize(windowsToAdd);

            // Claimed locations are no longer offered to articles farther out.
            _remainingWindowSize.disableFrom(windowsToAdd);

            for(WindowLocation loc : WindowLocation.values()) {
                if(windowsToAdd.get(loc) == true) {
                    int locIndex = loc.ordinal();
                    // A location already owned in this pass means two controllers claimed it, and
                    // the pass stops with an exception.
                    if(_controllerAtWindowLocation[locIndex] != null) {
                        throw new IllegalStateException("Article controller was not null at location " + loc);
                    }
                    _controllerAtWindowLocation[locIndex] = viewController;
                    newViewControllers.add(viewController);
                }
            }

            //We can stop going in this direction if this controller consumed an entire window size
            if(index == focusIndex) {
                // The focus article can take every location, in which case no neighbour is
                // visited.
                if(_remainingWindowSize.containsEnabledWindowLocation() == false) {
                    break;
                }
            }
            else if(index > focusIndex) {
                // Right side full: keep walking only if lower-index articles remain and left
                // locations are still free, e.g. focus 0 with a full right side stops at once
                // because lowestIndex is 0.
                if(_remainingWindowSize.containsEnabledRightSideWindowLocation() == false) {
                    //Only stop iterating if we've reached the lowest article or nothing more fits on the left.
                    if(lowestIndex <= 0 || _remainingWindowSize.containsEnabledLeftSideWindowLocation() == false) {
                        break;
                    }
                }
            }
            else {
                // Mirror case: left side full, keep walking only while higher indices remain and
                // right locations are free.
                if(_remainingWindowSize.containsEnabledLeftSideWindowLocation() == false) {
                    //Only stop iterating if we've reached the highest article or nothing more fits on the right.
                    if(highestIndex >= articles.size() - 1 || _remainingWindowSize.containsEnabledRightSideWindowLocation() == false) {
                        break;
                    }
                }
            }
        }

        // Controllers loaded before this pass but not reached now are disabled and moved to the
        // unloaded array.
        for(ArticleViewController viewController : abandonedViewControllers) {
            disableArticleController(viewController);
        }

        //Notify all controllers that might be visible to look at their runtime information
        for(ArticleViewController viewController : newViewControllers) {
            // All placement is decided before any controller is notified, so every notification
            // sees the final set.
            viewController.onLifecycleUpdateStarting();
        }

        //Set index/focus properties of all controllers
        for(ArticleViewController viewController : newViewControllers) {
            // Distance here is the plain index difference, e.g. index 4 with focus 2 gives 2;
            // every non-focus article is reset to its default scale.
            int distanceToFocus = viewController.getIndex() - focusIndex;
            viewController.setDistanceFromFocusArticle(distanceToFocus, distanceToFocus == 0);

            //This may allow us to fit more into the pool of available memory
            if(distanceToFocus != 0) {
                viewController.setArticleScaleToDefault();
            }
        }

        //Windows are optimally sized, now we need to check our maximum memory size
        int controllerIndex;
        // The memory budget is spent in WindowLocation ordinal order; the first controller whose
        // estimate does not fit stops the loop, leaving controllerIndex at that location.
        for(controllerIndex = 0 ; controllerIndex < WINDOW_LOCATION_LENGTH ; controllerIndex++) {
            ArticleViewController viewController = _controllerAtWindowLocation[controllerIndex];
            if(viewController != null) {
                if(viewController.addMemoryEstimate(WindowLocation.values()[controllerIndex]) == false) {
                    DpsLog.w(DpsLogCategory.MEMORY, "Unable to fit all content within the memory estimates. Setting FAR on all remaining content starting with window location %s", WindowLocation.values()[controllerIndex]);
                    break;
                }
            }
        }
        // That location and every later one get FAR; e.g. if the estimate fails at ordinal 3,
        // ordinals 3 onward are FAR while 0–2 get their own states.
        for(int i = controllerIndex ; i < WINDOW_LOCATION_LENGTH ; i++) {
            ArticleViewController viewController = _controllerAtWindowLocation[i];
            if(viewController != null) {
                viewController.setContentLifecycle(WindowLocation.values()[i], IContentLifecycle.LifecycleState.FAR);
            }
        }

        // Locations whose estimates fit get the lifecycle state their WindowLocation defines.
        for(int i = 0; i < controllerIndex; i++) {
            ArticleViewController viewController = _controllerAtWindowLocation[i];
            if(viewController != null) {
                WindowLocation loc = WindowLocation.values()[i];
                viewController.setContentLifecycle(loc, loc.getLifecycleState());
            }
        }

        // The pass ends before any rerun, so the repeated call can start its own pass instead of
        // hitting the re-entry guard.
        _memoryManager.endMemoryPass();

        if(_needsLifecycleWindowUpdate == true) {
            _needsLifecycleWindowUpdate = false;

            DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Lifecycle windows changed during current lifecycle window update. Changing windows again.");

            // Reruns with the folio's current position, which may have moved since this pass
            // began.
            updateContentLifecycleWindows(_folio.getScrollPosition());
        }
    }

    /**
     * This calculates which views are immediately visible, which is faster than waiting for true invalidate, which has
     * a delay.
     */
    private void handleImmediateVisibilityChange(ScrollPosition newPosition) {
        // The previous visible set becomes the list of candidates to hide; indices still visible
        // are taken out in the loop. Example: visible 2–3 then 3–4 hides index 2 and shows 3 and
        // 4.
        Set<Integer> abandonedIndices = _lastVisibleWindowSet;
        _lastVisibleWindowSet = new HashSet<Integer>();

        SignalingArrayList<Article> articles = _folio.getArticles();
        for(int i = newPosition.getFirstIndex() ; i <= newPosition.getLastIndex() ; i++) {
            Article article = articles.get(i);
            // May create a controller for a newly visible article; isFocus is passed as true for
            // every article in the range.
            ArticleViewController controller = getArticleController(article, i, i - newPosition.getFocusIndex(), true);
            controller.setImmediateVisibility(true);
            abandonedIndices.remove(i);
            _lastVisibleWindowSet.add(i);
        }
        for(Integer abandonedIndex : abandonedIndices) {
            // Looked up only among loaded controllers, so one already disabled is left unchanged.
            ArticleViewController controller = _loadedArticleControllers.get(abandonedIndex);
            if(controller != null) {
                controller.setImmediateVisibility(false);
            }
        }
    }


    //
    // Scroll Listener
    //


    @Override
    public void onScrollChanged(View scrollView, int newX, int newY, int previousX, int previousY){
        // Builds a position from the chunks at the viewport's edges and moves focus only once the
        // old focus leaves the viewport. Example: focus 3 and viewport 4–5 gives focus 4; viewport
        // 2–3 keeps 3; viewport 1–2 gives 2.
        int scrolledLeft = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.LEFT);
        int scrolledRight = _scrollView.getChunkIndex(ScrollView2D.ViewportRegion.RIGHT);
        int scrolledCenter = _folio.getScrollPosition().getFocusIndex();

        // If I've scrolled away to the left, set my focus there
        if ((scrolledLeft >= scrolledCenter) && (scrolledRight > scrolledCenter)){
            scrolledCenter = scrolledLeft;
        }
        // If I've scrolled away to the right, set my focus there
        else if ((scrolledLeft < scrolledCenter) && (scrolledRight <= scrolledCenter)) {
            scrolledCenter = scrolledRight;
        }

        ScrollPosition scrollPosition = new ScrollPosition(newX, scrolledLeft, scrolledRight, scrolledCenter);

        // Passing this as sender makes handleScrollPositionChange skip re-scrolling the view.
        _folio.setScrollPosition(scrollPosition, this, false /* isImmediate */);
    }


    //
    // Module Interface
    //

    public View getView() {
        return _drawerLayout;
    }

    //
    // (De)Initialization
    //

    public void onDestroy() {
        // _folio is nulled so the pause and post-resume handlers ignore later signals.
        if(_folio != null) {
            _folio.getScrollPositionChangedSignal().remove(_positionChangedHandler);
            _folio = null;
        }

        if(_tocView != null) {
            _tocView.onDestroy();
        }

        // Iterates a clone because disableArticleController removes entries from
        // _loadedArticleControllers during the loop.
        SparseArray<ArticleViewController> controllers = _loadedArticleControllers.clone();
        for(int i = 0 ; i < controllers.size() ; i++) {
            disableArticleController(controllers.valueAt(i));
        }
        // Clears only the copy; the disabled controllers remain in _unloadedArticleControllers.
        controllers.clear();

        _analyticsFolioController.notifyOfRemovingFolio();
    }

    //
    // ArticleViewController management
    //

    private void disableArticleController(ArticleViewController viewController) {
        // Moves the controller from the loaded array to the unloaded one under its article index;
        // the index must be loaded and not already unloaded, or an IllegalStateException is thrown
        // after the content is already removed.
        viewController.removeContentAndDisableController();
        int controllerIndex = viewController.getIndex();

        if(_loadedArticleControllers.get(controllerIndex) == null) {
            throw new IllegalStateException("Cannot remove article at index " + controllerIndex + ". Controller not found.");
        }
        _loadedArticleControllers.remove(controllerIndex);

        if(_unloadedArticleControllers.get(controllerIndex) != null) {
            throw new IllegalStateException("We already created a controller for article with index " + controllerIndex);
        }
        _unloadedArticleControllers.put(controllerIndex, viewController);
    }

    /**
     * Lookup order is loaded, then unloaded (re-enabled), then a newly created controller; each
     * result ends up in the loaded array.
     */
    private ArticleViewController getArticleController(Article article, int arrayIndex, int distanceToFocus, boolean isFocus) {
        ArticleViewController viewController = _loadedArticleControllers.get(arrayIndex);
        if(viewController == null) {
            viewController = _unloadedArticleControllers.get(arrayIndex);
            //We have no controller at this location, so make one
            if(viewController == null) {
                DpsLog.d(DpsLogCategory.FOLIO_CONTROLLER, "Creating article controller (%d): %s", arrayIndex, article.getId());
                // The new view is placed by left margin, article width times index, e.g. 768-wide
                // articles at index 3 start at x 2304, one chunk per article.
                viewController = _controllerFactory.createArticleController(article, arrayIndex, _context, distanceToFocus, isFocus, _folioScale, _scaleHtmlArticlesToFill ? _scaleHtmlArticlesToFillDimension : null);

                RelativeLayout.LayoutParams layoutParams;
                Dimension folioSize  = _folioViewUtils.getCurrentFolioDimensions(_folio);

                if (_scaleHtmlArticlesToFill){
                    layoutParams = new RelativeLayout.LayoutParams(_scaleHtmlArticlesToFillDimension.width, _scaleHtmlArticlesToFillDimension.height);
                    layoutParams.leftMargin = _scaleHtmlArticlesToFillDimension.width * arrayIndex;
                }else {
                    layoutParams = new RelativeLayout.LayoutParams(folioSize.width, folioSize.height);
                    layoutParams.leftMargin = folioSize.width * arrayIndex;
                }

                // The view id is set to the article index.
                viewController.getView().setId(arrayIndex);
                _scrollView.addView(viewController.getView(), layoutParams);
                updateFlattenedArticlePosition(viewController, distanceToFocus);
            }
            //We have a disabled controller, so we should enable it
            else {
                _unloadedArticleControllers.remove(arrayIndex);
                viewController.enableController();
                updateFlattenedArticlePosition(viewController, distanceToFocus);
                // A re-enabled controller receives the current distance, since its stored state
                // dates from when it was disabled.
                viewController.setDistanceFromFocusArticle(distanceToFocus, isFocus);
            }
            _loadedArticleControllers.put(arrayIndex, viewController);
        }
        else {
            // Already loaded: only the neighbour page position is refreshed; distance is set later
            // by updateContentLifecycleWindows.
            updateFlattenedArticlePosition(viewController, distanceToFocus);
        }
        return viewController;
    }

    private void updateFlattenedArticlePosition(ArticleViewController viewController, int distanceToFocus) {
        // only articles beside the focus article are repositioned
        if (distanceToFocus != 0) {
            // Example: distance −1 on a horizontal article sets LAST, +2 sets FIRST; other layout
            // types are left unchanged.
            Article article = viewController.getArticle();
            // horizontal articles show the page nearest to the focus article
            if (distanceToFocus < 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
                _navController.setArticlePosition(article, NavigationController.ArticleBoundary.LAST);
            }else if (distanceToFocus > 0 && _folioViewUtils.getCurrentArticleLayoutPolicy(article) == LayoutType.HORIZONTAL) {
                _navController.setArticlePosition(article, NavigationController.ArticleBoundary.FIRST);
            }
        }
    }


    private void scrollToCurrentPosition(){
        // Uses the unscaled folio width as the per-article stride, e.g. width 768 and focus 4 give
        // 3072.
        int scale = _folioViewUtils.getCurrentFolioDimensions(_folio).width;
        _scrollView.scrollToScaledPosition(scale * _folio.getScrollPosition().getFocusIndex(), 0);
    }

}
