/*
 * Plays one video URI inside a view group by lazily adding a TextureView child and, once that
 * child has a surface, building a MediaPlayer that prepares asynchronously. A four-value state
 * drives the flow: prepare moves UNPREPARED to PREPARING, onPrepared moves to READY, play and
 * pause switch between PLAYING and READY, and unprepare or close go back to UNPREPARED. A
 * pending-play flag lets play be called before preparation finishes, and play-state listeners hear
 * only changes to or from PLAYING. While playing, a runnable reposts itself every 300 ms to push
 * the position to progress listeners. Measure, layout and draw share a cached video size to
 * letterbox the texture and any saved last frame.
 */
package com.prilano.marketing.content.overlays;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.Dimension;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.signal.SignalFactory;
import com.prilano.marketing.utils.MediaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/** This class plays a video on a {@link TextureView}
    and handles additional tracking capabilities needed
    for things like seek bar and autoplay
 */
public class CustomVideoView extends ViewGroup
    implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    /**
     * Filled by the injection call in the constructor, which reads it right away to get the
     * AudioManager.
     */
    @Inject MediaUtils _mediaUtils;
    /**
     * Non-null from createMediaPlayer until it is released by unprepare, close or a failed
     * creation; it can be used for playback only while isPrepared is true.
     */
    private MediaPlayer _mediaPlayer = null;

    /**
     * Created by the first prepare and removed only by close; later prepares reuse its existing
     * surface instead of adding a new child.
     */
    private TextureView _textureView = null;

    private Uri _dataUri = null;
    private Dimension _size = null;

    /**
     * Changed only through setState, so play-state listeners see every transition to or from
     * PLAYING.
     */
    private State _state = null;
    /**
     * Last known position in milliseconds: set by seekTo before preparation and refreshed by
     * updateProgress. onPrepared seeks the new player to it, so a re-prepared video resumes where
     * it stopped.
     */
    private int _seekProgress = 0;
    /**
     * Set when play is requested before the player is ready. onPrepared consumes it with getAndSet
     * to start playback, pause clears it so a pause during preparation cancels the pending start,
     * and isPlaying reports true while it is set.
     */
    private AtomicBoolean _needsPlayOnPrepared = new AtomicBoolean(false);

    /**
     * Native video width and height, read lazily by getScaledVideoDimensions and cleared only by
     * close.
     */
    private Dimension _videoDimensions = null;

    /**
     * Last duration read from a prepared player; getDuration returns it unchanged while no
     * prepared player exists.
     */
    private int _videoDuration = 0;

    /** Snapshot of the last frame taken when unpreparing, drawn over the view until playback resumes */
    private Bitmap _screenshot = null;
    /**
     * Reused destination rectangle for the screenshot, so dispatchDraw allocates nothing per
     * frame.
     */
    private final Rect _screenshotCanvasRect = new Rect(0,0,0,0);

    /**
     * Posted with a 300 ms delay by play and immediately by seekTo and onPrepared;
     * sendProgressUpdate reposts it only while PLAYING, so the loop stops on its own after a
     * pause.
     */
    private Runnable _progressUpdate = new Runnable() {
        @Override
        public void run() {
            sendProgressUpdate();
        }
    };

    /**
     * Set in onPrepared when the video has an audio track, or always on platforms without track
     * info; it gates both the focus request in play and the abandon in pause.
     */
    private boolean _shouldRequestAudioFocus;
    /**
     * True only between a granted focus request in play and a granted abandon in pause.
     */
    private boolean _hasDeviceAudioFocus = false;
    /**
     * A full or transient loss calls pause, which also abandons focus; a duckable loss lowers the
     * player volume to 0.2, and regaining focus restores it to 1.0.
     */
    private AudioManager.OnAudioFocusChangeListener _onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    DpsLog.d(DpsLogCategory.AUDIO, "Permanently lost audio focus. Pausing the video. %s", _dataUri);
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Pausing the video. %s", _dataUri);
                    pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _dataUri);
                    if (_mediaPlayer != null) {
                        _mediaPlayer.setVolume(0.2F, 0.2F);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _dataUri);
                    if (_mediaPlayer != null) {
                        _mediaPlayer.setVolume(1F, 1F);
                    }
                    break;
                default:
                    DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _dataUri);
                    break;
            }
        }
    };

    /**
     * Dispatched with this view just before each new MediaPlayer is constructed.
     */
    private final SignalFactory.SignalImpl<CustomVideoView> _creatingMediaPlayerSignal;
    private final AudioManager _audioManager;

    /**
     * These lists are iterated with for-each during dispatch, so a callback must not add or remove
     * a listener of the same kind while it is being notified.
     */
    private final List<OnReadyListener> _readyListeners;
    private final List<OnFinishedListener> _finishedListeners;
    private final List<OnProgressListener> _progressListeners;
    private final List<OnErrorListener> _errorListeners;
    private final List<OnPlayStateChangeListener> _playStateChangeListeners;

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnErrorListener {
        void onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnFinishedListener {
        void onFinishedPlaying();
    }

    public interface OnProgressListener {
        void onProgress(int position);
    }

    public interface OnPlayStateChangeListener {
        /**
         * This callback is called only when the play state changes to or from playing.
         * @param playing indicates whether the video is playing
         */
        void onPlayStateChange(Playing playing);

        enum Playing { YES, NO }
    }

    public enum State {
        /** No {@link MediaPlayer} is prepared for the video */
        UNPREPARED,

        /** The {@link MediaPlayer} is being created and prepared */
        PREPARING,

        /** The {@link MediaPlayer} is prepared and not playing */
        READY,

        /** The video is playing */
        PLAYING;
    }

    public CustomVideoView(Context c, AttributeSet as) {
        super(c, as);
        // Must run before the next two lines, which read the injected _signalFactory and
        // _mediaUtils.
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _creatingMediaPlayerSignal = _signalFactory.createSignal();
        _audioManager = _mediaUtils.getAudioManager();

        // Runs before the listener lists exist. This works because a change from null to
        // UNPREPARED involves no PLAYING state, so no listener list is touched.
        setState(State.UNPREPARED);
        _dataUri = Uri.parse("");
        _size = Dimension.NULL;

        _readyListeners = new ArrayList<>();
        _finishedListeners = new ArrayList<>();
        _progressListeners = new ArrayList<>();
        _errorListeners = new ArrayList<>();
        _playStateChangeListeners = new ArrayList<>();

        // No click sounds for this view
        setSoundEffectsEnabled(false);
    }

    /**
     * Declared after the constructor but filled by the same injection call, so it is already set
     * when the constructor reads it.
     */
    @Inject
    SignalFactory _signalFactory;

    /**
     * Package-private, so only code in this package can subscribe to player creation.
     */
    Signal<CustomVideoView> getCreatingMediaPlayerSignal() {
        return _creatingMediaPlayerSignal;
    }

    /**
     * Acts only from UNPREPARED. The first call adds the TextureView, and the player is built
     * later in onSurfaceTextureAvailable; later calls use the existing surface at once. If that
     * surface is null, createMediaPlayer does nothing and the state stays PREPARING.
     */
    public void prepare() {
        if (_state == State.UNPREPARED) {
            setState(State.PREPARING);
            if (_textureView == null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                _textureView = new TextureView(getContext());
                _textureView.setLayoutParams(lp);
                _textureView.setSurfaceTextureListener(this);

                // Very slightly larger than its natural size
                _textureView.setScaleX(1.00001F);

                // Once attached and given a surface, the child calls onSurfaceTextureAvailable,
                // which creates the player.
                addView(_textureView);
            }
            else {
                createMediaPlayer(_textureView.getSurfaceTexture());
            }
        }
    }

    /**
     * Releases only the player and keeps the TextureView, the cached video size and the position,
     * so a later prepare resumes at the same spot with the saved last frame shown meanwhile.
     */
    public void unprepare() {
        if (_state == State.PLAYING) {
            pause();
        }
        // Stores the current position in _seekProgress while the player still exists, so
        // onPrepared can seek back to it; progress listeners are notified as well.
        updateProgress();
        if (_mediaPlayer != null) {
            // Keep the last frame to draw while no player is prepared
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && _textureView.isAvailable()) {
                // A failed capture is only logged and leaves _screenshot as it was.
                try {
                    _screenshot = _textureView.getBitmap();
                }
                catch (Throwable t) {
                    DpsLog.e(DpsLogCategory.VIDEO, t, "Failed to generate a video snapshot. This may result in a black screen.");
                }
            }

            _mediaPlayer.release();
            _mediaPlayer = null;
        }
        setState(State.UNPREPARED);
    }

    /**
     * Unlike unprepare, this also recycles the screenshot, removes the TextureView and forgets the
     * video size, so the next prepare builds a fresh TextureView; listeners, URI and position are
     * kept.
     */
    public void close() {
        if (_state == State.PLAYING) {
            pause();
        }
        if (_mediaPlayer != null) {
            if (_state != State.UNPREPARED) {
                _mediaPlayer.release();
            }
            _mediaPlayer = null;
        }

        if (_screenshot != null) {
            _screenshot.recycle();
            _screenshot = null;
        }

        if (_textureView != null) {
            _textureView.setKeepScreenOn(false);

            removeView(_textureView);
            _textureView = null;
        }

        _videoDimensions = null;
        setState(State.UNPREPARED);
    }

    /**
     * Use sparingly. It's usually best to add a listener instead of directly checking state.
     * @return The current state
     */
    public State getState() {
        return _state;
    }

    /**
     * Three cases: from UNPREPARED it sets the pending flag and prepares; during PREPARING it only
     * sets the flag and returns, leaving onPrepared to start playback; from READY it drops the
     * screenshot, requests focus if needed and starts the player. Calling it while already PLAYING
     * returns before the keep-screen-on and timer steps.
     */
    public void play() {
        if (!isPrepared()) {
            _needsPlayOnPrepared.set(true);
            if (_state != State.UNPREPARED) {
                return;
            }
            prepare();
        } else {
            if (_state == State.PLAYING) {
                return;
            }

            if (_screenshot != null) {
                _screenshot.recycle();
                _screenshot = null;
            }

            // Focus is requested only for a video with audio and only if focus is not already
            // held; the volume reset runs only in this branch.
            if (!_hasDeviceAudioFocus && _shouldRequestAudioFocus) {
                int audioFocusResponse = _audioManager.requestAudioFocus(_onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (audioFocusResponse == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    _hasDeviceAudioFocus = true;
                } else {
                    DpsLog.e(DpsLogCategory.AUDIO, "Request for audio focus refused. %s", _dataUri);
                }

                // Just in case this video's playback was previously interrupted and the audio was attenuated,
                // we want to ensure that we turn the volume back on to the proper level now
                _mediaPlayer.setVolume(1F, 1F);
            } else {
                DpsLog.i(DpsLogCategory.AUDIO, "Audio focus NOT requested. Either we already have audio focus (%s) or the video does not have an audio track (%s). %s",
                        _hasDeviceAudioFocus, _shouldRequestAudioFocus, _dataUri);
            }
            // Playback starts even if focus was refused; the refusal is only logged.
            _mediaPlayer.start();
            setState(State.PLAYING);
        }

        // Both paths keep the screen on, also while preparing, unless preparation has already
        // failed (UNPREPARED).
        if (_state != State.UNPREPARED) {
            _textureView.setKeepScreenOn(true);
        }

        // On the preparing path this tick still runs once: getProgress returns _seekProgress
        // because the player is not prepared, and no repost follows because the state is not
        // PLAYING.
        postDelayed(_progressUpdate, 300);
    }

    public void pause() {
        // Cleared first, so a pause during PREPARING stops onPrepared from starting playback.
        _needsPlayOnPrepared.set(false);

        if (_state == State.PLAYING && _mediaPlayer != null) {
            _mediaPlayer.pause();
            _textureView.setKeepScreenOn(false);
            setState(State.READY);
        }
        // Runs even when nothing was playing, so the pause called by the focus listener after a
        // loss also abandons focus; _hasDeviceAudioFocus is cleared only on a granted abandon.
        if (_shouldRequestAudioFocus) {
            int audioFocusResponse = _audioManager.abandonAudioFocus(_onAudioFocusChangeListener);
            if (_hasDeviceAudioFocus) {
                switch (audioFocusResponse) {
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        DpsLog.e(DpsLogCategory.AUDIO, "Unable to abandon audio focus. %s", _dataUri);
                        break;
                    case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                        DpsLog.v(DpsLogCategory.AUDIO, "Just abandoned audio focus. %s", _dataUri);
                        _hasDeviceAudioFocus = false;
                        break;
                    default:
                        DpsLog.e(DpsLogCategory.AUDIO, "Unexpected abandonAudioFocus response: %d. %s", audioFocusResponse, _dataUri);
                        break;
                }

            }
        }
    }

    /** This will only take effect once the {@link MediaPlayer} has been prepared
     * @param millis, Position in milliseconds to seek
     * @param prepareIfNeeded, Force the player to load the resources
     * (so this can be used to detect playback duration)
     */
    public void seekTo(int millis, boolean prepareIfNeeded) {
        // Stored first so it survives preparation. Example: seekTo(5000, true) while UNPREPARED
        // stores 5000 and prepares, and onPrepared seeks to 5000. With prepareIfNeeded false
        // nothing loads, and getProgress reports 5000.
        _seekProgress = millis;
        if (!isPrepared()) {
            if (_state == State.UNPREPARED && prepareIfNeeded) {
                prepare();
            }
        } else {
            _mediaPlayer.seekTo(millis);
            // Notifies progress listeners at once instead of waiting for the next 300 ms tick.
            post(_progressUpdate);
        }
    }

    public void addOnReadyListener(OnReadyListener listener) {
        _readyListeners.add(listener);
    }

    public void addOnFinishedListener(OnFinishedListener listener) {
        _finishedListeners.add(listener);
    }

    public void addOnProgressListener(OnProgressListener listener) {
        _progressListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        _errorListeners.add(listener);
    }

    public void addOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateChangeListeners.add(listener);
    }

    public void removeOnReadyListener(OnReadyListener listener) {
        _readyListeners.remove(listener);
    }

    public void removeOnProgressListener(OnProgressListener listener) {
        _progressListeners.remove(listener);
    }

    public void removeOnPlayStateChangeListener(OnPlayStateChangeListener listener) {
        _playStateChangeListeners.remove(listener);
    }

    public int getProgress() {
        // Falling back to the stored position keeps the reported value continuous across unprepare
        // and a later prepare.
        return isPrepared() && _mediaPlayer != null ? _mediaPlayer.getCurrentPosition() : _seekProgress;
    }

    public Uri getDataUri() {
        return _dataUri;
    }

    public void setDataUri(Uri dataUri) {
        _dataUri = dataUri;
    }

    /**
     * @return Dimensions as set or NULL
     */
    public Dimension getDisplayedVideoSize() {
        return _size;
    }

    public void setSize(Dimension size) {
        _size = size;
    }

    public boolean isPrepared() {
        // True only for READY and PLAYING.
        return _state != State.UNPREPARED && _state != State.PREPARING;
    }

    public boolean isPlaying() {
        // Also true while a play request waits for preparation, so callers see the intent to play
        // during PREPARING.
        return _state == State.PLAYING || _needsPlayOnPrepared.get();
    }

    /**
     * Returns 0 before the first preparation and the last value read after unprepare; seekTo with
     * prepareIfNeeded can be used to load it.
     */
    public int getDuration() {
        if (isPrepared()) {
            _videoDuration = _mediaPlayer.getDuration();
        }
        return _videoDuration;
    }

    /**
     * Each tick notifies listeners and reposts itself only while PLAYING, so the loop ends at the
     * first tick after leaving PLAYING.
     */
    private void sendProgressUpdate() {
        updateProgress();

        if (_state == State.PLAYING) {
            postDelayed(_progressUpdate, 300);
        }
    }

    private void updateProgress() {
        // Writes the position back so that it outlives the player when unprepare releases it.
        _seekProgress = getProgress();
        for (OnProgressListener l : _progressListeners) {
            l.onProgress(_seekProgress);
        }
    }

    /**
     * Ignored if unprepare or close ran while preparing. Otherwise it drops the screenshot, seeks
     * to the stored position, detects audio, moves to READY, notifies ready listeners, then either
     * starts a pending play or leaves the player paused.
     */
    @Override
    @SuppressLint("NewApi")
    public void onPrepared(MediaPlayer mp) {
        if (_state == State.UNPREPARED) {
            return;
        }

        if (_mediaPlayer != mp) {
        }

        // Drop the snapshot taken when unpreparing; the texture view is refreshed below if one was shown
        boolean needsRefresh = false;
        if (_screenshot != null) {
            needsRefresh = true;
            _screenshot.recycle();
            _screenshot = null;
        }

        // Restores a position set by seekTo before preparation or saved by unprepare.
        _mediaPlayer.seekTo(_seekProgress);
        post(_progressUpdate);

        if (needsRefresh && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            _textureView.setVisibility(INVISIBLE);
            _textureView.setVisibility(VISIBLE);
        }

        // getTrackInfo exists only from API 16, which is what above ICE_CREAM_SANDWICH_MR1 means;
        // older platforms always request focus.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            MediaPlayer.TrackInfo[] trackInfo = _mediaPlayer.getTrackInfo();
            for (MediaPlayer.TrackInfo ti: trackInfo) {
                if (ti.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    _shouldRequestAudioFocus = true;
                    break;
                }
            }
        } else {
            _shouldRequestAudioFocus = true;
        }
        // Must come before play below: play checks isPrepared and would otherwise set the pending
        // flag again and return.
        setState(State.READY);

        for (OnReadyListener l : _readyListeners) {
            l.onReady();
        }

        // getAndSet clears the flag before play runs, so play takes the prepared path instead of
        // queuing itself again.
        if (_needsPlayOnPrepared.getAndSet(false)) {
            play();
        } else if (_state != State.PLAYING) {
            // The player is started and paused again without any setState call, so the state stays
            // READY and no play-state listener is notified.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _mediaPlayer.start();
                _mediaPlayer.pause();
            }
        }

        // The video size is now readable, so a new layout lets getScaledVideoDimensions letterbox
        // the texture.
        requestLayout();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        for (OnErrorListener l : _errorListeners) {
            l.onError(mp, what, extra);
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion. createMediaPlayer also calls this directly, possibly with a null player.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // pause moves PLAYING to READY and abandons focus; the position is not reset, and finished
        // listeners are notified even when unprepared.
        if (isPrepared()) {
            pause();
            setState(State.READY);
        }

        for (OnFinishedListener l : _finishedListeners) {
            l.onFinishedPlaying();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Reached once the TextureView added by prepare has its surface.
        createMediaPlayer(surface);
    }

    /**
     * Acts only while not UNPREPARED and with a surface. A failure frees the player, sets the state
     * back to UNPREPARED and goes to the error listeners. The signal fires before the player exists.
     */
    private void createMediaPlayer(SurfaceTexture surface) {
        try {
            if (_state != State.UNPREPARED && surface != null) {
                _creatingMediaPlayerSignal.dispatch(this);

                _mediaPlayer = new MediaPlayer();
                _mediaPlayer.setOnCompletionListener(this);
                _mediaPlayer.setOnErrorListener(this);
                _mediaPlayer.setOnPreparedListener(this);
                _mediaPlayer.setDataSource(getContext(), _dataUri);
                _mediaPlayer.setSurface(new Surface(surface));
                _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Returns at once; onPrepared or onError follows later on the player's callback.
                _mediaPlayer.prepareAsync();
            }
        }
        catch (Exception ex) {
            DpsLog.e(DpsLogCategory.VIDEO, ex, "Exception thrown while preparing MediaPlayer. %s", _dataUri);
            // Kept so the error listeners receive the failing instance before it is released; it
            // is null if the MediaPlayer constructor itself threw.
            MediaPlayer failedPlayer = _mediaPlayer;
            _mediaPlayer = null;
            // Reset before the listeners run, so they see UNPREPARED and a new prepare can start
            // from them.
            setState(State.UNPREPARED);
            onError(failedPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            if (failedPlayer != null) {
                failedPlayer.release();
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Acts only below API 17 and while the texture is visible; hiding and showing it again
        // invalidates the view after a resize.
        if (_textureView != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && _textureView.getVisibility() == VISIBLE) {
            _textureView.setVisibility(INVISIBLE);
            _textureView.setVisibility(VISIBLE);
        }
    }

    /**
     * Returning true lets TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Equal states are ignored, so no listener hears the same change twice. Listeners run before
     * the assignment, so getState inside a callback still returns the old state. Example: READY to
     * PLAYING sends YES, PLAYING to UNPREPARED sends NO, and PREPARING to READY sends nothing.
     */
    private void setState(State newState) {
        if (_state != newState) {
            if (newState == State.PLAYING) {
                notifyOfPlayStateChange(OnPlayStateChangeListener.Playing.YES);
            } else if (_state == State.PLAYING) {
                // Assertion: newState will be READY or UNPREPARED
                notifyOfPlayStateChange(OnPlayStateChangeListener.Playing.NO);
            }
            _state = newState;
        }
    }

    private void notifyOfPlayStateChange(OnPlayStateChangeListener.Playing playing) {
        for (OnPlayStateChangeListener l : _playStateChangeListeners) {
            l.onPlayStateChange(playing);
        }
    }

    /**
     * Fits the video in the measured view while keeping its aspect ratio; returns null when the
     * size is unknown or the view is unmeasured. Example: a 1280x720 video in a 1000x1000 view
     * gives scale min(0.78125, 1.389) = 0.78125, so 1000x563 (562.5 rounds up).
     */
    private Dimension getScaledVideoDimensions() {
        // The video size is read after preparation and kept until close().
        if (_videoDimensions == null && isPrepared()) {
            _videoDimensions = new Dimension(_mediaPlayer.getVideoWidth(), _mediaPlayer.getVideoHeight());
        }

        if (_videoDimensions != null) {
            float viewWidth = (float)getMeasuredWidth();
            float viewHeight = (float)getMeasuredHeight();

            if (viewWidth > 0 && viewHeight > 0) {
                float scale = Math.min(viewWidth / _videoDimensions.width, viewHeight / _videoDimensions.height);
                int scaledWidth = Math.round((float) _videoDimensions.width * scale);
                int scaledHeight = Math.round((float) _videoDimensions.height * scale);

                return new Dimension(scaledWidth, scaledHeight);
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode, so this view always fills the space its parent
        // offers.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(viewWidth, viewHeight);

        if (_textureView != null) {
            Dimension scaledVideoDimensions = getScaledVideoDimensions();
            if (scaledVideoDimensions == null) {
                _textureView.measure(viewWidth, viewHeight);
            } else {
                _textureView.measure(scaledVideoDimensions.width, scaledVideoDimensions.height);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (_textureView != null) {
            Dimension scaledVideoDimensions = getScaledVideoDimensions();
            if (scaledVideoDimensions == null) {
                _textureView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
            } else {
                // Integer division happens before rounding. Example: a 1000x1000 view with a
                // 1000x563 video gives x 0 and y 437/2 = 218.
                int viewCenterX = Math.round((getMeasuredWidth() - scaledVideoDimensions.width) / 2);
                int viewCenterY = Math.round((getMeasuredHeight() - scaledVideoDimensions.height) / 2);

                _textureView.layout(viewCenterX, viewCenterY, viewCenterX + scaledVideoDimensions.width, viewCenterY + scaledVideoDimensions.height);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The screenshot is drawn after the children, so it covers the texture in the same
        // letterboxed rectangle that onLayout gives it.
        super.dispatchDraw(canvas);

        if (_screenshot != null) {
            int viewWidth = getMeasuredWidth();
            int viewHeight = getMeasuredHeight();
            Dimension scaledVideoDimensions = getScaledVideoDimensions();
            if (scaledVideoDimensions == null) {
                _screenshotCanvasRect.set(0, 0, viewWidth, viewHeight);
            } else {
                int viewCenterX = Math.round((viewWidth - scaledVideoDimensions.width) / 2);
                int viewCenterY = Math.round((viewHeight - scaledVideoDimensions.height) / 2);
                _screenshotCanvasRect.set(viewCenterX, viewCenterY, viewCenterX + scaledVideoDimensions.width, viewCenterY + scaledVideoDimensions.height);
            }

            // A null source rectangle scales the whole bitmap into the destination.
            canvas.drawBitmap(_screenshot, null, _screenshotCanvasRect, null);
        }
    }
}
