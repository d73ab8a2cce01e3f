/*
 * Plays the video overlay held by the shared FolioViewModel in its own full-screen activity,
 * keeping position and playing state in step with that view model and reporting playback to the
 * overlay's tracker. onCreate wires the CustomVideoView, the FullscreenCustomVideoControls and the
 * signal handlers. onResume prepares the video, which later calls onReady to seek to the stored
 * time and possibly autoplay. onPause writes progress and playing state back and unprepares the
 * video. onDestroy publishes the state and detaches. The activity closes on the controls'
 * fullscreen button, at the end of playback, on a playback error, or from the view model's
 * playing-changed signal.
 */
package com.prilano.marketing.content.overlays;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.analytics.overlays.VideoOverlayTracker;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.VideoOverlay;
import com.prilano.marketing.folioview.model.ContentViewModel;
import com.prilano.marketing.folioview.model.FolioViewModel;
import com.prilano.marketing.folioview.model.VideoOverlayViewModel;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.DeviceUtils;
import com.prilano.marketing.utils.DpsActivity;

import javax.inject.Inject;

/**
 * Activity for playing back a video in fullscreen mode.
 * Playing a video in fullscreen is implemented by launching a separate Activity to display the video.
 */
public class FullscreenVideoActivity extends DpsActivity implements CustomVideoView.OnErrorListener,
                                                                    CustomVideoView.OnFinishedListener,
                                                                    CustomVideoView.OnReadyListener {

    @Inject DeviceUtils _deviceUtils;
    @Inject FolioViewModel _folioViewModel;

    /**
     * Read once in the constructor; when true, onReady and onConfigurationChanged place the
     * controls above the soft navigation bar themselves.
     */
    private final boolean _immersiveModeEnabled;

    private CustomVideoView _videoView = null;
    private FullscreenCustomVideoControls _videoControls = null;
    private VideoOverlayViewModel _videoViewModel;
    private VideoOverlayTracker _tracker;
    /**
     * True only until the first onReady, so a video not played in context autoplays on its first
     * prepare but on later prepares only if the view model says it was playing.
     */
    private boolean _isFirstTimeBeingReady = true;
    /**
     * Set on each resume and cleared either by an autoplay in onReady or by the first play press,
     * so the start events for a resume are sent at most once.
     */
    private boolean _needsAnalyticsStartEvent = false;

    /**
     * The controls' fullscreen button means leave fullscreen, so it simply closes the activity.
     */
    private Signal.Handler<Void> _fullscreenButtonClickedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(final Void sender) {
            finish();
        }
    };

    private final Signal.Handler<Object> _isPlayingChangedHandler = new Signal.Handler<Object>() {
        @Override
        public void onDispatch(final Object sender) {
            if (sender != this && !_videoViewModel.isPlaying()) {
                _videoView.close();
                finish();
            }
        };
    };

    /**
     * Handles play and pause presses from the controls; any other state is rejected with an
     * exception.
     */
    private final Signal.Handler<IPlayable.PlayState> _togglePlayButtonClickedHandler = new Signal.Handler<IPlayable.PlayState>() {
        @Override
        public void onDispatch(final IPlayable.PlayState sender) {
            if (sender == IPlayable.PlayState.PLAYING) {
                // The first play after a resume that did not autoplay also records the start
                // events, ahead of the resume event.
                if (_needsAnalyticsStartEvent) {
                    _needsAnalyticsStartEvent = false;
                    _tracker.trackStart(false);
                    _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
                }

                _tracker.trackVideoResume(_videoView.getProgress());
                _videoView.play();
            } else if (sender == IPlayable.PlayState.PAUSED) {
                _tracker.trackVideoPause(_videoView.getProgress());
                _videoView.pause();
            } else {
                throw new IllegalArgumentException("Unexpected play state: " + sender);
            }
        }
    };


    public FullscreenVideoActivity() {
        // Injection must happen here, not in onCreate, because the final _immersiveModeEnabled is
        // assigned on the next line from an injected field.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _immersiveModeEnabled = _deviceUtils.isImmersiveModeEnabled();
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _videoViewModel = _folioViewModel.getFullscreenVideoOverlay();
        // Without a fullscreen overlay in the view model there is nothing to play, so creation
        // fails at once.
        if (_videoViewModel == null) {
            throw new IllegalStateException("View model did not contain the video overlay");
        }

        _tracker = _videoViewModel.getTracker();
        // Removed again in onDestroy.
        _videoViewModel.getIsPlayingChangedSignal().add(_isPlayingChangedHandler);

        final VideoOverlay data = _videoViewModel.model;

        setContentView(R.layout.view_fullscreen_video);
        _videoView = (CustomVideoView) findViewById(R.id.view_fullscreen_video_video);
        _videoView.setDataUri(data.uri);
        _videoView.addOnReadyListener(this);
        _videoView.addOnFinishedListener(this);
        _videoView.addOnErrorListener(this);
        _videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps show or hide the controls only when the overlay allows pausing; otherwise a
                // tap does nothing.
                if (_videoViewModel.model.allowPause) {
                    toggleControlVisibility();
                }
            }
        });

        _videoControls = (FullscreenCustomVideoControls) findViewById(R.id.view_fullscreen_video_videoControls);
        _videoControls.setCustomVideoView(_videoView);
        // Controls start hidden and appear on the first tap.
        _videoControls.setVisibility(View.INVISIBLE);
        _videoControls.setFullscreenState(CustomVideoControls.FullscreenState.YES);
        _videoControls.getFullscreenClickedSignal().add(_fullscreenButtonClickedHandler);
        _videoControls.getTogglePlayClickedSignal().add(_togglePlayButtonClickedHandler);

        // If we were seeking-to-finished and played until the finish, on opening again we should reset
        // to the beginning.
        if (_videoViewModel.getSeekTime() == _videoViewModel.getFinishedSeekTime()) {
            _videoViewModel.reset();
        }
    }

    @Override
    public void onReady() {
        // Runs on every ready as well as on configuration changes, so the controls keep their
        // place after each prepare.
        adjustVideoControlsPositionInImmersiveMode();

        final int seekTime = _videoViewModel.getSeekTime();
        // Seeks to the stored position and mirrors it in the seek bar, so playback resumes where
        // the view model left it.
        _videoView.seekTo(seekTime, true);
        _videoControls.setSeekBarProgress(seekTime);

        // Autoplays if the view model was playing, for example after a rotation, or on the first
        // ready of a video not played in context. For example, with playInContext false the first
        // ready plays and tracks a start; after a pause and resume with isPlaying false the video
        // stays paused.
        if (_videoViewModel.isPlaying() || (!_videoViewModel.model.playInContext && _isFirstTimeBeingReady)) {
            // The autoplay counts as this resume's start, so a later play press does not send
            // start events again.
            _needsAnalyticsStartEvent = false;

            // A video not played in context tracks a fresh start; an in-context one continues from
            // the embedded player and tracks a resume.
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStart(_videoView.getDuration(), _videoView.getProgress());
            } else {
                _tracker.trackVideoResume(_videoView.getProgress());
            }

            _videoView.play();
        }

        _isFirstTimeBeingReady = false;
    }


    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);

        adjustVideoControlsPositionInImmersiveMode();
    }


    @Override
    public void onFinishedPlaying() {
        // Videos not played in context track their stop in onDestroy.
        if (_videoViewModel.model.playInContext) {
            _tracker.trackVideoStop(_videoView.getProgress());
        }
        // Stores the end position as the finished seek time before resetting; onCreate compares
        // against it to restart from the beginning next time.
        _videoViewModel.setFinishedSeekTime(_videoView.getProgress());
        _videoViewModel.reset();
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Write the video state back to the view model.
        if (_videoView.isPrepared()) {
            // Written with DispatchChange.NO, so listeners are not told yet; onDestroy publishes
            // the values when the activity finishes.
            _videoViewModel.setSeekTime(_videoView.getProgress(), _videoView, ContentViewModel.DispatchChange.NO);

            // Keep the playing state only when the activity is being recreated or finished.
            if (isChangingConfigurations() || isFinishing()) {
                _videoViewModel.setPlaying(_videoView.getState() == CustomVideoView.State.PLAYING, _videoView, ContentViewModel.DispatchChange.NO);
            } else {
                // Going to the background stores the video as not playing, so returning to this
                // activity does not autoplay it.
                _videoViewModel.setPlaying(false, _videoView, ContentViewModel.DispatchChange.NO);
            }
        }

        if (_videoView.getState() == CustomVideoView.State.PLAYING) {
            _tracker.trackVideoPause(_videoView.getProgress());
            _videoView.pause();
        }

        // Releases the player on every pause; onResume prepares it again, which leads to a fresh
        // onReady.
        _videoView.unprepare();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Each resume may need start events; onReady's autoplay or the first play press clears
        // this flag.
        _needsAnalyticsStartEvent = true;
        _videoView.prepare();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only a finishing activity publishes state; a recreation for a configuration change keeps
        // it in the view model for the new instance.
        if (isFinishing()) {
            // Writes the stored values again, this time with DispatchChange.YES, so listeners get
            // the state that onPause wrote without notifying them.
            _videoViewModel.setPlaying(_videoViewModel.isPlaying(), _videoView, ContentViewModel.DispatchChange.YES);
            _videoViewModel.setSeekTime(_videoViewModel.getSeekTime(), _videoView, ContentViewModel.DispatchChange.YES);

            // Videos not played in context track their stop here, matching the skip in
            // onFinishedPlaying.
            if (!_videoViewModel.model.playInContext) {
                _tracker.trackVideoStop(_videoView.getProgress());
            }
        }

        // Detaches so later playing changes no longer reach this destroyed activity's handler.
        _videoViewModel.getIsPlayingChangedSignal().remove(_isPlayingChangedHandler);
        _videoView.close();
    }


    @Override
    public void finish() {
        super.finish();

        // Disable the default transition animation.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        // Recreates rather than reading the new intent; the new instance takes its overlay from
        // the view model again.
        recreate();
    }


    @Override
    public void onError(final MediaPlayer mp, final int what, final int extra) {
        DpsLog.e(DpsLogCategory.VIDEO, "An error occured while rendering fullscreen video (what=%d, extra=%d).", what, extra);
        // A playback error is handled like the end of the video: the activity tracks the stop if
        // needed, stores the position as finished, resets and closes.
        onFinishedPlaying();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent e) {
        // Children see the event first. While the controls are visible, the hide timer pauses
        // while a finger is down and restarts on release or cancel, so the controls are not hidden
        // mid-touch.
        final boolean result = super.dispatchTouchEvent(e);

        if (_videoControls.getVisibility() == View.VISIBLE) {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                _videoControls.setHideTimerEnabled(false);
            } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                _videoControls.setHideTimerEnabled(true);
            }
        }

        return result;
    }


    @Override
    protected void onStop() {
        super.onStop();

        // Leaving for the background tracks a stop here. Rotation and finishing are excluded;
        // finishing stops are tracked in onDestroy or onFinishedPlaying.
        if (!(isChangingConfigurations() || isFinishing())) {
            _tracker.trackVideoStop(_videoView.getProgress());
        }
    }


    private void toggleControlVisibility() {
        // Every toggle, whether it shows or hides the controls, records trackStart(false).
        _tracker.trackStart(false);

        if (_videoControls.getVisibility() == View.VISIBLE) {
            // The hide timer is turned off before hiding and on after showing, so only visible
            // controls hide themselves automatically.
            _videoControls.setHideTimerEnabled(false);
            _videoControls.setVisibility(View.INVISIBLE);
        } else {
            _videoControls.setVisibility(View.VISIBLE);
            _videoControls.setHideTimerEnabled(true);
        }
    }


    /**
     * Adjusts the video controls position for immersive mode.
     */
    @SuppressLint("NewApi")
    private void adjustVideoControlsPositionInImmersiveMode() {
        // Without immersive mode the controls are left where the layout places them.
        if (_immersiveModeEnabled) {
            final Point displaySize = new Point();

            // NOTE: We are using the real display size because we want to position the video controls
            // above the soft navigation bar in immersive mode.
            getWindowManager().getDefaultDisplay().getRealSize(displaySize);

            // Manually position the video controls above the soft navigation bar.
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, _videoControls.getHeight());
            // The real display height includes the system bars. For example, a height of 1920 with
            // 120-pixel controls and a 144-pixel navigation bar gives a top margin of 1656.
            layoutParams.topMargin = displaySize.y - _videoControls.getHeight() - _deviceUtils.getSoftNavigationBarHeight();
            _videoControls.setLayoutParams(layoutParams);
        }
    }
}
