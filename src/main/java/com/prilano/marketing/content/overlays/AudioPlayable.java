package com.prilano.marketing.content.overlays;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.analytics.overlays.OverlayTracker;
import com.prilano.marketing.content.IPlayableContent;
import com.prilano.marketing.content.MediaPlaybackManager;
import com.prilano.marketing.content.delegates.ContentPlayDelegate;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.content.overlays.binding.IOverlayActionTarget;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.AudioOverlay;
import com.prilano.marketing.foliomodel.OnEventOverlayBinding;
import com.prilano.marketing.foliomodel.OverlayAction;
import com.prilano.marketing.foliomodel.PauseOverlayAction;
import com.prilano.marketing.foliomodel.StartOverlayAction;
import com.prilano.marketing.foliomodel.StopOverlayAction;
import com.prilano.marketing.model.Article;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.utils.MediaUtils;
import com.prilano.marketing.utils.concurrent.CalledFromWrongThreadException;
import com.prilano.marketing.utils.concurrent.ThreadUtils;

/**
 * Plays one audio overlay through a lazily created MediaPlayer and exposes play, pause, reset and
 * release through the delegate from getPlayDelegate(). Every delegate call except changeVolume
 * must run on the main thread.
 */
public class AudioPlayable implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, IPlayableContent, IOverlayActionTarget {

    private final OverlayTracker _tracker;
    private final ThreadUtils _threadUtils;
    private final MediaUtils _mediaUtils;
    private final AudioManager _audioManager;
    private final MediaPlaybackManager _mediaPlaybackManager;
    private final Article _article;
    private final AudioOverlay _audioOverlay;
    private final IPlayable _playDelegate;
    private final int _pauseAssetCount;

    private MediaPlayer _mediaPlayer = null;

    /**
     * Position in milliseconds. release() saves it and onPrepared seeks back to it, so a released
     * player resumes where it stopped. reset() sets it to 0 so the next play starts from the
     * beginning.
     */
    private int _seekProgress = 0;
    private int _duration = 0;
    /**
     * Set only when focus was granted, so abandonFocus() never gives up focus this object did not
     * hold.
     */
    private boolean _hasDeviceAudioFocus = false;
    /**
     * True once the current stop has been reported, or before any start, so each stop is
     * reported only once.
     */
    private boolean _isStopTracked = true;
    /**
     * The player may only be queried or started after onPrepared. Until then, play() and
     * changeVolume() leave the player alone.
     */
    private boolean _isMediaPlayerPrepared = false;

    private ProgressListener _progressListener = null;
    private int _progressUpdateInterval = 314; // interval should be 314 or less to ensure that it counts to the halfway point of a pauseAsset
    private final Runnable _progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable re-posts itself only while playing. Once playback stops, the chain
            // ends, and gainFocusAndStartPlaying() or setProgressListener() must post it again.
            if (_progressListener != null) {
                if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                    boolean isPlaying = false;
                    try {
                        isPlaying = _mediaPlayer.isPlaying();
                        _seekProgress = _mediaPlayer.getCurrentPosition();
                    } catch (IllegalStateException e) {
                        // MediaPlayer is not in a valid state
                    }
                    _progressListener.onProgress(isPlaying, _seekProgress, _duration);
                    if (isPlaying) {
                        _threadUtils.postOnUiThread(_progressRunnable, _progressUpdateInterval, true);
                    }
                } else {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }
            }

            // This runs on every tick where playback is not active, and trackStopOnce() reports
            // each stop only once.
            if(_mediaPlayer == null || !_mediaPlayer.isPlaying()) {
                trackStopOnce();
            }
        }
    };

    public AudioPlayable(Article article, AudioOverlay audioOverlay, int pauseAssetCount, OverlayTracker tracker,
                         ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaPlaybackManager) {
        _pauseAssetCount = pauseAssetCount;
        _tracker = tracker;
        _threadUtils = threadUtils;
        _mediaUtils = mediaUtils;
        _audioManager = mediaUtils.getAudioManager();
        _mediaPlaybackManager = mediaPlaybackManager;
        _article = article;
        _audioOverlay = audioOverlay;
        _playDelegate = new ContentPlayDelegate(this) {

            @Override
            public boolean play() {
                // A new player is created only when none exists. If a player exists but is still
                // preparing, nothing is done here, because onPrepared starts it when the state is
                // PLAYING.
                if (!_threadUtils.isMainThread()) { throw new CalledFromWrongThreadException("Must call play() on main thread"); }
                if (super.play()) {
                    _tracker.trackStart(false);
                    _isStopTracked = false;
                    if (_mediaPlayer == null) {
                        try {
                            DpsLog.d(DpsLogCategory.AUDIO, "Audio media player is null. Preparing player for playback. continuePlayingInBackground=%b, id=%s", _audioOverlay.continuePlayingInBackground, _audioOverlay.id);

                            // set focus for delivering notifications
                            if(_audioOverlay.continuePlayingInBackground) {
                                // Background overlays register as the background playable so the
                                // notification service can find them. Other overlays take the
                                // regular focus slot.
                                _mediaPlaybackManager.setBackgroundAudioPlayable(AudioPlayable.this);
                            } else {
                                _mediaPlaybackManager.setFocusContent(AudioPlayable.this);
                            }

                            _mediaPlayer = _mediaUtils.getMediaPlayer();
                            _mediaPlayer.setOnCompletionListener(AudioPlayable.this);
                            _mediaPlayer.setOnErrorListener(AudioPlayable.this);
                            _mediaPlayer.setOnPreparedListener(AudioPlayable.this);
                            _mediaPlayer.setDataSource(MainApplication.getAppContext(), _audioOverlay.uri);
                            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            // Preparation is asynchronous, and playback begins in onPrepared.
                            _mediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            DpsLog.e(DpsLogCategory.AUDIO, e, "Failed to setDataSource for overlay %s", _audioOverlay.id);
                            // reset() rewinds the position to 0, and release() frees any player
                            // still held. The next play() then builds a fresh player.
                            reset();
                            release();
                        }
                    } else if (_isMediaPlayerPrepared && !_mediaPlayer.isPlaying()) {
                        gainFocusAndStartPlaying();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean pause() {
                if (!_threadUtils.isMainThread()) { throw new CalledFromWrongThreadException("Must call pause() on main thread"); }
                if (super.pause()) {
                    if (_mediaPlayer != null && _mediaPlayer.isPlaying()) {
                        DpsLog.d(DpsLogCategory.AUDIO, "Pausing audio overlay: %s", _audioOverlay.id);
                        _mediaPlayer.pause();
                    }
                    trackStopOnce();
                    return true;
                }
                return false;
            }

            @Override
            public void release() {
                if (!_threadUtils.isMainThread()) { throw new CalledFromWrongThreadException("Must call release() on main thread"); }
                super.release();
                if (_mediaPlayer != null) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Releasing audio overlay: %s", _audioOverlay.id);
                    if (_progressListener != null) {
                        // The listener sees a stopped state before the player goes away.
                        _progressListener.onProgress(false, _seekProgress, _duration);
                    }
                    // The position must be read before release(), because the player cannot be
                    // queried afterwards.
                    _seekProgress = _mediaPlayer.getCurrentPosition();
                    _mediaPlayer.release();
                    _mediaPlayer = null;
                    _isMediaPlayerPrepared = false;
                    AudioPlayable.this.abandonFocus();
                }
            }

            @Override
            public boolean reset() {
                if (!_threadUtils.isMainThread()) { throw new CalledFromWrongThreadException("Must call reset() on main thread"); }
                // The listener is told about the rewind even if super.reset() refuses the change.
                _seekProgress = 0;
                if (_progressListener != null) {
                    _progressListener.onProgress(false, _seekProgress, _duration);
                }
                if (super.reset()) {
                    DpsLog.d(DpsLogCategory.AUDIO, "Resetting audio overlay: %s", _audioOverlay.id);
                    if (_mediaPlayer != null) {
                        _mediaPlayer.release();
                        _mediaPlayer = null;
                        _isMediaPlayerPrepared = false;
                        AudioPlayable.this.abandonFocus();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean changeVolume(float volume) {
                if (super.changeVolume(volume)) {
                    // A volume set before preparation is not lost, because onPrepared applies
                    // _playDelegate.getVolume().
                    if (_mediaPlayer != null && _isMediaPlayerPrepared) {
                        _mediaPlayer.setVolume(volume, volume);
                    }
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * ProgressListener interface
     */
    public interface ProgressListener {

        /**
         * Called when the progress of the audio changes.
         * <p/>
         * This should be called on the UI thread.
         *
         * @param isPlaying   Whether or not the AudioPlayable is currently playing.
         * @param progress    The current progress of the AudioPlayable in milliseconds.
         * @param max         The maximum progress of the AudioPlayable in milliseconds.
         */
        public void onProgress(boolean isPlaying, int progress, int max);
    }

    /**
     * Setup the progress listener.
     *
     * @param listener The ProgressListener to be set.
     */
    public void setProgressListener(ProgressListener listener) {
        // Posting at once gives a new listener the current state without waiting for the next
        // tick.
        _progressListener = listener;
        if (_progressListener != null) {
            _threadUtils.postOnUiThread(_progressRunnable, 0, true);
        }
    }

    /**
     * Return the Overlay for this AudioPlayable.
     *
     * @return _audioOverlay
     */
    public AudioOverlay getAudioOverlay() { return _audioOverlay; }

    /**
     * Gets the Article for this AudioPlayable.
     *
     * @return _article
     */
    public Article getArticle() {
        return _article;
    }


    /**
     * Calls {@link MediaPlayer#start()} after calling {@link android.media.AudioManager#requestAudioFocus(android.media.AudioManager.OnAudioFocusChangeListener, int, int)}.
     * Will call {@link ContentPlayDelegate#pause()} if the request for audio focus fails.
     */
    private void gainFocusAndStartPlaying() {
        DpsLog.d(DpsLogCategory.AUDIO, "Gain focus and start playing audio for overlay %s", _audioOverlay.id);
        // If focus is denied, the delegate is paused so its state matches the silent player.
        if (_audioManager.requestAudioFocus(AudioPlayable.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            _hasDeviceAudioFocus = true;
            _mediaPlayer.start();
            if (_progressListener != null) {
                // Restarts the tick chain, which stopped when playback last stopped.
                _threadUtils.postOnUiThread(_progressRunnable, 0, true);
            }
        } else {
            _playDelegate.pause();
        }
    }

    /**
     * Calls {@link AudioManager#abandonAudioFocus(android.media.AudioManager.OnAudioFocusChangeListener)} if _hasDeviceAudioFocus is currently true.
     */
    private void abandonFocus() {
        if (_hasDeviceAudioFocus) {
            _hasDeviceAudioFocus = false;
            _audioManager.abandonAudioFocus(AudioPlayable.this);
        }
    }

    private void trackStopOnce() {
        if (!_isStopTracked) {
            _isStopTracked = true;
            _tracker.trackStop();
        }
    }

    /**
     * Get the OverlayTracker associated for this overlay.
     *
     * @return OverlayTracker - _tracker
     */
    public OverlayTracker getTracker() {
        return _tracker;
    }

    /**
     * Gets the title to be displayed for this overlay.
     *
     * @return String - the title to display.
     */
    public String getDisplayTitle() {
        String overlayTitle = _article.getTitle();
        // Falls back to the overlay id when the article title is null or blank.
        if (overlayTitle == null || overlayTitle.trim().isEmpty()) {
            overlayTitle = _audioOverlay.id;
        }

        return overlayTitle.trim();
    }

    /**
     * Gets the text to be displayed for this overlay.
     *
     * @return String - the sub content/text to display
     */
    public String getDisplaySubtext() {
        String subtext = null;

        // Uses the folio number, then the magazine title. Returns "" when there is no folio or
        // neither value is set.
        Folio folio = _article.getFolio();
        if (folio != null) {
            subtext = folio.getFolioNumber();
            if (subtext == null || subtext.trim().isEmpty()) {
                subtext = folio.getMagazineTitle();
            }
        }

        return subtext == null ? "" : subtext.trim();
    }

    /**
     * Returns the full duration of the audio.
     *
     * @return Int representing the length of the audio in milliseconds.
     */
    public int getDuration() {
        return _duration;
    }

    /**
     * Get the current progress of the audio.
     *
     * @return _seekProgress
     */
    public int getProgress() {
        return _seekProgress;
    }

    /**
     * @return _playDelegate
     */
    @Override
    public IPlayable getPlayDelegate() {
        return _playDelegate;
    }

    @Override
    public void executeAction(OverlayAction action, ExecutionDelegate delegate, OnEventOverlayBinding.Type trigger) {
        if (action instanceof StartOverlayAction) {
            //play triggers a trackStart() event
            _playDelegate.play();
        } else if (action instanceof PauseOverlayAction) {
            //pause triggers a trackStop() event
            _playDelegate.pause();
        } else if (action instanceof StopOverlayAction) {
            // reset() rewinds to 0 before release() frees the player, so a later play() starts
            // from the beginning.
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    /**
     * Called by the MediaPlayer upon preparing completion.
     * Stores the duration, restores the seek position and volume, and starts playing if the play state is PLAYING.
     *
     * @param mediaPlayer The MediaPlayer object associated with the audio.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Callbacks from a player that has already been released or replaced are ignored.
        if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
            DpsLog.d(DpsLogCategory.AUDIO, "Audio finished preparing. %s", _audioOverlay.id);
            _isMediaPlayerPrepared = true;
            _duration = _mediaPlayer.getDuration();
            // Keeps the progress interval at or below half of one pause asset's share of the
            // audio. For example, 2000 ms with 4 assets gives 2000 / 4 / 2 = 250 ms, while 10000
            // ms with 2 assets stays at 314 ms. Integer division can give 0 for very short audio.
            if(_duration > 0 && _pauseAssetCount > 0) {
                _progressUpdateInterval = Math.min(314, _duration / _pauseAssetCount / 2);
            }
            // Restores the position saved by release(), or 0 after reset().
            _mediaPlayer.seekTo(_seekProgress);
            _mediaPlayer.setVolume(_playDelegate.getVolume(), _playDelegate.getVolume());
            switch (_playDelegate.getPlayState()) {
                case PAUSED:
                    break;
                case PLAYING:
                    gainFocusAndStartPlaying();
                    break;
                case RESET:
                    break;
            }
        }
    }

    /**
     * Called when the audio is complete.  Completes as in reached the end of the audio.
     * Will call {@link ContentPlayDelegate#reset()} and {@link ContentPlayDelegate#release()}.
     *
     * @param mediaPlayer The MediaPlayer object associated with the audio.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer != null && _mediaPlayer == mediaPlayer) {
            DpsLog.d(DpsLogCategory.AUDIO, "Audio play completed. Resetting overlay. %s", _audioOverlay.id);
            // Playback that reaches the end rewinds to 0 and frees the player.
            trackStopOnce();
            _playDelegate.reset();
            _playDelegate.release();
        }
    }

    /**
     * Called if an error occurs preparing the audio for playback.
     * Returns false to allow the OnCompletionListener to be called if onCompletion is implemented.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        DpsLog.e(DpsLogCategory.AUDIO, "An error occured preparing audio for playback (what=%d, extra=%d) (id = %s)", what, extra, _audioOverlay.id);
        return false;
    }

    /**
     * Called if there is a change in the focus of the audio. See below for list of focusChange values and effects.
     * <p/>
     * AUDIOFOCUS_GAIN: Will call {@link ContentPlayDelegate#changeVolume(float)}
     * with value of 1.0f to raise the audio volume back to normal.
     * <p/>
     * AUDIOFOCUS_LOSS: Will call {@link ContentPlayDelegate#pause()} and {@link ContentPlayDelegate#release()}.
     * <p/>
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: Will call {@link ContentPlayDelegate#changeVolume(float)}
     * with a value of 0.2f to decrease the audio volume until focus is restored.
     * <p/>
     * AUDIOFOCUS_LOSS_TRANSIENT: Will call {@link ContentPlayDelegate#pause()} to pause the audio.
     * <p/>
     * Default: Will log other focus changes.
     *
     * @param focusChange The focus change of the audio. See above for details.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                DpsLog.d(DpsLogCategory.AUDIO, "Gained audio focus. Restoring the audio volume back to normal. %s", _audioOverlay.id);
                _playDelegate.changeVolume(1.0f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Resetting the audio overlay. %s", _audioOverlay.id);
                // Permanent loss pauses and frees the player but keeps the position, so a later
                // play() resumes where playback stopped. release() also abandons focus.
                _playDelegate.pause();
                _playDelegate.release();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                DpsLog.d(DpsLogCategory.AUDIO, "Temporarily lost audio focus. Decreasing the audio volume until focus is restored. %s", _audioOverlay.id);
                _playDelegate.changeVolume(0.2f);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                DpsLog.d(DpsLogCategory.AUDIO, "Lost audio focus. Pausing the audio overlay. %s", _audioOverlay.id);
                // Transient loss only pauses and keeps the player prepared, so play() can restart
                // it without preparing again.
                _playDelegate.pause();
                break;
            default:
                DpsLog.v(DpsLogCategory.AUDIO, "Unhandled audio focus change %d - %s", focusChange, _audioOverlay.id);
                break;
        }
    }
}
