/*
 * Shows one video overlay on an article page and drives its playback, either in the page through a
 * CustomVideoView or by handing off to a fullscreen activity when the model says not to play in
 * context. Gestures, overlay actions, lifecycle events and video callbacks all go through the
 * ContentPlayDelegate, whose overrides post the real work to the UI thread as this view's private
 * play, pause, release and reset. The OverlayLifecycleDelegate attaches view-model listeners when
 * the overlay nears or enters view, and drops them and closes the video when it leaves. Play state
 * and seek time are shared through the VideoOverlayViewModel. Its handlers skip changes whose
 * source is this view's own video view, so they don't echo.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.analytics.overlays.ITrackableOverlay;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.analytics.overlays.VideoOverlayTracker;
import com.prilano.marketing.content.IPlayableContent;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.delegates.ContentPlayDelegate;
import com.prilano.marketing.content.delegates.IContentLifecycle;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.content.overlays.binding.IOverlayActionTarget;
import com.prilano.marketing.content.overlays.binding.OverlayBindingActionService;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.PauseOverlayAction;
import com.prilano.marketing.foliomodel.StartOverlayAction;
import com.prilano.marketing.foliomodel.StopOverlayAction;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.folioview.controller.WindowLocation;
import com.prilano.marketing.folioview.gesture.FolioViewGestureDetector;
import com.prilano.marketing.folioview.gesture.HasOnDoubleTapListener;
import com.prilano.marketing.folioview.gesture.HasOnGestureListener;
import com.prilano.marketing.folioview.gesture.OnGestureListener;
import com.prilano.marketing.folioview.model.ContentViewModel;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.model.VideoOverlayViewModel;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Orientation;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.concurrent.BackgroundExecutor;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

import javax.inject.Inject;

//**********************************************************************************
//
//                          VideoOverlayView.java
//
//**********************************************************************************
public class VideoOverlayView extends FrameLayout implements ITrackableOverlay,
                                                             IPlayableContent,
                                                             CustomVideoView.OnErrorListener,
                                                             CustomVideoView.OnFinishedListener,
                                                             CustomVideoView.OnPlayStateChangeListener,
                                                             CustomVideoView.OnReadyListener,
                                                             IOverlayView,
                                                             IOverlayActionTarget,
                                                             HasOnDoubleTapListener,
                                                             HasOnGestureListener
{
	/* View that displays a video overlay */
	
	//******************************************************************************
	//  Fields
	//******************************************************************************
	private final VideoOverlayViewModel        _videoViewModel;
	
	/**
	 * Set by the injection call in the constructor, so these fields are null until that line runs;
	 * the lifecycle delegate needs _executor right after it.
	 */
	@Inject
	BackgroundExecutor     		               _executor;
	@Inject
	FolioViewModel                             _folioViewModel;
	@Inject
	FolioViewGestureDetector                   _gestureDetector;
	@Inject
	MediaPlaybackManager                       _mediaManager;                      //single place for resolving conflicting media
	@Inject
	ThreadUtils                                _threadUtils;
	
	private final Article                   _article;
	private final Orientation               _orientation;
	private CustomVideoView                 _videoView = null;                      //this has the moving parts and files, etc.
	private CustomVideoControls             _videoControls = null;                  //controls for video view
	private View                            _videoContainer = null;
	private final ContentPlayDelegate       _playDelegate;                          //manages play state
	/**
	 * Guards prepare and unload so the two view-model handlers are added at most once and removed
	 * only when they were added.
	 */
	private boolean                         _listeningToViewModel = false;
	private final OverlayLifecycleDelegate  _lifecycleDelegate;                     //manages lifecycle/timers
	private final VideoOverlayTracker       _tracker;
	/**
	 * A start action waiting for playback to finish; it is completed in onFinishedPlaying or
	 * cancelled by reset, onError or a newer start action.
	 */
	private IOverlayActionTarget.ExecutionDelegate _currentExecutionDelegate = null;
	/**
	 * Set by play and cleared by reset; while false, onReady restores the view model's seek time
	 * and a single tap starts playback instead of toggling.
	 */
	private boolean _hasPlayedSinceLastReset = false;
	/**
	 * True only while launchFullScreenActivity runs, so a release triggered during the hand-off
	 * does not record a video stop.
	 */
	private boolean _launchingFullScreen = false;
	
	//******************************************************************************
	//  Constructors
	//******************************************************************************
	public VideoOverlayView(Context context, Article article, VideoOverlayViewModel videoViewModel, Orientation orientation,
			                OverlayBindingActionService actionService, ActivityLifecycleService lifecycleService,
									SignalFactory signalFactory)
    {
        super(context);
        _article = article;
        _videoViewModel = videoViewModel;
        _orientation = orientation;
        
        // Must come before the lifecycle delegate is built, since it reads the injected _executor.
        // The signal handlers used by initView are already set, because field initializers run
        // right after super(context) returns.
        MainApplication.getApplication().getApplicationGraph().inject(this);            //manually inject Dagger dependencies
        _tracker = _videoViewModel.getTracker();
        initView();

        if (videoViewModel.model.contentDescriptionForAutomation != null)
        	setContentDescription(videoViewModel.model.contentDescriptionForAutomation);
        
        // Play, pause and reset run the base state change first and, only when it succeeds, post
        // the matching private method of the view to the UI thread. The qualified
        // VideoOverlayView.this call is needed because an unqualified play() here would call this
        // override again.
        _playDelegate = new ContentPlayDelegate(this)
        {
        	@Override
			public boolean play()
        	{
        		// When the video does not play in context, the base result is ignored and the
        		// fullscreen launch is posted anyway.
        		if (super.play() || !_videoViewModel.model.playInContext)
        		{
        			_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							VideoOverlayView.this.play();
						}
        			});
        			return true;
        		}
        		else
        			return false;
        	}
        	
        	@Override
			public boolean pause()
        	{
        		if (super.pause())
        		{
	        		_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							VideoOverlayView.this.pause();
						}
	        		});
	        		return true;
        		}
        		else
        			return false;
        	}
        	
        	@Override
			public void release()
        	{
        		// Unlike the other overrides, release posts its view work whatever the base call
        		// does.
        		super.release();
        		_threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						VideoOverlayView.this.release();
					}
        		});
        	}
        	
        	@Override
			public boolean reset()
        	{
        		if (super.reset())
        		{
        			_threadUtils.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							VideoOverlayView.this.reset();
						}
        			});
        			return true;
        		}
        		else
        			return false;
        	}
        	
        	@Override
			public boolean changeVolume(float volume)
        	{
        		return super.changeVolume(volume);
        	}
        };
        
        // Its callbacks tie loading to position: nearing or entering view attaches the view-model
        // listeners, and leaving the far zone or losing focus detaches them and closes the video.
        _lifecycleDelegate = new OverlayLifecycleDelegate(this, actionService, videoViewModel.model.autoStart,
        		                                          videoViewModel.model.autoStartDelay, _executor, lifecycleService,
        		                                          signalFactory)
        {
        	@Override
        	public void onNear(int windowDistance, WindowLocation location)
        	{
        		super.onNear(windowDistance, location);
        		prepare();
        	}
        	
        	@Override
        	public void onInView()
        	{
        		super.onInView();
        		_tracker.trackView();
        		prepare();
        	}
        	
        	@Override
        	public void onAutoStart()
        	{
        		// true marks this start as automatic; starts from play() pass false.
        		_tracker.trackStart(true);
        		getPlayDelegate().play();
        	}
        	
        	@Override
        	public void onExitFar()
        	{
        		super.onExitFar();
        		unload();
        	}
        	
        	@Override
        	public void onUnfocus()
        	{
        		super.onUnfocus();
        		// Losing focus both resets playback, which rewinds and hides the video, and closes
        		// the video view.
        		_playDelegate.reset();
        		unload();
        	}
        	
        	@Override
        	public IContentLifecycle.ReadyState getReadyState()
        	{
        		return IContentLifecycle.ReadyState.FULL;
        	}
        	
        	@Override
        	public boolean addVisibilityBlocker(Object blocker)
        	{
        		// A playing video refuses the blocker and returns false, so it stays visible.
        		if (_playDelegate.getPlayState() != IPlayable.PlayState.PLAYING)
        		{
        			return super.addVisibilityBlocker(blocker);
        		}
        		else     //if we're slash were playing, don't hide
        			return false;
        	}
        };
        
		// Placed after both delegates exist because the posted play reads the lifecycle state, and
		// it only proceeds when that state is IN_VIEW.
		if (_videoViewModel.isPlaying())          //need to be sure that if we brought in from fullscreen, we play again
			_playDelegate.play();
    }
	
	//******************************************************************************
	//  Private Methods
	//******************************************************************************
	private Rect getAppropriateViewBounds()
	{
		// Portrait uses portraitBounds and every other orientation uses landscapeBounds; a null
		// value is returned as is.
		Rect ret = null;
		if (_orientation == Orientation.PORTRAIT)
			ret = _videoViewModel.model.portraitBounds;
		else
			ret = _videoViewModel.model.landscapeBounds;
		
		return ret;
	}
	
	private void initView()
	{
		Rect bounds = getAppropriateViewBounds();
		// With no bounds nothing is inflated, so the controls, container and video view fields
		// stay null.
		if (bounds == null)
		{
			DpsLog.e(DpsLogCategory.OVERLAYS, "VideoOverlayView: called for non-existent orientation");
		}
		else                        //we have valid bounds to show in
		{
			FrameLayout.LayoutParams params = new LayoutParams(bounds.width(), bounds.height());
			setLayoutParams(params);
			inflate(getContext(), R.layout.video_overlay_view, this);
			_videoControls = (CustomVideoControls)findViewById(R.id.video_controls);
			
			// Only in-context playback wires up the CustomVideoView; otherwise _videoView stays
			// null.
			if (_videoViewModel.model.playInContext)
			{
				_videoView = (CustomVideoView)findViewById(R.id.video);
				_videoView.setDataUri(_videoViewModel.model.uri);
				_videoView.addOnFinishedListener(this);
				_videoView.addOnReadyListener(this);
				_videoView.addOnErrorListener(this);
				_videoView.addOnPlayStateChangeListener(this);
				// The video is sized to the same bounds as this layout, e.g. 640 by 360 bounds
				// give a 640 by 360 video.
				_videoView.setSize(new Dimension(bounds.width(), bounds.height()));
				
				_videoControls.setCustomVideoView(_videoView);
				_videoControls.getTogglePlayClickedSignal().add(_togglePlayClickedHandler);
				_videoControls.getFullscreenClickedSignal().add(_fullScreenClickedHandler);
				// Fires before the media player is created, so this overlay can claim media focus
				// first.
				_videoView.getCreatingMediaPlayerSignal().add(_creatingMediaPlayerHandler);
			}
			
			_videoContainer = findViewById(R.id.video_container);
			// Both start hidden: playVideo shows the container, and a single tap can show the
			// controls.
			_videoContainer.setVisibility(View.INVISIBLE);
			_videoControls.setVisibility(View.INVISIBLE);
		}
	}
	
	//video data is never loaded, but we set some properties when we start viewing
	private void prepare()
	{
		// The flag makes repeated onNear and onInView calls add the handlers only once.
		if (_videoViewModel.model.playInContext && !_listeningToViewModel)
    	{
    		_videoViewModel.getSeekTimeChangedSignal().add(_seekChangedHandler);      //do our listeners
    		_videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);
    		_listeningToViewModel = true;
    	}
	}
	
	/**
	 * Closes the video view and detaches the listeners; prepare can attach them again on the next
	 * approach.
	 */
	public void unload()
	{
		if (_videoViewModel.model.playInContext)
		{
			_videoView.close();
			if (_listeningToViewModel)
			{
				_videoViewModel.getSeekTimeChangedSignal().remove(_seekChangedHandler);
				_videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
				_listeningToViewModel = false;    
			}
		}
	}
	
	//******************************************************************************
	//  Implements IOverlayView
	//******************************************************************************
	@Override
	public View getView()
	{
		return this;
	}
	
	@Override
	public boolean setLayerType(int layerType)
	{
		return false;
	}
	
	@Override
	public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState)
	{
		return 0;
	}
	
	//******************************************************************************
	//  Play Responders
	//******************************************************************************
	private void play()
	{
		// The in-view check runs when the posted call arrives on the UI thread, so a play
		// requested while the overlay is off screen does nothing here.
		if (_lifecycleDelegate.getLifecycleState() == IContentLifecycle.LifecycleState.IN_VIEW)			//only play if we're in-view
		{
			_tracker.trackStart(false);
			
			// Set before branching, so both in-context and fullscreen plays count as played.
			_hasPlayedSinceLastReset = true;
			_lifecycleDelegate.manuallyStart();
			if (_videoViewModel.model.playInContext)
				playVideo();
			else
				launchFullScreenActivity();
		}
	}
	
	private void launchFullScreenActivity()
	{
		// Example: an in-context video that is prepared and PLAYING hands over true, one not yet
		// prepared keeps the view model's flag, and a fullscreen-only overlay always hands over
		// true.
		boolean isPlaying = _videoViewModel.isPlaying();
		if (_videoViewModel.model.playInContext)
		{
			isPlaying = _videoView.isPrepared() ? _videoView.getState() == CustomVideoView.State.PLAYING : isPlaying;
			_videoView.pause();
		}
		else
			isPlaying = true;             //fullscreen movie always auto-plays
		
		_launchingFullScreen = true;
		_mediaManager.setFocusContent(null);     //full screen should always be able to start a video (or appear to)
		// DispatchChange.NO writes the playing flag and seek time without firing the model's
		// signals, so this view's own handlers don't react to the hand-off.
		_videoViewModel.setPlaying(isPlaying, _videoView, ContentViewModel.DispatchChange.NO);
		// The seek time is taken from the controls' seek bar rather than from the video view.
		_videoViewModel.setSeekTime(_videoControls.getSeekBarProgress(), _videoView, ContentViewModel.DispatchChange.NO);	//seek to correct absolute time
		_folioViewModel.setFullscreenVideoOverlay(_videoViewModel);		//with the video model run the rest of the way through, we can play in fullscreen
		
		Intent intent = new Intent(getContext(), FullscreenVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	//reuse an existing fullscreen activity instead of stacking another
		getContext().startActivity(intent);
		// The flag is cleared as soon as startActivity returns, so it covers only calls made while
		// this method runs.
		_launchingFullScreen = false;
	}
	
	private void playVideo()
	{
		_videoContainer.setVisibility(View.VISIBLE);		//make surface view appear
		// Start is tracked here only for an already prepared video; a fresh one is tracked in
		// onReady once it is ready and playing.
		if (_videoView.getState() != CustomVideoView.State.UNPREPARED)
			_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
		_videoView.play();
	}
	
	private void pause()
	{
		if (_videoViewModel.model.playInContext)
			_videoView.pause();
		// DispatchChange.YES notifies other listeners of the model, while this view's own handler
		// ignores the change because its source is _videoView.
		_videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.YES);
	}
	
	private void release()
	{
		if (_videoViewModel.model.playInContext)
		{
			// No stop is tracked when nothing was prepared or when the release comes during a
			// fullscreen hand-off.
			if (_videoView.getState() != CustomVideoView.State.UNPREPARED && !_launchingFullScreen)
				_tracker.trackVideoStop(_videoView.getProgress());
			_videoView.unprepare();
		}
	}
	
	private void reset()
	{
		// Cancelling here keeps a pending start action from being reported done after the video is
		// rewound.
		if (_currentExecutionDelegate != null)
		{
			_currentExecutionDelegate.cancel();
			_currentExecutionDelegate = null;
		}
		
		_hasPlayedSinceLastReset = false;
		if (_videoViewModel.model.playInContext)
		{
			_tracker.trackVideoStop(_videoView.getProgress());
			_videoView.pause();
			_videoView.seekTo(0, false);
			_videoControls.setVisibility(View.INVISIBLE);						//hide controls, they'll come back when we need them
			_videoContainer.setVisibility(View.INVISIBLE);						//hide the surface (again, it will happen when we call play())
		}
		// Runs in both modes, so a fullscreen-only overlay also clears its shared model state.
		_videoViewModel.reset();
	}
	
	@Override
	public void onFinishedPlaying()
	{
		if (_videoViewModel.model.playInContext)	
			_tracker.trackVideoStop(_videoView.getProgress());
		
		// Stores the end position; the toggle and seek handlers compare against it to spot a video
		// sitting at its end.
		_videoViewModel.setFinishedSeekTime(_videoView.getProgress());
		// A pending start action completes only when playback reaches its end. It is completed
		// before the reset below, which would cancel it.
		if (_currentExecutionDelegate != null)
		{
			_currentExecutionDelegate.done();
			_currentExecutionDelegate = null;
		}
		// hideWhenFinishedPlaying rewinds and hides the video through reset; otherwise it only
		// pauses and keeps its position.
		if (_videoViewModel.model.hideWhenFinishedPlaying)
			_playDelegate.reset();
		else
			_playDelegate.pause();
	}
	
	//******************************************************************************
	//  Implements IOverlay
	//******************************************************************************
	@Override
	public VideoOverlay getData()
	{
		return _videoViewModel.model;
	}
	
	@Override
	public Article getArticle()
	{
		return _article;
	}
	
	//******************************************************************************
	//  Implements OnReadyListener
	//******************************************************************************
	@Override
	public void onReady()
	{
		if (_videoViewModel.model.playInContext)
		{
			// Counterpart to playVideo: a video that became ready while already playing gets its
			// start tracked here.
			if (_videoView.getState() == CustomVideoView.State.READY && _videoView.isPlaying())	
			{
				_tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
			}
		}
		
		if (!_hasPlayedSinceLastReset)       //if we're read and if this is the first time starting out,
		{									 //if we were playing in fullscreen previously, we have a seek time different than 0 store in the ViewModel
			// Example: a video coming back with seek time 12000 in the model while the view
			// reports 0 is moved to 12000; once it has played, the view keeps its own position.
			if (_videoViewModel.getSeekTime() != _videoView.getProgress())
				_videoView.seekTo(_videoViewModel.getSeekTime(), true);
		}
	}
	
	//******************************************************************************
	//  Implements IOverlayActionTarget
	//******************************************************************************
	@Override
	public void executeAction(OverlayAction action, IOverlayActionTarget.ExecutionDelegate delegate, OnEventOverlayBinding.Type eventType)
	{
		if (action instanceof StartOverlayAction)
		{
			// A start action is ignored when an in-context video is already playing.
			if (!_videoViewModel.model.playInContext || !_videoView.isPlaying())
			{
				// Only one start action waits at a time; the older one is cancelled.
				if (_currentExecutionDelegate != null)
					_currentExecutionDelegate.cancel();
				_currentExecutionDelegate = delegate;
				// Play is posted to the view's queue rather than run inside the action call, and
				// the delegate stays pending until the video finishes.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						_playDelegate.play();
					}
				});
			}
		}
		else if (action instanceof PauseOverlayAction)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					_playDelegate.pause();
				}
			});
			// Pause and stop report done at once, before their posted work has run.
			delegate.done();
		}
		else if (action instanceof StopOverlayAction)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					_playDelegate.reset();
				}
			});
			delegate.done();
		}
	}
	
	//******************************************************************************
	//  Implements HasOnGestureListener
	//******************************************************************************
	@Override
	public OnGestureListener getOnGestureListener()
	{
		// The same listener object serves both gesture interfaces.
		return _gestureListener;
	}
	
	//******************************************************************************
	//  Implements HasOnDoubleTapListener
	//******************************************************************************
	@Override
	public GestureDetector.OnDoubleTapListener getOnDoubleTapListener()
	{
		return _gestureListener;
	}
	
	//******************************************************************************
	//  Implements ITrackableOverlay
	//******************************************************************************
	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}
	
	//******************************************************************************
	//  Implements OnErrorListener
	//******************************************************************************
	@Override
	public void onError(MediaPlayer mp, int what, int extra)
	{
		DpsLog.e(DpsLogCategory.VIDEO, "An error occurred rendering video overlay (what=%d, extra=%d) (id = %s)", what, extra, _videoViewModel.model.id);
		// Any pending start action is cancelled, because playback will not reach its end.
		if (_currentExecutionDelegate != null)
		{
			_currentExecutionDelegate.cancel();
			_currentExecutionDelegate = null;
		}
		
		// The video is closed and rewound to 0 only when the play delegate accepts the pause.
		if (_playDelegate.pause())
		{
			unload();
			_videoView.seekTo(0, false);
		}
	}
	
	//******************************************************************************
	//  Implements IPlayableContent 
	//******************************************************************************
	@Override
	public OverlayLifecycleDelegate getLifecycleDelegate()
	{
		return _lifecycleDelegate;
	}
	
	@Override
	public IPlayable getPlayDelegate()
	{
		return _playDelegate;
	}
	
	//******************************************************************************
	//  Implements OnPlayStateChangeListener
	//******************************************************************************
	@Override
	public void onPlayStateChange(CustomVideoView.OnPlayStateChangeListener.Playing isPlaying)
	{
		if (_videoViewModel.model.playInContext)
		{
			// Mirrors the video view's own state changes into the play delegate, so its state and
			// the shared model follow the player, and records a pause or resume at the current
			// position.
			if (isPlaying == CustomVideoView.OnPlayStateChangeListener.Playing.NO)
			{
				_playDelegate.pause();			//this will also propagate
				_tracker.trackVideoPause(_videoView.getProgress());
			}
			else        //playing is on
			{
				_playDelegate.play();
				_tracker.trackVideoResume(_videoView.getProgress());
			}       
		}
	}
	
	//******************************************************************************
	//  Signal Handlers
	//******************************************************************************	
	private final Signal.Handler<IPlayable.PlayState> _togglePlayClickedHandler = new Signal.Handler<IPlayable.PlayState>()        //this happens when we click play-toggle
    {
    	public void onDispatch(IPlayable.PlayState clicked)
    	{
    		if (clicked == IPlayable.PlayState.PLAYING)           //we clicked on play
    		{
    			// Example: with a finished seek time of 30000 and progress 30000, pressing play
    			// seeks to 0 before playing; any other progress resumes in place.
    			if (_videoView.getProgress() == _videoViewModel.getFinishedSeekTime())		//if we're at the end, we want to start from the beginning
    			{
    				_videoView.seekTo(0, true);
    			}
    			_playDelegate.play();
    		}
    		else if (clicked == IPlayable.PlayState.PAUSED)
				_playDelegate.pause();
    		else
    			throw new IllegalArgumentException("Unexpected play state: " + clicked);
    	}
    };
    
    private final Signal.Handler<Void> _fullScreenClickedHandler = new Signal.Handler<Void>()
    {
    	public void onDispatch(Void ignore)
    	{
    		launchFullScreenActivity();
    	}
    };
    
    private final Signal.Handler<CustomVideoView> _creatingMediaPlayerHandler = new Signal.Handler<CustomVideoView>()		//we're about to create the media player, we should make sure no other audio-generated object
    {							//has the focus
    	public void onDispatch(CustomVideoView altVideoView)
    	{
    		_mediaManager.setFocusContent(VideoOverlayView.this);		//listens to _videoView.CreatingMediaPlayerSignal()
    	}
    };
    
    private final Signal.Handler<CustomVideoView> _seekChangedHandler = new Signal.Handler<CustomVideoView>()      //something changed our seek progress
    {
    	public void onDispatch(CustomVideoView videoSource)
    	{
    		// Changes made by this view's own video view are ignored; only changes from other
    		// sources are applied here.
    		if (videoSource != _videoView)           //we haven't initiated it
    		{
    			// A seek to the finished position of a hide-when-finished video resets it instead
    			// of seeking to the end.
    			if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime() && _videoViewModel.model.hideWhenFinishedPlaying)
    				_playDelegate.reset();			//start from beginning next time	
    			else
    			{
    				int seekTime = _videoViewModel.getSeekTime();
    				// Otherwise both the video and the seek bar move to the model's time.
    				_videoView.seekTo(seekTime, true);
    				_videoControls.setSeekBarProgress(seekTime);
    			}
    		}
    	}
    };
    
    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>()		//obj = source of the change
    {
    	public void onDispatch(Object obj)
    	{
    		if (obj != _videoView)
    		{
    			// A change from elsewhere plays only an in-context video whose model says playing;
    			// any other change pauses.
    			if (_videoViewModel.isPlaying() && _videoViewModel.model.playInContext)
    				_playDelegate.play();
    			else
    				_playDelegate.pause();
    		}
    	}
    };
    
    //******************************************************************************
    //  Gesture Listener
    //******************************************************************************
    private final OnGestureListener.SimpleOnGestureListener _gestureListener = new OnGestureListener.SimpleOnGestureListener()
    {
    	public boolean onDown(MotionEvent ev)
    	{
			if (_videoControls.getVisibility() == View.VISIBLE)			//disable the timer while the control is being touched, we don't want any erroneous hints
				_videoControls.setHideTimerEnabled(false);
			return true;
    	}
    	
    	public boolean onUp(MotionEvent ev)
    	{
			if (_videoControls.getVisibility() == View.VISIBLE)
				_videoControls.setHideTimerEnabled(true);               //set the timer back enabled 
			return false;   
    	}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event)
		{
			boolean ret = false;
			// With allowPause false, an in-context autostart video leaves the tap unhandled so
			// another listener can take it; any other combination logs a warning and carries on as
			// if pausing were allowed.
			if (!_videoViewModel.model.allowPause)
			{
				if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart)
					return ret;
				
				DpsLog.w(DpsLogCategory.VIDEO, "video properties invalid: allowPause == false preconditions not met");
			}

			if (_videoViewModel.model.playInContext && _hasPlayedSinceLastReset)
			{
				if (!_videoViewModel.model.allowPause)
				{
					if (_videoViewModel.model.playInContext && _videoViewModel.model.autoStart)
						return ret;				//try the next guy
					
					DpsLog.w(DpsLogCategory.VIDEO, "Video authoring is incorrect: video does not support allowPause == false");
				}

				// With controls shown by default, a tap toggles the controls rather than playback,
				// and re-arms their hide timer when they appear.
				if (_videoViewModel.model.showControlsByDefault)
				{
					_tracker.trackStart(false);
					int visible = _videoControls.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
					_videoControls.setVisibility(visible);
					if (_videoControls.getVisibility() == View.VISIBLE)
						_videoControls.setHideTimerEnabled(true);
					ret = true;
				}
				else
				{
					// Example: allowPause true, in context, already played, controls not shown by
					// default and state PLAYING gives a pause; any other state plays.
					if (_videoView.getState() == CustomVideoView.State.PLAYING)
						_playDelegate.pause();
					else
						_playDelegate.play();
					ret = true;
				}
			}
			else
			{
				// Before the first play, or for a fullscreen-only overlay, any tap starts
				// playback.
				_playDelegate.play();
				ret = true;
			}

			return ret;
		}
    };
	
	//******************************************************************************
	//  System UI Handlers
	//******************************************************************************
	@Override
	public void onWindowSystemUiVisibilityChanged(int visible)
	{
		//On this platform version the video can freeze during system ui transitions.
		//We have to work around this with a delay and forced invalidation.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			// The null check covers overlays without an in-context video view; the redraw is
			// posted only while that video plays and the fullscreen flag is set.
			if (_videoView != null && _videoView.isPlaying() && (visible & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
			{
				postDelayed(new Runnable()
				{	
					@Override
					public void run()
					{
						DpsLog.d(DpsLogCategory.ACTIVITY, "Invalidating video to prevent freezing.");
						_videoView.invalidate();
					}
				}, 400);
			}
		}
	}
}
