/*
 * A FrameLayout of video controls: a play toggle, a fullscreen button and a seek bar. Button
 * clicks do not change playback directly; they dispatch signals created from the injected
 * SignalFactory. Once setCustomVideoView is called, the video view's ready, progress and
 * play-state callbacks drive the seek bar and the play icon. A user drag on the seek bar pauses
 * the video, seeks it, and resumes playback only if it was playing. Each interaction re-arms a
 * 4-second timer that hides the controls while they are visible.
 */
package com.prilano.marketing.content.overlays;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.R;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.content.overlays.CustomVideoView.OnPlayStateChangeListener;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;

import javax.inject.Inject;

public class CustomVideoControls extends FrameLayout implements SeekBar.OnSeekBarChangeListener, CustomVideoView.OnPlayStateChangeListener, CustomVideoView.OnProgressListener, CustomVideoView.OnReadyListener {

    // Constant(s)
    public enum FullscreenState {
        YES,
        NO
    }

    // Injectables
    @Inject SignalFactory _signalFactory;

    // Control(s)
    private final ImageButton _togglePlayButton;
    private final ImageButton _fullscreenButton;
    private final SeekBar _seekBar;

    // CustomVideoView
    protected CustomVideoView _videoView;
    /**
     * True only between the start and end of a drag that began while the video was playing.
     */
    private boolean _wasPlaying;
    /**
     * Position to apply in onReady, after the seek bar max has been set to the duration.
     */
    private int _seekToWhenReady = 0;

    // Animation
    private Runnable _hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // INVISIBLE keeps the layout space, and setHideTimerEnabled then does nothing until
            // the view is shown again.
            CustomVideoControls.this.setVisibility(View.INVISIBLE);
        }
    };

    // Signal(s)
    private final SignalFactory.SignalImpl<IPlayable.PlayState>_togglePlayClickedSignal;
    private final SignalFactory.SignalImpl<Void>_fullscreenClickedSignal;


    public CustomVideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        ((MainApplication) context.getApplicationContext()).getApplicationGraph().inject(this);

        // Signal(s)
        _togglePlayClickedSignal = _signalFactory.createSignal();
        _fullscreenClickedSignal = _signalFactory.createSignal();

        // The layout must be inflated before the findViewById calls below, or they return null.
        inflate(getContext(), R.layout.custom_video_controls, this);

        _togglePlayButton = (ImageButton) findViewById(R.id.button_toggle_play);
        _togglePlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_videoView != null) {
                    // Dispatches the requested state, the opposite of the current one: a playing
                    // video yields PAUSED. Playback changes only if a listener acts on the signal.
                    if (_videoView.isPlaying()) {
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PAUSED);
                    } else {
                        _togglePlayClickedSignal.dispatch(IPlayable.PlayState.PLAYING);
                    }

                    setHideTimerEnabled(true);
                }
            }
        });

        _fullscreenButton = (ImageButton) findViewById(R.id.button_toggle_fullscreen);
        _fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Void signal carries no payload, so null is the only value it can send.
                _fullscreenClickedSignal.dispatch(null);

                setHideTimerEnabled(true);
            }
        });

        _seekBar = (SeekBar) findViewById(R.id.seek_bar);
        _seekBar.setOnSeekBarChangeListener(this);
    }

    // Public method(s)
    public void setCustomVideoView(CustomVideoView videoView) {
        // Detaches from the previous view so that its callbacks stop moving this seek bar.
        if (_videoView != null) {
            _videoView.removeOnReadyListener(this);
            _videoView.removeOnProgressListener(this);
            _videoView.removeOnPlayStateChangeListener(this);
        }

        _videoView = videoView;
        // videoView must be non-null, or this line throws a NullPointerException.
        _videoView.addOnReadyListener(this);
        _videoView.addOnProgressListener(this);
        _videoView.addOnPlayStateChangeListener(this);
    }

    public int getSeekBarProgress() {
        return _seekBar.getProgress();
    }

    public void setSeekBarProgress(int progress) {
        // SeekBar clamps progress to its current max. With the default max of 100, a value of
        // 30000 shows as 100 until onReady sets max to, say, 60000 and reapplies 30000.
        _seekToWhenReady = progress;

        _seekBar.setProgress(progress);
    }

    public void setHideTimerEnabled(boolean isEnabled) {
        // While the view is hidden, nothing is posted or cancelled.
        if (getVisibility() == View.VISIBLE) {
            if (isEnabled) {
                // Removing first leaves at most one pending hide, so each call restarts the full
                // 4000 ms wait.
                removeCallbacks(_hideControlsRunnable);
                postDelayed(_hideControlsRunnable, 4000);
            } else {
                removeCallbacks(_hideControlsRunnable);
            }
        }
    }

    // Package method(s)
    void setFullscreenState(FullscreenState state) {
        if (state == null) {
            throw new IllegalArgumentException("State must be non-null!");
        }

        if (state == FullscreenState.YES) {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.scrubber_full_to_small));
        } else {
            _fullscreenButton.setImageDrawable(getResources().getDrawable(R.drawable.scrubber_small_to_full));
        }
    }

    // Signal(s)
    Signal<IPlayable.PlayState> getTogglePlayClickedSignal() {
        return _togglePlayClickedSignal;
    }

    Signal<Void> getFullscreenClickedSignal() {
        return _fullscreenClickedSignal;
    }

    // CustomVideoView.OnReadyListener
    @Override
    public void onReady() {
        if (_videoView != null) {
            int duration = _videoView.getDuration();
            // Using the duration as the max puts the bar in the same units that seekTo receives in
            // onProgressChanged.
            _seekBar.setMax(duration);
            _seekBar.setProgress(_seekToWhenReady);
        }
    }

    // CustomVideoView.OnProgressListener
    @Override
    public void onProgress(int progress) {
        // This causes onProgressChanged to run with fromUser false, so it does not seek.
        _seekBar.setProgress(progress);
    }

    // CustomVideoView.OnPlayStateChangeListener
    @Override
    public void onPlayStateChange(OnPlayStateChangeListener.Playing isPlaying) {
        Resources res = getResources();

        if (isPlaying == OnPlayStateChangeListener.Playing.YES) {
            _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.scrubber_pause));
        } else {
            _togglePlayButton.setImageDrawable(res.getDrawable(R.drawable.scrubber_play));
        }
    }

    // SeekBar.OnSeekBarChangeListener
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (_videoView != null) {
            // Skips the programmatic updates from onProgress and onReady, which would otherwise
            // seek the video back onto itself.
            if (fromUser) {
                _videoView.seekTo(_seekBar.getProgress(), true);

                setHideTimerEnabled(true);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            if (_videoView.getState() == CustomVideoView.State.PLAYING) {
                _wasPlaying = true;
            }

            // Pauses whether or not the video was playing, so the position stays still during the
            // drag.
            _videoView.pause();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (_videoView != null) {
            // Resumes only if playback was running when the drag began, then clears the flag for
            // the next drag.
            if (_wasPlaying) {
                _videoView.play();
            }

            // Update Flag
            _wasPlaying = false;
        }
    }
}
