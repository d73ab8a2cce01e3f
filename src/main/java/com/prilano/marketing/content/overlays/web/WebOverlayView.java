package com.prilano.marketing.content.overlays.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;

import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.IScalableContent;
import com.prilano.marketing.content.delegates.ContentLifecycleDelegateFactory;
import com.prilano.marketing.content.overlays.IOverlayDataStore;
import com.prilano.marketing.content.overlays.IOverlayView;
import com.prilano.marketing.foliomodel.Overlay;
import com.prilano.marketing.foliomodel.WebviewOverlay;
import com.prilano.marketing.foliomodel.parser.OverlayType;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.webview.DpsAbstractWebView;

import javax.inject.Inject;

/**
 * A web view fulfilling the 'web overlay' feature.
 * <p>
 * Accepts url and sets up the web view accordingly
 * </p>
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebOverlayView extends DpsAbstractWebView implements ITrackableOverlay, IScalableContent, IOverlayView
{
	private final OverlayTracker _tracker;
	private final WebviewOverlay _overlay;
	private final Article _article;

	/**
	 * The constructor reads this field, so it has to be set before the lifecycle delegate is
	 * created there; a value injected only after construction would come too late for that read.
	 */
	@Inject
	ContentLifecycleDelegateFactory _contentLifecycleDelegateFactory;

	private int _origWidth;
	private int _origHeight;
	private float _localScalingFactor;

	/**
	 * Create a new WebOverlay
	 *
	 * @param context                The context to associate this view with
	 * @param article                The article this overlay belongs to.
	 * @param overlay                The associated overlay configuration.
	 * @param overlayDataStore       The overlay data store.
	 * @param activityLifecycle      The ActivityLifecycleService instance.
	 * @param signalFactory          The signal factory.
	 */
	public WebOverlayView( Context context, Article article, WebviewOverlay overlay,
						   IOverlayDataStore overlayDataStore, ActivityLifecycleService activityLifecycle,
						   SignalFactory signalFactory )
	{
		// The overlay id is passed to the superclass, and all view settings below are copied from
		// the overlay configuration.
		super( context, overlay.id, activityLifecycle );
		_tracker = new OverlayTracker( overlay, article, OverlayType.WEBVIEW );

		_overlay = overlay;
		_article = article;

		_uri = _overlay.uri;
		_scaleContentToFit = _overlay.scaleContentToFit;
		_useTransparentBackground = _overlay.useTransparentBackground;
		_userInteractionEnabled = _overlay.userInteractionEnabled;
		// A null description leaves the view's existing content description untouched.
		if ( _overlay.contentDescriptionForAutomation != null )
		{
			setContentDescription( _overlay.contentDescriptionForAutomation );
		}

		// set up the delegate handling the content loading and activity callbacks
		_lifecycleDelegate = _contentLifecycleDelegateFactory.createWebOverlayLifecycleDelegate( this,
																								 overlay.autoStart,
																								 overlay.autoStartDelay,
																								 _backgroundExecutor,
																								 activityLifecycle,
																								 signalFactory );
		_lifecycleDelegate.addVisibilityBlocker( this );

		// The native reading API is only enabled for trusted content.
		setReadingApiEnabled( _overlay.isTrustedContent );

		// Pivot at the top-left corner, so setScaleX/Y grow the view right and down from a fixed
		// origin; setScalingFactor relies on this when it resizes the layout.
		setPivotX( 0 );
		setPivotY( 0 );
	}

	public WebviewOverlay getFolioOverlay()
	{
		return _overlay;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public void unloadContent()
	{
		super.unloadContent();
		// Analytics stop is reported after the superclass has unloaded the content.
		_tracker.trackStop();
	}

	/**
	 * Gets the data from which this view was created.
	 *
	 * @return Data.
	 */
	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	/**
	 * Gets the article this overlay belongs to.
	 *
	 * @return Article.
	 */
	@Override
	public Article getArticle()
	{
		return _article;
	}


	/**
	 * Scroll events are ignored while a pinch gesture is in progress.
	 */
	@Override
	public void scrollBy( int x, int y ){
		// While a pinch is in progress, scroll requests are dropped so they do not fight the scale
		// change.
		if( !_centralGestureDetector.isScaling() ){
			super.scrollBy( x, y );
		}
	}

	@Override
	public void scrollTo( int x, int y ){
		if( !_centralGestureDetector.isScaling() ){
			super.scrollTo( x, y );
		}
	}

    @Override
	public void setViewportWhenScaled( Rect bounds, boolean animate )
	{
        // The entire view is scaled so there is no need to make any other viewport changes
	}

    @Override
	public void setScalingFactor( float currentScale, float nextScale, Rect bounds, boolean animate )
	{
        // Starts at 0 before the first call, so the first scaling call always differs and gets
        // applied.
        float prevScale = _localScalingFactor;

        super.setScalingFactor( currentScale, nextScale, bounds, animate );
        // Local factor is the ratio of the two scales, e.g. currentScale 2 and nextScale 3 give
        // 1.5.
        _localScalingFactor = nextScale/currentScale;

        // Scale and layout are touched only when the factor actually changes.
        if( Float.compare( _localScalingFactor, prevScale ) != 0 ) {
			setScaleX( _localScalingFactor );
			setScaleY( _localScalingFactor );

			if ( getLayoutParams() != null ) {
				// The original size is captured once, so later calls divide the original size
				// rather than an already shrunk one.
				if( _origHeight < 1 ) { _origHeight = getLayoutParams().height; }
				if( _origWidth < 1 ) { _origWidth = getLayoutParams().width; }

				// Layout size is divided by the factor so the scaled view keeps its original
				// on-screen size, e.g. width 400 at factor 2 lays out at 200 and draws at 400.
				getLayoutParams().height = Math.round( ((float) _origHeight) / _localScalingFactor );
				getLayoutParams().width = Math.round( ((float) _origWidth) / _localScalingFactor );
			}
		}
    }
}
