package com.prilano.marketing.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.view.KeyEvent;

import com.prilano.marketing.MainApplication;
import com.prilano.marketing.content.delegates.IPlayable;
import com.prilano.marketing.content.overlays.AudioPlayable;
import com.prilano.marketing.debug.log.DpsLog;
import com.prilano.marketing.debug.log.DpsLogCategory;
import com.prilano.marketing.foliomodel.AudioOverlay;
import com.prilano.marketing.folioview.FolioActivity;
import com.prilano.marketing.model.Folio;
import com.prilano.marketing.signal.Signal;
import com.prilano.marketing.utils.ActivityLifecycleService;
import com.prilano.marketing.utils.MediaUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Controls audio and video playback.<br/><br/>
 *
 * Tracks the playable with the focus and at most one background audio playable. The background
 * audio is driven through a background audio service and a remote control client.
 */
@Singleton
public class MediaPlaybackManager extends BroadcastReceiver
{
    @Inject ActivityLifecycleService _activityLifecycleService;
    @Inject MediaUtils _mediaUtils;

    /**
     * Static, so the background playable is shared by every instance and outlives the instance
     * that set it. The listener compares against this shared value.
     */
    private static AudioPlayable _backgroundAudioPlayable = null;

    private IPlayableContent _foregroundPlayable = null;

    private RemoteControlClient _backgroundAudioRemoteControlClient = null;

    private final IPlayable.OnPlayStateChangedListener _backgroundAudioPlayStateListener = new IPlayable.OnPlayStateChangedListener()
    {
        @Override
        public void onPlayStateChange(IPlayableContent playableContent, IPlayable.PlayState oldState)
        {
            // Callbacks from any playable other than the current background one are ignored, so a
            // replaced playable cannot drive the audio service or the remote control client.
            if (_backgroundAudioPlayable == playableContent)
            {
                 //Update background audio service with new state.
                _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "UPDATE_BACKGROUND_AUDIO_NOTIFICATION");
                if (_backgroundAudioRemoteControlClient != null)
                {
                    _backgroundAudioRemoteControlClient.setPlaybackState(
                              oldState == IPlayable.PlayState.PLAYING
                            ? RemoteControlClient.PLAYSTATE_PLAYING
                            : RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }
    };

    /**
     * Injects itself from the application graph when there is one, because the paused-signal
     * subscription below needs _activityLifecycleService before the constructor returns. Without
     * an application the fields stay null here and the handler is never subscribed.
     */
    @Inject
    public MediaPlaybackManager()
    {
        if (MainApplication.getApplication() != null)
        {
            MainApplication.getApplication().getApplicationGraph().inject(this);
        }

        if (_activityLifecycleService != null && _activityLifecycleService.getActivityPausedSignal() != null)
        {
            // _activityPausedHandler is declared further down, but as a field initializer it is
            // already set when the constructor body runs.
            _activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
        }
    }

    public void setFocusContent(IPlayableContent newFocusContent)
    {
        if (_foregroundPlayable != newFocusContent)
        {
            //Stop the current focus playable, and the background audio too when new content takes the focus
            stopPlayables(newFocusContent != null, true);

            _foregroundPlayable = newFocusContent;
        }
    }

    /**
     * Sets the playable in the background and registers a remote control client for it; the client is
     * unregistered when this value is set to null.
     *
     * @param backgroundPlayable an audio overlay to be used in the background, or null if no audio overlay is to be used
     */
    public void setBackgroundAudioPlayable(AudioPlayable backgroundPlayable)
    {
        if (_backgroundAudioPlayable != backgroundPlayable)
        {
            // Always stops the old background audio. The focus playable is stopped only when a new
            // background playable is being set.
            stopPlayables(true, backgroundPlayable != null);
            if (_backgroundAudioPlayable != null)
            {
                // Detach the listener from the outgoing playable before the reference is replaced.
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(null);
            }

            _backgroundAudioPlayable = backgroundPlayable;
            if (_backgroundAudioPlayable != null)
            {
                _backgroundAudioPlayable.getPlayDelegate().setOnPlayStateChangedListener(_backgroundAudioPlayStateListener);
                // Push the current play state at once so the notification and the remote control
                // client show it without waiting for a change.
                _backgroundAudioPlayStateListener.onPlayStateChange(
                        _backgroundAudioPlayable,
                        _backgroundAudioPlayable.getPlayDelegate().getPlayState());
            }
        }

        // Runs on every call with a non-null playable, even an unchanged one. It registers the
        // client again, refreshes its metadata and reports the current play state.
        if (_backgroundAudioPlayable != null)
        {
            _backgroundAudioRemoteControlClient = _mediaUtils.registerRemoteControlClient(this);
            // The subtext fills the author, artist and album fields alike.
            String nonNullTrackInfo = _backgroundAudioPlayable.getDisplaySubtext();
            _backgroundAudioRemoteControlClient
                .editMetadata(true)
                .putString(MediaMetadataRetriever.METADATA_KEY_TITLE, _backgroundAudioPlayable.getDisplayTitle())
                .putString(MediaMetadataRetriever.METADATA_KEY_AUTHOR, nonNullTrackInfo)
                .putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, nonNullTrackInfo)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, nonNullTrackInfo)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, _backgroundAudioPlayable.getDuration())
                .apply();
            _backgroundAudioRemoteControlClient.setPlaybackState(
                      _backgroundAudioPlayable.getPlayDelegate().getPlayState() == IPlayable.PlayState.PLAYING
                    ? RemoteControlClient.PLAYSTATE_PLAYING
                    : RemoteControlClient.PLAYSTATE_PAUSED);
        }
        else if (_backgroundAudioRemoteControlClient != null)
        {
            _mediaUtils.unregisterRemoteControlClient(_backgroundAudioRemoteControlClient);
            _backgroundAudioRemoteControlClient = null;
        }
    }

    /**
     * Stops (pauses and releases) any playables that are currently active.
     *
     * @param stopBackgroundAudio whether the {@link #_backgroundAudioPlayable} should be stopped
     * @param stopFocusPlayable whether the {@link #_foregroundPlayable} should be stopped
     */
    private void stopPlayables(boolean stopBackgroundAudio, boolean stopFocusPlayable)
    {
        if (_backgroundAudioPlayable != null && stopBackgroundAudio)
        {
            // The background reference is kept after release; only setBackgroundAudioPlayable
            // replaces it.
            _backgroundAudioPlayable.getPlayDelegate().pause();
            _backgroundAudioPlayable.getPlayDelegate().release();
        }

        if (_foregroundPlayable != null && stopFocusPlayable)
        {
            _foregroundPlayable.getPlayDelegate().pause();
            _foregroundPlayable.getPlayDelegate().release();
            // Unlike the background reference, the focus reference is cleared here, and
            // setFocusContent assigns the new content afterwards.
            _foregroundPlayable = null;
        }
    }

    public IPlayableContent getFocusContent()
    {
        return _foregroundPlayable;
    }

    /**
     * Getter for the background audio playable.
     *
     * @return see {@link #setBackgroundAudioPlayable(AudioPlayable)}
     */
    public AudioPlayable getBackgroundAudioPlayable()
    {
        return _backgroundAudioPlayable;
    }

    public void onFocusArticleChanged()
    {
        if (_foregroundPlayable != null)
        {
            // Resets rather than pauses before releasing, and clears the focus.
            _foregroundPlayable.getPlayDelegate().reset();
            _foregroundPlayable.getPlayDelegate().release();
            _foregroundPlayable = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        KeyEvent e = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
        {
            // Only focus content that is an AudioPlayable is paused; other focus playables are
            // left as they are.
            if (_foregroundPlayable instanceof AudioPlayable)
            {
                IPlayable playDelegate = _foregroundPlayable.getPlayDelegate();
                AudioOverlay audioOverlay = ((AudioPlayable) _foregroundPlayable).getAudioOverlay();
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing foreground audio. %s", audioOverlay.id);
                playDelegate.pause();
            }

            if (_backgroundAudioPlayable != null)
            {
                DpsLog.d(DpsLogCategory.AUDIO, "Received ACTION_AUDIO_BECOMING_NOISY event. Audio output may have changed. Pausing background audio. %s", _backgroundAudioPlayable.getAudioOverlay().id);
                _backgroundAudioPlayable.getPlayDelegate().pause();
            }
        }
        else if (Intent.ACTION_MEDIA_BUTTON.equals(action))
        {
            // Media buttons act on background audio only, and only on key release, so a press that
            // delivers both down and up events sends one command.
            if (_backgroundAudioPlayable != null && e.getAction() == KeyEvent.ACTION_UP)
            {
                String commandForAudioService = null;
                switch (e.getKeyCode())
                {
                    // Next and previous fall through to default and send no command.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        // there is only one audio file (or clip) associated with an overlay
                        // hence these commands currently do not have much use
                    default:
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                        commandForAudioService = "PLAY_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        commandForAudioService = "PAUSE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        commandForAudioService = "TOGGLE_BACKGROUND_AUDIO";
                        break;
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        commandForAudioService = "STOP_BACKGROUND_AUDIO";
                        break;
                }

                if (commandForAudioService != null)
                {
                    // Commands go through the background audio service rather than straight to the
                    // play delegate.
                    _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, commandForAudioService);
                }
            }
        }
    }

    /**
     * If the archiving folio owns the background audio playable, it must be stopped.
     *
     * @param archivingFolio the folio being archived
     */
    public void informOfArchive(Folio archivingFolio)
    {
        stopBackgroundAudio(archivingFolio);
    }

    public void informOfDownloadCancellation(Folio cancellingFolio)
    {
        stopBackgroundAudio(cancellingFolio);
    }

    /**
     * Stop the background audio playable if it is owned by the given folio.
     *
     * @param folio The folio whose background audio should stop
     */
    private void stopBackgroundAudio(Folio folio)
    {
        // Folios are compared by identity. The audio is stopped through the service, and the
        // reference is not cleared here.
        if (_backgroundAudioPlayable != null && _backgroundAudioPlayable.getArticle().getFolio() == folio)
        {
            _mediaUtils.startBackgroundAudioService(_backgroundAudioPlayable, "STOP_BACKGROUND_AUDIO");
        }
    }

    private final Signal.Handler<Activity> _activityPausedHandler = new Signal.Handler<Activity>()
    {
        @Override
        public void onDispatch(Activity activity)
        {
            // Only a paused FolioActivity stops focus playback. getFocusContent still returns the
            // content afterwards unless the activity is finishing.
            if (activity instanceof FolioActivity && _foregroundPlayable != null)
            {
                _foregroundPlayable.getPlayDelegate().pause();
                _foregroundPlayable.getPlayDelegate().release();
                if (activity.isFinishing())
                {
                    _foregroundPlayable = null;
                }
            }
        }
    };
}
